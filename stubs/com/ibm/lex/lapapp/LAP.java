/*
 * Stand-in for the class of this name of the licence-acceptance library com.ibm.lex.lapapp (not
 * served by any registry): the options the licence program is started with. Only the members the
 * project calls.
 *
 * Options: -l <licence directory>, -s <status directory>, -no_print, -font_name <name>,
 * -font_size <points>, -win_style <n> (accepted; the dialog has one window style). Backslashes in the directories are taken as path
 * separators.
 */
package com.ibm.lex.lapapp;

import java.io.File;

public class LAP {

    private final LicenseAcceptanceProcess process;
    private boolean noPrint;
    private String fontName = "Dialog";
    private String fontSize;

    /**
     * @throws IllegalArgumentException if an option is unknown or has no value, or no licence is
     *         found in the licence directory
     */
    public LAP(String[] args) {
        String licenseDir = null;
        String statusDir = ".";
        for (int i = 0; i < args.length; i++) {
            String option = args[i];
            if (option.equals("-no_print")) {
                noPrint = true;
                continue;
            }
            if (i + 1 >= args.length) {
                throw new IllegalArgumentException("No value given for " + option);
            }
            String value = args[++i];
            if (option.equals("-l")) {
                licenseDir = value;
            } else if (option.equals("-s")) {
                statusDir = value;
            } else if (option.equals("-win_style")) {
                Integer.parseInt(value);
            } else if (option.equals("-font_name")) {
                fontName = value;
            } else if (option.equals("-font_size")) {
                fontSize = value;
            } else {
                throw new IllegalArgumentException("Unknown option " + option);
            }
        }
        if (licenseDir == null) {
            throw new IllegalArgumentException("No license directory given (-l)");
        }
        process = new LicenseAcceptanceProcess(toFile(licenseDir), toFile(statusDir));
    }

    private static File toFile(String path) {
        return new File(path.replace('\\', File.separatorChar));
    }

    public LicenseAcceptanceProcess getLicenseAcceptanceProcess() {
        return process;
    }

    public boolean getnoPrint() {
        return noPrint;
    }

    public String getfontName() {
        return fontName;
    }

    /**
     * The font size given with -font_size; null if none was given.
     */
    public String getfontSizeString() {
        return fontSize;
    }

    public String getLAPTitle() {
        return process.getLAPResources().getText("title");
    }
}
