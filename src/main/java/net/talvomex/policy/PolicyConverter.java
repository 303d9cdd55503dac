/*
 * Command-line front end that converts one policy file or every file in a directory through the
 * repository's conversion context. main reads the options, prepares the output location and
 * optionally turns on indenting. It then dispatches to convertFile or convertDirectory, depending
 * on whether the -policy path is a file. Both paths compute a save location and hand each file to
 * PolicyConversionContext.convert, which picks the stylesheet from the document itself. Output
 * settings go into the context, so they must be set before the conversions run.
 */
package net.talvomex.policy;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

@SuppressWarnings({"UseOfSystemOutOrSystemErr"})
public class PolicyConverter {
    CmlRepository repository;
    PolicyConversionContext context;


    public PolicyConverter(CmlRepository repository) {
        this.repository = repository;
        // The context comes from the repository and is kept for every conversion, so output
        // properties set through this converter affect all of them.
        this.context = repository.getConversionContext();
    }

    public void convertDirectory(File policy, File output, List exclusionList) throws TransformerException, ParserConfigurationException, IOException, SAXException {
        // The filter keeps only regular files whose exact names are not excluded, so
        // subdirectories are skipped and never descended into.
        File[] fileToConvert = policy.listFiles(getFilenameFilter(exclusionList));
        for (int i = 0; i < fileToConvert.length; i++) {
            File currentPolicy = fileToConvert[i];
            File saveLocation = getSaveLocationForDirectory(output, currentPolicy);
            System.out.println("Converting file " + currentPolicy.getPath() + " saving to " + saveLocation.getPath());
            // Any exception propagates and ends the loop, leaving the remaining files unconverted.
            context.convert(currentPolicy, saveLocation);
        }
    }

    private File getSaveLocationForDirectory(File output, File currentPolicy) {
        // When output is not a directory, the bare file name is resolved against the working
        // directory.
        if (output.isDirectory())
            return new File(output, currentPolicy.getName());
        return new File(currentPolicy.getName());
    }

    public void convertFile(File policy, File output) throws TransformerException, ParserConfigurationException, IOException, SAXException {
        File saveLocation = getSaveLocationForFile(output, policy);
        System.out.println("Converting file " + policy.getPath() + " saving to " + saveLocation.getPath());
        context.convert(policy, saveLocation);
    }

    private File getSaveLocationForFile(File output, File policy) {
        // An existing file is written to directly. Otherwise output is treated as a directory and
        // the policy's name is appended, e.g. "out" and "a.xml" give "out/a.xml".
        if (output.isFile())
            return output;
        return new File(output, policy.getName());
    }

    public static void main(String[] args) {
        // Exit code 1 means no arguments were given; any later exception gives exit code 2 after
        // the stack trace and usage text.
        if (args.length == 0) {
            printUsage();
            System.exit(1);
        }
        try {
            CmlRepository cmlRepository = new CmlRepository(getCommandLineOption("-schema", args, true));
            // Without -policy the option lookup returns null, new File(null) throws
            // NullPointerException, and control reaches the catch block.
            File policy = new File(getCommandLineOption("-policy", args, true));
            // -i takes no value. With returnParameter false, the matched flag itself is returned,
            // so any non-null result means it was given.
            boolean shouldIndent = getCommandLineOption("-i", args, false) != null;
            File output = getWhereToSaveOutputTo(args);

            PolicyConverter converter = new PolicyConverter(cmlRepository);
            if (shouldIndent)
                converter.setOutputProperty("indent", "yes");
            // A -policy path that is not an existing regular file goes to convertDirectory.
            if (policy.isFile()) {
                converter.convertFile(policy, output);
            } else {
                converter.convertDirectory(policy, output, getExclusionList(args));
            }
            System.out.println("Conversion Done.");
        } catch (Exception e) {
            e.printStackTrace();
            printUsage();
            System.exit(2);
        }
    }

    public void setOutputProperty(String key, String yesOrNo) {
        context.setOutputProperty(key, yesOrNo);
    }

    @SuppressWarnings({"ReturnInsideFinallyBlock"})
    private static String getCommandLineOption(String option, String[] args, boolean returnParameter) {
        for (int i = 0; i < args.length; i++) {
            // Matching ignores case and the first occurrence wins. With returnParameter set, the
            // argument after the option is returned as its value.
            if (args[i].equalsIgnoreCase(option))
                if (returnParameter)
                    return args[i + 1];
                 else
                    return args[i];
        }
        return null;
    }

    private static File getWhereToSaveOutputTo(String[] args) throws IOException {
        String outputPath = getCommandLineOption("-output", args, true);
        // Defaults to the working directory when -output is absent.
        File output = new File(".");
        if (outputPath != null) {
            output = new File(outputPath);
            if (!output.exists()) {
                // a trailing separator means a directory, otherwise a file is created
                if (outputPath.endsWith(File.separator) || outputPath.endsWith("/")) {
                    // Both separators are accepted, so "out/" also counts as a directory where
                    // File.separator is a backslash.
                    output.mkdirs();
                } else {
                    File parent = output.getParentFile();
                    if (parent != null)
                        parent.mkdirs();
                    // Creating the empty file here makes output.isFile() true later, so
                    // convertFile writes to it instead of treating it as a directory.
                    output.createNewFile();
                }
            }
        }
        return output;
    }

    private static FilenameFilter getFilenameFilter(final List excludedFilenames) {
        FilenameFilter filter = new FilenameFilter() {

            public boolean accept(File dir, String name) {
                return !excludedFilenames.contains(name) && new File(dir, name).isFile();
            }
        };
        return filter;
    }

    private static List getExclusionList(String[] args) {
        List excludedFilenames = new ArrayList();
        String excludes = getCommandLineOption("-exclude", args, true);
        if (excludes != null) {
            // StringTokenizer drops empty tokens, so "a.xml,,b.xml" excludes a.xml and b.xml.
            // Spaces are kept, so "a.xml, b.xml" excludes " b.xml".
            StringTokenizer tokenizer = new StringTokenizer(excludes, ",");
            while (tokenizer.hasMoreTokens())
                excludedFilenames.add(tokenizer.nextToken());
        }
        return excludedFilenames;
    }

    private static void printUsage() {
        System.out.println("Usage: PolicyConverter [-i] -schema <path to cml repository> -policy <path to policies> [-exclude <comma seperated files to not convert>] [-output <path to save to>]");
        System.out.println("Usage: PolicyConverter [-i] -schema <path to cml repository> -policy <policy file> [-output <path to save to>]");
    }
}
