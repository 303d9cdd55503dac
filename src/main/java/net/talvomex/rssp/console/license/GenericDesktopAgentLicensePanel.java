package net.talvomex.rssp.console.license;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.talvomex.rssp.constants.LicenseConstants;
import net.talvomex.rssp.entity.DesktopLicense;

/**
 * Desktop agent license add/edit panel
 */
public abstract class GenericDesktopAgentLicensePanel extends JPanel
{
	/**
	 * The list of desktop licenses with which
	 * this panel was initialized
	 */
	protected Vector licenses = null;
	
	/**
	 * The list of desktop licenses that can be used
	 * as replacement paths for this license.
	 */
    protected Vector licenseReplacements = null;
	
	
	/**
	 * Combo box component for the license name
	 */
	protected JComboBox cboLicenseNames;
	
	/**
	 * Combo box component for the license replacement path
	 */
	protected JComboBox cboReplacemenPaths;
	
	/**
	 * Label component for the maintenance expiration date value
	 */
	protected JLabel lbMaintExpDate;
	
	/**
	 * Label component for the license expiration date value
	 */
	protected JLabel lbLicExpDate;
	
	/**
	 * Text area for the license description
	 */
	protected JTextArea taDescription;
	
	/**
	 * Label component for the Report To SupportProcessor value
	 */
	protected JLabel lbReportingToSp;

	/**
	 * Label component for the Report To SupportProcessor icon
	 */
	protected JLabel lbIconReportingToSp;

	/**
	 * Label component for the Agent value
	 */
	protected JLabel lbAgent;

	/**
	 * Label component for the Agent icon
	 */
	protected JLabel lbIconAgent;

	/**
	 * Label component for the Sentry value
	 */
	protected JLabel lbSentry;

	/**
	 * Label component for the Sentry icon
	 */
	protected JLabel lbIconSentry;
	
	/**
	 * Label component for the Server value
	 */
	protected JLabel lbForServer;

	/**
	 * Label component for the Server icon
	 */
	protected JLabel lbIconForServer;
	
	/**
	 * Label component for the Gigabit value
	 */
	protected JLabel lbSentryGigabit;

	/**
	 * Label component for the Gigabit icon
	 */
	protected JLabel lbIconSentryGigabit;

	/**
	 * Label component for the Full-Duplex value
	 */
	protected JLabel lbSentryFullDuplex;

	/**
	 * Label component for the Full-Duplex icon
	 */
	protected JLabel lbIconSentryFullDuplex;

	/**
	 * Label component for the Multi-Segment value
	 */
	protected JLabel lbSentryMultiSegment;

	/**
	 * Label component for the Multi-Segment icon
	 */
	protected JLabel lbIconSentryMultiSegment;

	/**
	 * Label component for the Guard value
	 */
	protected JLabel lbSentryGuard; 

	/**
	 * Label component for the Guard icon
	 */
	protected JLabel lbIconSentryGuard; 

	/**
	 * Label component for the Multi-CPU value
	 */
	protected JLabel lbMultiCPU;

	/**
	 * Label component for the Multi-CPU icon
	 */
	protected JLabel lbIconMultiCPU;

	/**
	 * Scroll pane component for the license description text area
	 */
	protected JScrollPane spDescription;
	
	/**
	 * Label component for the agent count value
	 */
	protected JLabel lbAgentCountValue;

	/**
	 * Label component for the Evaluation value
	 */ 
	protected JLabel lbEvalValue;

	/**
	 * Label component for the License State value
	 */
	protected JLabel lbLicStateValue;

	/**
	 * Parent dialog box: used as the owner
	 * when launching the import dialog
	 */
    protected Dialog parent; 
    
    /**
     * Label component for the total device count;
     */
    protected JLabel lbDeviceCountValue;
      
    /**
     * Icon for the positive booleans in the features table
     */
    protected ImageIcon checkIcon; 

	/**
	 * Public constructor
	 * Note that the parent passed in could be null;  it is only necessary
	 * if the add/edit panel is going to be using the import license dialog.
	 */
	public GenericDesktopAgentLicensePanel(Vector licenses, Dialog parent)
	{
		initLicenses(licenses);
		// The parent may be null. It is needed only when the panel opens the import license
		// dialog.
		this.parent = parent;
	}
	
	/**
	 * Constructor without a parent dialog
	 */
	public GenericDesktopAgentLicensePanel(Vector licenses)
	{
		// This constructor leaves parent null, so the panel must not open the import license
		// dialog.
		initLicenses(licenses);
	}
	
	/**
	 * Constructor that leaves the license lists uninitialized
	 */
	public GenericDesktopAgentLicensePanel()
	{
	}

	/**
	 * Get the string of the evaluation value to be displayed
	 */	
	protected String getEvalText(boolean bEval)
	{
		if(bEval)
			return getExternalizedString(KEY_EVAL_TRUE);
		else
			return getExternalizedString(KEY_EVAL_FALSE);
	}
	
	/**
	 * Get the desktop license object given its ID
	 */
	protected Object lookupReplacementPath(int nId)
	{
		// Valid ids are positive. The empty placeholder license uses id -1, and any id of zero or
		// below returns null without scanning.
		if(nId <= 0)
			return null;
			
		Object obj = null;
		// licenses must be non-null here. The no-argument constructor leaves it null until
		// initLicenses is called.
		for(int i=0; i<licenses.size(); i++)
		{
			DesktopLicense license = (DesktopLicense)licenses.get(i);
			if(license.getId() == nId)
			{
				obj = license;
				break;
			}
		}
	
		return obj;
	}
	
	/**
	 * Set up the licenses and replacement paths lists
	 */
	protected void initLicenses(Vector desktopLicense)
	{
		licenses = desktopLicense;
		
		// This is computed on every call, even when licenses is null. It runs from the
		// constructor, so an overriding getExternalizedString runs before the subclass's own field
		// initializers have executed.
		NO_REPLACEMENT_TEXT = "   " + getExternalizedString(KEY_NO_REPLACEMENT) + "       ";
		
		// A null list is replaced by an empty one, so later size() and get() calls on licenses
		// need no null check once initLicenses has run.
		if(licenses == null)
			licenses = new Vector();
           
        // The clone keeps the placeholder entry out of licenses. Inserting into the shared vector
        // would put a String where the code casts every element to DesktopLicense.
        licenseReplacements = (Vector)licenses.clone();
        // Index 0 of licenseReplacements is always the no-replacement text, so the license at
        // index i in licenses sits at index i + 1 here. For example, with 3 licenses this list has
        // 4 entries.
        licenseReplacements.add(0, NO_REPLACEMENT_TEXT); 
	}
    
	/**
	 * Initialize the contents of the panel
	 */
	protected void initialize()
	{
	    // Subclasses call this after their own setup. The four sections are stacked top to bottom
	    // in the order they are added.
	    setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		
		JPanel licensePanel = createLicensePanel();
		JPanel statusPanel = createExpirationInfoPanel();
		JPanel featurePanel = createDetailsPanel();
		JPanel countsPanel = createCountsPanel();
		// Each create method reads the first license (or the placeholder) and also assigns the
		// protected value labels, so these labels exist only after initialize has run.
		add(licensePanel);
		add(statusPanel);
		add(featurePanel);
		add(countsPanel);
	}
	
	/**
	 * Create the license combo box and import button panel
	 */
	protected JPanel createLicensePanel()
	{
		JPanel displayPane = createLicenseDisplayPanel();
		JPanel buttonPane = createActionPanel();
		
		JPanel upperPane = new JPanel(new BorderLayout());
		upperPane.add(displayPane, BorderLayout.CENTER);
		upperPane.add(buttonPane, BorderLayout.EAST);
		
		return upperPane;
	}
	
	/**
	 * Get the license to initially display;
	 * an empty placeholder license if there are none.
	 */
	protected DesktopLicense getInitialLicense()
	{
		DesktopLicense license = null;
		// With no licenses, a placeholder with id -1 is returned. The other builders test getId()
		// == -1 to show blank values instead of reading its features.
		if((licenses == null) || (licenses.size() == 0))
			license = new DesktopLicense(-1, "", "");
		else
			license = (DesktopLicense)licenses.get(0);
		
		return license;
	}
	
	/**
	 * Create the license display 
	 */
	 abstract protected JPanel createLicenseDisplayPanel();

	/**
	 * Create the import button panel
	 */
	 abstract protected JPanel createActionPanel();
	 	 	  
     /**
	 * Set display of selected features in the feature
	 * panel of the Desktop license panel.
	 * The value label is enabled only for selected features,
	 * and the icon label shows the check icon for them.
	 */    	
	 protected void setSelected(JLabel iconLabel, JLabel valueLabel, boolean bSelected)
	 {
		 valueLabel.setEnabled(bSelected);
		 
		 // Without a check icon, only the enabled state of the value label changes, and the icon
		 // label is left as it was.
		 if (checkIcon==null)
		 {
		 	return;
		 }
		 		 
		 Dimension size = new Dimension(checkIcon.getIconWidth(), checkIcon.getIconHeight());  
		 
		 if(bSelected)
		 {
			 iconLabel.setIcon(checkIcon);
			 // A zero gap places the check mark directly against the label edge.
			 iconLabel.setIconTextGap(0);
		 }
		 else
		 {
			 iconLabel.setIcon(null);
			 // Setting the preferred size to the icon's size keeps an unchecked row as wide as a
			 // checked one, so the labels stay aligned in their column.
			 iconLabel.setPreferredSize(size);
		 }
	 }

	/**
	 * Create components and lay them out to display
	 * license certificate dates and status info
	 */	
	protected JPanel createExpirationInfoPanel()
	{
		// Every section starts out showing the first license in the list. When the list is empty,
		// the blank placeholder is shown instead.
		DesktopLicense license = getInitialLicense();

		// Set up the label components
		JLabel lbLicState, lbMaintExp, lbLicExp, lbEval; 
			
		lbLicState = new JLabel(getExternalizedString(KEY_LICENSE_STATUS)); 
		String strState = null;
		// A state of -99 is shown as blank padding rather than passed to getLicenserStatusString.
		if(license.getState() == -99)
			strState = "      ";
		else
			strState = LicenseConstants.getLicenserStatusString(license.getState());
		lbLicStateValue = new JLabel(strState);
		
			
		lbMaintExp = new JLabel(getExternalizedString(KEY_MAINT_EXPIRATION));
		lbMaintExpDate = new JLabel(license.getMaintExpiration());

		lbLicExp = new JLabel(getExternalizedString(KEY_LICENSE_EXPIRATION));
		lbLicExpDate = new JLabel(license.getExpiration());
		
		lbEval = new JLabel(getExternalizedString(KEY_EVAL_ONLY));
		String strEval = null; 
		// The placeholder license shows an empty evaluation value. Other licenses take it from
		// feature field 10.
		if(license.getId() == -1)
			strEval = "";
		else
			strEval = getEvalText(license.getFeatures().fields[10]);
		lbEvalValue = new JLabel(strEval);
		
				
		//   Layout Components
		//   Use constraints like this:
        //                      gridx   gridy   gridwidth   gridheight
        //      lbLicState        0       0          1         1 
		//		spaceholder       1       0          1         1
		//		lbLicStateValue	  2       0          1         1
		//		spaceholder       3       0          3         1
        //               
		//      lbMaintExp        0       1          1         1 
		//		spaceholder       1       1          1         1 
		//		lbMaintExpDate    2       1          1         1
		//		spaceholder       3       1          3         1
        //               
		//      lbLicExp          0       2          1         1 
		//		spaceholder       1       2          1         1
		//		lbLicExpDate      2       2          1         1
		//		spaceholder       2       2          3         1
        //               
		//      lbEval            0       3          1         1 
		//		spaceholder       1       3          1         1
		//		lbEvalValue       2       3          1         1
		//		spaceholder       2       3          3         1


		Insets vertInsets =  new Insets(2, 2, 2, 2);
		
		JPanel expirationPanel = new JPanel( new GridBagLayout());
		expirationPanel.setBorder(BorderFactory.createTitledBorder(getExternalizedString(KEY_LICENSE_STATUS_BORDER)));
		
		// The small spacer separates each caption from its value. The large spacer pads the row to
		// the right of the value.
		Dimension smallSpacer = new Dimension(40, 0);
		Dimension largeSpacer = new Dimension(51, 0);
		
		// Captions keep their natural size, while value labels use BOTH fill so their cells can
		// grow when the text changes.
		addUsingConstraints(lbLicState, expirationPanel, 0, 0, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(Box.createRigidArea(smallSpacer), expirationPanel, 1, 0, 1, 1, 0, 0, 
				GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(lbLicStateValue, expirationPanel, 2, 0, 1, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.BOTH, 0, 0, vertInsets);
		addUsingConstraints(Box.createRigidArea(largeSpacer), expirationPanel, 3, 0, 3, 1, 0, 0, 
				GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, vertInsets);
		
		addUsingConstraints(lbMaintExp, expirationPanel, 0, 1, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(Box.createRigidArea(smallSpacer), expirationPanel, 1, 1, 1, 1, 0, 0, 
				GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(lbMaintExpDate, expirationPanel, 2, 1, 1, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.BOTH, 0, 0, vertInsets);
		addUsingConstraints(Box.createRigidArea(largeSpacer), expirationPanel, 3, 1, 3, 1, 0, 0, 
				GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, vertInsets);

		addUsingConstraints(lbLicExp, expirationPanel, 0, 2, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(Box.createRigidArea(smallSpacer), expirationPanel, 1, 2, 1, 1, 0, 0, 
				GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(lbLicExpDate, expirationPanel, 2, 2, 1, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.BOTH, 0, 0, vertInsets);
		addUsingConstraints(Box.createRigidArea(largeSpacer), expirationPanel, 2, 2, 3, 1, 0, 0, 
				GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, vertInsets);

		addUsingConstraints(lbEval, expirationPanel, 0, 3, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(Box.createRigidArea(smallSpacer), expirationPanel, 1, 3, 1, 1, 0, 0, 
				GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(lbEvalValue, expirationPanel, 2, 3, 1, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.BOTH, 0, 0, vertInsets);
		addUsingConstraints(Box.createRigidArea(largeSpacer), expirationPanel, 2, 3, 3, 1, 0, 0, 
				GridBagConstraints.EAST, GridBagConstraints.NONE, 0, 0, vertInsets);

		return expirationPanel;
	}
	
	/**
	 * Create components and lay them out to display
	 * license features
	 */
	protected JPanel createDetailsPanel()
	{
		DesktopLicense license = getInitialLicense();
		DesktopLicense.Features feature = license.getFeatures();
		JPanel detailsPanel = new JPanel();
		detailsPanel.setBorder(BorderFactory.createTitledBorder(getExternalizedString(KEY_LICENSE_FEATURES)));
		
		// Set up the label components
		lbReportingToSp = new JLabel(getExternalizedString(KEY_REPORT_SP));
		lbIconReportingToSp = new JLabel("");
		setSelected(lbIconReportingToSp, lbReportingToSp, feature.fields[0]);

		lbAgent = new JLabel(getExternalizedString(KEY_BI_AGENT));
		lbIconAgent = new JLabel("");
		setSelected(lbIconAgent, lbAgent, feature.fields[1]);

		lbSentry = new JLabel(getExternalizedString(KEY_BI_SENTRY));
		lbIconSentry = new JLabel("");
		setSelected(lbIconSentry, lbSentry, feature.fields[2]);

		lbForServer = new JLabel(getExternalizedString(KEY_BI_FOR_SERVER));
		lbIconForServer = new JLabel("");
		setSelected(lbIconForServer, lbForServer, feature.fields[3]);
		
		lbSentryGigabit = new JLabel(getExternalizedString(KEY_BI_SENTRY_GIGABIT));
		lbIconSentryGigabit = new JLabel("");
		// Feature field 4 has no row in this panel. It is used only by getDeviceCount, so features
		// 5 to 9 follow field 3 here.
		setSelected(lbIconSentryGigabit, lbSentryGigabit, feature.fields[5]);

		lbSentryFullDuplex = new JLabel(getExternalizedString(KEY_BI_SENTRY_FULLDUPLEX));
		lbIconSentryFullDuplex = new JLabel("");
		setSelected(lbIconSentryFullDuplex, lbSentryFullDuplex, feature.fields[6]);
		
		lbSentryMultiSegment = new JLabel(getExternalizedString(KEY_BI_SENTRY_MULTI_SEGMENT));
		lbIconSentryMultiSegment = new JLabel("");
		setSelected(lbIconSentryMultiSegment, lbSentryMultiSegment, feature.fields[7]);

		lbSentryGuard = new JLabel(getExternalizedString(KEY_BI_SENTRY_GUARD));
		lbIconSentryGuard = new JLabel("");
		setSelected(lbIconSentryGuard, lbSentryGuard, feature.fields[8]);
		
		lbMultiCPU = new JLabel(getExternalizedString(KEY_BI_MULTIPLE_CPU));
		lbIconMultiCPU = new JLabel("");
		setSelected(lbIconMultiCPU, lbMultiCPU, feature.fields[9]);
		
		detailsPanel.setLayout(new GridBagLayout());

		//   Layout Components
		//   Use constraints like this (each icon sits just left of its label):
        //                             gridx   gridy   gridwidth   gridheight
        //       lbIconReportingToSp     0       0          1         1 
		//		 lbReportingToSp         1       0          4         1
		//		 lbAgent                 1       1          4         1
		//		 lbSentry                1       2          4         1
		//		 lbForServer             1       3          4         1
		//		 lbSentryGigabit		 1       4          4         1
		//		 lbMultiCPU              8       0          4         1
		//		 lbSentryFullDuplex      8       1          4         1
		//		 lbSentryMultiSegment    8       2          4         1
		//		 lbSentryGuard           8       3          4         1

		Insets vertInsets =  new Insets(2, 2, 2, 2);
		Dimension smallSpacer = new Dimension(30, 0);
		Dimension largeSpacer = new Dimension(45, 0);

		addUsingConstraints(lbIconReportingToSp, detailsPanel, 0, 0, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(lbReportingToSp, detailsPanel, 1, 0, 4, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		// The spacer spans columns 5 and 6, separating the left feature column (0 to 4) from the
		// right one, which starts at column 7.
		addUsingConstraints(Box.createRigidArea(smallSpacer), detailsPanel, 5, 0, 2, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(lbIconMultiCPU, detailsPanel, 7, 0, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(lbMultiCPU, detailsPanel, 8, 0, 4, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		// This trailing spacer in columns 12 and 13 pads the right edge of the right-hand column.
		addUsingConstraints(Box.createRigidArea(smallSpacer), detailsPanel, 12, 0, 2, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		
		addUsingConstraints(lbIconAgent, detailsPanel, 0, 1, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(lbAgent, detailsPanel, 1, 1, 4, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(Box.createRigidArea(smallSpacer), detailsPanel, 5, 1, 2, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(lbIconSentryFullDuplex, detailsPanel, 7, 1, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(lbSentryFullDuplex, detailsPanel, 8, 1, 4, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(Box.createRigidArea(smallSpacer), detailsPanel, 12, 1, 2, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);

		addUsingConstraints(lbIconSentry, detailsPanel, 0, 2, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(lbSentry, detailsPanel, 1, 2, 4, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(Box.createRigidArea(smallSpacer), detailsPanel, 5, 2, 2, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(lbIconSentryMultiSegment, detailsPanel, 7, 2, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(lbSentryMultiSegment, detailsPanel, 8, 2, 4, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(Box.createRigidArea(smallSpacer), detailsPanel, 12, 2, 2, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);

		addUsingConstraints(lbIconForServer, detailsPanel, 0, 3, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(lbForServer, detailsPanel, 1, 3, 4, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(Box.createRigidArea(smallSpacer), detailsPanel, 5, 3, 2, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(lbIconSentryGuard, detailsPanel, 7, 3, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(lbSentryGuard, detailsPanel, 8, 3, 4, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(Box.createRigidArea(smallSpacer), detailsPanel, 12, 3, 2, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		
		addUsingConstraints(lbIconSentryGigabit, detailsPanel, 0, 4, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(lbSentryGigabit, detailsPanel, 1, 4, 4, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(Box.createRigidArea(smallSpacer), detailsPanel, 5, 4, 2, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		
		return detailsPanel;
	}
	
	
	/**
	 * Create components and lay them out to display
	 * license device and agent counts
	 */
	protected JPanel createCountsPanel()
	{
		DesktopLicense license = getInitialLicense();
		JPanel countsPanel = new JPanel();
		countsPanel.setBorder(BorderFactory.createTitledBorder(getExternalizedString(KEY_COUNTS)));
		
		// Set up the label components
		JLabel lbDeviceCount, lbAgentCount;
		lbDeviceCount = new JLabel(getExternalizedString(KEY_DEVICE_COUNT));
		lbDeviceCountValue = new JLabel(getDeviceCount(license));

		lbAgentCount = new JLabel(getExternalizedString(KEY_AGENT_COUNT));
		lbAgentCountValue = new JLabel(getAgentCount(license));
		
		countsPanel.setLayout(new GridBagLayout());

		//   Layout Components
		//   Use constraints like this:
        //                      gridx   gridy   gridwidth   gridheight
        //      lbDeviceCount      0      0         1         1 
		//		spaceholder        1      0         1         1
		//		lbDeviceCountValue 2      0         1         1 
        //               
		//      lbAgentCount       0      1         1         1 
		//		spaceholder        1      1         1         1
		//		lbAgentCountValue  2      1         1         1 
		//		                  

		Insets vertInsets =  new Insets(2, 2, 2, 2);
		// In the counts panel, the first row uses the small spacer and the second row the large
		// one. Column 1 therefore takes the wider of the two.
		Dimension smallSpacer = new Dimension(5, 0);
		Dimension largeSpacer = new Dimension(30, 0);

		addUsingConstraints(lbDeviceCount, countsPanel, 0, 0, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(Box.createRigidArea(smallSpacer), countsPanel, 1, 0, 1, 1, 0, 0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(lbDeviceCountValue, countsPanel, 2, 0, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(Box.createRigidArea(largeSpacer), countsPanel, 3, 0, 1, 1, 0, 0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);

		addUsingConstraints(lbAgentCount, countsPanel, 0, 1, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(Box.createRigidArea(largeSpacer), countsPanel, 1, 1, 1, 1, 0, 0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(lbAgentCountValue, countsPanel, 2, 1, 1, 1, 0, 0, 
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);
		addUsingConstraints(Box.createRigidArea(largeSpacer), countsPanel, 3, 1, 1, 1, 0, 0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, vertInsets);

		return countsPanel;
	}

	/**
	 * Given this license, find the appropriate string representation
	 * of its device count.
	 */
	protected String getDeviceCount(DesktopLicense license)
	{
		// The placeholder license has no meaningful counts, so an empty string is shown.
		if(license.getId() == -1)
			return "";
			
		DesktopLicense.Features featureSet = license.getFeatures();
		boolean[] fields = featureSet.fields;
		// The device count is shown only when feature field 3 (the for-server flag) or field 4 is
		// set. With both false, the text is "not applicable" instead of the number.
		if( !fields[4] && !fields[3] )
			return getExternalizedString(KEY_NOT_APPLICABLE);

		return Integer.toString(license.getDeviceCount());
	}


	/**
	 * Given this license, find the appropriate string representation
	 * of its agent count.
	 */
	protected String getAgentCount(DesktopLicense license)
	{
		// Same rule as getDeviceCount: the placeholder id -1 shows an empty count.
		if(license.getId() == -1)
			return "";
		else
			return Integer.toString(license.getAgentCount());
	}
	
	/**
	 * Add the component to the panel, using these constraints
	 */
	protected static void addUsingConstraints(Component comp, Container parent, 
		int x, int y, int width, int height, double weightx, double weighty, 
		int anchor, int fill, int ipadx, int ipady, Insets insets)
	{
		// A new constraints object is built for each call, so no component shares or inherits
		// another's settings.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.gridheight = height;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.anchor = anchor;
		gbc.fill = fill;
		gbc.ipadx = ipadx; 
		gbc.ipady = ipady;
		gbc.insets = insets;
		((GridBagLayout)parent.getLayout()).setConstraints(comp, gbc);
		parent.add(comp);
	}
	
	/**
	 * Get a localized string for this given generic key.
	 * The base class implementation returns the key unchanged;
	 * subclasses override this to localize it.
	 */
	protected String getExternalizedString(String strKey)
	{
		// The base class returns the key itself, so panels that do not override this show raw keys
		// such as "DskTpLicPnl.Counts".
		return strKey;
	}

	/**
	 * These keys are passed through getExternalizedString, so subclasses decide how each one is
	 * localized.
	 */
	protected static String KEY_NO_REPLACEMENT = "DskTpLicPnl.NoRplmtPath";
	protected static String KEY_EVAL_TRUE = "DskTpLicPnl.True";
	protected static String KEY_EVAL_FALSE = "DskTpLicPnl.False";
	protected static String KEY_LICENSE_STATUS = "DskTpLicPnl.LicStatus";
	protected static String KEY_LICENSE_STATUS_BORDER = "DskTpLicPnl.LicStatusBorder";

	protected static String KEY_MAINT_EXPIRATION = "DskTpLicPnl.MaintExp";
	protected static String KEY_LICENSE_EXPIRATION = "DskTpLicPnl.LicExp";
	protected static String KEY_LICENSE_FEATURES = "DskTpLicPnl.Features";
		
	protected static String KEY_REPORT_SP = "DskTpLicPnl.ReportToSP";
	protected static String KEY_BI_AGENT = "DskTpLicPnl.Agent";
	protected static String KEY_BI_SENTRY = "DskTpLicPnl.Sentry";
	protected static String KEY_BI_FOR_SERVER = "DskTpLicPnl.ForServer";
	protected static String KEY_BI_SERVER_SOLARIS = "DskTpLicPnl.ServerForSolaris";
	protected static String KEY_BI_SENTRY_GIGABIT = "DskTpLicPnl.SentryGigabit";
	protected static String KEY_BI_SENTRY_FULLDUPLEX = "DskTpLicPnl.SentryFullDuplex";
	protected static String KEY_BI_SENTRY_MULTI_SEGMENT = "DskTpLicPnl.SentryMultiSegment";
	protected static String KEY_BI_SENTRY_GUARD = "DskTpLicPnl.SentryGuard";
	protected static String KEY_BI_MULTIPLE_CPU = "DskTpLicPnl.MultiCpu";

	protected static String KEY_COUNTS = "DskTpLicPnl.Counts";
	protected static String KEY_DEVICE_COUNT = "DskTpLicPnl.DeviceCount";
	protected static String KEY_AGENT_COUNT = "DskTpLicPnl.AgentCount";
	protected static String KEY_EVAL_ONLY = "DskTpLicPnl.EvalOnly"; 
	
	protected static String KEY_NOT_APPLICABLE = "DskTpLicPnl.NotApplicable";

	// Placeholder texts
	protected String NO_REPLACEMENT_TEXT;
	/**
	 * This is a fixed-width blank string used as padding text.
	 */
	protected String EMPTY_EVAL_LICENSE = "                             ";
}
