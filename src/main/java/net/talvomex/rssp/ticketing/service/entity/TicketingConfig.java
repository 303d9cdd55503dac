/*
 * Holds the settings for one ticketing plugin: the path and class name used to reach it, a
 * provider id, and one boolean per capability. The capabilities cover creating and editing
 * tickets, group and revision listings, custom categories, bulk property setting and four email
 * notifications. Callers read the is...Configured getters to decide which operations to offer.
 * setPulginCapabilities can only switch on create, edit and custom category, leaving the other
 * flags as they were.
 */
package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;

public class TicketingConfig implements Serializable {
    /**
     * These are only stored; nothing here checks that the path or class name exists.
     */
    protected String fullPath;
    protected String fullClassName;
    /**
     * String names for the capabilities and email notifications this configuration tracks.
     */
    public static final String EMAIL_OWNER_ASSIGNED = "Email_Owner_Assigned";
    public static final String EMAIL_CREATOR_EXPIRED = "Email_Creator_Expired";
    public static final String EMAIL_OWNER_CHANGED = "Email_Owner_Changed";
    public static final String EMAIL_CREATOR_CHANGED = "Email_Creator_Changed";
    public static final String CREATE_TICKET = "Create_Ticket";
    public static final String EDIT_TICKET = "Edit_Ticket";
    public static final String LIST_TICKETS_BY_GROUP = "List_Tickets_By_Group";
    public static final String LIST_REVISIONS_BY_TICKET = "List_Revisions_By_Ticket";
    public static final String USE_CUSTOM_CATEGORY = "Use_Custom_Category";
    public static final String SET_PROPERTIES_BULK = "Set_Properties_Bulk";
    /**
     * These defaults apply to every new object. A plugin that never reports capabilities still
     * allows creating and editing tickets and using custom categories, while listings, bulk
     * setting and all email notices stay off.
     */
    private boolean isCreateTicketConfigured = true;
    private boolean isEditTicketConfigured = true;
    private boolean isListTicketsByGroupConfigured = false;
    private boolean isListRevisionsByTicketConfigured = false;
    private boolean isUseCustomCategoryConfigured = true;
    private boolean isSetPropertiesBulkConfigured = false;
    private boolean isEmailOwnerExpiredConfigured = false;
    private boolean isEmailCreatorExpiredConfigured = false;
    private boolean isEmailOwnerChangedConfigured = false;
    private boolean isEmailCreatorChangedConfigured = false;
    /**
     * Starts at 1, the same value TicketingProvider.isNativeTicketing treats as the native
     * provider id.
     */
    private int providerId = 1;

    /**
     * All defaults come from the field initializers above.
     */
    public TicketingConfig() {
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getFullClassName() {
        return fullClassName;
    }

    public void setFullClassName(String fullClassName) {
        this.fullClassName = fullClassName;
    }

    public boolean isCreateTicketConfigured() {
        return isCreateTicketConfigured;
    }

    public void setCreateTicketConfigured(boolean createTicketConfigured) {
        isCreateTicketConfigured = createTicketConfigured;
    }

    public boolean isEditTicketConfigured() {
        return isEditTicketConfigured;
    }

    public void setEditTicketConfigured(boolean editTicketConfigured) {
        isEditTicketConfigured = editTicketConfigured;
    }

    public boolean isListTicketsByGroupConfigured() {
        return isListTicketsByGroupConfigured;
    }

    public void setListTicketsByGroupConfigured(boolean listTicketsByGroupConfigured) {
        isListTicketsByGroupConfigured = listTicketsByGroupConfigured;
    }

    public boolean isListRevisionsByTicketConfigured() {
        return isListRevisionsByTicketConfigured;
    }

    public void setListRevisionsByTicketConfigured(boolean listRevisionsByTicketConfigured) {
        isListRevisionsByTicketConfigured = listRevisionsByTicketConfigured;
    }

    public boolean isUseCustomCategoryConfigured() {
        return isUseCustomCategoryConfigured;
    }

    public void setUseCustomCategoryConfigured(boolean useCustomCategoryConfigured) {
        isUseCustomCategoryConfigured = useCustomCategoryConfigured;
    }

    public boolean isSetPropertiesBulkConfigured() {
        return isSetPropertiesBulkConfigured;
    }

    public void setSetPropertiesBulkConfigured(boolean setPropertiesBulkConfigured) {
        isSetPropertiesBulkConfigured = setPropertiesBulkConfigured;
    }

    public boolean isEmailOwnerExpiredConfigured() {
        return isEmailOwnerExpiredConfigured;
    }

    public void setEmailOwnerExpiredConfigured(boolean emailOwnerExpiredConfigured) {
        isEmailOwnerExpiredConfigured = emailOwnerExpiredConfigured;
    }

    public boolean isEmailCreatorExpiredConfigured() {
        return isEmailCreatorExpiredConfigured;
    }

    public void setEmailCreatorExpiredConfigured(boolean emailCreatorExpiredConfigured) {
        isEmailCreatorExpiredConfigured = emailCreatorExpiredConfigured;
    }

    public boolean isEmailOwnerChangedConfigured() {
        return isEmailOwnerChangedConfigured;
    }

    public void setEmailOwnerChangedConfigured(boolean emailOwnerChangedConfigured) {
        isEmailOwnerChangedConfigured = emailOwnerChangedConfigured;
    }

    public boolean isEmailCreatorChangedConfigured() {
        return isEmailCreatorChangedConfigured;
    }

    public void setEmailCreatorChangedConfigured(boolean emailCreatorChangedConfigured) {
        isEmailCreatorChangedConfigured = emailCreatorChangedConfigured;
    }

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    /**
     * Sets only the three flags that already default to true, so on a fresh object it changes
     * nothing. It matters only after a caller has turned one of them off.
     */
    public void setPulginCapabilities(String xmlDocument) {
        // The XML document is not examined; all ticket capabilities are enabled
        setUseCustomCategoryConfigured(true);
        setCreateTicketConfigured(true);
        setEditTicketConfigured(true);
    }

    /**
     * No state changes, whatever document is passed.
     */
    public void setHarnessCapabilities(String xmlDocument) {
        // The XML document is not examined
    }
}
