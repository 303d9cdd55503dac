/*
 * Shows a list of license contact entries in a standard dialog whose title gets the product name
 * appended when one is given. A Copy button on the left puts every contact, as labelled text, on
 * the system clipboard; the right side holds the dialog's default buttons plus a help action. The
 * constructor builds the dialog, and showDialog displays it and returns the dialog's result.
 */
package net.talvomex.rssp.console.license;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.help.HelpStandardDialog;
import net.talvomex.rssp.entity.LicenseContactInfo;
import net.talvomex.rssp.i18n.I18nCommon;

public class AgentLicenseContactInfoDialog {
    private StandardDialog dialog;
    /**
     * Holds LicenseContactInfo objects; copyToClipboard casts each element to that type.
     */
    private List contacts;

    public AgentLicenseContactInfoDialog(TabContext context, Component parent, List contacts,
                                         String productTypeName) {
        this.contacts = contacts;
        createDialog(context, parent, productTypeName);
    }

    private void createDialog(TabContext context, Component parent, String productTypeName) {
        LicenseContactInfoPanel contactsPanel = new LicenseContactInfoPanel(contacts);
        dialog = StandardDialog.createStandardDialog(parent, contactsPanel);
        // The dialog must be assigned before this call, because createRightActions builds its
        // buttons through the dialog.
        dialog.setButtons(createLeftActions(), createRightActions(context));
        // A null product name leaves only the localized title; a name such as "X" adds " - X".
        String titleProdName = (productTypeName == null ? "": " - " + productTypeName);
        dialog.setTitle(I18n.getInstance().getI18n("ContactInfoDialog.Title")+ titleProdName);
    }

    private List<Action> createLeftActions() {
        Action copyAction = new AbstractAction(I18nCommon.COPY.getString()) {
            public void actionPerformed(ActionEvent event) {
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                copyToClipboard(clipboard);
            }
        };
        ArrayList leftList = new ArrayList();
        leftList.add(copyAction);
        return leftList;
    }

    private List<Action> createRightActions(TabContext context) {
        HelpStandardDialog helpAction = new HelpStandardDialog(getClass().getName(), context, "License.contact.infoDialog");
        return dialog.createDefaultActions(3, null, helpAction);
    }


    public int showDialog() {
        return dialog.showDialog();
    }


    private void copyToClipboard(Clipboard clipboard) {

        StringBuffer buf = new StringBuffer();
        // A separator line goes before the first contact and after each one, so an empty list
        // copies just one separator.
        buf.append("\n---------------------------------------\n");
        for (int i=0; i<contacts.size(); i++) {

           LicenseContactInfo ci = (LicenseContactInfo)contacts.get(i);
           buf.append(createCopyText(ci));

           buf.append("\n---------------------------------------\n");
        }
        String allContact = buf.toString();
        StringSelection ssContact = new StringSelection(allContact);

        // No clipboard owner is given, so nothing is told when the copied text is later replaced.
        clipboard.setContents(ssContact, null);

    }

    private String createCopyText(LicenseContactInfo ci) {
       StringBuffer buf = new StringBuffer();
       // Each field is labelled with its localized key; a null field shows as "null" through
       // string concatenation, and the separator supplies the last line break.
       buf.append(getExternalizedString("StreetAddress") + ": " + ci.getAddress());
       buf.append("\n");
       buf.append(getExternalizedString("City") + ": " + ci.getCity());
       buf.append("\n");
       buf.append(getExternalizedString("PostalCode") + ": " + ci.getPostalCode());
       buf.append("\n");
       buf.append(getExternalizedString("Country") + ": " + ci.getCountry());
       buf.append("\n");
       buf.append(getExternalizedString("Email") + ": " + ci.getEmail());
       buf.append("\n");
       buf.append(getExternalizedString("Phone") + ": " + ci.getPhone());
       buf.append("\n");
       buf.append(getExternalizedString("Fax") + ": " + ci.getFax());
       buf.append("\n");
       buf.append(getExternalizedString("WebUrl") + ": " + ci.getWebUrl());
       buf.append("\n");
       buf.append(getExternalizedString("OCN") + ": " + ci.getOCN());
       return buf.toString();
    }

    private String getExternalizedString(String i18nKey) {
       return I18n.getInstance().getI18n(i18nKey);
    }



}
