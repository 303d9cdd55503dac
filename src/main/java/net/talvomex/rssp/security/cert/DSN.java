/*
 * Holds the parts of a distinguished name (country, locale, state, email, organization and an
 * optional common name) and converts between those parts and text. The string constructor parses
 * the comma-separated KEY=value form that generateCertificate(X509Certificate) passes in. toString
 * writes labelled fields in a fixed order, and formatA writes a plain list of values with the
 * common name first.
 */
package net.talvomex.rssp.security.cert;

import java.util.StringTokenizer;

public class DSN {

    private String country = null;
    private String locale = null;
    private String state = null;
    private String email = null;
    private String org = null;
    private String cn = null; // optional

    public DSN(String country, String locale, String state, String email, String org) {
        setCountry(country);
        setLocale(locale);
        setState(state);
        setEmailAddress(email);
        setOrganization(org);
    }

    public DSN(String country, String locale, String state, String email, String org, String commonName) {
        this(country, locale, state, email, org);
        setCommonName(commonName);
    }

    /**
     * Splits on every comma, then splits each piece at its first '='. For example, "C=us, O=Sales"
     * sets country "US" and organization "Sales". Key matching is case-sensitive, and unknown keys
     * are ignored. Values cannot contain commas, because the tokenizer splits on every comma.
     */
    public DSN(String dsnString) {
        StringTokenizer strtk = new StringTokenizer(dsnString, ",");
        while (strtk.hasMoreElements()) {
            String thisElement = ((String)strtk.nextElement()).trim();
            int indexOfEquals = thisElement.indexOf("=");

            String elementKey = thisElement.substring(0, indexOfEquals);
            String elementValue = thisElement.substring(indexOfEquals + 1, thisElement.length());

            if (elementKey.equals("C")) setCountry(elementValue);
            else if (elementKey.equals("L")) setLocale(elementValue);
            else if (elementKey.equals("ST")) setState(elementValue);
            else if (elementKey.equals("EMAILADDRESS")) setEmailAddress(elementValue);
            else if (elementKey.equals("O")) setOrganization(elementValue);
            else if (elementKey.equals("CN")) setCommonName(elementValue);

        }
    }

    public void setCountry(String country) {
        // The country is stored upper-cased, so a null country throws NullPointerException; both
        // explicit-field constructors therefore need a non-null country.
        this.country = country.toUpperCase();
    }

    public String getCountry() {
        return country;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setEmailAddress(String email) {
        this.email = email;
    }

    public String getEmailAddress() {
        return email;
    }

    public void setOrganization(String org) {
        this.org = org;
    }

    public String getOrganization() {
        return org;
    }

    public void setCommonName(String commonName) {
        this.cn = commonName;
    }

    public String getCommonName() {
        return cn;
    }

    /**
     * Unset fields print as "null", except CN, which is left out entirely when unset.
     */
    public String toString() {
        StringBuffer strbf = new StringBuffer();
        strbf.append("C=");
        strbf.append(country);
        strbf.append(", L=");
        strbf.append(locale);
        strbf.append(", ST=");
        strbf.append(state);
        strbf.append(", EmailAddress=");
        strbf.append(email);
        strbf.append(", O=");
        strbf.append(org);

        if (cn != null) {
            strbf.append(", CN=");
            strbf.append(cn);
        }

        return strbf.toString();
    }

    /**
     * Writes values only, with the most specific first: CN (or "<???>" when absent), organization,
     * email if set, then locale, state and country. For example: "Host, Ops, Town, Region, US".
     */
    public String formatA() {
        StringBuffer strbf = new StringBuffer();
        if (cn != null) {
            strbf.append(cn);
        } else {
            strbf.append("<???>");
        }

        strbf.append(", ");
        strbf.append(org);
        strbf.append(", ");

        if (email != null) {
            strbf.append(email);
            strbf.append(", ");
        }
        
        strbf.append(locale);
        strbf.append(", ");

        strbf.append(state);
        strbf.append(", ");

        strbf.append(country);
        return strbf.toString();

    }

}

/** end of DSN.java **/
