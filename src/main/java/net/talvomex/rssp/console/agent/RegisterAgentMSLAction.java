/*
 * Opens a policy editor panel to build a Sensor Agent MSL registration and sends it to the site.
 * doAction builds a CpePanel on an in-memory starting policy and shows it in a Close/Apply/Help
 * dialog. When Apply is pressed, the panel saves and the save listener copies the policy XML into
 * policyXml. buildRequest then wraps that XML in a set-policy-request inside a request envelope.
 * The broker's reply is parsed, and processResponse turns a non-zero code or a missing answer into
 * a ServiceException, which Apply reports as an error.
 */
package net.talvomex.rssp.console.agent;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.CommandLineStartupParameters;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.CpePanelProgressTracker;
import net.talvomex.cpe.FileSchemaDataStore;
import net.talvomex.cpe.NullCpePanelProgressTracker;
import net.talvomex.cpe.NullSupportDocumentDataStore;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.PolicySaveListener;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.SchemaDataStore;
import net.talvomex.cpe.StreamPolicyDataStore;
import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.XmlUtil;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.AppAction;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.Guid;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

/**
 * Action to invoke CPE for registering the Sensor Agent MSL.
 */
public class RegisterAgentMSLAction extends BlockableTabAppAction
{
  /**
   * The last policy XML handed to the save listener. ApplyAction reads it after each save, and it
   * is reused across applies in the same dialog.
   */
  private String policyXml;

  public RegisterAgentMSLAction(TabContext context)
  {
    super(I18n.getInstance().getI18n("RegisterAgentMSLAction.Name"), context);
  }

  public void actionPerformed(ActionEvent e)
  {
    doAction();
  }

  private void doAction()
  {
    try
    {
      // Errors while building the panel or dialog are shown in a plain message box with only the
      // exception message.
      CpePanel cpePanelRequest = createRequestCpePanel();

      // create the 'Apply' action to be used in the wizard
      ApplyAction applyAction = new ApplyAction(cpePanelRequest);

      // create the dialog
      StandardDialog dialog = StandardDialog.createCloseApplyHelp(
        context.getMainWindow(),
        cpePanelRequest,
        null,
        applyAction,
        context.getHelpAction(getClass(), "RegisterAgentMSLWizard"));

      dialog.setTitle(I18n.getInstance().getI18n("RegisterAgentMSLAction.Dialog.Title"));

      // show the dialog
      dialog.showDialog();
    }
    catch(Exception e)
    {
      JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), e.getMessage());
    }
  }

  private CpePanel createRequestCpePanel() throws ResourceLoadingException
  {
    // create the common objects
    CommandLineStartupParameters cpeParams = createStartupParameters(false);
    // The starting policy uses the setSite command namespace and schema version 1.0.0, which
    // differ from the message namespace used for the request envelope.
    PolicyDataStore policyStore = createPolicyDataStore(NS_REQUEST_POLICY, SV_REQUEST_POLICY);
    SchemaDataStore schemaStore = new FileSchemaDataStore(cpeParams);
    SupportDocumentDataStore supportStore = new NullSupportDocumentDataStore();

    // create the resource loader
    AbstractResourceLoader loader = new ResourceLoader(
        policyStore, schemaStore, supportStore, cpeParams);

    // A null tracker, so no progress is reported while the panel loads.
    CpePanelProgressTracker tracker = new NullCpePanelProgressTracker();

    return new CpePanel(loader, tracker);
  }

  private CommandLineStartupParameters createStartupParameters(boolean readOnly)
  {
    // Passes command-line style flags: the local repository directory and tabs placed on top.
    String cmlRepository = "--cmlRepository=" + context.getSiteProtectorRepository().getCmlRepositoryDir();
    String layout = "--tabbedNavigation=TOP";
    String[] args = new String[]{cmlRepository, layout};

    // Adding --readOnly is the only difference; this action always passes false, so the panel is
    // editable.
    if(readOnly)
    { args = new String[]{cmlRepository, layout, "--readOnly"}; }

    return new CommandLineStartupParameters(args);
  }

  private PolicyDataStore createPolicyDataStore(String namespace, String schemaVersion)
  {
    Document policy = createInitialPolicy(namespace, schemaVersion);
    // The built Document is serialized to bytes so this store can hand it to the panel as its
    // input stream.
    byte[] xml = XmlUtil.outputBytes(policy.getRootElement());
    InputStream policyStream = new ByteArrayInputStream(xml);
    PolicySaveListener policySaveListener = createPolicySaveListener();

    return new StreamPolicyDataStore(policyStream, "", policySaveListener);
  }


  private Document createInitialPolicy(String namespace, String schemaVersion)
  {
    Element policy = new Element("policy", namespace);
    policy.setAttribute("schema-version", schemaVersion);

    // look at the active content view
    ContentController controller = context.getActiveContentController();

    // The policy carries group context only when the active view is a tree whose current node is a
    // group; otherwise it is just the root element with its schema-version.
    if(controller instanceof TreeController)
    {
      // if we're looking at a tree content controller, get the current view node.
      // if it's a group node, setup the siteContext data, otherwise, leave it blank.
      TreeController treeController = (TreeController) controller;
      ManagedObject node = treeController.getCurrentManagedObject();

      if(node instanceof GroupNode)
      {
        GroupNode groupNode = (GroupNode) node;
        Element siteInfo = new Element("SiteInfo", namespace);
        policy.addContent(siteInfo);

        Element siteContext = new Element("siteContext", namespace);
        // For a group named "Servers", this yields policy/SiteInfo/siteContext with
        // group-name="Servers", all in the policy namespace.
        siteContext.setAttribute("group-name", groupNode.getName());
        siteInfo.addContent(siteContext);
      }
    }

    return new Document(policy);
  }

  private PolicySaveListener createPolicySaveListener()
  {
    return new PolicySaveListener()
    {
      public boolean savePolicy(Policy policy)
      {
        // store the policy XML and return true to allow the CPE panel to continue
        policyXml = policy.getXml();
        // Returning true lets the panel finish its save; the XML is sent later by ApplyAction.
        return true;
      }
    };

  }

  /**
   * Class to handle the 'Apply' button.
   */
  private class ApplyAction extends AppAction
  {
    private CpePanel cpePanelRequest;

    public ApplyAction(CpePanel cpePanelRequest)
    {
      super(I18n.getInstance().getI18n("RegisterAgentMSLAction.ApplyAction.Name"));
      this.cpePanelRequest = cpePanelRequest;
    }

    public void actionPerformed(ActionEvent event)
    {
      String title = I18n.getInstance().getI18n("RegisterAgentMSLAction.Dialog.Title");

      try
      {
        // The save must come first, because buildRequest uses whatever the listener last stored in
        // policyXml.
        cpePanelRequest.savePolicy();

        Element request = buildRequest(policyXml);

        CommandBroker broker = (CommandBroker) context.getRemoteObject(CommandBroker.class);
        // The request is serialized to bytes and sent in one call; the raw reply is logged at
        // debug level before it is parsed.
        byte[] xmlResponse = broker.submitSiteServicesRequest(XmlUtil.toBytes(XmlUtil.output(request)));
        Logger.getLogger(this.getClass()).debug(XmlUtil.toString(xmlResponse));
        Element response = XmlUtil.parse(new ByteArrayInputStream(xmlResponse)).getRootElement();

        processResponse(response);

        String pattern = I18n.getInstance().getI18n("AddAgentWizardPage.FinalSuccessMsg");
        // The success message fills both of its placeholders with 1, treating this as a single
        // registration.
        String message = MessageFormat.format(pattern, Integer.valueOf(1), Integer.valueOf(1));
        JOptionPaneMultiLine.showMessageDialog(cpePanelRequest, message, title, JOptionPane.INFORMATION_MESSAGE);
      }
      catch(Exception e)
      {
        String message = I18n.getInstance().getI18n("RegisterAgentMSLAction.ApplyAction.Error.Message");
        // Any failure from saving, building, sending or parsing, or a non-zero code, is shown as
        // an HTML error over the panel with the exception attached.
        context.showHtmlError(cpePanelRequest, message, title, e);
      }
    }
  }

  private static final String NS_REQUEST_POLICY = "http://www.talvomex.net/cml/SiteProtector/command/setSite";
  private static final String SV_REQUEST_POLICY = "1.0.0";

  /**
   * Builds a 'set-policy-request' using the specified policy XML.
   * @param policyXml the policy XML
   * @return the request XML
   */
  private Element buildRequest(String policyXml) throws IOException, JDOMException
  {
    // Reparses the string so the policy becomes a JDOM element that can be moved into the request.
    Element policy = XmlUtil.parse(new ByteArrayInputStream(XmlUtil.toBytes(policyXml))).getRootElement();

    Element setPolicyRequest = new Element("set-policy-request", NS_REQUEST);
    // Each apply gets a new Guid as its request-id.
    setPolicyRequest.setAttribute("request-id", new Guid().toString());
    setPolicyRequest.setAttribute("schema-version", "1.0");
    // detach first removes the element from its parsed Document, because JDOM refuses to add an
    // element that already has a parent.
    setPolicyRequest.addContent(policy.detach());

    Element request = new Element("request", NS_SERVICE);
    request.addContent(setPolicyRequest);

    return request;
  }

  /**
   * Checks whether the response indicates success or failure.
   * @param response the response
   * @throws ServiceException if the service failed
   */
  private void processResponse(Element response) throws ServiceException
  {
    // get the response element
    Element setPolicyResponse = response.getChild("set-policy-response", NS_REQUEST);

    // if failure, parse the error, else just return
    if(setPolicyResponse != null)
    {
      // A missing code counts as success. Long.decode accepts hex with 0x, decimal, and octal with
      // a leading zero, so "0x1A" gives 26, which toHexString reports as "1a".
      long code = Long.decode(setPolicyResponse.getAttributeValue("code", "0x0"));
      String text = setPolicyResponse.getAttributeValue("text");

      // A non-zero code raises a localized error carrying the hex code and the response text,
      // which may be null. A reply without set-policy-response fails with a ServiceException
      // wrapping an empty IOException.
      if(code != 0)
      { throw new ServiceException(new LocalizedMessage(RegisterAgentMSLAction.class, "processResponse.exception.message", Long.toHexString(code), text)); }
    }
    else
    { throw new ServiceException(new IOException()); }
  }

  /**
   * Namespace of set-policy-request and set-policy-response; NS_SERVICE names the outer request
   * envelope.
   */
  private static final Namespace NS_REQUEST = Namespace.getNamespace("http://www.talvomex.net/cml/Message/PolicyMessages");
  private static final Namespace NS_SERVICE = Namespace.getNamespace("http://www.talvomex.net/cml/AgentManager/2008/04");
}
