/*
 * Stand-in for the class of this name of the licence-acceptance library com.ibm.lex.lapapp (not
 * served by any registry): the licence texts of a licence directory and the user's answer.
 * Only the members the project calls.
 *
 * The licence directory holds one licence file per language, named LA_<locale> (LA_en, LA_de,
 * LA_zh_TW, ...), and may hold the third-party terms in non_ibm_license; the files are text in
 * UTF-8 (or UTF-16 with a byte order mark). The answer is written to license/status.dat in the
 * status directory.
 */
package com.ibm.lex.lapapp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.ibm.lex.lapapp.resource.LAPResources;

public class LicenseAcceptanceProcess {

    /** The answer when the licence is accepted. */
    static final int ACCEPTED = 9;
    /** The answer when the licence is declined. */
    static final int DECLINED = 3;

    private static final String AGREEMENT_PREFIX = "LA_";
    private static final String NON_IBM_FILE = "non_ibm_license";

    private final File licenseDir;
    private final File statusDir;
    private final List<Locale> locales = new ArrayList<Locale>();
    private final LAPResources resources;
    private Locale currentLocale;
    private int status;

    LicenseAcceptanceProcess(File licenseDir, File statusDir) {
        this.licenseDir = licenseDir;
        this.statusDir = statusDir;
        String[] names = licenseDir.list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (name.startsWith(AGREEMENT_PREFIX) && new File(licenseDir, name).isFile()) {
                    locales.add(toLocale(name.substring(AGREEMENT_PREFIX.length())));
                }
            }
        }
        if (locales.isEmpty()) {
            throw new IllegalArgumentException("No license agreement found in " + licenseDir);
        }
        resources = new LAPResources(licenseDir);
        currentLocale = match(Locale.getDefault());
    }

    private static Locale toLocale(String s) {
        String[] parts = s.split("_", 3);
        return parts.length == 1 ? new Locale(parts[0]) : parts.length == 2 ? new Locale(parts[0], parts[1])
                : new Locale(parts[0], parts[1], parts[2]);
    }

    /**
     * The language of the licence files nearest the given locale: the same locale, else the same
     * language, else English, else the first.
     */
    private Locale match(Locale locale) {
        for (Locale l : locales) {
            if (l.equals(locale)) {
                return l;
            }
        }
        for (Locale l : locales) {
            if (l.getLanguage().equals(locale.getLanguage())) {
                return l;
            }
        }
        for (Locale l : locales) {
            if (l.getLanguage().equals("en")) {
                return l;
            }
        }
        return locales.get(0);
    }

    public LAPResources getLAPResources() {
        return resources;
    }

    public void setCurrentLocale(Locale locale) {
        currentLocale = match(locale);
    }

    public Locale getCurrentLocale() {
        return currentLocale;
    }

    /**
     * Whether the licence is given in more than one language.
     */
    public boolean isMultiLanguage() {
        return locales.size() > 1;
    }

    /**
     * Moves on to the next language of the licence (after the last, back to the first).
     *
     * @return the new current language
     */
    public Locale nextLocale() {
        currentLocale = locales.get((locales.indexOf(currentLocale) + 1) % locales.size());
        return currentLocale;
    }

    /**
     * The lines of the licence in the language nearest the given locale.
     */
    public String[] getLicenseAgreement(Locale locale) {
        Locale l = match(locale);
        return readLines(new File(licenseDir, AGREEMENT_PREFIX + l.toString()));
    }

    /**
     * The lines of the licence in the current language, for printing.
     */
    public String[] getLicenseAgreementPrint() {
        return getLicenseAgreement(currentLocale);
    }

    /**
     * Whether the directory holds third-party terms.
     */
    public boolean hasNonIBMFile() {
        return new File(licenseDir, NON_IBM_FILE).isFile();
    }

    /**
     * The lines of the third-party terms.
     */
    public String[] getNonIBMText() {
        return readLines(new File(licenseDir, NON_IBM_FILE));
    }

    /**
     * Records the user's answer (9 accepted, 3 declined) in the status file.
     */
    public void setStatus(int status) {
        this.status = status;
        File dir = new File(statusDir, "license");
        dir.mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, "status.dat")),
                StandardCharsets.UTF_8)) {
            out.write("Status=" + status + System.lineSeparator());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not record the license status in " + dir, e);
        }
    }

    int getStatus() {
        return status;
    }

    private static String[] readLines(File file) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            String text;
            if (bytes.length >= 2 && ((bytes[0] == (byte) 0xFE && bytes[1] == (byte) 0xFF)
                    || (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE))) {
                text = new String(bytes, StandardCharsets.UTF_16);
            } else {
                text = new String(bytes, StandardCharsets.UTF_8);
                if (text.startsWith("\uFEFF")) {
                    text = text.substring(1);
                }
            }
            return text.split("\r\n|\r|\n", -1);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file, e);
        }
    }
}
