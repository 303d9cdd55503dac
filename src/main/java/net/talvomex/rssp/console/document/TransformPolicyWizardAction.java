/*
 * Base action that opens a policy transformation wizard for the current deployment target.
 * actionPerformed first checks that the target supports the action. It then verifies deploy
 * permission, stores the target and builds wizardOptionsList from each sensor role's action
 * element before running the wizard. Options are dropped when ACL permission on the target's
 * policy group is denied, or when no transformation steps survive the namespace filter. With no
 * options a warning is shown, with one option its page opens directly, and with several a chooser
 * page lists them. Subclasses supply the title.
 */
package net.talvomex.rssp.console.document;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import net.talvomex.cpe.CommandLineStartupParameters;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.wizard.ChooserWizardPage;
import net.talvomex.rssp.console.wizard.WizardDialogNew;
import net.talvomex.rssp.console.wizard.WizardPage;
import net.talvomex.rssp.document.transform.PolicyTransformWizardPage;
import net.talvomex.rssp.document.transform.PolicyTransformationParameter;
import net.talvomex.rssp.document.transform.Transformation;
import net.talvomex.rssp.document.transform.TransformationStep;
import net.talvomex.rssp.document.transform.WizardOption;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;

import org.apache.log4j.Logger;
import org.jdom.Element;

public abstract class TransformPolicyWizardAction extends BlockableTabAppAction {

    private static final Logger logger = Logger.getLogger(TransformPolicyWizardAction.class);


    /**
     * Rebuilt on each invocation by loadWizardOptions; runWizard reads it, so it must be filled
     * first.
     */
    protected List<WizardOption> wizardOptionsList;

    protected PolicyActionContextStrategy policyContextStrategy;

    protected String actionName;

    protected AgentModelSupport modelSupport;

    /**
     * Set only after the deploy permission check passes; runWizard falls back to the strategy's
     * current target when it is null.
     */
    protected DeploymentTarget loadedTarget;

    public TransformPolicyWizardAction(String actionName, TabContext context, PolicyActionContextStrategy policyContextStrategy) {
        super(I18n.getInstance().getI18n(actionName), context);
        this.actionName = actionName;
        this.policyContextStrategy = policyContextStrategy;
        policyContextStrategy.addActionEnablers(this);
        this.modelSupport = new AgentModelSupport(actionName);
    }

    public void actionPerformed(ActionEvent e) {
        final DeploymentTarget target = policyContextStrategy.getCurrentDeploymentTarget();
        if (this.modelSupport.doesTargetSupportAction(context, target)) {
            // An agent whose NIC lists no groups is fetched again by id through the PolicyBroker
            // in an asynchronous call. The fetched agent, not the selected one, then continues the
            // flow in updateUI. Every other target continues immediately.
            if (target instanceof Agent && ((Agent)target).getNic().getGroups().isEmpty()) {
                context.executeAsynchronous(new AsynchronousCall() {
                    public Object execute() throws Exception {
                        PolicyBroker policyBroker = (PolicyBroker)context.getRemoteObject(PolicyBroker.class, true);
                        return policyBroker.loadAgentById(target.getId());
                    }
    
                    public void updateUI(Object result) {
                        actionPerformedPermissionsLoaded((DeploymentTarget) result);
                    }
    
                    public void onException(Throwable e) {
                        context.showError(e);
                    }
                });
            } else {
                actionPerformedPermissionsLoaded(target);
            }
        }
    }

    /**
     * The permission check runs first, so on denial loadedTarget keeps its previous value, no
     * options are built and no wizard is shown.
     */
    private void actionPerformedPermissionsLoaded(DeploymentTarget target) {
        try {
    
            PermissionUtil.verifyDeployPermission(context, target);
            loadedTarget = target;
            loadWizardOptions();
            runWizard();
    
        } catch (PermissionSecurityException exception) {
            context.showAccessDenied(exception.getPermission());
        }
    }

    private void loadWizardOptions() {
        // When the target has no policy group id, the per-role ACL check below is skipped and
        // every role is considered.
        Integer policyGroupId = loadedTarget.getPolicyGroupId();

        wizardOptionsList = new ArrayList<WizardOption>();

        Collection roles = getRolesForAction();
        for (Object role : roles) {
            // Each role must be a Sensor, or the cast throws ClassCastException.
            Sensor agentType = (Sensor) role;
            Element actionElement = agentType.getActionElement(actionName, getActionTarget(), "Subject");
            if (policyGroupId != null) {
                AclPermission permission = agentType.getPermission(actionElement);
                if (!context.isPermissionGranted(permission, policyGroupId)) {
                    logger.info("Permission Denied: " + PermissionUtil.getPermissioni18nStr(context, permission));
                    continue;
                }
            }

            loadCpeParams(actionElement);
            addOptions(agentType, actionElement);

        }
    }

    protected String getActionTarget() {
        return policyContextStrategy.getActionTarget();
    }

    /**
     * Chooses roles by the strategy's current target, not by loadedTarget. A target that is
     * neither a Group nor an Agent yields no roles, hence no options and the warning dialog.
     */
    protected Collection getRolesForAction() {
        if (policyContextStrategy.getCurrentDeploymentTarget() instanceof Group) {
            return context.getRolesForGroupAction(actionName);
        } else if (policyContextStrategy.getCurrentDeploymentTarget() instanceof Agent) {
            return context.getRolesForAgentAction(actionName);
        } else {
            return Collections.emptyList();
        }
    }

    private void addOptions(Sensor agentType, Element actionElement) {
        // Every WizardOption child in the action element's namespace is a candidate option.
        List wizardOptions = actionElement.getChildren("WizardOption", actionElement.getNamespace());
        for (Iterator i = wizardOptions.iterator(); i.hasNext();) {
            Element elem = (Element) i.next();
            String title = elem.getAttributeValue("label");

            String description = elem.getAttributeValue("description");

            String cpeInputNamespace = elem.getAttributeValue("namespace");

            String cpeInputSchemaVersion = elem.getAttributeValue("schemaVersion");

            // Each option gets its own editor parameters, taken from its cpeParams attribute or
            // the default.
            StartupParameters startupParams = new CommandLineStartupParameters(loadCpeParams(elem));

            // addStep is overridden so that only steps passing shouldInclude are kept in the
            // transformation.
            Transformation trans = new Transformation(elem) {
                public void addStep(TransformationStep step) {
                    if (shouldInclude(step)) {
                        super.addStep(step);
                    }
                }

            };

            // An option whose steps were all filtered out is not offered.
            if (!trans.getSteps().isEmpty()) {
                wizardOptionsList.add(
                    new WizardOption(
                        title,
                        agentType.getI18nProperty(title),
                        agentType.getI18nProperty(description),
                        cpeInputNamespace,
                        cpeInputSchemaVersion,
                        trans,
                        startupParams
                    )
                );
            }

        }
    }

    /**
     * A step whose input is a policy parameter is kept only if the strategy reports its document
     * type as relevant; every other step is kept.
     */
    private boolean shouldInclude(TransformationStep step) {
        if (step.getInput() instanceof PolicyTransformationParameter) {
            PolicyTransformationParameter parameter = (PolicyTransformationParameter) step.getInput();
            return this.policyContextStrategy.isRelevantNamespace(parameter.getDocumentTypeMemento());
        }

        return true;
    }

    protected void runWizard() {
        if (wizardOptionsList.isEmpty()) {
            JOptionPane.showMessageDialog(
                context.getMainWindow(),
                I18n.getInstance().getI18n("iss.menu.action.wizard.noOptions.message"),
                I18n.getInstance().getI18n("iss.menu.action.wizard.noOptions.title"), JOptionPane.WARNING_MESSAGE);
        } else {
            try {
                // Failures from the remote lookup or from building the dialog are shown with their
                // message instead of being thrown to the caller.
                PolicyBroker policyBroker = (PolicyBroker) context.getRemoteObject(PolicyBroker.class);
                DeploymentTarget deploymentTarget = loadedTarget != null ? loadedTarget : policyContextStrategy.getCurrentDeploymentTarget();
                WizardDialogNew dialog = new WizardDialogNew(context, getFirstWizardPage(policyBroker, deploymentTarget), context.getHelpTopic("TransformPolicyWizard"));
                dialog.setTitle(getTitle());
                dialog.setSize(getDialogDimension());
                dialog.setLocationRelativeTo(context.getMainWindow());
                dialog.setVisible(true);
            } catch (Exception e) {
                context.showError(e.getMessage(), e);
            }

        }

    }

    protected Dimension getDialogDimension() {
        // 550 pixels wide by 500 high; subclasses can override this for a different size.
        return new Dimension(550, 500);
    }

    private WizardPage getFirstWizardPage(PolicyBroker policyBroker, DeploymentTarget deploymentTarget) {
        // runWizard calls this only with a non-empty list, so index 0 exists in the single-option
        // branch.
        if (wizardOptionsList.size() > 1) {

            ChooserWizardPage chooser = new ChooserWizardPage("chooser");
            for (WizardOption wizardOption : wizardOptionsList) {
                PolicyTransformWizardPage page = new PolicyTransformWizardPage(context, policyBroker, wizardOption, deploymentTarget);
                chooser.addChoice(page.getTitle(), page, page.getDescription());
            }

            return chooser;

        } else {
            return new PolicyTransformWizardPage(context, policyBroker, wizardOptionsList.get(0), deploymentTarget);
        }

    }

    protected abstract String getTitle();

    private String[] loadCpeParams(Element element) {
        // With no cpeParams attribute, the default string is used.
        String params = element.getAttributeValue("cpeParams", "--tabbedNavigation T --prohibitSaveInvalid");
        // Splits on single whitespace characters, so the default string gives 3 tokens, and two
        // adjacent spaces would give an empty token.
        String[] split = params.split("\\s");
        String[] cpeParams = new String[split.length + 1];
        // The repository option is always first, and the attribute tokens follow in order. The
        // default therefore gives 4 entries: the --cmlRepository= option, then --tabbedNavigation,
        // T and --prohibitSaveInvalid.
        cpeParams[0] = "--cmlRepository=" + context.getSiteProtectorRepository().getCmlRepositoryDir();
        for (int i = 0; i < split.length; i++) {
            cpeParams[i + 1] = split[i];
        }
        return cpeParams;
    }
}
