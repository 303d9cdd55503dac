/*
 * Swing panel for viewing and editing desktop agent licenses. A combo box picks a license, and
 * labels show its state, expiry dates, counts and feature flags, while the user can edit its
 * description and pick another license as its replacement. Two combo models share state: the
 * selected license is taken out of the replacement model and put back when another is selected, so
 * it is not offered as its own replacement. Edits to the description and the replacement set two
 * dirty flags that together decide whether Update is enabled, and resetDisplay clears them on each
 * new selection. Add, Remove and Update hand their work to the LicenseController, and refresh
 * rebuilds both models from the controller's current license list.
 */
package net.talvomex.rssp.console.license;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import net.talvomex.gui.AbstractBlockingDialog;
import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.ButtonPanel;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.LicenseConstants;
import net.talvomex.rssp.entity.DesktopLicense;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.MaxLengthDocument;
import net.talvomex.util.PortableFont;

/**
 * Registered as the item listener of the license combo box, so each newly selected license is
 * shown through resetDisplay.
 */
public class DesktopAgentLicensePanel extends GenericDesktopAgentLicensePanel
        implements ItemListener {
    /**
     * Model of the license picker, built over the inherited licenses vector.
     */
    private LicenseComboBoxModel licenseModel;
    /**
     * Model of the replacement picker, built over licenseReplacements; index 0 is expected to hold
     * the no-replacement entry, which resetDisplay selects when a license has no replacement.
     */
    private LicenseComboBoxModel licenseReplacementModel;
    private ButtonPanel actionPanel;
    /**
     * License most recently shown by resetDisplay or set as the initial selection; it is added
     * back to the replacement model when another license is selected, and nulled by
     * clearAllFields.
     */
    private Object previousDeselected;
    private JButton updateButton;
    private JButton removeButton;
    /**
     * Replacement key last shown or saved for the selected license, either a license string or
     * NO_REPLACEMENT_TEXT; the replacement listener compares new picks against it. After
     * clearAllFields it is null, so any pick counts as a change until resetDisplay sets it again.
     */
    private String currentReplacementKey = new String();
    /**
     * True only while the initial replacement is being selected in code, so the replacement
     * listener ignores that selection.
     */
    private boolean consumeEvent = false;
    /**
     * True while the description text differs from the saved one; it keeps Update enabled when the
     * replacement pick is reverted.
     */
    private boolean descrFieldDirty = false;
    /**
     * True while the replacement pick differs from currentReplacementKey; it keeps Update enabled
     * when the description is reverted.
     */
    private boolean replFieldDirty = false;
    private AbstractBlockingDialog parent;
    private LicenseController licenseController;

    public DesktopAgentLicensePanel(LicenseController licenseController) {
        super(new Vector());
        initialize();
        // Assigned only after initialize() has returned, so code reached during initialize must
        // not use the controller; the action handlers read it only when they fire.
        this.licenseController = licenseController;
    }

    /**
     * Owner for confirm and message dialogs, also passed to controller calls; refresh() without
     * arguments uses it, so it must be set before that is called.
     */
    public void setParent(AbstractBlockingDialog parent) {
        this.parent = parent;
    }

    /**
     * createLicenseDisplayPanel wraps these models in the combo boxes, so they are created here
     * before super.initialize() runs.
     */
    protected void initialize() {
        this.checkIcon = ImageManager.getInstance().
                getSmallIcon(ImageManager.ICON_SUCCESS);
        if (licenses == null) {
            licenses = new Vector();
        }

        licenseModel = new LicenseComboBoxModel(licenses);
        licenseReplacementModel = new LicenseComboBoxModel(licenseReplacements);
        super.initialize();
        
    }
    /**
     * Returns true when there are no pending changes left to apply.
     * @return boolean
     */
    public boolean changeApplied() {
        // Update is enabled by the edit listeners and disabled after a successful save and on each
        // new selection, so its state is read as the pending-changes flag.
        return !updateButton.isEnabled();
    }

    /**
     * Linear scan of the replacement model for the first DesktopLicense with a matching id. Ids of
     * zero or below, including -1 for no replacement, return null at once, and non-license entries
     * such as the no-replacement text are skipped. Returns null when nothing matches, for example
     * when the replacement has been removed from the list.
     */
    protected Object lookupReplacementPath(int id) {
        if (id <= 0) {
            return null;
        }

        Object obj = null;

        for (int i = 0; i < licenseReplacementModel.getSize(); i++) {
            Object licObj = licenseReplacementModel.getElementAt(i);

            if (licObj instanceof DesktopLicense) {
                DesktopLicense license = (DesktopLicense) licObj;

                if (license.getId() == id) {
                    obj = license;
                    break;
                }
            }
        }

        return obj;
    }

    /**
     * Handles selection changes of the license combo. The DESELECTED event for the old item is
     * ignored, and a SELECTED event for a DesktopLicense redraws the display; other item types are
     * ignored.
     */
    public void itemStateChanged(ItemEvent event) {
        Object source = event.getSource();
        Object sourceElement = ((JComboBox) source).getSelectedItem();

        if (event.getStateChange() != ItemEvent.SELECTED) {
            // only react to the newly selected item, not to the deselection
            return;
        }

        if (sourceElement instanceof DesktopLicense) {
            DesktopLicense license = (DesktopLicense) sourceElement;

            resetDisplay(license);
        }
    }

    /**
     * Shows the given license and resets the editing state. It swaps the license out of the
     * replacement list, selects its current replacement, fills every label and feature flag, and
     * clears both dirty flags.
     */
    protected void resetDisplay(DesktopLicense license) {
        // remove from list of replacements
        licenseReplacementModel.removeElement(license);

        // add back into replacement list the previously selected license
        // it cannot be itself
        if (previousDeselected != null) {
            // Appended at the end, so the order of the replacement list moves away from the
            // fetched order as the user switches between licenses.
            licenseReplacementModel.addElement(previousDeselected);
        }

        previousDeselected = license;

        // A license with replacementId 7 selects the replacement entry whose id is 7; a
        // replacementId of -1, or an id not in the list, gives null and the no-replacement entry.
        Object replaceLicense = lookupReplacementPath(license.getReplacementId());
        DesktopLicense repl = (DesktopLicense) replaceLicense;

        // These selections fire the replacement listener while currentReplacementKey still holds
        // the previous license's key, which can set replFieldDirty and enable Update; the resets
        // at the end of this method undo that.
        if ((repl == null) || (repl.getId() == -1)) {
            licenseReplacementModel.setSelectedItem(licenseReplacements.get(0)); // point to dummy object
            currentReplacementKey = NO_REPLACEMENT_TEXT;
        } else {
            licenseReplacementModel.setSelectedItem(replaceLicense);
            currentReplacementKey = ((DesktopLicense) replaceLicense).getLicenseString();
        }

        lbLicStateValue.setText(LicenseConstants.getLicenserStatusString(license.getState()));
        lbMaintExpDate.setText(license.getMaintExpiration());
        lbLicExpDate.setText(license.getExpiration());
        taDescription.setText(license.getDescription());

        DesktopLicense.Features features = license.getFeatures();
        resetFeatures(features);
        lbAgentCountValue.setText(license.getAgentCountStr());
        lbDeviceCountValue.setText(super.getDeviceCount(license));

        // feature index 10 flags an evaluation license
        boolean isEval = features.fields[10];
        lbEvalValue.setText(getEvalText(isEval));

        // Remove is offered only for a license that no agent uses: an agent count of 0 enables it,
        // and 3 disables it.
        boolean enableRemove  = (license.getAgentCount() <= 0) ? true : false;
       
        
        // These locals shadow the fields of the same name. The buttons are looked up by position,
        // 1 for Remove and 2 for Update, which matches the order of the actions array in
        // createActionPanel.
        JButton removeButton = actionPanel.getButtonAt(1);
        JButton updateButton = actionPanel.getButtonAt(2);

        removeButton.setEnabled(enableRemove);
        // Cleared last, after every programmatic change above, so a new selection starts with no
        // pending edits and with Update disabled.
        descrFieldDirty = false;
        replFieldDirty = false;
        updateButton.setEnabled(false);
    }

    /**
     * Maps feature flag indices to their icon and label pairs. Index 4 has no display here, and
     * index 10 is shown as the evaluation flag by resetDisplay.
     */
    protected void resetFeatures(DesktopLicense.Features features) {
    	setSelected(lbIconReportingToSp, lbReportingToSp, features.fields[0]);    
        setSelected(lbIconAgent, lbAgent, features.fields[1]);
        setSelected(lbIconSentry, lbSentry, features.fields[2]);
        setSelected(lbIconForServer, lbForServer, features.fields[3]);   
        setSelected(lbIconSentryGigabit, lbSentryGigabit, features.fields[5]);
        setSelected(lbIconSentryFullDuplex, lbSentryFullDuplex, features.fields[6]);
        setSelected(lbIconSentryMultiSegment, lbSentryMultiSegment, features.fields[7]);
        setSelected(lbIconSentryGuard, lbSentryGuard, features.fields[8]);
        setSelected(lbIconMultiCPU, lbMultiCPU, features.fields[9]);
    }

    /**
     * Builds the three-row form of license picker, description editor and replacement picker,
     * wires their listeners and copy shortcuts, and selects the initial license.
     */
    protected JPanel createLicenseDisplayPanel() {
        DesktopLicense license = getInitialLicense();
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder());

        Insets insets = new Insets(6, 6, 6, 6);

        JLabel lbLicenseName = new JLabel(I18n.getInstance().getI18n("DskTpLicPnl.LicKey"));
        JLabel lbDescription = new JLabel(I18n.getInstance().getI18n("DskTpLicPnl.Descr"));
        cboLicenseNames = new JComboBox(licenseModel);
        cboLicenseNames.setFont(PortableFont.multiplySizeBy(1.2f));
        cboLicenseNames.addItemListener(this);

        // Minimum, preferred and maximum are all set to 265 pixels wide at the combo's natural
        // height, so the layout cannot stretch or shrink it; the replacement combo and the
        // description pane use the same width.
        cboLicenseNames.setMinimumSize(new Dimension(265, cboLicenseNames.getPreferredSize().height));
        cboLicenseNames.setPreferredSize(new Dimension(265, cboLicenseNames.getPreferredSize().height));
        cboLicenseNames.setMaximumSize(new Dimension(265, cboLicenseNames.getPreferredSize().height));
        cboLicenseNames.setMaximumRowCount(20);
        InputMap inpMapLic = cboLicenseNames.getInputMap();
        // The copy shortcut is parsed from a localized key-stroke string, so each language can
        // bind its own keys; it goes into the combo's focused input map.
        inpMapLic.put(KeyStroke.getKeyStroke(I18n.getInstance().getI18n("ActionBuilderLicenseDisplayPanel.CopyAction.getKeyStroke")),
        "Copy_Lic");
        ActionMap actMapLic = cboLicenseNames.getActionMap();
        // Copies the selected license's key string to the system clipboard, and does nothing when
        // the selection is not a DesktopLicense.
        actMapLic.put("Copy_Lic", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    Object obj = cboLicenseNames.getSelectedItem();
                    if (obj instanceof DesktopLicense) {
                        DesktopLicense license = (DesktopLicense)obj;
                        String licString = license.getLicenseString();
                        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                        clipboard.setContents(new StringSelection(licString), null);
                    }
                }
            });

        taDescription = new JTextArea();
        taDescription.setLineWrap(true);
        taDescription.setWrapStyleWord(true);
        // The document is installed before any text is set, so the initial description also goes
        // through it.
        taDescription.setDocument(new MaxLengthDocument(100));
        taDescription.setFont(PortableFont.multiplySizeBy(1.2f));
        taDescription.setText(license.getDescription());

        spDescription = new JScrollPane(taDescription, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        Dimension descrSize = new Dimension(265, 65);
        spDescription.setPreferredSize(descrSize);
        spDescription.setMinimumSize(descrSize);
        spDescription.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        // Pressed, typed and released events are all handled the same way; the typed character is
        // already in the text when the release arrives, so that event's check sees the edit.
        taDescription.addKeyListener(new KeyAdapter() {
                public void keyTyped(KeyEvent e) {
                    handleTabKey(e);
                }

                public void keyPressed(KeyEvent e) {
                    handleTabKey(e);
                }

                public void keyReleased(KeyEvent e) {
                    handleTabKey(e);
                }

                public void handleTabKey(KeyEvent e) {
                    // Key events are ignored unless the text area has focus.
                    if (taDescription.hasFocus()) {
                        // Tab is consumed on all three events so the text area never inserts it,
                        // and focus moves only on the press so one keystroke moves it once.
                        // Shift+Tab returns to the license combo, and plain Tab moves to the next
                        // component.
                        if (e.getKeyChar() == '\t') {
                            e.consume();
                            if (e.getID() == KeyEvent.KEY_PRESSED) {
                                if ((e.getModifiers() & InputEvent.SHIFT_MASK) > 0) {
                                    cboLicenseNames.requestFocus();
                                } else {
                                    taDescription.transferFocus();
                                }
                            }
                        } else if (!taDescription.getText().trim().equals(((DesktopLicense) cboLicenseNames.getSelectedItem()).getDescription())) {
                            updateButton.setEnabled(true);
                            descrFieldDirty = true;
                        } else if (replFieldDirty) {
                            updateButton.setEnabled(true);
                            descrFieldDirty = false;
                        } else {
                            updateButton.setEnabled(false);
                            descrFieldDirty = false;
                        }
                    }
                }
            });
        
        // Same fixed 265-pixel width as the license combo, and the height is taken from that combo
        // so both rows line up.
        cboReplacemenPaths = new JComboBox(licenseReplacementModel);
        cboReplacemenPaths.setFont(PortableFont.multiplySizeBy(1.2f));
        cboReplacemenPaths.setMinimumSize(new Dimension(265, cboLicenseNames.getPreferredSize().height));
        cboReplacemenPaths.setPreferredSize(new Dimension(265, cboLicenseNames.getPreferredSize().height));
        cboReplacemenPaths.setMaximumSize(new Dimension(265, cboLicenseNames.getPreferredSize().height));
        cboReplacemenPaths.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent event) {
                    // Set while setup selects the initial replacement, so that selection is not
                    // counted as a user edit.
                    if (consumeEvent) {
                        return;
                    }

                    Object source = event.getSource();
                    Object sourceElement = ((JComboBox) source).getSelectedItem();

                    if (event.getStateChange() != ItemEvent.SELECTED) {
                        // only react to the newly selected item, not to the deselection
                        return;
                    }

                    // With a current key of NO_REPLACEMENT_TEXT, picking a license makes the keys
                    // differ, marks the replacement dirty and enables Update. Picking the
                    // no-replacement entry again restores equality, and Update then stays enabled
                    // only if the description is dirty.
                    String newLicenseReplKey;
                    if (sourceElement instanceof DesktopLicense) {
                        DesktopLicense license = (DesktopLicense) sourceElement;
                    	newLicenseReplKey = license.getLicenseString();
                    } else {
                        newLicenseReplKey = NO_REPLACEMENT_TEXT;
                    }
                    if (!newLicenseReplKey.equals(currentReplacementKey)) {
                        replFieldDirty = true;
                        updateButton.setEnabled(true);
                        
                    } else if (descrFieldDirty) {
                        replFieldDirty = false;
                        updateButton.setEnabled(true);
                    } else {
                        replFieldDirty = false;
                        updateButton.setEnabled(false);
                    }
                }
            });

        // Selects the initial license's saved replacement, or index 0 when it has none, and
        // records that key as the baseline the listener compares against.
        Object replaceLicense = lookupReplacementPath(license.getReplacementId());

        if (replaceLicense != null) {
            consumeEvent = true;
            cboReplacemenPaths.setSelectedItem(replaceLicense);
            consumeEvent = false;
            currentReplacementKey = ((DesktopLicense) replaceLicense).getLicenseString();
        } else {
            cboReplacemenPaths.setSelectedIndex(0);
            currentReplacementKey = NO_REPLACEMENT_TEXT;
        }

        // Same localized copy shortcut as the license combo, bound under its own action name.
        InputMap inpMapRpl = cboReplacemenPaths.getInputMap();
        inpMapRpl.put(KeyStroke.getKeyStroke(I18n.getInstance().getI18n("ActionBuilderLicenseDisplayPanel.CopyAction.getKeyStroke")),
	        "Copy_Rep");
        ActionMap actMapRpl = cboReplacemenPaths.getActionMap();
        actMapRpl.put("Copy_Rep", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    Object obj = cboReplacemenPaths.getSelectedItem();
                    if (obj instanceof DesktopLicense) {
		                DesktopLicense license = (DesktopLicense)obj;
		                String licString = license.getLicenseString();
		                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		                clipboard.setContents(new StringSelection(licString), null);		                    		                
                    }
                }
            });
        
        // Three rows follow for key, description and replacement; each holds a label, a
        // 10-pixel-wide rigid spacer and the control, all with the same 6-pixel insets.
        Dimension separation = new Dimension(10, 0);
        JLabel lbReplacementPaths = new JLabel(I18n.getInstance().getI18n("DskTpLicPnl.Replacement"));
        SwingUtils.addUsingConstraints(lbLicenseName, panel, 0, 0, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0,
                insets);
        SwingUtils.addUsingConstraints(Box.createRigidArea(separation), panel,
                1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, 0, 0, insets);

        SwingUtils.addUsingConstraints(cboLicenseNames, panel, 2, 0, 2, 1, 1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0,
                insets);

        SwingUtils.addUsingConstraints(lbDescription, panel, 0, 1, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0,
                insets);
        SwingUtils.addUsingConstraints(Box.createRigidArea(separation), panel,
                1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, 0, 0, insets);
        SwingUtils.addUsingConstraints(spDescription, panel, 2, 1, 2, 1, 1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0,
                insets);

        SwingUtils.addUsingConstraints(lbReplacementPaths, panel, 0, 2, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0,
                insets);
        SwingUtils.addUsingConstraints(Box.createRigidArea(separation), panel,
                1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, 0, 0, insets);
        SwingUtils.addUsingConstraints(cboReplacemenPaths, panel, 
                2, 2, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, insets);

        if (license.getId() != -1) {
            // Only select the item and remove from list if the license id is recognized locally
            licenseModel.setSelectedItem(license);
            // Matches what resetDisplay would leave for this license. It becomes
            // previousDeselected, so it is put back into the replacement list when another license
            // is chosen, and it is removed from that list now.
            previousDeselected = license;
            licenseReplacementModel.removeElement(license);
        }

        return panel;
    }

    /**
     * Builds the Add, Remove and Update buttons; their positions 0, 1 and 2 are relied on by
     * getButtonAt elsewhere in this class.
     */
    protected JPanel createActionPanel() {
        DesktopLicense license = getInitialLicense();

        Action[] actions = new AbstractAction[3];
        // Add asks for a key string and a description in an OK/Cancel dialog whose verifier
        // rejects a blank key; only a dialog result of 1 lets it go on.
        actions[0] = new AbstractAction(I18nCommon.ADD.getString()) {
                public void actionPerformed(ActionEvent event) {
                    AddDesktopLicensePanel addLicPanel = new AddDesktopLicensePanel();
                    InputVerifier verifier = new InputVerifier() {
                            public boolean verify(JComponent input) {
                                AddDesktopLicensePanel addLicPanel = (AddDesktopLicensePanel) input;
                                return ((addLicPanel.tfKeyString.getText() != null) && (addLicPanel.tfKeyString.getText().trim().length() > 0));
                            }
                        };
                    StandardDialog dlg = StandardDialog.createOkCancel(DesktopAgentLicensePanel.this,
                            addLicPanel, verifier);
                    dlg.setTitle(I18n.getInstance().getI18n("AddDesktopLicense.Title"));

                    if (dlg.showDialog(true) != 1) {
                        return;
                    }

                    // A key string equal to an existing license's string ends the action silently.
                    // The comparison is exact, so a difference in case or whitespace counts as a
                    // new key.
                    Iterator iterator = licenses.iterator();
                    while (iterator.hasNext()) {
                        DesktopLicense itLicense = (DesktopLicense)iterator.next();
                    	if (itLicense.getLicenseString().equals(addLicPanel.getKeyString())) {
                        	// same, don't want to re-add
                            return;
                        }                    		
                    }
                    String licenseName = addLicPanel.getKeyString();
                    String description = addLicPanel.getDescription();
                    // Nothing is created unless the license agreement is acknowledged, and only
                    // the license model is handed to the controller.
                    if (LicenseFileChooser.acknowledgeLicenseAgreement(licenseController.getWindowContext())) {
                    	ArrayList licenseDataModels = new ArrayList(1);
                    	licenseDataModels.add(licenseModel);
                    	try {
							licenseController.createNewLicense(licenseName, licenseDataModels, 1, description, parent);
                    	} catch (IOException e) {
                    		licenseController.showError(e);
                    	} catch (ServiceException e) {
                        	licenseController.showError(e);                    			
                    	}

                    	// Update is disabled after the attempt, whether it succeeded or failed.
                    	JButton updateButton = actionPanel.getButtonAt(2);
                    	updateButton.setEnabled(false);
                    }
                }
            };

        // Remove asks for an OK confirmation, then hands the selected license to the controller
        // together with both models, the license list and the replacement list. A ServiceException
        // is only shown.
        actions[1] = new AbstractAction(I18nCommon.REMOVE.getString()) {
                public void actionPerformed(ActionEvent event) {
                    String message = I18n.getInstance().getI18n("DskTpLicPnl.ConfirmRemove");
                    String title = I18n.getInstance().getI18n("DskTpLicPnl.ConfirmTitle");

                    int retCode = JOptionPaneMultiLine.showConfirmDialog(parent,
                        message, title, JOptionPane.OK_CANCEL_OPTION);

                    if (retCode == JOptionPane.OK_OPTION) {
                        DesktopLicense license = (DesktopLicense) licenseModel.getSelectedItem();
                        ArrayList models = new ArrayList();
                        models.add(licenseModel);
                        models.add(licenseReplacementModel);
                        try {
							licenseController.removeLicense(license, models, 1, parent);
						} catch (ServiceException e) {
							licenseController.showError(e);
						}
                    }
                }
            };

        // Update works out which of the description and the replacement differ from the selected
        // license's saved values, and sends both to the controller. Only after that call returns
        // without error does it write them back to the license object and reset the edit state.
        actions[2] = new AbstractAction(I18n.getInstance().getI18n("DskTpLicPnl.Update")) {
                public void actionPerformed(ActionEvent event) {
                    Object selectedObj = licenseModel.getSelectedItem();
                    String newDescription;
                    String newReplaceKey;
                    boolean updateDescription;
                    boolean updateReplacement;
                    int newReplacementId = -1;

                    if ((selectedObj == null)
                            || !(selectedObj instanceof DesktopLicense)) {
                        descrFieldDirty = false;
                        replFieldDirty = false;
                        
                        return;
                    }

                    DesktopLicense selected = (DesktopLicense) selectedObj;
                    String oldDescription = selected.getDescription();

                    // A null saved description is treated as empty, so an empty text area counts
                    // as unchanged.
                    if (oldDescription == null) {
                        oldDescription = "";
                    }

                    newDescription = taDescription.getText();

                    if (newDescription == null) {
                        newDescription = "";
                        updateDescription = false;
                    } else {
                        if (newDescription.equals(oldDescription)) {
                            updateDescription = false;
                        } else {
                            updateDescription = true;
                        }
                    }

                    // Defaults to no replacement, meaning -1 and NO_REPLACEMENT_TEXT, when the
                    // selected replacement entry is not a license, such as the entry at index 0.
                    newReplaceKey = NO_REPLACEMENT_TEXT;

                    Object currentReplacementObj = licenseReplacementModel.getSelectedItem();

                    if ((currentReplacementObj != null)
                            && (currentReplacementObj instanceof DesktopLicense)) {
                        DesktopLicense currentReplacement = (DesktopLicense) currentReplacementObj;
                        newReplacementId = currentReplacement.getId();
                        newReplaceKey = currentReplacement.getLicenseString();
                    }

                    int licenseId = selected.getId();
                    int oldReplacementId = selected.getReplacementId();

                    // A saved replacementId of 7 with the no-replacement entry picked gives a
                    // newReplacementId of -1, so the replacement counts as changed.
                    if (oldReplacementId == newReplacementId) {
                        updateReplacement = false;
                    } else {
                        updateReplacement = true;
                    }

                    // When neither value changed, only the dirty flags are cleared and the
                    // controller is not called.
                    if (!updateReplacement && !updateDescription) {
                        // nothing to do
                        descrFieldDirty = false;
                        replFieldDirty = false;
                        
                        return;
                    }
                    
                    try {
                    	// Both values are sent even when only one changed, and the local license
                    	// object is updated only after this call returns without an exception.
                    	licenseController.updateDesktopLicenseProperty(licenseId, newReplacementId, 
                    			newDescription, parent);
                    	
                        selected.setDescription(newDescription);
                        selected.setReplacementId(newReplacementId);

                        String message = null;

                        if (updateDescription && updateReplacement) {
                            message = I18n.getInstance().getI18n("DskTpLicPnl.UpdateDes&Repl");
                            // currentReplacementKey becomes the new baseline only when the
                            // replacement itself was changed.
                            currentReplacementKey = newReplaceKey;
                        } else if (updateDescription) {
                            message = I18n.getInstance().getI18n("DskTpLicPnl.UpdateDesOnly");
                        } else if (updateReplacement) {
                            message = I18n.getInstance().getI18n("DskTpLicPnl.UpdateReplOnly");
                            currentReplacementKey = newReplaceKey;
                        }

                        JOptionPaneMultiLine.showMessageDialog(parent, message,
                            I18n.getInstance().getI18n("DskTpLicPnl.UpdateEndTitle"),
                            JOptionPane.INFORMATION_MESSAGE);

                        descrFieldDirty = false;
                        replFieldDirty = false;
                        updateButton.setEnabled(false);
                    } catch (ServiceException e) {
                    	licenseController.showError(e);
                   			                        
                    }
                }
            };

        actionPanel = new ButtonPanel(actions, 1);

        JButton[] buttons = actionPanel.getButtons();
        buttons[0].setToolTipText(I18n.getInstance().getI18n("DskTpLicPnl.Add.Tip"));
        buttons[1].setToolTipText(I18n.getInstance().getI18n("DskTpLicPnl.Remove.Tip"));
        buttons[2].setToolTipText(I18n.getInstance().getI18n("DskTpLicPnl.Update.Tip"));

        // Remove follows the same agent-count rule as in resetDisplay, except that a license with
        // id -1 cannot be removed at all; Update starts disabled.
        if (license.getId() == -1) {
            buttons[1].setEnabled(false);
        } else {
            buttons[1].setEnabled(license.getAgentCount() <= 0);
        }
        buttons[2].setEnabled(false);

        // The fields keep these buttons for the listeners, for changeApplied and for
        // removeLicense.
        removeButton = buttons[1];
        updateButton = buttons[2];

        return actionPanel;
    }

    /**
     * Resolves message keys through the console's I18n bundle.
     */
    protected String getExternalizedString(String key) {
        return I18n.getInstance().getI18n(key);
    }

    /**
     * Uses the owner window stored by setParent.
     */
    public void refresh() {
    	refresh(parent);
    }
    
    /**
     * Reloads licenses from the controller with the window's root pane disabled; the finally block
     * re-enables it both on success and after a ServiceException.
     */
    public void refresh(BlockableWindow parent) {
        try {
        	parent.disableRootPane(true);
        	Vector desktopLicenses = licenseController.getDesktopLicenses(parent);
            // The selection is read before the models are cleared, so it can be restored by id
            // after the reload.
            Object currentSelection = licenseModel.getSelectedItem();
            DesktopLicense currentLicense = (DesktopLicense) currentSelection;
            DesktopLicense newSelectedLicense = null;

            clearAllFields();
            licenseModel.removeAllElements();
            licenseReplacementModel.removeAllElements();
            // The no-replacement text goes back in first, so it sits at index 0 of the replacement
            // list, where resetDisplay and the initial setup look for it.
            licenseReplacementModel.addNewLicense(NO_REPLACEMENT_TEXT);
            super.initLicenses(desktopLicenses);

            boolean contains = false;

            // Every fetched license except the one matching the previous selection is added.
            // Because addNewLicense selects each element it adds, the last license added ends up
            // selected.
            for (int i = 0; i < desktopLicenses.size(); i++) {
                DesktopLicense license = (DesktopLicense) desktopLicenses.get(i);

                if ((currentLicense != null) && (license.getId() == currentLicense.getId())) {
                    contains = true;
                    newSelectedLicense = license;
                } else {
                    licenseModel.addNewLicense(desktopLicenses.get(i));
                }
            }

            // The previous selection, matched by id, is added last so that it is the one left
            // selected. If it is gone, the last fetched license stays selected, and an empty list
            // leaves nothing selected.
            if (contains) {
                // When it is the only license, the model is empty before it is added, so a
                // placeholder is added and selected first. The license then takes over the
                // selection from it, and the placeholder is removed through the non-license branch
                // of removeLicense.
                if (desktopLicenses.size() == 1) {
                    licenseModel.addNewLicense("duh");
                    licenseModel.addNewLicense(newSelectedLicense);
                    licenseModel.removeLicense("duh");
                } else {
                    licenseModel.addNewLicense(newSelectedLicense);
                }
            }
        } catch (ServiceException e) {
           	licenseController.showError(e);
        } finally {
        	parent.enableRootPane(true);
        }
    }

    /**
     * Blanks every value label and greys out every feature label. currentReplacementKey and
     * previousDeselected are reset too, so the next selection does not put a license from the old
     * list back into the replacement model. Dirty flags and button states are left unchanged.
     */
    private void clearAllFields() {
        currentReplacementKey = null;
        previousDeselected = null;
        taDescription.setText(null);
        lbAgentCountValue.setText(null);
        lbMaintExpDate.setText(null);
        lbLicExpDate.setText(null);
        taDescription.setText(null);
        lbReportingToSp.setEnabled(false);
        lbIconReportingToSp.setIcon(null);
        lbAgent.setEnabled(false);
        lbIconAgent.setIcon(null);
        lbSentry.setEnabled(false);
        lbIconSentry.setIcon(null);
        lbForServer.setEnabled(false);
        lbIconForServer.setIcon(null);
        lbSentryGigabit.setEnabled(false);
        lbIconSentryGigabit.setIcon(null);
        lbSentryFullDuplex.setEnabled(false);
        lbIconSentryFullDuplex.setIcon(null);
        lbSentryMultiSegment.setEnabled(false);
        lbIconSentryMultiSegment.setIcon(null);
        lbSentryGuard.setEnabled(false);
        lbIconSentryGuard.setIcon(null);
        lbMultiCPU.setEnabled(false);
        lbIconMultiCPU.setIcon(null);
        lbAgentCountValue.setText(null);
        lbEvalValue.setText(null);
        lbLicStateValue.setText(null);
        lbDeviceCountValue.setText(null);
    }

    /**
     * Combo model over a license vector; adding appends and selects the item, and removing a
     * license also unlinks every license that named it as its replacement.
     */
    class LicenseComboBoxModel extends DefaultComboBoxModel
            implements LicenseDataModel {
        public LicenseComboBoxModel(Vector licenses) {
            super(licenses);
        }

        /**
         * Because each add also selects, a run of adds leaves the last added item selected, and
         * each change of selection reaches the combo's item listeners.
         */
        public void addNewLicense(Object added) {
            super.addElement(added);
            setSelectedItem(added);            
        }

        /**
         * Non-license items, such as the placeholder used by refresh, are removed without touching
         * any license.
         */
        public void removeLicense(Object toRemove) {
            if (!(toRemove instanceof DesktopLicense)) {
                super.removeElement(toRemove);
                return;
            }

            // Scans the outer licenses vector, not this model's own items, so both model instances
            // unlink the same list. For example, removing id 5 sets replacementId to -1 on a
            // license whose replacementId was 5, and that license then shows as having no
            // replacement.
            int id = ((DesktopLicense) toRemove).getId();

            for (int i = 0; i < licenses.size(); i++) {
                DesktopLicense lic = (DesktopLicense) licenses.get(i);

                if (id == lic.getReplacementId()) {
                    lic.setReplacementId(-1);
                }
            }

            super.removeElement(toRemove);

            // clear the display once no licenses remain
            if (licenseModel.getSize() < 1) {
                clearAllFields();
                // Both instances check the license model, so removing through the replacement
                // model also clears the display and disables Remove once no licenses remain.
                removeButton.setEnabled(false);
            }
        }
    }
}
