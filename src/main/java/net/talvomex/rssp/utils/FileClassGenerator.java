/*
 * Writes to standard output the Java source of a class that embeds one file's name and bytes
 * behind the FileClass methods, so the file can later be recreated from code. The constructor
 * reads the file at once; printClass then emits the header and calls the other print methods in a
 * fixed order to build the class body. main takes a file path and a class name and prints the
 * result.
 */
package net.talvomex.rssp.utils;

import java.io.File;
import java.io.IOException;

public class FileClassGenerator
{
	private static final String fileVariableName = "fileName";
	private static final String byteArrayVariableName = "fileBytes";
	private static final String byteStringVariableName = "fileStringBytes";

	private String className;
	private String fileName;
	private byte[] fileByteArray;
	private String fileByteString;


	public FileClassGenerator(String fileName, String className) throws IOException
	{
		this ( new File(fileName), className );
	}

	public FileClassGenerator(File file, String className) throws IOException
	{
		this.fileName = file.getName();
		this.className = className;
		// The file is read here, so an unreadable file fails construction with IOException before
		// anything is printed.
		fileByteArray = FileContentsReader.getBytes(file);
		fileByteString = FileContentsReader.getString(file);
	}

	public void printClass()
	{
		System.out.println("/*");
		System.out.println(" * FileClass - automatically generated from file: " + fileName);
		System.out.println(" */\n");
		System.out.println("import java.io.*;");
		System.out.println("import net.talvomex.rssp.utils.*;\n");
		// The generated class names the package net.talvomex.rssp.util, not this package
		// net.talvomex.rssp.utils, for FileClass and FileClassHandler.
		System.out.println("public class " + className + " implements net.talvomex.rssp.util.FileClass");
		System.out.println("{");
		// Only the last path element is stored, and FileClassHandler opens that name as given, so
		// the generated class recreates the file relative to the working directory.
		System.out.println("\tprivate final static String " + fileVariableName + " = " + "\"" + fileName + "\";");
		printClassByteArray();
		printClassGetFileNameMethod();
		System.out.println();
		printClassGetBytesMethod();
		System.out.println();
		printClassStaticMethods();
		System.out.println("}\n");
	}

	public void printClassByteArray()
	{
		System.out.println("\tprivate final static byte[] " + byteArrayVariableName + " =");
		System.out.println("\t{");
		for (int i=0; i<fileByteArray.length; ++i)
		{
			// Java bytes are signed, so each prints as -128 to 127, e.g. 0xFF as -1, which fits a
			// byte[] initializer without a cast; the trailing comma is legal Java.
			System.out.println("\t\t" + fileByteArray[i] + ",");
		}
		System.out.println("\t};\n");
	}

	public void printClassGetFileNameMethod()
	{
		System.out.println("\tpublic String getFileName() {\n\t\treturn fileName;\n\t}");
	}

	public void printClassGetBytesMethod()
	{
		System.out.println("\tpublic byte[] getBytes() {\n\t\treturn fileBytes;\n\t}");
	}

	public void printClassStaticMethods()
	{
		System.out.println("\tpublic static void write() throws IOException {\n\t\tnet.iss.rssp.util.FileClassHandler.write(new " + className + "());\n\t}\n");
		System.out.println("\tpublic static void delete() throws IOException {\n\t\tnet.iss.rssp.util.FileClassHandler.delete(new " + className + "());\n\t}");
	}

	public static void main(String[] args) throws Exception
	{
		// Both arguments are needed; with fewer, usage goes to standard error and nothing is
		// generated.
		if (args.length < 2)
		{
			System.err.println("Usage: java FileClassGenerator < file name> <class name>");
			return;
		}

		FileClassGenerator generator = new FileClassGenerator(args[0], args[1]);
		generator.printClass();
	}
}
