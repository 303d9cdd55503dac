/*
 * Stand-in for the JClass PageLayout class of this name (the library is not served by any
 * registry): the font files used in PDF output, kept in an iText DefaultFontMapper. A font the
 * library does not hold is written as the nearest standard PDF font. Only the members the
 * project calls.
 */
package com.klg.jclass.page;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.FontMapper;

public class FontLibrary {

    /** Where font files are looked for when the library loads fonts itself. */
    private static final String[] SYSTEM_FONT_DIRS = { "c:/windows/fonts", "/usr/share/fonts", "/usr/local/share/fonts",
            System.getProperty("user.home") + "/.fonts", "/Library/Fonts", "/System/Library/Fonts" };

    private static DefaultFontMapper mapper = new DefaultFontMapper();

    private FontLibrary() {
    }

    /**
     * Empties the library.
     */
    public static synchronized void initFontLibrary() {
        mapper = new DefaultFontMapper();
    }

    /**
     * Adds the font files (TrueType, OpenType, Type 1 metrics) of a directory.
     */
    public static synchronized void addFontPackage(String directory) {
        mapper.insertDirectory(directory);
    }

    /**
     * When set, adds the fonts of the system's font directories (and their subdirectories).
     */
    public static synchronized void setAutoLoad(boolean autoLoad) {
        if (autoLoad) {
            for (String dir : SYSTEM_FONT_DIRS) {
                addTree(new File(dir));
            }
        }
    }

    private static void addTree(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        mapper.insertDirectory(dir.getPath());
        for (File f : files) {
            if (f.isDirectory()) {
                addTree(f);
            }
        }
    }

    /**
     * The names of the fonts of the library (full names and the other names of each font).
     *
     * @param type the kind of fonts; the library holds font files only, all of them listed
     */
    public static synchronized String[] getAvailableFontNames(int type) {
        Set<String> names = new TreeSet<String>();
        for (Object name : mapper.getMapper().keySet()) {
            names.add((String) name);
        }
        for (Object name : mapper.getAliases().keySet()) {
            names.add((String) name);
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * How the named font is put in PDF files. For a font the library does not hold, the
     * properties belong to no font and change nothing.
     *
     * @param index the face in a font collection; each face is already held under its own name
     */
    public static synchronized TrueTypeFontProperties getTrueTypeFontProperties(String name, int index) {
        return new TrueTypeFontProperties(mapper.getBaseFontParameters(name));
    }

    static synchronized FontMapper getFontMapper() {
        return mapper;
    }
}
