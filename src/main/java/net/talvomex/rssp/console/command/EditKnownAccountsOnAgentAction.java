/*
 * Edits the known accounts of one selected agent in a policy editor dialog and uploads the
 * changes. `actionPerformed` checks the agent's ACL permission and fetches the current accounts
 * with a GetAccountRequest. It rewraps them as a policy document, stored in `originalDocument`,
 * and serializes it into the editor panel built by `createCpeDialog`. On save, the anonymous
 * `PolicySaveListener` calls `updateKnownAccountsOnSensor`, which diffs the edited policy against
 * `originalDocument` and sends one request per deleted, added or updated account, gathering
 * failures in `responseText`. `createCpeDialog` must run before any save, because the listener
 * reads the `dialog` and `cpePanel` fields that it assigns.
 */
package net.talvomex.rssp.console.command;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;

import net.talvomex.cpe.CommandLineStartupParameters;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.FileSchemaDataStore;
import net.talvomex.cpe.NullCpePanelProgressTracker;
import net.talvomex.cpe.NullSupportDocumentDataStore;
import net.talvomex.cpe.PolicySaveListener;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.StreamPolicyDataStore;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.ccengine.remote.SensorControllerService;
import net.talvomex.rssp.cml.BasicRequest;
import net.talvomex.rssp.cml.BasicResponse;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.agent.AgentSupportsActionEnabler;
import net.talvomex.rssp.console.agent.SingleAgentSelectionEnabler;
import net.talvomex.rssp.console.document.CPEHelpURLGenerator;
import net.talvomex.rssp.console.help.HelpStandardDialog;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.AuditBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;

/**
 * Launches the Known Account Policy Editor
 */
public class EditKnownAccountsOnAgentAction extends BlockableTabAppAction {
    /**
     * Supplies the selected agent for the action and the window context used to build help URLs.
     */
    private AgentContentController controller;

    /**
     * Snapshot of the accounts as fetched from the agent, reassigned on each run; the comparator
     * diffs the edited policy against it to decide what to send.
     */
    private Document originalDocument;

    /**
     * Hidden by the save listener once an upload succeeds.
     */
    private StandardDialog dialog;

    /**
     * Assigned as a side effect of `createCpeDialog`; the save listener reads its dirty flag, and
     * it is disposed after the dialog loop ends.
     */
    private CpePanel cpePanel;

    /**
     * Reset to empty at the start of each upload; `sendRequest` appends one "\nDomain\Username:
     * text" entry per rejected request, so a non-empty value means at least one account failed.
     */
    private String responseText;

    /**
     * Enablement is keyed to this action's I18n key through the agent-support enabler and to the
     * current selection through the second enabler.
     */
    public EditKnownAccountsOnAgentAction(TabContext context, AgentContentController controller) {
        super(I18n.getInstance().getI18n("iss.menu.action.agent.editknownacct"), context);
        this.controller = controller;
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.action.agent.editknownacct.description"));
        addActionEnabler(new AgentSupportsActionEnabler(controller, "iss.menu.action.agent.editknownacct"));
        addActionEnabler(new SingleAgentSelectionEnabler(controller));
    }

    public void actionPerformed(ActionEvent evt) {
        List selectedSensorInfo = controller.getSelectedSensorInfo();
        // Only the first selected agent is edited.
        final SensorInfo sensorInfo = (SensorInfo) selectedSensorInfo.get(0);

        AclPermission permission = sensorInfo.getRole().getPermission(
            "/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action[@Name=''{0}'']",
            "iss.menu.action.agent.editknownacct");

        // Permission is checked against the agent's host; when it is denied, no request reaches
        // the agent.
        boolean allowed = context.isPermissionGranted(permission, sensorInfo.getHost());
        if (allowed) {

            try {
                originalDocument = getKnownAccountsFromSensor(sensorInfo);

                XMLOutputter outputter = new XMLOutputter();
                // The fetched document is serialized with a default `XMLOutputter` and encoded as
                // UTF-8 bytes, because the policy data store reads it as a stream.
                InputStream policyStream =
                    new ByteArrayInputStream(outputter.outputString(originalDocument).getBytes("UTF-8"));

                PolicySaveListener saveListener = new PolicySaveListener() {
                    public boolean savePolicy(Policy aPolicy) {
                        // An invalid policy returns false without contacting the agent, so the
                        // dialog loop shows the save error and reopens the dialog.
                        if (aPolicy.isValid()) {
                            // The dirty flag is read before the upload, so the audit call below
                            // happens only when the user actually changed something.
                            boolean isDirty = cpePanel.isPolicyDirty();
                            boolean updated = updateKnownAccountsOnSensor(sensorInfo, aPolicy);
                            // `updated` is false only when the upload threw; per-account
                            // rejections are reported but still count as updated, so the dialog
                            // closes and the audit runs.
                            if (updated) {
                                if (isDirty) {
                                    try {
                                        AuditBroker auditBroker =
                                            (AuditBroker) context.getRemoteObject(AuditBroker.class, false);
                                        auditBroker.auditScannerKnownAccount();
                                    } catch (ServiceException e) {
                                        context.showError(e.getMessage(), e);
                                    }
                                }
                                dialog.setVisible(false);
                            }
                            return updated;
                        }
                        else {
                            return false;
                        }
                    }

                };

                // This call must come before the loop, because it also assigns `cpePanel`, which
                // the loop condition and the listener use.
                dialog = createCpeDialog(policyStream, saveListener);
                // Keep the dialog open while OK is pressed and the policy could not be saved
                while (dialog.showDialog() == StandardDialog.OK_OPTION && !cpePanel.savePolicy()) {
                    policyNotSaved(dialog);
                }
                // Reached when the user cancels or a save succeeds; an exception thrown inside the
                // loop skips this call.
                cpePanel.dispose();
            }
            catch (ResourceLoadingException rle) {
                context.showError(rle.getMessage(), rle);
            }
            catch (Exception e) {
                context.showError(e.getMessage(), e);
            }

        }
        else {
            context.showAccessDenied(permission);
        }

    }

    private void policyNotSaved(Component parent) {
        String policyNotSavedMsg =
            I18n.getInstance().getI18n("EditKnownAccountsFrmCmdPnlAction.SaveError");
        JOptionPaneMultiLine.showMessageDialog(parent, policyNotSavedMsg);
    }

    /**
     * Builds the editor from three stores: a stream-backed policy store that carries the save
     * listener, a file schema store configured from command-line-style parameters, and an empty
     * support-document store. The dialog title is the localized policy name.
     */
    private StandardDialog createCpeDialog(InputStream policyStream, PolicySaveListener saveListener)
        throws ResourceLoadingException {
        String knownAccountsPolicyName =
            I18n.getInstance().getI18n("EditKnownAccountsFrmCmdPnlAction.PolicyName.KnownAccounts");
        StreamPolicyDataStore policyDataSource =
            new StreamPolicyDataStore(policyStream, knownAccountsPolicyName, saveListener);
        String cmlRepository = context.getSiteProtectorRepository().getCmlRepositoryDir();

        // The site's CML repository directory is passed as the value of the `--cmlRepository`
        // flag, as it would be on a command line.
        String[] params =
            { "--tabbedNavigation=TOP", "--prohibitSaveInvalid", "--cmlRepository=" + cmlRepository };
        CommandLineStartupParameters clParams = new CommandLineStartupParameters(params);
        FileSchemaDataStore schemaDataStore = new FileSchemaDataStore(clParams);

        ResourceLoader loader =
            new ResourceLoader(
                policyDataSource,
                schemaDataStore,
                new NullSupportDocumentDataStore(),
                clParams);
        loader.setHelpURLGenerator(new CPEHelpURLGenerator(controller.getContext().getWindowContext()));
        Action helpTopicAction = new HelpStandardDialog(getClass().getName(), context, "EditKnownAccount");
        cpePanel = new CpePanel(loader, new NullCpePanelProgressTracker());
        StandardDialog dialog =
            StandardDialog.createOkCancelHelp(context.getMainWindow(), cpePanel, null, helpTopicAction);
        dialog.setTitle(knownAccountsPolicyName);
        dialog.setPreferredSize(new Dimension(640, 480));

        return dialog;
    }

    /**
     * Sends a GetAccountRequest, encoded as UTF-16 CML, to the agent identified by its component
     * id, then turns the response payload into a policy document.
     */
    private Document getKnownAccountsFromSensor(SensorInfo sensorInfo) throws IOException, ServiceException {
        SensorControllerService sensorControllerService =
            (SensorControllerService) context.getRemoteObject(SensorControllerService.class, true);

        BasicRequest request =
            new BasicRequest("GetAccountRequest", "1", "http://www.talvomex.net/cml/InternetScanner", "1.0.0");
        BasicResponse response =
            new BasicResponse(sensorControllerService.sendCML(new Integer(sensorInfo.getComponentId()
                .intValue()), request.asString("UTF-16"), new Integer(-1)));

        return getPayloadAsDocument(response);
    }

    /**
     * Takes the first payload element, moves its child elements under a new "policy" root with
     * schema-version 1.0.0, and puts the whole tree in the known-accounts namespace. For example,
     * a payload element holding two account elements becomes a policy root holding those two
     * elements. An empty payload makes `get(0)` throw, and `actionPerformed` reports that error.
     */
    private Document getPayloadAsDocument(BasicResponse response) {
        List payload = response.getPayload();
        Element root =
            new Element("policy", "http://www.talvomex.net/cml/InternetScanner/KnownAccounts");
        root.setAttribute("schema-version", "1.0.0");
        Iterator iter = ((Element) payload.get(0)).getChildren().iterator();
        moveElementsToNewParent(iter, root);
        setNamespaceRecursively(root, "http://www.talvomex.net/cml/InternetScanner/KnownAccounts");
        Document policyDoc = new Document(root);
        return policyDoc;
    }

    /**
     * Each element is detached through the iterator before it is added, because a JDOM element can
     * have only one parent and adding an attached element throws.
     */
    private void moveElementsToNewParent(Iterator iter, Element newParent) {
        while (iter.hasNext()) {
            Element elem = (Element) iter.next();
            iter.remove();
            newParent.addContent(elem);
        }
    }

    /**
     * Only elements are renamed; attributes keep their own namespace. `getChildren` returns
     * element children only, so text content is untouched.
     */
    private void setNamespaceRecursively(Element element, String namespace) {
        element.setNamespace(Namespace.getNamespace(namespace));
        Iterator iter = element.getChildren().iterator();
        while (iter.hasNext()) {
            setNamespaceRecursively((Element) iter.next(), namespace);
        }
    }

    private boolean updateKnownAccountsOnSensor(SensorInfo sensorInfo, Policy aPolicy) {
        SensorControllerService sensorControllerService = null;

        responseText = "";

        try {
            sensorControllerService =
                (SensorControllerService) context.getRemoteObject(SensorControllerService.class, true);

            // Re-parses the edited policy XML so it can be compared as a JDOM document with the
            // original.
            Document policyDoc =
                XmlUtil.parse(new ByteArrayInputStream(aPolicy.getXml().getBytes("UTF-8")));

            Is7SchemaListComparator comparator = new Is7SchemaListComparator(originalDocument, policyDoc);

            // Deletes are sent first, then adds, then updates. An exception in any request stops
            // the remaining requests and lists, and the outer catches report it.
            sendRequest(
                sensorControllerService,
                sensorInfo,
                comparator.getDeleteList(),
                "DeleteAccountRequest");
            sendRequest(sensorControllerService, sensorInfo, comparator.getAddList(), "AddAccountRequest");
            sendRequest(
                sensorControllerService,
                sensorInfo,
                comparator.getUpdateList(),
                "UpdateAccountRequest");
            // Errors are shown together after all three lists are processed, yet the method still
            // returns true.
            if (!responseText.equals("")) {
                String errorSendingToServer =
                    MessageFormat.format(
                        I18n.getInstance().getI18n(
                            "EditKnownAccountsFrmCmdPnlAction.ErrorSendingToServer"),
                        responseText);
                String errorTitle =
                    I18n
                        .getInstance()
                        .getI18n("EditKnownAccountsFrmCmdPnlAction.CannotUpload");
                context.showError(
                    context.getMainWindow(),
                    errorSendingToServer,
                    errorTitle,
                    new Exception(responseText));
            }
            return true;
        }
        catch (RemoteSiteException e) {
            String errorTitle =
                I18n.getInstance().getI18n(
                    "EditKnownAccountsFrmCmdPnlAction.CannotUpload");
            String errorConnectingMessage =
                I18n.getInstance().getI18n(
                    "EditKnownAccountsFrmCmdPnlAction.ErrorConnectingToSensor");
            context.showError(context.getMainWindow(), errorConnectingMessage, errorTitle, e);
            return false;
        }
        catch (Exception e) {
            String errorTitle =
                I18n
                    .getInstance()
                    .getI18n("EditKnownAccountsFrmCmdPnlAction.CannotUpload");
            context.showError(context.getMainWindow(), e.getMessage(), errorTitle, e);
            return false;
        }

    }

    /**
     * For each account document from the comparator, this builds a request named `requestName` and
     * moves the document's tree into the scanner namespace. It adds the root element as the
     * payload and sends it to the agent. A non-zero response code appends an entry to
     * `responseText`; for example, a rejected account with Domain "LAB" and Username "admin" adds
     * "\nLAB\admin: " followed by the response text.
     */
    private void sendRequest(
        SensorControllerService sensorControllerService,
        SensorInfo sensorInfo,
        List accounts,
        String requestName)
        throws IOException, ServiceException {
        BasicRequest request;
        Document doc;
        String responseStr;
        String username;
        BasicResponse response;
        for (Iterator it = accounts.iterator(); it.hasNext();) {
            doc = (Document) it.next();
            username = getUsernameFromRequest(doc);
            request =
                new BasicRequest(requestName, "1", "http://www.talvomex.net/cml/InternetScanner", "1.0.0");
            // This changes the comparator's document in place, switching it from the
            // known-accounts namespace to the one the request uses.
            setNamespaceRecursively(doc.getRootElement(), "http://www.talvomex.net/cml/InternetScanner");
            request.addToPayload(doc.getRootElement());
            responseStr =
                sensorControllerService.sendCML(new Integer(sensorInfo.getComponentId().intValue()), request
                    .asString("UTF-16"), new Integer(-1));

            response = new BasicResponse(responseStr);
            if (response.getResponseCode() != 0) {
                responseText += "\n" + username + ": " + response.getResponseText();
            }
        }
    }

    /**
     * Reads only the first child of the document root. A missing attribute makes JDOM return null,
     * which string concatenation renders as "null".
     */
    private String getUsernameFromRequest(Document accountListDoc) {
        Element account = (Element) accountListDoc.getRootElement().getChildren().get(0);
        return account.getAttributeValue("Domain") + "\\" + account.getAttributeValue("Username");
    }

}
