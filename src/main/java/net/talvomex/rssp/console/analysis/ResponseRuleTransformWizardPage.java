/*
 * Turns the filter criteria of an analysis event into a response rule policy edited in a CPE
 * panel. onShow copies IPv4 addresses, tag names, severities and, for detail views, single-valued
 * column filters into ResponseRuleParamObject's static fields. It then runs the wizard option's
 * transformation, writes the DOM result out as bytes and wraps them in a next version of the
 * template policy. The panel for that version is loaded through an asynchronous call, and Finish
 * saves only while the panel reports a valid policy. onPrevious drops the panel so the next onShow
 * rebuilds it.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.stream.StreamResult;

import net.talvomex.cpe.CpePanelProgressTracker;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.centralResponse.DeploymentResponseCollection;
import net.talvomex.rssp.console.centralResponse.DeploymentResponseCollectionImpl;
import net.talvomex.rssp.document.transform.PolicyTransformWizardPage;
import net.talvomex.rssp.document.transform.TransformationContext;
import net.talvomex.rssp.document.transform.TransformationStep;
import net.talvomex.rssp.document.transform.WizardOption;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.ResponseRuleEventInfo;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;

/**
 * This wizard page generates a Response Rule policy document based on analysis filter criteria.
 * It loads the appropriate CPE panel and also creates the default transformation data for the policy.
 * 
 */
public class ResponseRuleTransformWizardPage extends PolicyTransformWizardPage implements CpePanelProgressTracker  {
    /**
     * Source of the filter collection, the detail flag and the analysis columns read by
     * setParamObjectForXSL.
     */
    ResponseRuleEventInfo eventInfo;
    /**
     * Set through setValue and copied into ResponseRuleParamObject as the filter name on each
     * onShow, so it only takes effect if set before the page is shown.
     */
    String responseRuleName;
    private static final String INVALID_DOCS_MSG1 = "SettingsDocumentTreeModel.invalidDocsMsg1";
	private static final String INVALID_DOCS_MSG2 = "SettingsDocumentTreeModel.invalidDocsMsg2";
	private static final String INVALID_DOCS_TITLE = "SettingsDocumentTreeModel.invalidDocsTitle";

    /**
     * Create a wizard page that can show a CPE panel from a Response Rule document created from the 
     * filter criteria of the given event info.
     * @param context
     * @param policyBroker
     * @param wizardOption
     * @param target
     * @param filterCollection
     */
    public ResponseRuleTransformWizardPage(TabContext context, PolicyBroker policyBroker, WizardOption wizardOption, DeploymentTarget target, ResponseRuleEventInfo filterCollection){
        super(context, policyBroker, wizardOption, target);
        this.eventInfo = filterCollection;
    }
    
    /**
     * {@inheritDoc}
     */
	public void updateHeader() {
	}

    /**
     * {@inheritDoc}
     */
	public boolean onShow() {
	    // The parameter object is filled first, so its static values are already set when the
	    // transformation starts.
	    setParamObjectForXSL();
	    
		net.talvomex.policy.CmlRepository cmlRepository = context.getSiteProtectorRepository().getCmlRepository(); 
		Map<String, Object> tempMap = new HashMap<String, Object>();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
		
		TransformationContext transContext = new TransformationContext(
		        cmlRepository, 
		        policyBroker, 
		        target, 
		        tempMap,
		        false,
		        context.getAppBusinessModel().getRoleCache(context.getCurrentSite()),
		        null);
        try {
            wizardOption.getTransformation().transform(transContext);        
            // The transformation leaves its output under the result-storage key "result"; the cast
            // expects a DOMResult there.
            DOMResult domResult = (DOMResult) transContext.getResultStorage().get("result");
            SAXTransformerFactory stf = (SAXTransformerFactory) TransformerFactory.newInstance();
            // A transformer made without a stylesheet is an identity transform, so this step only
            // writes the DOM tree into the byte stream as XML.
            Transformer transformer = stf.newTransformer();

            transformer.transform(new DOMSource(domResult.getNode()), new StreamResult(output));
        } catch (TransformerConfigurationException tce) {
            // A failure is reported and onShow carries on, with output holding whatever was
            // written before the error.
            context.showError(tce.getMessage(), tce);
        } catch (TransformerException te) {
            context.showError(te.getMessage(), te);
        }		

		Action action = new AbstractAction(I18n.getInstance().getI18n("WizardDialog.Buttons.Finish")) {
			public void actionPerformed(ActionEvent e) {
				// The "finish" entry in the wizard panel's action map is bound to the CPE panel's
				// save action in updateUI of loadCpePanelInBackground; the dialog is hidden only
				// after that action has run.
				if (cpePanel.isPolicyValid())
				{
					wizardPanel.getActionMap().get("finish").actionPerformed(new ActionEvent(this, 0, null));
					getDialog().setVisible(false);
				}
				else
				{
					// An invalid policy keeps the dialog open and shows the message panel built by
					// createInvalidDocumentMessagePanel.
					String title = I18n.getInstance().getI18n(INVALID_DOCS_TITLE);
                   	JPanel messagePanel = ResponseRuleTransformWizardPage.this.createInvalidDocumentMessagePanel();
                   	JOptionPaneMultiLine.showMessageDialog(
                        context.getMainWindow(),	
                        messagePanel,
                        title,
                        JOptionPane.ERROR_MESSAGE);
				}				
				
			}
		};
				
		JButton finishButton = getFinishButton();
		finishButton.setAction(action);		

		// A null panel means first display or a return through onPrevious, so a new policy version
		// is built and loaded; otherwise the existing "cpe" card is shown again.
		if (cpePanel == null) {
			// Finish stays disabled and the progress card stays up until updateUI of the
			// asynchronous load enables it.
			setEnabledFinish(false);
			cardLayout.show(wizardPanel, "progress");

			PolicyVersion policyVersion = null;
			try {
                // The template policy is the object stored under the parameter key of the first
                // transformation step's input; a missing step or a wrong type ends in the catch
                // below.
                PolicyVersion originalPolicyVersion = (PolicyVersion) 
                        (transContext.getResultStorage().get(
                                wizardOption.getTransformation().getSteps().get(0).getInput().getParameterKey(transContext)));
                policyVersion = makeNewPolicyVersion(originalPolicyVersion, output.toByteArray());
            } catch (Exception e) {
                context.showError(e);
                // Returns false after reporting the error, and no panel load is started.
                return false;
            }
			loadCpePanelInBackground(policyVersion);
			
		} else {
			cardLayout.show(wizardPanel, "cpe");
		}
		return true;
	}

    /**
     * {@inheritDoc}
     */
	public boolean onNext() {
		setEnabledFinish(false);
		return true;
	}
	
	private void loadCpePanelInBackground(final PolicyVersion policyVersion) {
	    final CpePanelProgressTracker tracker = this;
		
		context.executeAsynchronous(new AsynchronousCall() {
			public Object execute() throws Exception {
			    // Event-driven deployments are fetched from the broker and handed to the loader
			    // under the key "deploymentResponses".
			    DeploymentResponseCollection deploymentResponses = new DeploymentResponseCollectionImpl(policyBroker.getEventDrivenDeployments()); 
				cpePanel = panelLoader.loadCpePanel(policyVersion, policyBroker, tracker, Collections.singletonMap("deploymentResponses", deploymentResponses));
				// cpePanel is assigned here in execute, and updateUI relies on it when it binds
				// the save action and adds the "cpe" card.
				cpePanel.addStateHandler(ResponseRuleTransformWizardPage.this);
	            return null;
			}

			public void updateUI(Object ignored) {
			    getWizardPanel().getActionMap().put("finish", cpePanel.getSaveAction());
				wizardPanel.add(cpePanel, "cpe");
	            cardLayout.show(wizardPanel, "cpe");
	            setEnabledFinish(true);
			}
			
			public void onException(Throwable e) {
				context.showError(e);
			}
		});
	}

	/**
	 * Creates the next version of the template policy holding the given contents. 
	 * @param templatePolicyVersion Use this as a template for the data found in the new version
	 * @return New PolicyVersion that can be used to create a Response Rule panel.
	 */
	private PolicyVersion makeNewPolicyVersion(PolicyVersion templatePolicyVersion, byte[] newContents) {		
		// The new version reuses the template's version value and starts from binary data built
		// from its document type memento. Its content is then replaced by the transformed bytes,
		// and the mime type and secured flag are copied from the template.
		PolicyVersion nextVersion = templatePolicyVersion.createNextVersion(
		                templatePolicyVersion.getVersion(), 
		                new BinaryData(templatePolicyVersion.getDocumentTypeMemento()));
		nextVersion.setContent(newContents);
		nextVersion.getBinaryData().setMimeType(templatePolicyVersion.getBinaryData().getMimeType());
		nextVersion.getBinaryData().setSecured(templatePolicyVersion.getBinaryData().getSecured());
		return nextVersion;
	}

  /**
     * Do nothing.
     */
    public boolean onFinish() {
        return true;
    }

	/**
	 * {@inheritDoc}
	 */
	public boolean onPrevious() {
		super.onPrevious();
		
		// Removing and clearing the panel makes the next onShow rerun the transformation and load
		// a new panel from the current filter criteria.
		if (null != cpePanel) {
			if (null != wizardPanel) {
				wizardPanel.remove(cpePanel);
			}
			cpePanel = null;
		}
		setEnabledPrevious(false);
		return true;
	}
	
	// Builds the warning message shown for an invalid document.
	private JPanel createInvalidDocumentMessagePanel() {
		// Stacks three labels with 5-pixel gaps; the centre label shows the INVALID_DOCS_TITLE
		// text between the two message lines.
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(new JLabel(I18n.getInstance().getI18n(INVALID_DOCS_MSG1)),BorderLayout.NORTH);
        panel.add(new JLabel(I18n.getInstance().getI18n(INVALID_DOCS_TITLE)), BorderLayout.CENTER);
		panel.add(new JLabel(I18n.getInstance().getI18n(INVALID_DOCS_MSG2)),BorderLayout.SOUTH);
		return panel;
	}

	public void setValue(String value) {
		 this.responseRuleName = value;
	}
	
	private void setParamObjectForXSL( )
	{
		// need to read FilterCollection to set the object
		
		ArrayList sourceIPList = getSourceIp();
		ArrayList targetIPList = getTargetIp();
		ArrayList tagNameList = getTagNameValues();
		ArrayList severityList = getSeverityValues();		
		
		// The instance is dropped when the method ends, but its setters write static fields, so
		// the values stay reachable through ResponseRuleParamObject. A list passed here is null
		// when its helper below returns null.
		ResponseRuleParamObject obj = new ResponseRuleParamObject();
		obj.setFilterName(this.responseRuleName);
		obj.setTagNameList(tagNameList);
		obj.setSourceIPList(sourceIPList);
		obj.setTargetIPList(targetIPList);
		obj.setSeverityList(severityList);
		
		// Without the detail flag an empty map is set, which also empties the AVP name list left
		// from an earlier run.
		if(this.eventInfo.getDetailFlag()) {
		    List<ObservanceColumn> columns = this.eventInfo.getAnalysisColumns();
            Map map = listToMap(columns);
            obj.setAvpMap(map);
	    } else {
	    	obj.setAvpMap(new HashMap());
	    }
	}

    private Map listToMap(List<ObservanceColumn> columns) {
        // Maps each column's database name to its single filter value. A column whose getAvpValue
        // is null, such as one filtered on two different values, is left out, while a column
        // filtered on exactly one value adds its name with that value's toString text.
        Map avpMap = new HashMap();
        for (ObservanceColumn column : columns) {
			String name = column.getDatabaseName();
            String value = getAvpValue(column);
			if(value != null ){ //only add if the value isn't null
				avpMap.put(name, value);
			}
        }
        
		return avpMap;
	}	

	//returns ArrayList of tag name values from the filter collection in eventInfo object
	private ArrayList getTagNameValues()
	{
		return getFilterValues("Tag Name");
	}
	
	//Severity is a special case - each severity is a update as 
	//one parameter.  No need to check if they are unique. 
	private ArrayList getSeverityValues(){
		ObservanceColumn column;
		FilterCollection fc = eventInfo.getFilterCollection();
		AnalysisDimensionInfo adi = null;
		List params = null;
		ArrayList values = new ArrayList();
		
		try{
			// Only the first FilterData of the Severity filter is read, and only an IN operation
			// gives values; any other operation returns an empty list.
			column = context.getObservanceColumn("Severity");
			List<FilterData> filterDataList = fc.getFilter(column).getFilterData();
			int j = 0;
			if(j >= filterDataList.size()){
				return values;
			}
			FilterData ipafd = filterDataList.get(j);
			if(ipafd.getOperation().equals("IN") ){
				//will be a list of all values the user selected for severity
				// a^b^c
				params = ipafd.getDataList();
				for(int i = 0 ; i < params.size(); i++){
					adi = (AnalysisDimensionInfo)params.get(i);
					// j stays 0, so each value is inserted at the front: a selection a, b, c is
					// stored as c, b, a.
					values.add(j,adi);
				}
			}
			return values;
		}
		catch(Exception ioob){
			// Any exception ends the method with null instead of a list.
			return null;
		}
	}
	
	
	private ArrayList getFilterValues(String filterName){
		ObservanceColumn column;
		AnalysisDimensionInfo adi = null;
		List params = null;
		ArrayList values = new ArrayList();
		
		try{
			FilterCollection fc = eventInfo.getFilterCollection();
			column = context.getObservanceColumn(filterName);
			List<FilterData> filterDataList = fc.getFilter(column).getFilterData();
			
			int j = 0;
			if(j >= filterDataList.size()){
				return values;
			}
			FilterData ipafd = filterDataList.get(j);
			// Only the first FilterData of the named column is read; with LIKE or IN its data
			// entries are returned in order, and with any other operation the list stays empty.
			if(ipafd.getOperation().equals("LIKE")||ipafd.getOperation().equals("IN")){
				params = ipafd.getDataList();
				for(int i = 0 ; i < params.size(); i++){
					adi = (AnalysisDimensionInfo)params.get(i);
					values.add(adi);
				}
				
			}
			return values;
		}
		catch(IndexOutOfBoundsException ioob){
			// An index error gives null, while any other exception is shown to the user and the
			// values gathered so far are returned.
			return null;
		}
		catch(Exception e){
			context.showError(e.getMessage(),e);
			return values;
		}
	}
	
	//takes either Source or Target and strips off associated IP address
	private ArrayList getIpAddressFromFilter(String sourceOrTarget){
		ArrayList values = new ArrayList();
		ObservanceColumn column;
		AnalysisDimensionInfo adi = null;
		List params = null;
		
		
		try{
			FilterCollection fc = eventInfo.getFilterCollection();
			column = context.getObservanceColumn(sourceOrTarget);
			List<FilterData> filterDataList = fc.getFilter(column).getFilterData();
			
			int j = 0;
			if(j >= filterDataList.size()){
				return values;
			}
			FilterData ipafd = filterDataList.get(j);
			
			// only IPv4 addresses are collected
			params = ipafd.getDataList();
			for(int i = 0 ; i < params.size(); i++){
				adi = (AnalysisDimensionInfo)params.get(i);
				
				
				if (adi.getValue() instanceof Inet4Address) {
					Inet4Address ia = (Inet4Address) adi.getValue();
					values.add(ia.getHostAddress());
      			}
			}
			return values;	
		}
		catch(IndexOutOfBoundsException ioob){
			// On an index error the first parameter is read again if the list was fetched; null is
			// returned only when no parameter was read, otherwise the method falls through and
			// returns the values gathered so far.
			if(params != null){
				adi = (AnalysisDimensionInfo)params.get(0);
			}
			if(adi == null){
				return null;
			}
		}
		catch(Exception e){
			context.showError(e.getMessage(),e);
			return values;
		}
		return values;  	
	}
	
	private ArrayList getSourceIp(){
		return getIpAddressFromFilter("Source IP");
	}
	
	private ArrayList getTargetIp(){
		return getIpAddressFromFilter("Target IP");
	}
	
	
	
	private String getAvpValue(ObservanceColumn column){
		String values = null;
		
		// A column with a null or empty database name gives no value.
		if(column.getDatabaseName() == null || column.getDatabaseName().equals("")){
			return values;
		}
		
		eventInfo.getFilterCollection().getFilter(column);
		
		FilterCollection fc = eventInfo.getFilterCollection();
		List<FilterData> filterDataList = fc.getFilter(column).getFilterData();
		AnalysisDimensionInfo adi = null;
		List params = null;
		try{
			// A value is taken only when all FilterData entries are equal; checkUnique returns
			// null otherwise.
			FilterData fd = checkUnique(filterDataList);
			if(fd == null){
				return values;
			}
			params = fd.getDataList();
			//to simplify - a value is only taken when exactly one was submitted in the analysis
			if(params != null && params.size() == 1){
				adi = (AnalysisDimensionInfo)params.get(0);
				
				
				values = adi.toString();
			}
			return values;
		}
		catch(IndexOutOfBoundsException ioob){
			// An empty FilterData list makes checkUnique's get(0) throw, which ends here with
			// null.
			return null;
		}
	}
	
	private FilterData checkUnique(List<FilterData> filterDataList){
		// Returns the first entry when every later entry equals it. A single entry returns itself,
		// and an empty list throws IndexOutOfBoundsException for the caller to handle.
		FilterData ipafd = filterDataList.get(0);
		for(int i = 1 ; i < filterDataList.size(); i++){ 
			FilterData temp = filterDataList.get(i);
			if( ! temp.equals(ipafd)){
				return null;
			}
		}
		return ipafd;
	}
	
	
	
	
 }
