package net.talvomex.rssp.console.properties.autoticketing;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.talvomex.gui.FilteredDocument;
import net.talvomex.gui.MaxLengthValidationFilter;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.autoticket.RuleDetails;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;
import net.talvomex.rssp.ticketing.service.entity.AutoTicketRulePanelValues;

/**
 * This class is used to create the panel for the multi tab in AutoTicketing
 * and also contains the panels for vulnerability asset criteria and TIcket creation criteria 
 * 
 */
public class AutoTicketRulePanel extends JPanel{

	/** This the vulnerability asset criteria panel in which vulnerability and asset details are added */
	JPanel vulAssetCriteria;
	/** This is the ticket criteria panel in which the message for the ticket is added */
	JPanel ticketCriteria;
	/** The space between the components */
	private final static int SPACER = 5;
	/** Maximum length of rulename */
	private static final int FIXED_RULE_LENGTH = 180;

	/** Object of tabcontext, this is the base object of RSSP which holds several other object reference */
	private TabContext  tabContext;

	/** object for bean class to fetch values for drop down from database */
	private AutoTicketRulePanelValues  autoTicketRulePanelValues;

	/**Array that stores the values for vulnerabilitycriteria combo box */
	private String[] vulCriteria;
	/**Array that stores the values for severity of asset combo box */
	private String[] sevOfAsset;
	/**Array that stores the values for asset functionality combo box */
	private String[] assetFunctionality;
	/**Array that stores the values for OS of asset combo box */
	private String[] osOfTheAsset;
	/**Array that stores the values for CVSS score combo box */
	private String[] cvssScore;
	/**Array that stores the values for priority combo box */
	private String[] priority;
	/**Array that stores the values for SiteProtector user group */
	private String[] spUserGroup;
	
	/**Radio button for asset owner */
	private JRadioButton assetOwner;
	/**Radio button for SiteProtector user group */
	private JRadioButton siteProtectorUserGroup;
	/** button group for asset owner and SiteProtectore user group  radio buttons*/
	private ButtonGroup responsibilityGroup;
	
	/** text field of rule name */
	private JTextField nameText;
	/** text field of cvss score */
	private JTextField cvssVersion;
	/** text field of order of rule */
	private JTextField ordertext;

	/** rule name label */
	private JLabel nameLabel;
	/** vulnerabilty criteria label */
	private JLabel vulCric;
	/** severity of asset label */
	private JLabel severAsset;
	/** asset functionality label */
	private JLabel assetF;
	/** OS of the asset label */
	private JLabel osOfAsset;
	/** CVSS score label */
	private JLabel cvssScoreLabel;
	/** priority label */
	private JLabel priorityLabel;
	/** responsibility label */
	private JLabel responsibilty;
	/** order label */
	private JLabel orderLabel;
	/** warning message for cvss score */
	private JLabel cvssScoreWarningMsg;
	/** warning message for rule name */
	private JLabel ruleNameValidationMessage;
	/** warning message for rule name displayed in panel */
	private JLabel ruleNameValidationMessageDown;
	/** warning message for criteria */
	private JLabel criteriaValidationMessage;
	/** warning message enable */
	private JLabel enableWarningMessage;
	/** ticket message */
	private JLabel ticketMsg1;
	/** ticket message */
	private JLabel ticketMsg2;
	/** rule criteria message */
	private JLabel ruleCriteriaMsg;
	/** warning message for Siteprotector user */
	private JLabel spUserWarningMessage;
	
	/** enable check box */
	private JCheckBox enableRule;

	/** siteprotector combo box */
	private JComboBox spUserGroupComboBox;
	/** vul critical combo box */
	private JComboBox vulCritical;
	/** severtiy of asset combo box */
	private JComboBox sevAsset;
	/** asset functionality combo box */
	private JComboBox assetFunct;
	/** OS of asset combo box */
	private JComboBox osAsset;
	/** CVSS score combo box */
	private JComboBox cvssScoreBox;
	/** priority combo box */
	private JComboBox priorityCombo;

	/** Integer value used to display the order in rule prebuilt rlue panel and add new rule panel */
	private int ruleOrder = 0;
	
	/**
	 * Constructs a new AutoTicketRulePanel
	 * @param tabContext - Object of tabContext.It holds several other objects reference.
	 * @param ruleOrder -  order of rule
	 */
	AutoTicketRulePanel(TabContext tabContext, int ruleOrder) throws ServiceException{
		this.tabContext = tabContext;
		this.ruleOrder = ruleOrder;
		fetchValuesFromBeanClass();
		createRulePanel();
	}

	/**
	 *  method to fetch the values from bean class using TicketingBroker object
	 */
	private void fetchValuesFromBeanClass() throws ServiceException{
		try {
			TicketingBroker ticketingBroker=(TicketingBroker) tabContext.getRemoteObject(TicketingBroker.class);
			autoTicketRulePanelValues = ticketingBroker.getDropDownValuesForAutoTicketRulePanel();
			vulCriteria = getValuesFromDatabase(autoTicketRulePanelValues.getCriticalityOfEvent());
			sevOfAsset =  getValuesFromDatabase(autoTicketRulePanelValues.getSeverityOfEvent());
			osOfTheAsset = getValuesFromDatabase(autoTicketRulePanelValues.getOsOfAsset());
			// The order of this array is relied on by index elsewhere: 0 is UnSpecified, 1 is
			// GreaterThan, 2 is GreaterThanOrEqualTo, 3 is Equal, 4 is LessThan and 5 is
			// LessThanOrEqualTo. isCvssScoreAllowedForSelectedIndex tests indices 1 and 4, and
			// several listeners treat 0 as "no CVSS comparison", so reordering these entries
			// changes validation.
			cvssScore = new String[] {I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.UnSpecified"), 
					I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.GreaterThan"), 
					I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.GreaterThanOrEqualTo"), 
					I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.Equal"), 
					I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.LessThan"), 
					I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.LessThanOrEqualTo")};
			//Warning:First options is always UnSpecified.So leave the UnSpecified alone and remove1 from the other combo boxes
			String[] tempPriority = getValuesFromDatabase(autoTicketRulePanelValues.getPriorityOfTicket());//Parse this since we do not need the first option
			// getValuesFromDatabase always puts "UnSpecified" at index 0, so this copy drops it
			// and the priority combo only offers real priorities. For example, 3 stored priorities
			// give tempPriority of length 4, and priority of length 3 holding the stored values in
			// their stored order.
			priority = new String[tempPriority.length - 1];//Same size as -1 in the original array
			for (int tempPriorityLength = 0; tempPriorityLength < tempPriority.length - 1; tempPriorityLength++){
				priority[tempPriorityLength] = tempPriority[tempPriorityLength + 1];//Set the index after the first one
			}
			//Warning Ended
			assetFunctionality = getValuesFromDatabase(autoTicketRulePanelValues.getFunctionalityOfAsset());
			spUserGroup = getValuesFromDatabase(autoTicketRulePanelValues.getSiteProtectorUserGroup());
		} catch (ServiceException e) {
			// Without the option arrays no combo box can be built, so the failure is passed on and
			// the caller shows it instead of the panel.
			throw e;
		}
	}

	/**
	 * This method returns the String array with values for the combo box
	 * @param storedList - List of values from database
	 */
	private String[] getValuesFromDatabase(List<String> storedList){
		// The array is one longer than the list because index 0 always holds the "UnSpecified"
		// entry; a list of 3 values gives a 4-element array. An empty list gives a one-element
		// array holding only "UnSpecified", which is why other code treats length 1 as "nothing to
		// choose".
		String[] tempStringArray = new String [storedList.size()+1];
		tempStringArray[0] = I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.UnSpecified");
		for(int listSize=1; listSize<storedList.size()+1; listSize++){
			tempStringArray[listSize] = storedList.get(listSize-1);
		}
		return tempStringArray;
	}

	/**
	 * method used to add the whole Vulnerability asset criteria and ticket criteria panel together.
	 */
	private void createRulePanel(){
		
		// These fields must exist before the builders run: createVulAssetCriteriaPanel adds
		// ruleNameValidationMessage to its layout, and TicketCriteriaPanel fills and returns
		// ticketCriteria.
		vulAssetCriteria = new JPanel();
		ticketCriteria = new JPanel();
		ruleNameValidationMessage = new JLabel();
		setLayout(new BorderLayout());
		add(createVulAssetCriteriaPanel(),BorderLayout.NORTH);
		add(TicketCriteriaPanel(),BorderLayout.SOUTH);
	}
	
	/**
	 * method used to create Vulnerability asset criteria panel
	 */
	@SuppressWarnings("unchecked")
	private JPanel createVulAssetCriteriaPanel(){
		// Adding enable check box in panel
		double[][] topPanleSize = new double[][] { 
				{ SPACER,TableLayout.PREFERRED, SPACER, TableLayout.PREFERRED, SPACER ,TableLayout.PREFERRED,TableLayout.FILL },
				{ SPACER,TableLayout.PREFERRED, SPACER, TableLayout.PREFERRED, SPACER, TableLayout.PREFERRED,SPACER,TableLayout.PREFERRED, TableLayout.FILL} 
		};

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new TableLayout(topPanleSize));

		enableRule = new JCheckBox(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.Enabled"),true);			
		orderLabel = new JLabel (I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.Order"));
		ordertext = new JTextField(Integer.toString(getRuleOrder()));
		orderLabel.setVerticalAlignment(SwingConstants.TOP);
		// The order is shown for reference only and set from the constructor argument or from the
		// rule being edited.
		ordertext.setEnabled(false);
		enableWarningMessage = new JLabel();
		
		//Adding rule name text field and label
		nameLabel= new JLabel(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.Name"));
		nameText = new  JTextField(25);
		nameText.setColumns(26);
		// Focus is requested on a later event-queue pass, after the panel has been added and
		// shown. A request made during construction would have no displayed component to focus.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				nameText.requestFocus();						
			}
		});

		FilteredDocument filterDocument = new FilteredDocument();
		// Rule names are capped at FIXED_RULE_LENGTH (180) characters while typing. This document
		// replaces the default one, so the field starts empty.
		filterDocument.addValidationFilter(new MaxLengthValidationFilter(FIXED_RULE_LENGTH));
		nameText.setDocument(filterDocument); 

		//RuleNameValidtion message
		ruleNameValidationMessageDown = new JLabel(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.RuleName_WarningMessage"));

		topPanel.add(enableRule, "1,1");
		topPanel.add(orderLabel, "1,3");
		topPanel.add(ordertext, "3,3");
		topPanel.add(nameLabel, "1,5");
		topPanel.add(nameText, "3,5");
		topPanel.add(ruleNameValidationMessage, "5,5");
		topPanel.add(ruleNameValidationMessageDown, "3,7");
		topPanel.add(enableWarningMessage, "3,1");
		ruleNameValidationMessage.setVisible(false);
		ruleNameValidationMessageDown.setVisible(true);

		//Rule Creation Message Panel
		JPanel middlePanel = new JPanel();
		double[][] middlePanelSize = new double[][] { 
				{ SPACER,TableLayout.PREFERRED,TableLayout.FILL },
				{ TableLayout.FILL } };
		middlePanel.setLayout(new TableLayout(middlePanelSize));
		ruleCriteriaMsg = new JLabel(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.RuleMessage"));
		middlePanel.add(ruleCriteriaMsg,"1,0");

		//Vulnerabilty criteria and Asset criteria panel
		JPanel bottomPanel = new JPanel();
		double[][] bottomPanleSize = new double[][] {
				{ SPACER, TableLayout.PREFERRED, SPACER, TableLayout.PREFERRED, SPACER,TableLayout.PREFERRED, TableLayout.FILL },
				{ SPACER, TableLayout.PREFERRED,SPACER, TableLayout.PREFERRED,SPACER, TableLayout.PREFERRED, SPACER,TableLayout.PREFERRED,SPACER,TableLayout.PREFERRED, TableLayout.FILL} };
		bottomPanel.setLayout(new TableLayout(bottomPanleSize));

		//Label and Combo box for Vulnerability criteria
		vulCric = new JLabel(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.Vulnerability_Criteria"));
		vulCritical = new JComboBox(vulCriteria);
		vulCric.setVisible(true);
		vulCritical.setVisible(true);

		//Label and Comobox for Severity of Asset
		severAsset = new JLabel(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.Sevrity_Of_Asset"));
		sevAsset = new JComboBox(sevOfAsset);

		//Label and combo box for Asset Functionality
		assetF = new JLabel(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.Asset_Functionality"));
		assetFunct = new JComboBox(assetFunctionality);

		//Label and combo box for OS of the asset
		osOfAsset = new JLabel(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.OS_Of_Asset"));
		osAsset = new JComboBox(osOfTheAsset);

		//Label and combo box, text field for CVSS score
		cvssScoreWarningMsg = new JLabel(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.Warning_Message"));
		cvssScoreLabel = new JLabel (I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.CVSS_Score"));
		cvssScoreBox = new JComboBox(cvssScore);	
		cvssVersion = new JTextField(5);
		cvssVersion.addKeyListener(new KeyAdapter(){
			@Override
			public void keyTyped(KeyEvent e) {

				// This allows at most one decimal point: once the text holds a '.', only digits
				// are accepted. Before that, digits or a single '.' are accepted. Pasted text does
				// not go through keyTyped.
				if(cvssVersion.getText().contains(".")){
					if(!Character.isDigit(e.getKeyChar())){
						e.consume();
					}}
				else{
					if(!(Character.isDigit(e.getKeyChar())||e.getKeyChar() =='.')){
						e.consume();
					}
				}
			}
		});

		cvssScoreBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(cvssScoreBox.getSelectedIndex()==0){
					cvssVersion.setVisible(false);
					cvssScoreWarningMsg.setVisible(false);
				}else{
					cvssVersion.setVisible(true);
					cvssScoreWarningMsg.setVisible(true);
					cvssScoreWarningMsg.setForeground(Color.BLACK);
					// criteriaValidationMessage is assigned later in this method. This listener
					// runs only on a user selection after construction, by which time that field
					// is set.
					criteriaValidationMessage.setVisible(false);
					// Switching to another comparison clears the old value, so a score typed for
					// one operator is not silently kept for another.
					cvssVersion.setText("");
				}
			}
		});
		
		double[][] size = new double[][]{
				{TableLayout.PREFERRED,20,TableLayout.PREFERRED,TableLayout.FILL},
				{TableLayout.PREFERRED}};	
		JPanel cvssPanel = new JPanel(new TableLayout(size));
		cvssPanel.add(cvssScoreBox, "0,0");
		cvssPanel.add(cvssVersion, "2,0");

		// The CVSS value field and its hint start hidden to match the initial UnSpecified
		// selection. The box listener shows them once another comparison is chosen.
		cvssVersion.setVisible(false);
		cvssScoreWarningMsg.setVisible(false);
		criteriaValidationMessage = new JLabel();//this is added for adding empty label in the row
		bottomPanel.add(criteriaValidationMessage,"5,5");
		bottomPanel.add(vulCric, "1,1");
		bottomPanel.add(vulCritical, "3,1");
		bottomPanel.add(severAsset, "1,3");
		bottomPanel.add(sevAsset, "3,3");
		bottomPanel.add(assetF, "1,5");
		bottomPanel.add(assetFunct, "3,5");
		bottomPanel.add(osOfAsset, "1,7");
		bottomPanel.add(osAsset, "3,7");
		//Added for cvss score ..
		bottomPanel.add(cvssScoreLabel,"1,9");
		bottomPanel.add(cvssPanel,"3,9");
		bottomPanel.add(cvssScoreWarningMsg,"5,9");
		criteriaValidationMessage.setVisible(false);
		double[][] vulnCriteriaSize = new double[][] {
				{ TableLayout.PREFERRED },
				{ TableLayout.PREFERRED, SPACER, TableLayout.PREFERRED, SPACER, TableLayout.PREFERRED,TableLayout.FILL } };
		vulAssetCriteria.setLayout(new TableLayout(vulnCriteriaSize));
		vulAssetCriteria.add(topPanel, "0,0");
		vulAssetCriteria.add(middlePanel, "0,2");
		vulAssetCriteria.add(bottomPanel, "0,4");
		vulAssetCriteria.setBorder(BorderFactory.createTitledBorder(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.Vulnerability_Asset_Criteria")));
		//Action listener for drop down of vulnerability criteria
		vulCritical.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Choosing any real value in a criteria box clears the "no criteria" warning.
				// Returning to UnSpecified does not bring the warning back; that happens only
				// through displayCriteriaErrorMessage.
				if(vulCritical.getSelectedIndex()!=0){
					criteriaValidationMessage.setVisible(false);
				}

			}
		});

		//Action listener for drop down of severity of Asset
		sevAsset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(sevAsset.getSelectedIndex()!=0){
					criteriaValidationMessage.setVisible(false);
				}

			}
		});

		assetFunct.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(assetFunct.getSelectedIndex()!=0){
					criteriaValidationMessage.setVisible(false);
				}

			}
		});

		//Action listener for drop down of OS of Asset
		osAsset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(osAsset.getSelectedIndex()!=0){
					criteriaValidationMessage.setVisible(false);
				}

			}
		});

		return vulAssetCriteria;
	}
	
	/**
	 * method used to create ticket panel
	 */
	private JPanel TicketCriteriaPanel(){
		JPanel topPanel = new JPanel(); 
		double[][] topPanleSize = new double[][] { 
				{ SPACER, TableLayout.PREFERRED,TableLayout.FILL },
				{15,TableLayout.PREFERRED,SPACER,TableLayout.PREFERRED, SPACER, TableLayout.PREFERRED} };
		topPanel.setLayout(new TableLayout(topPanleSize));

		ticketMsg1 = new JLabel(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.TicketMessage_1"));
		ticketMsg2 = new JLabel(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.TicketMessage_2"));
		topPanel.add(ticketMsg1,"1,0");
		topPanel.add(ticketMsg2,"1,3");

		//Adding label, Combo box  for priority and label for Responsibility
		JPanel bottomPanel = new JPanel();
		double[][] sizes = new double[][] { 
				{ SPACER,TableLayout.PREFERRED,SPACER,TableLayout.PREFERRED, 20,TableLayout.PREFERRED,SPACER,TableLayout.PREFERRED,TableLayout.FILL  },
				{ SPACER,TableLayout.PREFERRED,SPACER,TableLayout.PREFERRED,SPACER,TableLayout.PREFERRED, TableLayout.FILL } };
		bottomPanel.setLayout(new TableLayout(sizes));

		//priority
		priorityLabel = new JLabel(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.Priority"));
		priorityCombo = new JComboBox(priority);

		//Responsibility
		responsibilty = new JLabel(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.Responsibility"));
		assetOwner  = new JRadioButton(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.Asset_Owner"),true);
		siteProtectorUserGroup = new JRadioButton(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.SiteProtecor_User_Group"));

		spUserWarningMessage = new JLabel();
		spUserWarningMessage.setForeground(Color.RED);
		spUserGroupComboBox = new JComboBox(spUserGroup);

		//Action Listener for combo box
		spUserGroupComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Picking a real group hides the missing-group warning.
				if(spUserGroupComboBox.getSelectedIndex()!=0){
					spUserWarningMessage.setVisible(false);
				}
			}
		});

		bottomPanel.add(priorityLabel, "1,1");
		bottomPanel.add(priorityCombo, "3,1");
		bottomPanel.add(responsibilty, "1,3");
		bottomPanel.add(assetOwner, "3,3");
		bottomPanel.add(siteProtectorUserGroup, "3,5");
		bottomPanel.add(spUserGroupComboBox,"5,5");
		bottomPanel.add(spUserWarningMessage,"7,3");
		spUserGroupComboBox.setVisible(false);
		spUserWarningMessage.setVisible(false);

		//Adding Radio buttons
		responsibilityGroup = new ButtonGroup( );
		responsibilityGroup.add( assetOwner);
		responsibilityGroup.add( siteProtectorUserGroup);

		//Action Listener for Radio button
		siteProtectorUserGroup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(e.getSource() == siteProtectorUserGroup){
					// A length of 1 means only "UnSpecified" is present, so there are no user
					// groups. In that case the warning is shown instead of an empty choice.
					if(spUserGroup.length==1){
						spUserWarningMessage.setText(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.NoSPUser"));
						spUserWarningMessage.setVisible(true);
						spUserGroupComboBox.setVisible(false);
					}else{
						spUserGroupComboBox.setVisible(true);
						spUserWarningMessage.setVisible(false);
					}
				}
			}
		});

		assetOwner.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(e.getSource() == assetOwner){
					// The asset owner needs no group, so the group combo and its warning are
					// hidden.
					spUserWarningMessage.setVisible(false);
					spUserGroupComboBox.setVisible(false);
				}
			}
		});


		ticketCriteria.setBorder(BorderFactory.createTitledBorder(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.Ticket_Data")));
		ticketCriteria.setLayout(new BorderLayout());
		ticketCriteria.add(topPanel,BorderLayout.NORTH);
		ticketCriteria.add(bottomPanel,BorderLayout.SOUTH);

		return ticketCriteria;	
	}
	
	public String getRuleName(){
		// The name is trimmed, so a name of only spaces comes back empty.
		return nameText.getText().trim();
	}
	
	public String getVulnCriticality(){
		return (String) vulCritical.getSelectedItem();
	}
	
	public String getAssetSeverity(){
		return (String) sevAsset.getSelectedItem();
	}
	
	public String getAssetFunctionality(){
		return (String) assetFunct.getSelectedItem();
	}
	
	public String getOSGroup(){
		return (String) osAsset.getSelectedItem();
	}
	
	public int getCVSSScore(){
		if(cvssScoreBox.getSelectedIndex()!=0 && !cvssVersion.getText().trim().equals("")){
			// The score is kept as an integer in tenths and truncated, not rounded. "7.5" gives
			// 75, "10" gives 100, and "9.95" gives 99 because 99.5 is cut down. This returns 0
			// when no comparison is chosen or the field is blank.
			return (int) (Float.valueOf(cvssVersion.getText().trim())*10);
		}
		return 0;
	}
	public String getCVSSScoreCo(){
		String selectedItem = (String)cvssScoreBox.getSelectedItem();//this is selected text from combo box
		// The match is made against the translated labels, so this mapping works only while the
		// translated option labels are distinct. When UnSpecified is selected, no branch matches
		// and null is returned.
		if(selectedItem.equals(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.GreaterThanOrEqualTo"))){
			return I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.GreaterThanOrEqualToSymbol");		
		} else  if(selectedItem.equals(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.GreaterThan"))){
			return I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.GreaterThanSymbol");
		} else if(selectedItem.equals(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.Equal"))){
			return I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.EqualSymbol");
		} else if(selectedItem.equals(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.LessThan"))){
			return I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.LessThanSymbol");
		} else if(selectedItem.equals(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.LessThanOrEqualTo"))){
			return I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.LessThanOrEqualToSymbol");
		}
		return null;
	}
	
	public String getPriority(){
		return (String) priorityCombo.getSelectedItem();
	}
	
	public int getuseAssetOwner(){
		// Returns 1 for the asset owner and 0 for a SiteProtector user group, since the two radio
		// buttons share one ButtonGroup.
		if(assetOwner.isSelected()){
			return 1;
		}
		return 0;
		
	}
	
	public String getSiteProtectorUserGroup(){
		if(siteProtectorUserGroup.isSelected()){
			// Returns the selected group name only for the SiteProtector option. The asset-owner
			// choice yields an empty string.
			return (String) spUserGroupComboBox.getSelectedItem();
		}
		return "";
	}
	
	public int getRuleOrder(){
		return ruleOrder;
	}
	
	public void displayRuleNameErrorMessage(boolean shouldDisplay, String errorMessage){
		// The label sits beside the name field and starts hidden. The text and colour are set on
		// every call, even when hiding it.
		ruleNameValidationMessage.setText(errorMessage);
		ruleNameValidationMessage.setForeground(Color.RED);
		ruleNameValidationMessage.setVisible(shouldDisplay);
	}
	
	public boolean isAtleastOneCriteriaSelected(){
		//Check the select index if user select the first value that is unspecified then show the warning message
		if(vulCritical.getSelectedIndex()==0 && assetFunct.getSelectedIndex()==0 && sevAsset.getSelectedIndex()==0 && osAsset.getSelectedIndex()==0
				&& cvssScoreBox.getSelectedIndex()==0){
			return true;
		}
		
		return false;
	}
	
	public void displayCriteriaErrorMessage(boolean shouldDisplay){
		criteriaValidationMessage.setText(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.CriteriaWarningMessage"));
		criteriaValidationMessage.setForeground(Color.RED);
		criteriaValidationMessage.setVisible(shouldDisplay);
	}
	
	public boolean isCVSSScoreAllowed(){
		//return false when user does not want to compare with any value
		if(cvssScoreBox.getSelectedIndex()==0){//Leave it there is no need to validate it
			return false;//No need to validate it
		}
		int cvssEnteredValue=getCVSSScore();
		// Returns true when the value is out of range, meaning the scaled score is not within
		// 1..100 (entered 0.1 to 10.0). A blank field scales to 0 and is therefore reported here.
		if(cvssEnteredValue<=0 || cvssEnteredValue >100){
			return true;
		}
		return false;
	}
	
	public boolean isCvssScoreAllowedForSelectedIndex(){
		//When user selects greater than index then cvss value must be between 0 and 9.9 else it will show error message
		if(cvssScoreBox.getSelectedIndex()==1 && getCVSSScore() >99){
			return false;
		}else if(cvssScoreBox.getSelectedIndex()==4 && getCVSSScore() <2){
			return false;
		}
		return true;
	}
	
	public void displayCVSSSCoreErrorMessage(boolean sholdDisplayInRed){
		// The hint text stays the same. Only its colour signals an error (red) or the normal state
		// (black).
		if(sholdDisplayInRed){
			cvssScoreWarningMsg.setForeground(Color.RED);
		}else{
			cvssScoreWarningMsg.setForeground(Color.BLACK);
		}
	}
	
	
	public boolean isRuleEnabled(){
		return enableRule.isSelected();
	}
	
	public boolean getSPUserSelectionIndex(){
		// The warning text is chosen first, but it is shown only when the SiteProtector option is
		// selected and its combo is still at "UnSpecified". Returns false in that case and true
		// otherwise, hiding the warning.
		if(spUserGroup.length==1){
			spUserWarningMessage.setText(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.NoSPUser"));
		}else{
			spUserWarningMessage.setText(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.SPUserWarningMessage"));
		}
		if(siteProtectorUserGroup.isSelected() && spUserGroupComboBox.getSelectedIndex()==0){
			spUserWarningMessage.setVisible(true);
			return false;
		}
		spUserWarningMessage.setVisible(false);
		return true;		
	}
	
	/**
	 * Used to populate the values in different components of rule panel for editing
	 * @param ruleDetails - Object of RuleDetails class
	 */
	public void setAllValuesForEdit(RuleDetails ruleDetails){
		enableRule.setSelected(ruleDetails.getEnabled() ==1);
		ordertext.setText(Integer.toString(ruleDetails.getRuleOrder()));
		nameText.setText(ruleDetails.getRuleName());
		if(ruleDetails.getVulnCriticality()!=null) vulCritical.setSelectedItem(ruleDetails.getVulnCriticality());
		if(ruleDetails.getAssetSeverity()!=null) sevAsset.setSelectedItem(ruleDetails.getAssetSeverity());
		if(ruleDetails.getAssetFunctionality()!=null) assetFunct.setSelectedItem(ruleDetails.getAssetFunctionality());
		if(ruleDetails.getOsDesc()!=null) osAsset.setSelectedItem(ruleDetails.getOsDesc());
		// A stored score of 0 means no CVSS comparison, so the box is left on UnSpecified and the
		// value field stays hidden.
		if(ruleDetails.getCvssScore()!=0){
			String cvssScoreCo = ruleDetails.getCvssScoreCo().trim();
			if(cvssScoreCo.equalsIgnoreCase(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.GreaterThanOrEqualToSymbol"))){
				cvssScoreBox.setSelectedItem(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.GreaterThanOrEqualTo"));				
			} else if (cvssScoreCo.equals(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.GreaterThanSymbol"))){
				cvssScoreBox.setSelectedItem(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.GreaterThan"));				
			} else if (cvssScoreCo.equals(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.EqualSymbol"))){
				cvssScoreBox.setSelectedItem(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.Equal"));				
			}else if (cvssScoreCo.equals(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.LessThanSymbol"))){
				cvssScoreBox.setSelectedItem(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.LessThan"));				
			}else if (cvssScoreCo.equals(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.LessThanOrEqualToSymbol"))){
				cvssScoreBox.setSelectedItem(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.LessThanOrEqualTo"));				
			}
			// The stored score is in tenths, so it is divided back for display: 75 becomes "7.5"
			// and 100 becomes "10.0".
			double d = (double)ruleDetails.getCvssScore()/10;
			cvssVersion.setText(Double.toString(d));
		}
		if(ruleDetails.getTicketOwner()!=null){
			// Any owner text other than the asset-owner label is taken to be a SiteProtector user
			// group name and selected by its text. On a non-editable JComboBox, a name that is not
			// in the list leaves the selection unchanged.
			if(!ruleDetails.getTicketOwner().equalsIgnoreCase(I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.AddRule.AssetOwner"))){
				siteProtectorUserGroup.setSelected(true);			
				spUserGroupComboBox.setVisible(true);		
				spUserGroupComboBox.setSelectedItem(ruleDetails.getTicketOwner());			
			}
		}else{
			// When no owner is stored, the SiteProtector user group option is chosen and the first
			// real group at index 1 is selected, skipping the "UnSpecified" entry at 0. With no
			// groups, "UnSpecified" stays selected.
			siteProtectorUserGroup.setSelected(true);			
			spUserGroupComboBox.setVisible(true);		
			spUserGroupComboBox.setSelectedIndex(spUserGroup.length > 1 ? 1 : 0);
		}
		priorityCombo.setSelectedItem(ruleDetails.getTicketPriorityDesc());
	}
	
	
}
