/*
 * Wizard page that shows a CPE editor for the option's input document type, then runs the option's
 * transformation on Finish. On show it loads the deployed source policies each transformation step
 * needs into tempStorage, and it sends the user back to the previous page when one is missing. The
 * CPE panel is loaded asynchronously behind a progress card and swapped in when ready. Progress
 * callbacks drive the bar, and state callbacks enable Finish. tempStorage is shared state: source
 * policies added on show, plus CPE output and flags added on finish, all feed the
 * TransformationContext.
 */
package net.talvomex.rssp.document.transform;

import java.awt.CardLayout;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.tree.TreePath;

import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.CpePanelProgressTracker;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.view.PolicyTree;
import net.talvomex.cpe.view.StateHandler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.document.PolicyObjectCpePanelLoader;
import net.talvomex.rssp.console.document.SitePolicySession;
import net.talvomex.rssp.console.wizard.WizardPage;
import net.talvomex.rssp.document.PolicyVersionTransformationHelper;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.RoleCache;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class PolicyTransformWizardPage extends WizardPage implements CpePanelProgressTracker, StateHandler {
	protected String title;
	protected String description;
	protected CardLayout cardLayout;
	protected JProgressBar progressBar;
	protected JPanel wizardPanel;
	protected CpePanel cpePanel;
	protected WizardOption wizardOption;
	protected PolicyBroker policyBroker;
	protected DeploymentTarget target;
	protected TabContext context;
	protected PolicyObjectCpePanelLoader panelLoader;
	/**
	 * Keyed by parameter key for source policies, plus the literal keys "cpeOutput", "target" and
	 * "forceAgentRefresh" set in onFinish.
	 */
	protected Map<String, Object> tempStorage = new HashMap<String, Object>();

	public PolicyTransformWizardPage(TabContext context, PolicyBroker policyBroker, WizardOption wizardOption, DeploymentTarget target) {
		super(wizardOption.getName());
		this.context = context;
		this.policyBroker = policyBroker;
		this.wizardOption = wizardOption;
		this.title = wizardOption.getTitle();
		this.description = wizardOption.getDescription();
		this.target = target;
		// The loader is built once here, so the same input type, target and startup parameters are
		// used each time the page is shown.
		this.panelLoader = new PolicyObjectCpePanelLoader(context, wizardOption.getCpeInputDocTypeMemento(), target, wizardOption.getStartupParameters());
		initGui();
	}
		
	/**
	 * Only the "progress" card exists at first; the "cpe" card is added by
	 * loadCpePanelInBackground once the panel is loaded.
	 */
	private void initGui() {
		cardLayout = new CardLayout();
		// Range 0 to 100, so setProgress amounts are read as percentages.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setStringPainted(true);
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new BoxLayout(progressPanel, BoxLayout.Y_AXIS));
		progressPanel.add(Box.createVerticalGlue());
		progressPanel.add(progressBar);
		progressPanel.add(Box.createVerticalGlue());
		wizardPanel = new JPanel(cardLayout);
		wizardPanel.add(progressPanel, "progress");
	}

	/**
	 * Return the title of this wizard page.
	 * 
	 * @return the title of this wizard page.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Return the description of this wizard page.
	 * 
	 * @return the description of this wizard page.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Update header pane when this page is shown.
	 */
	public void updateHeader() {
		setHeaderText(title, description);
	}

	/**
	 * Show cpe when page is dislpalyed and activate finish button.
	 * 
	 * @return the default return value of <code>true</code>.
	 */
	public boolean onShow() {
		// A false result means a warning was shown and the wizard was already moved back, so the
		// page must not continue loading.
		boolean showOtherActivated = loadAllSourcePolicies();
		if (!showOtherActivated){
			return showOtherActivated;
		}
			
		// The panel is loaded only once; later visits reuse it and go straight to the "cpe" card.
		if (cpePanel == null) {
			cardLayout.show(wizardPanel, "progress");
			loadCpePanelInBackground();
		} else {
			cardLayout.show(wizardPanel, "cpe");
		}
		// On first show the panel is still null, so Finish stays disabled until setStates reports
		// a state without errors.
		setEnabledFinish(cpePanel != null && cpePanel.isPolicyValid());
		return true;
	}
	
	@Override
	public CpePanel getCpePanel(){
		return cpePanel;
	}
	
	/**
	 * Loads every step's source policy and then checks each "at least one" zone. A zone passes
	 * when removeAll drops at least one of its types, meaning at least one was loaded. Example:
	 * zone types {A, B} with only B loaded, removeAll removes B and returns true. With neither
	 * loaded it returns false and the warning names whichever type the set yields first.
	 */
	private boolean loadAllSourcePolicies(){
		Map<DocumentTypeMemento,PolicyVersion> policiesByDocType = new HashMap<DocumentTypeMemento,PolicyVersion>();
		Map<String,Set<DocumentTypeMemento>> atLeastOneMap = new HashMap<String,Set<DocumentTypeMemento>>();
		try {
			RoleCache roleCache = context.getAppBusinessModel().getRoleCache(context.getCurrentSite());
			for( TransformationStep step : wizardOption.getTransformation().getSteps()){
				if (!loadStepPolicies(step.getInput(),policiesByDocType,roleCache, atLeastOneMap)){
					return false;
				}
			}
			for( String atLeastOneZone : atLeastOneMap.keySet()){
				// Copied so removeAll does not alter the sets held in atLeastOneMap.
				Set<DocumentTypeMemento> typeMementos = new HashSet<DocumentTypeMemento>(atLeastOneMap.get(atLeastOneZone));
				if (!typeMementos.removeAll(policiesByDocType.keySet())){
					return notifyMissingSourcePolicy(roleCache, typeMementos.iterator().next());
				}
			}
		} catch (ServiceException e1) {
			// Service failures are shown and treated like a missing source, so onShow stops.
			context.showError(e1);
			return false;
		}
		return true;
	}
	
	/**
	 * Only PolicyTransformationParameter inputs need a source policy; any other input passes.
	 * Loaded versions are cached per document type, so several steps with the same type trigger
	 * just one loadDeployed call. Each version is stored in tempStorage under the parameter's key.
	 */
	private boolean loadStepPolicies(TransformationParameter tranformParameter,Map<DocumentTypeMemento,PolicyVersion> policiesByDocType,RoleCache roleCache,Map<String,Set<DocumentTypeMemento>> atLeastOneMap) throws ServiceException{
		if ( tranformParameter instanceof PolicyTransformationParameter){
			PolicyTransformationParameter policyTransformationParameter = (PolicyTransformationParameter)tranformParameter;
			DocumentTypeMemento docType = policyTransformationParameter.getDocumentTypeMemento();
			policyTransformationParameter.addToAtLeastOneMap(atLeastOneMap);
			PolicyVersion policyVersion = policiesByDocType.get(docType);
			PolicyVersionTransformationHelper helper = new PolicyVersionTransformationHelper(docType, target, "", roleCache);
			// A null found in the cache is retried, because only non-null results are ever cached.
			if (policyVersion == null){
				policyVersion = helper.loadDeployed(policyBroker, true);
				if (policyVersion != null){
					policiesByDocType.put(docType, policyVersion);
				}
			}
			if (policyVersion != null){
				tempStorage.put(tranformParameter.getParameterKey(null), policyVersion);
			} else if(policyTransformationParameter.isRequired()){
				return notifyMissingSourcePolicy(roleCache, docType);
			}
		}
		return true;
	}
	
	/**
	 * Warns with the page title, the document label and the target label, then clicks Previous
	 * itself so the user leaves this page. It always returns false so callers can pass the result
	 * straight up.
	 */
	private boolean notifyMissingSourcePolicy(RoleCache roleCache, DocumentTypeMemento docType){
		JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), 
				I18n.getInstance().getI18n("iss.menu.action.wizard.noSourcePolicy.message", 
					title,
					roleCache.getDocumentType(docType).getDocumentLabel(),
					target.getLabel()
				), 
				I18n.getInstance().getI18n("iss.menu.action.wizard.noSourcePolicy.title"), 
				JOptionPane.WARNING_MESSAGE);
		// Previous is enabled first because doClick has no effect on a disabled button.
		getPreviousButton().setEnabled(true);
		getPreviousButton().doClick();
		return false;
	}

	/**
	 * Default does not change anything and return <code>true</code>.
	 * 
	 * @return the default value of <code>true</code>.
	 */
	public boolean onNext() {
		return true;
	}

	/**
	 * Decativate finish button.
	 * 
	 * @return the default value of <code>true</code>.
	 */
	public boolean onPrevious() {
		super.onPrevious();
		setEnabledFinish(false);
		return true;
	}

	/**
	 * Run the transformation on the converted doc in the background.
	 * 
	 * @return the default value of <code>true</code>
	 */
	@SuppressWarnings("restriction")
	public boolean onFinish() {
		// Disabled right away so a second click cannot start another transformation while this one
		// runs.
		setEnabledFinish(false);
		try {
			// The tab stays disabled until updateUI or onException re-enables it, on either
			// outcome.
			context.disableTab();
			context.executeAsynchronous(new AsynchronousCall() {
				public Object execute() throws Exception {
					// Reads the current CPE XML, so cpePanel must already be loaded; Finish is
					// enabled only through onShow or setStates, both of which need the panel.
					String conversionContents = saveConversionData();
					tempStorage.put("cpeOutput", conversionContents);
					tempStorage.put("target", target.getTypeIdLabel());
					SitePolicySession sitePolicySession = new SitePolicySession(context.getCurrentSite());
					boolean forceAgentRefresh = sitePolicySession.shouldAgentsHeartbeatIn(context);
					tempStorage.put("forceAgentRefresh", forceAgentRefresh);
					// The context carries all of tempStorage, so source policies stored by
					// loadStepPolicies and the values added just above reach the transformation
					// together.
					TransformationContext xformContext = createTransformationContext(tempStorage);
					wizardOption.getTransformation().transform(xformContext);
					return null;
				}
				public void updateUI(Object result) {
					context.enableTab();
				}
				public void onException(Throwable e) {
					context.enableTab();
					context.showError(e.getMessage(), e);
				}
			});
			return true;
		} catch (Throwable e){
			throw e;
		}
	}
	
	private TransformationContext createTransformationContext(Map<String, Object> tempStorage){
		CmlRepository cmlRepository = context.getSiteProtectorRepository().getCmlRepository();
		RoleCache roleCache = context.getAppBusinessModel().getRoleCache(context.getCurrentSite());
		// Besides repository, broker, target and storage, the context carries a localized comment
		// built from the page title.
		return new TransformationContext(cmlRepository, policyBroker, target, tempStorage, roleCache, 
				I18n.getInstance().getI18n("iss.menu.action.wizard.newPolicy.comment", new Object[]{title}));		
	}

	private String saveConversionData() {
		
		String conversionContents = cpePanel.getPolicyDomPolicy().getXml();
		return conversionContents;
	}

	/**
	 * Get the Swing component for this panel.
	 * 
	 * @return the Swing component for this panel.
	 */
	public JPanel getWizardPanel() {
		return wizardPanel;
	}
	
	/**
	 * The page registers itself as the progress tracker, so loading progress shows on the bar.
	 * execute builds the panel, selects the tree root and registers this page as state handler;
	 * updateUI then adds the panel as the "cpe" card and shows it.
	 */
	private void loadCpePanelInBackground() {
		final CpePanelProgressTracker tracker = this;
		context.executeAsynchronous(new AsynchronousCall(){
			public Object execute() throws Exception {
				setEnabledFinish(false);
				cpePanel = panelLoader.loadCpePanel(policyBroker, tracker);
				PolicyTree policyTree = cpePanel.getTree();
				if (policyTree != null) {
					policyTree.setSelectionPath(new TreePath(policyTree.getModel().getRoot()));
				}
				// Registering as state handler is what later lets setStates enable or disable
				// Finish.
				cpePanel.addStateHandler(PolicyTransformWizardPage.this);
				return null;
			}
			public void updateUI(Object result) {
				wizardPanel.add(cpePanel, "cpe");
				cardLayout.show(wizardPanel, "cpe");
			}
			public void onException(Throwable e) {
				// On failure the page stays on the progress card and cpePanel may remain null, so
				// the next onShow starts a new load.
				context.showError(e);
			}
		});
	}

	public void setProgress(int amount) {
		progressBar.setValue(amount);
	}

	public void setProgress(String text, int amount) {
		progressBar.setString(text);
		progressBar.setValue(amount);
	}

	public void done() {
		// don't need implementation, just progress bar
	}

	/**
	 * Finish is enabled exactly when the reported states have no "error" key; state values and the
	 * element are ignored.
	 */
	public void setStates(Map states, PolicyElement policyElement) {
		setEnabledFinish(!states.containsKey("error"));
	}

}
