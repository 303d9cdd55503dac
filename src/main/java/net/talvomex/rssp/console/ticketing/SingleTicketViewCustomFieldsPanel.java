/*
 * Shows the custom fields of a ticket's custom category as up to five labelled text areas. The
 * category is loaded from the current site's ticketing service when the panel is built, and
 * reloaded when a "Custom Category Changed;" property change arrives. loadData rebuilds the text
 * areas and fills them from the ticket's stored field data, and updateModel writes their text back
 * into the ticket. customFields, keyed by field id, is the state every method works on. Each
 * rebuild replaces it, so the shared key listener comes off the old text areas first, and the new
 * ones then get the listener or are disabled.
 */
package net.talvomex.rssp.console.ticketing;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.ticketing.service.entity.TicketCategory;
import net.talvomex.rssp.ticketing.service.entity.TicketCustomField;
import net.talvomex.rssp.ticketing.service.entity.TicketCustomFieldData;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;

/**
 * Panel shows a ticket view
 */
public class SingleTicketViewCustomFieldsPanel extends SingleTicketViewTabPanel implements PropertyChangeListener {
    /**
     * Starts with the localized not-configured text. loadData replaces it with the category name,
     * so it stays only when no category could be loaded.
     */
    private JLabel categoryNameLabel = new JLabel(I18n.getInstance().getI18n("TicketingSingleTicketView.customFieldsTab.useCustomCategoryNotConfigured.label"));
    JPanel fieldsDataPanel;
    final int MAX_FIELDS = 5;
    /**
     * Maps field id to its JTextArea. rebuildFieldsDataPanel replaces it with a new table on each
     * rebuild, so it only ever holds the current category's text areas.
     */
    Hashtable customFields = new Hashtable();
    /**
     * Maps field id to display name. It is never reset, so names from earlier categories stay, but
     * only ids present in customFields are ever looked up.
     */
    Hashtable<String, String> customFieldNames = new Hashtable();
    SingleTicketViewTabPanel.TextAreaKeylistener keyListener = new SingleTicketViewTabPanel.TextAreaKeylistener();
    /**
     * Set in the constructor when the ticket's fields must not be edited. propertyChange reads it
     * so text areas built for a new category get the same treatment.
     */
    private boolean fieldsReadOnly = false;

    public SingleTicketViewCustomFieldsPanel(TabContext tabContext, TicketDetail ticketDetail, TicketingSingleTicketContentController contentController) {
        super(tabContext, ticketDetail, contentController);
        // The property name, trailing semicolon included, must match the string checked in
        // propertyChange and used by whoever fires the change.
        this.addPropertyChangeListener("Custom Category Changed;", this);
        setLayout(new BorderLayout());
        fieldsDataPanel = new JPanel();
        JPanel centerPanel = new JPanel();
        this.add(centerPanel, BorderLayout.CENTER);
        centerPanel.setLayout(new BorderLayout(5, 5));
        JPanel categoryLabelPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = 0;
        gc.insets = new Insets(5, 5, 5, 5);
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = 21;
        categoryLabelPanel.add(this.categoryNameLabel, gc);
        this.categoryNameLabel.setFont(new Font("", 0, 14));
        ++gc.gridx;
        // The first cell keeps weight zero and this blank filler takes the extra width, so the
        // category label stays at its preferred size on the left.
        gc.weightx = 0.4D;
        gc.ipadx = 0;
        categoryLabelPanel.add(new JLabel("  "), gc);
        centerPanel.add(categoryLabelPanel, BorderLayout.NORTH);
        centerPanel.add(new JScrollPane(this.fieldsDataPanel), BorderLayout.CENTER);

        try {
            // Without a current site nothing is loaded and the panel keeps the placeholder label
            // and an empty field area.
            if (tabContext.getCurrentSite() != null) {
                this.loadData(tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade().getTicketCategoryFromId(ticketDetail.getCustomCategoryID()));
            }
        } catch (ServiceException e) {
            // A service failure is reported but not rethrown, so construction continues with no
            // fields.
            tabContext.showError(e);
        }

        // Fields stay editable only when the ticket is neither an existing one from a revision nor
        // an existing one using a third party. In either of those cases every text area is
        // disabled and no key listener is attached.
        if (!contentController.isExistingTicketAndFromARevision() && !contentController.isExistingTicketAndUsing3rdParty()) {
            this.addFieldsListener();
        } else {
            this.fieldsReadOnly = true;
            this.setAllFieldsEnabled(false);
        }

        if (ticketDetail.isNewTicket()) {
            // A new ticket is marked dirty up front so updateModel writes its fields even if the
            // user never types in them.
            this.setDirtyBit(true);
        }

    }

    /**
     * Does nothing unless the ticket is new or the dirty bit is set. For a new ticket it builds a
     * fresh vector from every text area, replacing whatever the ticket held. For an existing
     * ticket it merges into the ticket's vector. Example: stored entry id "F1" with value "a" and
     * a text area keyed "f1" showing "b" gives that entry "b", because ids compare
     * case-insensitively. A text area keyed "f2" with no stored entry is appended as a new entry.
     * Each update or append flags the ticket data as changed.
     */
    public void updateModel() {
        boolean newTicket = ticketDetail.isNewTicket();
        if (newTicket || this.isDirtyBit()) {
            if (newTicket) {
                setTicketDataChanged(true); // new ticket
            }

            TicketDetail ticket = this.ticketDetail;
            Vector<TicketCustomFieldData> fieldData = null;
            String key;
            if (newTicket) {
                fieldData = new Vector();
                // Hashtable enumeration order is unspecified, so the order of the entries in the
                // vector is not tied to the on-screen order.
                Enumeration keys = this.customFields.keys();

                while(keys.hasMoreElements()) {
                    key = (String)keys.nextElement();
                    TicketCustomFieldData data = new TicketCustomFieldData();
                    data.setId(key);
                    String value = ((JTextArea)this.customFields.get(key)).getText();
                    data.setFieldData(value);
                    data.setName(this.customFieldNames.get(key));
                    fieldData.add(data);
                }
            } else {
                fieldData = ticket.getCustomFieldData();
                // A ticket without stored field data gets an empty vector, so every text area then
                // takes the append branch further down.
                if (fieldData == null) {
                    fieldData = new Vector();
                }

                Enumeration keys = this.customFields.keys();

                while(keys.hasMoreElements()) {
                    key = (String)keys.nextElement();
                    String value = ((JTextArea)this.customFields.get(key)).getText();
                    if (null != fieldData && fieldData.size() > 0) {
                        boolean found = false;
                        Iterator iterator = fieldData.iterator();

                        while(iterator.hasNext()) {
                            TicketCustomFieldData data = (TicketCustomFieldData)iterator.next();
                            if (data.getId().equalsIgnoreCase(key)) {
                                found = true;
                                if (!data.getFieldData().equals(value)) {
                                    this.isTicketDataChanged();
                                    this.setTicketDataChanged(true);
                                    data.setFieldData(value);
                                    data.setName(this.customFieldNames.get(key));
                                }
                                // Stops at the first id match, so a duplicate stored id is never
                                // updated.
                                break;
                            }
                        }

                        if (!found) {
                            TicketCustomFieldData data = new TicketCustomFieldData();
                            data.setId(key);
                            data.setFieldData(value);
                            data.setName(this.customFieldNames.get(key));
                            fieldData.add(data);
                            this.isTicketDataChanged();
                            this.setTicketDataChanged(true);
                        }
                    } else {
                        TicketCustomFieldData data = new TicketCustomFieldData();
                        data.setId(key);
                        data.setFieldData(value);
                        data.setName(this.customFieldNames.get(key));
                        fieldData.add(data);
                        this.isTicketDataChanged();
                        this.setTicketDataChanged(true);
                    }
                }
            }

            // For an existing ticket with stored data this is the same vector it was read from,
            // modified in place.
            ticket.setCustomFieldData(fieldData);
        }

    }

    public void cleanUpBeforeClosing() {
        this.removeExistingListeners();
    }

    /**
     * Acts only on the text areas now in customFields, so it has to be called again after every
     * rebuild.
     */
    public void setAllFieldsEnabled(boolean enable) {
        Collection textFields = this.customFields.values();
        Iterator iterator = textFields.iterator();

        while(iterator.hasNext()) {
            JTextArea field = (JTextArea)iterator.next();
            field.setEnabled(enable);
        }

    }

    private void rebuildFieldsDataPanel(TicketCategory category) {
        // Must run before customFields is replaced below, otherwise the old text areas could not
        // be reached to detach the listener.
        this.removeExistingListeners();

        try {
            this.fieldsDataPanel.removeAll();
        } catch (Exception e) {
            // If clearing fails, a fresh panel takes the field's place.
            this.fieldsDataPanel = new JPanel();
        }

        // The rows alternate 4dlu gaps with content rows 2, 4, 6, 8 and 10, giving five slots, and
        // column 4 grows to take the extra width.
        FormLayout form = new FormLayout("10px, right:pref, 20px, left:pref:grow, 5px, 20px", "4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu");
        this.fieldsDataPanel.setLayout(form);
        CellConstraints cc = new CellConstraints();
        // Grouping the five content rows gives them one shared height, the tallest preferred
        // height among them.
        form.setRowGroups(new int[][]{{2, 4, 6, 8, 10}});
        this.customFields = new Hashtable();
        List fields = category.getFields();
        Iterator iterator = fields.iterator();

        // Always fills exactly five slots, so slot i lands on row 2*i+2 (slot 0 on row 2, slot 4
        // on row 10). Fields past the fifth get no text area and are neither shown nor saved.
        // Empty slots get blank labels so the grid keeps its shape.
        for(int i = 0; i < 5; ++i) {
            JPanel singleFieldPanel = new JPanel();
            if (iterator.hasNext()) {
                TicketCustomField field = (TicketCustomField)iterator.next();
                this.customFieldNames.put(field.getId(), field.getName());

                JTextArea textField = null;
                // Three text rows by default and seven for a very large field. Because the rows
                // are grouped, one very large field makes all five slots that tall.
                int rowCount = 3;
                if (field.isVeryLarge()) {
                    rowCount = 7;
                }

                textField = new JTextArea();
                textField.setRows(rowCount);

                textField.setBackground(Color.white);
                JLabel fieldLabel = new JLabel(field.getName());
                SpringLayout springLayout = new SpringLayout();
                singleFieldPanel.setLayout(springLayout);
                // The field id is the key that loadData and updateModel later match against the
                // stored data's ids.
                this.customFields.put(field.getId(), textField);
                JScrollPane textSP = new JScrollPane(textField);
                this.fieldsDataPanel.add(fieldLabel, cc.xy(2, 2 * i + 2));
                this.fieldsDataPanel.add(textSP, cc.xyw(4, 2 * i + 2, 2));
            } else {
                JLabel fillerLabel = new JLabel("     ");
                JLabel fillertextSP = new JLabel("             ");
                this.fieldsDataPanel.add(fillerLabel, cc.xy(2, 2 * i + 2));
                this.fieldsDataPanel.add(fillertextSP, cc.xyw(4, 2 * i + 2, 2));
            }
        }

        this.fieldsDataPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    }

    /**
     * A null category returns at once and leaves the previous label and fields in place. For a new
     * ticket the fields are rebuilt but left empty.
     */
    public void loadData(TicketCategory category) {
        if (null == category) {
            return;
        }

        this.categoryNameLabel.setText(category.getName());
        this.rebuildFieldsDataPanel(category);
        if (this.ticketDetail.isNewTicket()) {
            return;
        }

        Vector<TicketCustomFieldData> fieldData = this.ticketDetail.getCustomFieldData();
        Enumeration keys;
        String key;
        if (this.customFields != null && this.customFields.size() > 0) {
            keys = this.customFields.keys();

            while(keys.hasMoreElements()) {
                key = (String)keys.nextElement();
                if (null != fieldData && fieldData.size() > 0) {
                    Iterator iterator = fieldData.iterator();

                    while(iterator.hasNext()) {
                        TicketCustomFieldData data = (TicketCustomFieldData)iterator.next();
                        // There is no break here, so if several stored entries match one id
                        // case-insensitively, the last one's text wins.
                        if (data.getId().equalsIgnoreCase(key)) {
                            ((JTextArea)this.customFields.get(key)).setText(data.getFieldData());
                        }
                    }
                }
            }
        }

        // Needed because the field panel's components were replaced after it was laid out.
        this.revalidate();
    }

    /** @see java.beans.PropertyChangeListener#propertyChange(PropertyChangeEvent) */
    public void propertyChange(PropertyChangeEvent evt) {
        // Must equal the name registered in the constructor.
        if (evt.getPropertyName().equals("Custom Category Changed;")) {
            Object newValue = evt.getNewValue();
            if (null == newValue) {
                return;
            }

            TicketCategory newCategory = (TicketCategory)newValue;
            // loadData rebuilds the text areas, which detaches the listener from the old ones and
            // leaves the new ones bare until the branch below handles them.
            this.loadData(newCategory);
            // Listeners go onto the new text areas here, unless fields were disabled in the
            // constructor, in which case the new text areas are disabled too.
            if (this.fieldsReadOnly) {
                this.setAllFieldsEnabled(false);
            } else {
                this.addFieldsListener();
            }
        }

    }

    /**
     * Adds the one shared key listener to each current text area. The outer loop runs once and
     * returns after the inner loop has visited every key.
     */
    private void addFieldsListener() {
        Enumeration keys;
        String key;
        if (this.customFields != null && this.customFields.size() > 0) {
            keys = this.customFields.keys();

            while(true) {
                while(keys.hasMoreElements()) {
                    key = (String)keys.nextElement();
                    ((JTextArea)this.customFields.get(key)).addKeyListener(this.keyListener);
                }

                return;
            }
        }

    }

    /**
     * Detaches the shared listener from each current text area. It runs before each rebuild and
     * when the panel closes.
     */
    private void removeExistingListeners() {
        Enumeration keys;
        String key;
        if (this.customFields != null && this.customFields.size() > 0) {
            keys = this.customFields.keys();

            while(true) {
                while(keys.hasMoreElements()) {
                    key = (String)keys.nextElement();
                    JTextArea textArea = (JTextArea)this.customFields.get(key);
                    textArea.removeKeyListener(this.keyListener);
                }

                return;
            }
        }

    }
}
