/*
 * Stand-in for the class of this name of the licence-acceptance library com.ibm.lex.lapapp (not
 * served by any registry): the texts of the licence dialog (LAPText bundle) and its images (read
 * from the licence directory). Only the members the project calls.
 */
package com.ibm.lex.lapapp.resource;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LAPResources {

    private static final String BUNDLE = "com.ibm.lex.lapapp.resource.LAPText";

    private final File licenseDir;
    private Locale locale = Locale.getDefault();

    /**
     * @param licenseDir the directory of the licence files, where the images are looked for
     */
    public LAPResources(File licenseDir) {
        this.licenseDir = licenseDir;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * The text of the given key in the current language; null if there is none.
     */
    public String getText(String key) {
        try {
            Object value = bundle().getObject(key);
            return value instanceof String ? (String) value : null;
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * The paragraphs of the message of the given key in the current language (none if there is
     * no such message).
     */
    public String[] getMessage(String key) {
        try {
            Object value = bundle().getObject(key);
            return value instanceof String[] ? (String[]) value : new String[] { (String) value };
        } catch (MissingResourceException e) {
            return new String[0];
        }
    }

    /**
     * The image file of the given name in the licence directory; null if there is none.
     */
    public Image getImage(String name) {
        File file = new File(licenseDir, name);
        if (!file.isFile()) {
            return null;
        }
        return Toolkit.getDefaultToolkit().createImage(file.getPath());
    }

    /**
     * The point size of the dialog's text.
     */
    public int getFontSize() {
        try {
            return Integer.parseInt(getText("fontSize"));
        } catch (NumberFormatException e) {
            return 12;
        }
    }

    private ResourceBundle bundle() {
        return ResourceBundle.getBundle(BUNDLE, locale);
    }
}
