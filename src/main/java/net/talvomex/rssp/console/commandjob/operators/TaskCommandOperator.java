/*
 * Builds, commits and disposes the Swing editor for a task command, and formats the task's detail
 * rows and subtask text. getUI runs the "pre" XSL transforms over XML documents stored as task
 * properties. It then loads the group's GuidPolicy objects, seeded from those properties, and adds
 * one CpePanel screen per displayable policy to a BasicCommandEditPanel. commitUI writes each
 * panel's XML back into the task, runs the "post" transforms, builds off-screen panels for
 * policies without a screen and saves every panel. It stores the outcome as a client property that
 * checkAndIssue reads. guidPolicies, cmdPanel, sitePolicySession and policyRepository are instance
 * state filled by getUI, so getUI must run before commitUI, the input verifier, getHelpAction or
 * disposeUI.
 */
package net.talvomex.rssp.console.commandjob.operators;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ProgressMonitor;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.FileSchemaDataStore;
import net.talvomex.cpe.NullCpePanelProgressTracker;
import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.PolicyDescriptor;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.SchemaDataStore;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.XmlUtil;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.SwingUtils;
import net.talvomex.ms.task_services.ejb.memento.Task;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.BasicCommandEditPanel;
import net.talvomex.rssp.console.commandjob.CommandJobDetailBuilder;
import net.talvomex.rssp.console.document.AbstractEditPolicyContentController;
import net.talvomex.rssp.console.document.CPEHelpURLGenerator;
import net.talvomex.rssp.console.document.GuidPolicyDataStore;
import net.talvomex.rssp.console.document.PolicyVersionSupportDocumentDataStore;
import net.talvomex.rssp.console.document.SitePolicySession;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.help.CpeContainerHelpAction;
import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.GuidPolicy;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.entity.TaskCommandDocumentTypeContainer;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.rssp.utils.XPathAdaptor;
import net.talvomex.util.Guid;
import net.talvomex.util.PortableFont;
import net.talvomex.util.Utf8Utils;

import org.jdom.Element;
import org.jdom.Namespace;

public class TaskCommandOperator extends AbstractCommandOperator {

	// reference here to allow for cleanup
	private SitePolicySession sitePolicySession;

	/**
	 * Repository used by the task's group, fetched in getUI and handed to every resource loader,
	 * including the off-screen panels built during commit.
	 */
	private PolicyRepository policyRepository;

	/**
	 * Policies loaded by getUI; null until then, so commitUI2 and getProgressIncrement assume
	 * getUI has already run.
	 */
	private List<GuidPolicy> guidPolicies;

	/**
	 * Tabbed editor returned by getUI; commitUI2, the input verifier, the help action and
	 * disposeUI all walk its screens.
	 */
	private BasicCommandEditPanel cmdPanel;

	/** Path to the transform element. */
	private static final String XPATH_TRANSFORM = "st:SettingsDocuments/st:Device/st:Transform";

	/** Path to the pre-transform element. */
	private static final String XPATH_TRANSFORM_PRE = XPATH_TRANSFORM
			+ "[(st:Param/@name='at') and (st:Param/@value='pre')]";

	/** Path to the post-transform element. */
	private static final String XPATH_TRANSFORM_POST = XPATH_TRANSFORM
			+ "[(st:Param/@name='at') and (st:Param/@value='post')]";

	/** The namespace for the TaskDetails settings document. */
	private static final String NS_TASK_DETAILS = "http://www.talvomex.net/cml/SiteProtector/TaskService/TaskDetails";

	/** The schema version for the TaskDetails settings document. */
	private static final String SV_TASK_DETAILS = "1.0";

	public TaskCommandOperator(String helpTopic, String actionName) {
		super(helpTopic, actionName);
	}

	/**
	 * Commits first, then reads the string flag commitUI2 stored under AbstractCommand's class
	 * name. Only a value Boolean.valueOf reads as true issues the command. If the commit threw
	 * before setting the flag, the value from an earlier run, or null, decides; null gives false.
	 */
	protected void checkAndIssue(BaseCommand command, TabContext context,
			JComponent ui) {

		commitUI(context, ui, command);

		String isDirty = (String) ui
				.getClientProperty(AbstractCommand.class.getName());

		if (Boolean.valueOf(isDirty).booleanValue()) {

			issueCommand(context, command);
		}
		else {
			// Reached when any panel failed to save or the flag was never set to "true".
			context.showError(new IllegalArgumentException());
		}

	}

	/**
	 * Permission is checked recursively against the task's group id rather than the command
	 * itself.
	 */
	protected boolean isPermissionGranted(BaseCommand command,
			TabContext context, AclPermission perm)
			throws PermissionSecurityException {

		return context.isPermissionGrantedRecursive(perm,
				((TaskCommand) command).getGroupId());
	}

	/**
	 * Returns null when the user cancels the progress monitor, after disposing the partly built
	 * UI.
	 */
	protected JComponent getUI(TabContext context, BaseCommand command)
			throws ServiceException {

		TaskCommand taskCommand = (TaskCommand) command;

		Task task = taskCommand.getTask();

		Element action = taskCommand.getActionElement();

		// Pre-transforms run before policies are loaded, so their output, written into task
		// properties, becomes the content seeded in loadTaskPolicies.
		transformDocuments(action, task, XPATH_TRANSFORM_PRE, context);

		int progress = 0;

		ProgressMonitor progressMonitor = getProgressMonitor(context, progress);

		SiteMemento memento = context.getCurrentSite();

		Group group = context.getAppBusinessModel().getGroup(memento,
				task.getGroupId());

		// True only when the task had no id yet, meaning a new task; configureTask then assigns a
		// fresh Guid and the group path as label.
		boolean isNew = configureTask(task, context, memento, group);

		PolicyBroker broker = (PolicyBroker) context
				.getRemoteObject(PolicyBroker.class, true);

		policyRepository = broker.getPolicyRepositoryUsedBy(group, Boolean.TRUE);

		int progressIncrement = loadTaskPoliciesAndGetProgressIncrement(
				context, broker, group, taskCommand, isNew);

		cmdPanel = new BasicCommandEditPanel();

		// Existing tasks are marked read-only on the panel; their CPE loaders are also opened
		// read-only in createCpePanel.
		if (!isNew) {
			cmdPanel.putClientProperty("is.read.only", Boolean.TRUE.toString());
		}

		Iterator<GuidPolicy> policyIterator = guidPolicies.iterator();

		// Cancelling stops the loop early; the check after the loop then tears everything down.
		while (policyIterator.hasNext() && !progressMonitor.isCanceled()) {

			GuidPolicy guidPolicy = policyIterator.next();

			DocumentType docType = guidPolicy.getDocumentType();

			// A policy is shown if it is not hidden, and the task is new, or the policy has an id,
			// or it is the TaskDetails document. Its label must also not already have a screen, so
			// the first policy with a given label wins. Example: an existing task with an id-less
			// policy of another namespace gets no screen.
			boolean shouldDisplayPolicy = !guidPolicy.isHidden()
					&& (isNew
							|| (guidPolicy.getId() != null) || (NS_TASK_DETAILS
							.equals(docType.getTypeMemento().getNamespace())))
					&& cmdPanel.getScreen(docType.getDocumentLabel()) == null;

			if (shouldDisplayPolicy) {

				JComponent component = null;
				try {
					

					String namespace = guidPolicy.getDocumentTypeMemento().getNamespace();
					
					// Only the TaskDetails document gets the sensor type and the name/value
					// XPaths; every other policy gets null and an empty array.
					Sensor sensorType = NS_TASK_DETAILS.equals(namespace) ? taskCommand.getSensorType() : null;

					String[] xpaths = NS_TASK_DETAILS.equals(namespace) ? XPATHS_TASK_DETAILS : XPATHS_NULL;
					
					// A policy whose namespace already has a task property is forced dirty, so it
					// is saved on commit even if the user changed nothing.
					boolean forceDirty = isTaskProvidedPolicy(taskCommand, guidPolicy);
					
					CpePanel cpePanel = createCpePanel(context,
							isNew, guidPolicy, sitePolicySession,
							policyRepository, forceDirty, sensorType, xpaths);

					component = cpePanel;
					
				} catch (Exception e) {

					// Without a PermissionSecurityException in the cause chain, a
					// ResourceLoadingException is wrapped in ServiceException and anything else is
					// rethrown as a RuntimeException. With one, a visible policy gets an
					// access-denied screen instead of its editor.
					PermissionSecurityException pe = (PermissionSecurityException) PermissionUtil
							.getCauseByClass(e,
									PermissionSecurityException.class);

					if (pe == null) {
						if (e instanceof ResourceLoadingException) {
							throw new ServiceException(e);
						}

						throw (RuntimeException) e;
					}

					if (!guidPolicy.isHidden()) {
						cmdPanel.addScreen(docType.getDocumentLabel(), docType
								.getIcon(context.getSiteProtectorRepository()
										.getCmlRepository()),
								getAccessDeniedPane(context, pe, docType
										.getDocumentLabel()));
					}

					// The denial screen is added before a ServiceException is rethrown.
					if (e instanceof ServiceException) {
						throw (ServiceException) e;
					}
				}

				// component stays null after an access-denied case, so the label never gets a
				// second screen.
				if (cmdPanel.getScreen(docType.getDocumentLabel()) == null && component != null) {

					cmdPanel.addScreen(docType.getDocumentLabel(), docType.getIcon ( context.getSiteProtectorRepository().getCmlRepository () ), component);
				}
			}

			// Progress advances for skipped policies too, so the bar spans all of guidPolicies;
			// with 3 policies it moves 33, 66, 99.
			progress += progressIncrement;

			progressMonitor.setProgress(progress);
		}

		if (progressMonitor.isCanceled()) {

			disposeUI(context);

			progressMonitor.close();

			return null;
		}

		// select the first screen, or show the action's message when there are no screens

		if (cmdPanel.getTabCount() > 0) {

			cmdPanel.setSelectedIndex(0);
		}
		else if (isNew) {

			// A new task with no screens shows the action's "messageKey" text, looked up in the
			// sensor type's i18n properties, as a single information screen.
			String messageKey = taskCommand.getActionElement().getAttributeValue("messageKey");

			if (messageKey != null) {

				String value = taskCommand.getSensorType().getI18nProperty(messageKey);

				if (value != null) {

					String title = I18nCommon.INFORMATION.getString();

					Icon iconInfo = ImageManager.getInstance ().getLargeIcon(ImageManager.ICON_INFO);

					JLabel component = new JLabel(value, JLabel.CENTER);

					cmdPanel.addScreen(title, iconInfo, component);

				}
			}
		}

		if (isNew) {

			// Only new tasks are validated; the verifier checks every CpePanel screen.
			cmdPanel.setInputVerifier(createInputVerifier(context));
		}

		progressMonitor.close();

		// Target size is derived from the main window size with factor 0.5. Each screen's
		// preferred size is raised to at least it in both dimensions and never shrunk. Example: a
		// 300x900 screen with a 600x400 target becomes 600x900.
		Dimension preferredSize = SwingUtils.getDimensionToFitScreen(
				(Window) context.getMainWindow(), context.getMainWindow()
						.getSize(), 0.5);

		int tabCount = cmdPanel.getTabCount();

		for (int i = 0; i < tabCount; i++) {

			Component c = cmdPanel.getScreen(i);

			Dimension preferredSizePanel = new Dimension(c.getPreferredSize());

			if (preferredSizePanel.height < preferredSize.height) {

				preferredSizePanel.height = preferredSize.height;

			}
			if (preferredSizePanel.width < preferredSize.width) {

				preferredSizePanel.width = preferredSize.width;
			}
			c.setPreferredSize(preferredSizePanel);
		}

		return cmdPanel;
	}

	/**
	 * Task properties written by commitUI2 use the memento string as key, while this check uses
	 * the policy's namespace string.
	 */
	private boolean isTaskProvidedPolicy(TaskCommand taskCommand, GuidPolicy guidPolicy) {
			
			return taskCommand.getTask().containsKey(guidPolicy.getNamespace().getNamespace());
	}

	/**
	 * Resolves the agent's role from the task's agent namespace and builds the settings container
	 * for it. A fresh SitePolicySession replaces any earlier one. If the container map is empty,
	 * the lookup yields null and null is passed to the broker. The progress step is computed only
	 * after guidPolicies is loaded.
	 */
	private int loadTaskPoliciesAndGetProgressIncrement(TabContext context, PolicyBroker broker, Group group, TaskCommand taskCommand, boolean isNew) throws ServiceException {

							Sensor agentType = context.getAppBusinessModel().getRole(context.getCurrentSite(),
									taskCommand.getTask().getAgentNamespace());

							TaskCommandDocumentTypeContainer docTypeContainer = getGroupContainerMap (agentType, taskCommand, isNew).get(agentType);

							sitePolicySession = new SitePolicySession(context.getCurrentSite());

							loadTaskPolicies(broker, group, taskCommand,
									docTypeContainer);

							return getProgressIncrement();
	}

	/**
	 * Broker-loaded content is overridden by any task property keyed by the policy's memento
	 * string. That is the key commitUI2 and the transforms write, so a reopened task shows its
	 * stored or transformed XML.
	 */
	private void loadTaskPolicies(PolicyBroker broker, Group group, TaskCommand taskCommand, TaskCommandDocumentTypeContainer docTypeContainer) throws ServiceException {

		// using the CPE editor for task-specific policies
		guidPolicies = broker.getGuidPolicies(group,
				taskCommand.getTaskId(), taskCommand.getTask(),
				docTypeContainer);

		for (GuidPolicy guidPolicy : guidPolicies) {

			String xml = taskCommand.getTask()
					.getProperty(
							guidPolicy.getDocumentTypeMemento().toString());

			if (xml != null) {

				guidPolicy.setContent(XmlUtil.toBytes(xml));
			}
		}
	}

	/**
	 * Anonymous subclass makes the panel report dirty whenever forceDirty is set. The loader is
	 * read-only when the policy itself is read-only or the task is not new.
	 */
	private CpePanel createCpePanel(TabContext context, boolean isNew, GuidPolicy guidPolicy, SitePolicySession sitePolicySession, PolicyRepository policyRepository, final boolean forceDirty, Sensor sensorType, String[] xpaths)
			throws ResourceLoadingException {

		CpePanel cpePanel = new CpePanel(getResourceLoader(context,
				guidPolicy, (guidPolicy.isReadOnly() || !isNew), sitePolicySession,
				policyRepository, sensorType, xpaths),
				new NullCpePanelProgressTracker()) {
			@Override
			public boolean isPolicyDirty() {
				return forceDirty || super.isPolicyDirty();
			}
		};

		return cpePanel;
	}

	/**
	 * Assembles a CPE ResourceLoader from a GuidPolicy-backed policy store, a file schema store
	 * built from the startup parameters, and a support-document store given an empty version map
	 * and a null argument. Help links are wired to the window context.
	 */
	public AbstractResourceLoader getResourceLoader(TabContext context,
			GuidPolicy guidPolicy, boolean isReadOnly,
			SitePolicySession sitePolicySession,
			PolicyRepository policyRepository, Sensor sensorType, String[] xpaths)
			throws ResourceLoadingException {

		// Creates a CPE resource loader that uses a GuidPolicy object as the
		// policy data store.

		StartupParameters startUpArgs = AbstractEditPolicyContentController
				.getCpeCommandLineParams(context, guidPolicy
						.getDocumentType().getCpeParams(), isReadOnly);

		// wraps the GuidPolicy as a PolicyDataStore
		PolicyDataStore pds = new GuidPolicyDataStore (context,
				guidPolicy, sensorType, xpaths);

		SchemaDataStore sds = new FileSchemaDataStore(startUpArgs);

		Map<DocumentTypeMemento, PolicyVersion> emptyMap = Collections
				.emptyMap();

		SupportDocumentDataStore sdds = new PolicyVersionSupportDocumentDataStore(
				sitePolicySession, context, null, emptyMap, policyRepository);

		ResourceLoader loader = new ResourceLoader(pds, sds, sdds, startUpArgs);

		loader.setHelpURLGenerator(new CPEHelpURLGenerator(context
				.getWindowContext()));

		return loader;
	}

	/**
	 * Built over the current cmdPanel, so it only reflects screens once getUI has run.
	 */
	public Action getHelpAction(TabContext context, BaseCommand command) {

		TaskCommand taskCommand = (TaskCommand) command;

		return new CpeContainerHelpAction(I18nCommon.MOREINFO_NAME.getKey(), context.getWindowContext(), cmdPanel,
				taskCommand.getHelpTopic());
	}

	/**
	 * Warning icon in grid column 0 and a wrapped, non-editable red text area in column 1 spanning
	 * two columns. The text area shares the panel background so it reads as a label.
	 */
	protected JPanel getAccessDeniedPane(TabContext context,
			PermissionSecurityException pse, String label) {

		JPanel panel = new JPanel(new GridBagLayout());
		Icon noAccess = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_WARNING);
		JLabel warningLabel = new JLabel("", noAccess, JLabel.LEFT);

		String text = PermissionUtil.getPermissioni18nStr(context, pse
				.getPermission());

		String message = I18n.getInstance().format("Permissions.AccessDenied",
				new Object[] { text });

		JTextArea textArea = new JTextArea(message, 5, 40);
		textArea.setFont(PortableFont.incrementSizeBy(2));
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setBackground(panel.getBackground());
		textArea.setForeground(Color.red);
		textArea.setEditable(false);

		Insets insets = new Insets(5, 5, 5, 5);

		SwingUtils.addUsingConstraints(warningLabel, panel, 0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, 0, 0, 0, insets);

		SwingUtils.addUsingConstraints(textArea, panel, 1, 0, 2, 1, 0, 0,
				GridBagConstraints.WEST, 0, 0, 0, insets);

		return panel;
	}

	/**
	 * Checks each CpePanel screen in tab order; the first invalid one shows an error dialog and
	 * returns false. The input argument itself is not examined.
	 */
	private InputVerifier createInputVerifier(final TabContext context) {
		return new InputVerifier() {
			public boolean verify(JComponent input) {
				for (int i = 0; i < cmdPanel.getTabCount(); i++) {
					Component screen = cmdPanel.getScreen(i);

					if (screen instanceof CpePanel) {
						if (!((CpePanel) screen).isPolicyValid()) {
							JOptionPaneMultiLine
									.showMessageDialog(context.getMainWindow(),
											"I18N: At least one policy is invalid",
											I18n.getInstance().getI18n(
													"iss.document.errorsTitle"),
											JOptionPane.ERROR_MESSAGE);
							return false;
						}
					}
				}

				return true;
			}
		};
	}

	/**
	 * Swallows any commit failure and shows it; the dirty flag is then left as it was, which
	 * checkAndIssue reads.
	 */
	protected void commitUI(TabContext context, JComponent ui,
			BaseCommand command) {

		try {

			commitUI2(context, ui, command);

		} catch (Exception e) {

			context.showError(e);
		}
	}

	/**
	 * Writes every panel's policy XML into the task and applies the post transforms. It then
	 * creates off-screen panels for policies that have no screen, saves every panel and stores
	 * "true" or "false" as the client property checkAndIssue reads.
	 */
	protected void commitUI2(TabContext context, JComponent ui,
			BaseCommand command) throws ServiceException,
			ResourceLoadingException {

		TaskCommand taskCommand = (TaskCommand) command;

		Element action = taskCommand.getActionElement();

		Task task = taskCommand.getTask();

		// Starts with every policy's memento; mementos that have a screen are removed below,
		// leaving those that need an off-screen panel.
		Collection<DocumentTypeMemento> mementos = new ArrayList<DocumentTypeMemento>();

		for (GuidPolicy guidPolicy : guidPolicies) {

			mementos.add(guidPolicy.getDocumentTypeMemento());
		}

		Collection<CpePanel> cpePanels = new ArrayList<CpePanel>();

		for (int i = 0; i < cmdPanel.getTabCount(); i++) {
			
			Component screen = cmdPanel.getScreen(i);

			if (screen instanceof CpePanel) {
			
				CpePanel cpePanel = (CpePanel) screen;

				cpePanels.add(cpePanel);

				DocumentTypeMemento mementoPanel = getMemento(cpePanel.getPolicyDescriptor());

				Policy policy = (Policy) (Object) cpePanel.getPolicyDomPolicy();
				
				// Panel XML is stored before the post-transforms run so the transforms can read it
				// as their source.
				task.put(mementoPanel.toString(), policy.getXml());

				// ArrayList.remove drops only the first equal memento, so duplicates among
				// policies leave extra entries behind.
				mementos.remove(mementoPanel);
				
			}
		}

		transformDocuments(action, task, XPATH_TRANSFORM_POST, context);

		for (GuidPolicy guidPolicy : guidPolicies) {

			DocumentTypeMemento memento = guidPolicy.getDocumentTypeMemento();

			// Leftover policies are reloaded from the task, possibly from post-transform output,
			// into new panels. These are editable and forced dirty so savePolicy writes them too.
			if (mementos.contains(memento)) {

				String xml = task.getProperty(memento.toString());

				if (xml != null) {

					guidPolicy.setContent(XmlUtil
							.toBytes(xml));
				}

				CpePanel cpePanel = createCpePanel(context, true, guidPolicy, sitePolicySession, policyRepository, true, taskCommand.getSensorType(), XPATHS_NULL);

				cpePanels.add(cpePanel);
			}
		}

		// save the policies of all panels
		boolean allSaved = true;

		// Every panel is saved even after a failure; each failed save shows its own error dialog.
		for (CpePanel cpePanel : cpePanels) {

			boolean isSaved = cpePanel.savePolicy();

			if (!isSaved) {

				allSaved = false;

				String message = I18n.getInstance().getI18n(
						"iss.document.errorsTitle");

				String title = I18n.getInstance().getI18n(
						"net.talvomex.rssp.i18n.I18nCommon.error");

				context.showError(message, title);
			}
		}

		ui.putClientProperty(AbstractCommand.class.getName(), Boolean
				.toString(allSaved));

	}

	/**
	 * Selects matching Transform elements under the action using the sensor namespace context and
	 * applies them in document order.
	 */
	private void transformDocuments(Element action, Task task, String xpath,
			TabContext context) throws ServiceException {

		for (Object o : XPathAdaptor.selectNodes(action, xpath, Sensor.NS_CONTEXT)) {

			transformDocument((Element) o, task, context);
		}
	}

	/**
	 * Resolves the XSL file relative to the CML repository path. It reads the task property for
	 * the Source memento, transforms it and stores the result under the Output memento's key.
	 * TransformerException is wrapped in ServiceException.
	 */
	@SuppressWarnings("unchecked")
	private void transformDocument(Element transform, Task task,
			TabContext context) throws ServiceException {

		File cmlRepository = context.getCmlRepository().getRepositoryPath();

		File xslFile = new File(cmlRepository, transform
				.getAttributeValue("xsl"));

		try {

			DocumentTypeMemento sourceMemento = getMemento(transform
					.getChild("Source", transform.getNamespace()));

			byte[] sourceBytes = Utf8Utils
					.toBytes((String) task.get(sourceMemento.toString()));

			StreamSource source = new StreamSource(new ByteArrayInputStream(
					sourceBytes));

			DocumentTypeMemento resultMemento = getMemento(transform
					.getChild("Output", transform.getNamespace()));

			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			StreamResult result = new StreamResult(bos);

			Transformer transformer = context.getCmlRepository().getTransformer(
					xslFile);

			transformer.transform(source, result);

			task.set(resultMemento.toString(), Utf8Utils.toString(bos
					.toByteArray()));

		} catch (TransformerException e) {

			throw new ServiceException(e);
		}
	}

	/**
	 * Equality of the resulting memento, used in commitUI2, depends on namespace and schema
	 * version matching those of the GuidPolicy.
	 */
	private DocumentTypeMemento getMemento(PolicyDescriptor descriptor) {

		return new DocumentTypeMemento(descriptor.getNamespace(), descriptor
				.getSchemaVersion());
	}

	/**
	 * A missing "namespace" or "schemaVersion" attribute gives a null part in the memento.
	 */
	private DocumentTypeMemento getMemento(Element element) {

		String namespace = element.getAttributeValue("namespace");

		String schemaVersion = element.getAttributeValue("schemaVersion");

		return new DocumentTypeMemento(namespace, schemaVersion);
	}

	/**
	 * Each panel's plugin context is removed from the session before the panel is disposed, and
	 * the session itself is disposed last.
	 */
	protected void disposeUI(TabContext context) {

		for (int i = 0; i < cmdPanel.getTabCount(); i++) {
			
			Component screen = cmdPanel.getScreen(i);

			if (screen instanceof CpePanel) {
				
				CpePanel cpePanel = (CpePanel) screen;

				PluginContext pluginContext = cpePanel.getRootPolicyElement()
						.getContext();

				sitePolicySession.removePluginContext(pluginContext);
				
				cpePanel.dispose();
			}
		}

		sitePolicySession.dispose();
	}

	public JComponent getDetailUI(TabContext context, BaseCommand command) {

		ArrayList<Pair> detailPairs = collectNameValuePairs(context, (AbstractCommand) command);

		return CommandJobDetailBuilder.buildDetailPanel(context, detailPairs);
	}

	/**
	 * Time zone and date format come from console config, defaulting to GMT and "yyyy-MM-dd
	 * HH:mm:ss". Each date row is added only when the date is non-null.
	 */
	private ArrayList<Pair> collectNameValuePairs(TabContext context,
			AbstractCommand command) {

		SiteMemento memento = context.getCurrentSite();

		String timeZoneString = context.getConfig(
				"/iss/console/base/time/@zone", "GMT");

		TimeZone timeZone = TimeZone.getTimeZone(timeZoneString);

		String dateFormatString = context.getConfig(
				"/iss/console/base/time/@format", "yyyy-MM-dd HH:mm:ss");

		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString);

		dateFormat.setTimeZone(timeZone);

		ArrayList<Pair> nameValueList = new ArrayList<Pair>();

		TaskCommand task = (TaskCommand) command;

		// Task status
		nameValueList.add(makePair("TaskCommand.taskIdentifier", task
				.getUniqueIdentifier()));
		nameValueList.add(makePair("TaskCommand.label", task.getLabel()));

		nameValueList.add(makePair("TaskCommand.subtasks", task
				.getCountSubtask()));
		nameValueList.add(makePair("TaskCommand.active", task.getCountActive()));
		nameValueList.add(makePair("TaskCommand.finished", task
				.getCountFinished()));

		// Task group
		if (task.getGroupId() != null) {
			// The group path row is skipped when the task has no group id.
			String groupPath = context.getAppBusinessModel().getGroupPath(
					memento, task.getGroupId().intValue());
			nameValueList.add(makePair("TaskCommand.group", groupPath));
		}

		// Task source
		nameValueList
				.add(makePair("TaskCommand.sourceId", task.getSourceId()));
		nameValueList.add(makePair("TaskCommand.sourceName", task
				.getSourceName()));

		nameValueList.add(makePair("TaskCommand.priority", task.getPriority()));

		// Task status
		nameValueList.add(makePair("TaskCommand.status",
				ActionJobConstants.getStatusName(task.getStatus())));

		Date startTime = task.getStartTime();
		Date endTime = task.getEndTime();
		Date createdAt = task.getCreatedAt();
		Date updatedAt = task.getUpdatedAt();

		// Date times
		if (startTime != null) {
			nameValueList.add(makePair("TaskCommand.startTime", dateFormat
					.format(startTime)));
		}

		if (endTime != null) {
			nameValueList.add(makePair("TaskCommand.endTime", dateFormat
					.format(endTime)));
		}

		if (createdAt != null) {
			nameValueList.add(makePair("TaskCommand.scheduledAt", dateFormat
					.format(createdAt)));
		}

		if (updatedAt != null) {
			nameValueList.add(makePair("TaskCommand.updatedAt", dateFormat
					.format(updatedAt)));
		}

		nameValueList
				.add(makePair("TaskCommand.total", task.getTotalUnits()));
		nameValueList.add(makePair("TaskCommand.completed", task
				.getCompletedUnits()));

		// Task subtasks
		for (Object value : task.getSubtasks ().values()) {
			Properties subtask = (Properties) value;
			
			String subject = subtask.getProperty("subject");
			String object = subtask.getProperty("object");

			if (subject != null && object != null) {
				nameValueList.add(makePair(subject, object));
			}
		}

		return nameValueList;
	}

	/**
	 * The label comes from looking up the key in the inherited i18n object; the value is used as
	 * is.
	 */
	private Pair makePair(String key, Object value) {
		return new Pair(i18n.getI18n(key), value);
	}

	/**
	 * Every map value must be a Properties object; each is rewritten in place.
	 */
	public void applyTransformsSubtasks(TabContext context, Map subtasks) {

		for (Object value : subtasks.values()) {

			Properties subtask = (Properties) value;

			applyTransformsSubtask(context, subtask);
		}
	}

	/**
	 * Only subtasks whose "assigned-namespace" resolves to a sensor are changed. Subject and
	 * object are run through the sensor's formatText, and a null result keeps the original value.
	 */
	public void applyTransformsSubtask(TabContext context, Properties subtask) {

		SiteMemento siteMemento = context.getCurrentSite();

		String namespace = subtask.getProperty("assigned-namespace");

		if (namespace == null) {
			return;
		}

		Sensor sensor = context.getAppBusinessModel().getRole(siteMemento, namespace);

		if (sensor == null) {
			return;
		}

		String subject = sensor.formatText(subtask.getProperty("subject"));

		if (subject != null) {

			subtask.setProperty("subject", subject);
		}

		String object = sensor.formatText(subtask.getProperty("object"));

		if (object != null) {

			subtask.setProperty("object", object);
		}
	}

	/**
	 * Same rewriting as for subtasks, but for the notification's "subtask-owner-namespace",
	 * "subtask-subject" and "subtask-object" keys.
	 */
	public void applyTransformsNotification(TabContext context,
			Properties notification) {

		SiteMemento siteMemento = context.getCurrentSite();

		String namespace = notification.getProperty("subtask-owner-namespace");

		if (namespace == null) {
			return;
		}

		Sensor sensor = context.getAppBusinessModel().getRole(siteMemento, namespace);

		if (sensor == null) {
			return;
		}

		String subject = sensor
				.formatText(notification.getProperty("subtask-subject"));

		if (subject != null) {

			notification.setProperty("subtask-subject", subject);
		}

		String object = sensor
				.formatText(notification.getProperty("subtask-object"));

		if (object != null) {

			notification.setProperty("subtask-object", object);
		}
	}

	/**
	 * Monitor range runs from the given start to 100; it waits 500 ms before deciding whether to
	 * pop up.
	 */
	private ProgressMonitor getProgressMonitor(TabContext context, int progress) {
		ProgressMonitor progressMonitor = new ProgressMonitor(context
				.getMainWindow(), I18n.getInstance().getI18n(
				"iss.document.remoteScan.loading"), null, progress, 100);

		progressMonitor.setProgress(progress);

		progressMonitor.setMillisToDecideToPopup(500);

		return progressMonitor;
	}

	/**
	 * Returns true for a new task, one with no id: the task gets a new Guid and the group path as
	 * label. Existing tasks are left untouched.
	 */
	private boolean configureTask(Task task, TabContext context,
			SiteMemento memento, Group group) {

		boolean isEditing = false;

		if (task.getTaskId() == null) {

			task.setTaskId(new Guid().toString());

			task.setLabel(context.getAppBusinessModel()
					.getGroupPath(memento, group));

			isEditing = true;
		}

		return isEditing;
	}

	/**
	 * The map holds at most one entry, for the given sensor, and is empty when the settings
	 * container has no documents.
	 */
	private Map<Sensor, TaskCommandDocumentTypeContainer> getGroupContainerMap(Sensor sensor,
			TaskCommand taskCommand, boolean isNew) {

		Map<Sensor, TaskCommandDocumentTypeContainer> docTypeContainers = new HashMap<Sensor, TaskCommandDocumentTypeContainer>();

		Element actionElement = taskCommand.getActionElement();

		TaskCommandDocumentTypeContainer groupSettings = new TaskCommandDocumentTypeContainer (getSettingsDocuments(
				actionElement, isNew), sensor.getI18nBundle());

		if (groupSettings.size() > 0) {

			docTypeContainers.put(sensor, groupSettings);
		}

		return docTypeContainers;
	}

	/**
	 * Without a SettingsDocuments child, a detached default is built with one Device of version
	 * "*" and ordinal "1". Otherwise the action's own element is used and modified in place. For
	 * existing tasks each Device gets a read-only TaskDetails Document appended.
	 */
	private Element getSettingsDocuments(Element actionElement, boolean isNew) {

		Element settingsElem = actionElement.getChild("SettingsDocuments",
				actionElement.getNamespace());

		if (settingsElem == null) {
			settingsElem = new Element("SettingsDocuments", actionElement.getNamespace());
			Element device = new Element("Device", settingsElem.getNamespace());
			device.setAttribute("version", "*");
			device.setAttribute("ordinal", "1");
			settingsElem.addContent(device);
		}

		// only add this document for task editing
		if (!isNew) {

			List deviceElements = settingsElem.getChildren("Device", settingsElem.getNamespace());

			for (Object o : deviceElements) {

				Element device = (Element)o;

				device.addContent(createTaskDetailsElement(settingsElem.getNamespace()));
			}
		}

		return settingsElem;
	}

	/**
	 * Floor of 100 divided by the policy count, or 100 when there are none. Example: 7 policies
	 * give 14 per step, ending at 98.
	 */
	private int getProgressIncrement() {

		final int numberOfPolicies = guidPolicies.size();
		
		int progressStep = 100;
		
		if (numberOfPolicies != 0) {
		
			progressStep = (100 / numberOfPolicies); // floor
		}

		return progressStep;
	}
	
	/**
	 * Declares the TaskDetails settings document for a Device, always marked read-only.
	 */
	private static Element createTaskDetailsElement(Namespace namespace) {
		final Element documentElement = new Element ( "Document", namespace );
		documentElement.setAttribute ( "namespace", NS_TASK_DETAILS );
		documentElement.setAttribute ( "schemaVersion", SV_TASK_DETAILS );
		documentElement.setAttribute ( "readOnly", Boolean.TRUE.toString () );
		return documentElement;
	}
	
	/**
	 * Attribute paths passed to the TaskDetails data store.
	 */
	private static final String[] XPATHS_TASK_DETAILS = { "//@name", "//@value" };

	/**
	 * Empty path list used for every other policy.
	 */
	private static final String[] XPATHS_NULL = new String[0];
}
