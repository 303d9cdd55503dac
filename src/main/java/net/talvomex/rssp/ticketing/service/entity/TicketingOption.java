/*
 * Adds a value, a default value and an email-response flag to the shared config instance, and new
 * options start marked as stock. The value is shown through the i18n bundle when a translation
 * exists and falls back to the raw value; the default reads as empty instead of null.
 */
package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.utils.StringUtil;

/**
 * Ticketing Option class
 */
public class TicketingOption extends TicketingConfigInstance implements
        Serializable {

    /** Prefix of the gui bundle keys that translate stock option values (spaces dropped). */
    private static final String I18N_KEY_PREFIX = "Ticketing.option.value.";

    private boolean IsEmailResponse;
    private String Value;
    private String DefaultValue;

    /**
     * Creates an option; options are stock values by default.
     */
    public TicketingOption() { super();
        this.setIsStock(true); }     // Default for this class is that it is a Stock value..


    public String getValue() {
        if (Value != null) {
            // Spaces are dropped from the key, so the value "High Priority" looks up
            // Ticketing.option.value.HighPriority.
            final String i18nName = I18n.getInstance().getI18n(I18N_KEY_PREFIX+Value.replace(" ", ""));
            // A blank result, or one that still begins with the key prefix, counts as no
            // translation, so the raw value is kept.
            return (StringUtil.isNullOrEmpty(i18nName) || (i18nName.startsWith(I18N_KEY_PREFIX)) ? Value : i18nName);
        }
        return "";
    }
    public void setValue(final String value) {
        this.Value = value;
    }
    public String getDefaultValue() {
        return DefaultValue==null?"":DefaultValue;
    }
    public void setDefaultValue(final String defaultValue) {
        DefaultValue = defaultValue;
    }
    public boolean isEmailResponse() {
        return IsEmailResponse;
    }
    public void setIsEmailResponse(final boolean isEmailResponse) {
        this.IsEmailResponse = isEmailResponse;
    }
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final TicketingOption that = (TicketingOption) o;

        // Options of the same class are equal when their names match, whatever their values or
        // flags.
        return this.getName().equals(that.getName());
    }

    /**
     * Codes for choosing which options to list; nothing in this class reads them.
     */
    public static final int ALL_OPTIONS = 0;
    public static final int EMAIL_RESPONSE_OPTIONS = 1;
    public static final int NON_EMAIL_RESPONSE_OPTIONS = 2;

    @Override
    public String toString() {
        return this.getName()+","+this.getValue()+","+this.isEmailResponse();
    }
}
