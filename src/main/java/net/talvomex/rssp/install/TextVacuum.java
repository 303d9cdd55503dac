/*
 * Drains an input stream to its end, picks the "rows copied" line from what it captured, and, when
 * a PrintStream was given, prints it with the file's name and that file's line count. run drives
 * parseOutputStream and countRows.
 */
package net.talvomex.rssp.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;

class TextVacuum implements Runnable {
	private BufferedReader myStream;
    private PrintStream   out	= null ;
    private File          file	= null ;

    /**
     * Leaves file and out null, so run only drains and closes the stream and prints nothing.
     */
    public TextVacuum(InputStream inStream) {
        this (null , inStream , null) ;
    }

    public TextVacuum(File file , InputStream inStream , PrintStream out) {
        this.file = file ;
        myStream = new BufferedReader(new InputStreamReader(inStream)) ;
        this.out = out ;
    }

    public void run() {
        try {
            char[] cbuf = new char[4096] ;
            // Each read refills cbuf from index 0, so after the loop it holds the last chunk read
            // followed by any older characters beyond it.
            for (int numRead = myStream.read(cbuf) ; numRead != -1 ; numRead = myStream.read(cbuf)) {
                // I don't want to do anything
            }

            String output = parseOutputStream(new String (cbuf).trim()) ;

    		if (out != null && output.length() > 0) {
    			out.print(file.getName() + ": ");
    			out.print(output) ;
                out.println(" (" + countRows(file) + " rows in file)") ;
    		}
        } catch (IOException e) {
            System.out.println("ERROR reading from process stream of:" + e);
        } finally {
            try { myStream.close();} catch (IOException e) {};
            myStream = null ;
        }
    }

    private String parseOutputStream(String streamOutput) {
        StringTokenizer strtk = new StringTokenizer (streamOutput, System.getProperty("line.separator")) ;
        while (strtk.hasMoreTokens()) {
            String line = strtk.nextToken() ;
            // Needs an index above 0: "5 rows copied" matches, but a line starting with "rows
            // copied" does not; with no match the whole text is returned.
            if (line.indexOf("rows copied") > 0) {
                return line ;
            }
        }

        return streamOutput ;
    }

    private int countRows(File file) throws IOException {
        int i = 0 ;
        BufferedReader reader = new BufferedReader(new FileReader(file)) ;

        while (reader.readLine() != null) {
           i++ ;
        }

        return i ;
    }
}
