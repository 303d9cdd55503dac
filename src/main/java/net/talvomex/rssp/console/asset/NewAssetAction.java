/*
 * Lets a user with host-write rights add assets to the selected group, either as one host typed
 * into a form or as a bulk list brought in through an import sub-dialog. actionPerformed builds
 * the asset dialog and starts asynchronous loads of owners and functions. The Import button's
 * handler fills the shared fields importData and the two resolve flags, then closes the main
 * dialog as if OK had been pressed. After OK, a null importData selects the single-host path: the
 * owner is added to the site cache, then the host is added on the server and put into the group.
 * Otherwise the text goes to the job broker, rebuilt as an assets XML document first when it does
 * not begin with markup, and a notice linking to the import command jobs follows a successful
 * submit.
 */
package net.talvomex.rssp.console.asset;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.TitledDialogHeader;
import net.talvomex.gui.table.filter.MultiChoiceFilter;
import net.talvomex.rssp.console.AppAction;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.NonADGroupActionEnabler;
import net.talvomex.rssp.console.grouping.Site;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.properties.NavigateToCommandJobAction;
import net.talvomex.rssp.console.properties.PropertyContainerController;
import net.talvomex.rssp.entity.AssetOwner;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.JobBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.util.IPUtils;
import net.talvomex.util.IpComponent;
import net.talvomex.util.IpComponentVisitor;
import net.talvomex.util.IpComposite;
import net.talvomex.util.IpRangeComponent;
import net.talvomex.util.SingleIpComponent;
import net.talvomex.util.SingleIpComponentNamed;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Action class for new asset wizard dialog.
 */
public class NewAssetAction extends BlockableTabAppAction {
    /**
     * Supplies permission checks, remote brokers, asynchronous execution and dialog parents; the
     * same object is also passed to the superclass.
     */
    TabContext context;
    /**
     * Text captured by the import sub-dialog. Null means the dialog's OK creates one host from the
     * form; it is reset at the start of each actionPerformed.
     */
    StringBuffer importData;
    /**
     * Criticality mapping handed as given to each new AssetPanel.
     */
    Map criticalityMap = null;
    /**
     * Resolve flags copied from the import panel when the import sub-dialog is confirmed, then
     * passed to the job broker as Boolean objects.
     */
    boolean shouldResolveDns = false;
    boolean shouldResolveNetbios = false;
    /**
     * Most recent import panel; convertHostFile reads its parsed IP components, so importAssets
     * must have set it before a bulk conversion runs.
     */
    private ImportAssetPanel importPanel;

    /**
     * Creates new asset action.
     */
    public NewAssetAction(String name, TabContext context, Map criticalityMap) {
        super(name, context);
        this.context = context;
        this.criticalityMap = criticalityMap;
        ImageIcon smallIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HOST);
        putValue(Action.SMALL_ICON, smallIcon);
        putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.object.new.asset.description"));
        // The accelerator is Ctrl plus the first character of the localized string, so the
        // translation must not be empty or charAt(0) throws.
        putValue(Action.ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(I18n.getInstance().getI18n(
                        "NewAssetAction.Icon.getKeyStroke").charAt(0),
                        ActionEvent.CTRL_MASK));
        // Enabling is delegated to a NonADGroupActionEnabler built on the same context.
        addActionEnabler(new NonADGroupActionEnabler(context));
    }

    /**
     * Creates and shows new asset dialog.
     * 
     * @param e
     *            ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        // Check for WRITE_HOST permission
        if (context.isPermissionGranted(PermissionUtil.WRITE_HOST, getCurrentManagedObject())) {
            // Clear state left by an earlier run, so a stale import cannot carry into this one and
            // OK without Import creates a single host.
            importData = null;
            shouldResolveDns = false;
            shouldResolveNetbios = false;

            JPanel outter = new JPanel(new BorderLayout());
            ImageIcon icon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_WIZARD);
            TitledDialogHeader header = new TitledDialogHeader(I18n.getInstance().getI18n(
                    "NewAssetAction.assetHeader"), icon);
            final AssetPanel asset = new AssetPanel(criticalityMap);
            asset.setContext(context);
            // The default owner is the login of the user signed in to the current site.
            asset.setOwner(new AssetOwner(context.getAppBusinessModel().getUser(
                    context.getCurrentSite()).getLogin()));
            asset.setBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15));
            outter.add(header, BorderLayout.NORTH);
            outter.add(asset, BorderLayout.CENTER);
            Dimension headerDim = header.getPreferredSize();
            Dimension dim = asset.getPreferredSize();
            // Widen the header to the asset panel's preferred width while keeping its own height,
            // so both share one width in the BorderLayout.
            header.setPreferredSize(new Dimension(dim.width, headerDim.height));

            final StandardDialog dialog = StandardDialog.createStandardDialog(context
                    .getMainWindow(), outter);

            // Import button: opens the import sub-dialog, and on its OK stores the import text and
            // closes this dialog with OK selected.
            Action importAction = new AppAction(I18nCommon.IMPORT_ELLIPSES.getString()) {
                public void actionPerformed(ActionEvent e) {
                    importAssets(asset, dialog);
                }
            };

            dialog.setTitle(I18n.getInstance().getI18n("iss.menu.object.new.asset.title"));
            Action helpAction = context.getHelpAction(this.getClass(),
                    "AssetToGroupOrganizer");
            // The import action sits beside the standard buttons built by createDefaultActions,
            // with the help action attached.
            dialog.setButtons(Collections.singletonList(importAction), dialog.createDefaultActions(
                    7, null, helpAction));
            // OK is gated by the asset panel's own verifier.
            dialog.setInputVerifier(asset.getInputVerifier());
            // Owners and functions arrive asynchronously and are filled into the panel when ready,
            // so the dialog can open before they load.
            loadAssetOwnersAndFunctions(asset);
            // OK can come from the OK button or from importAssets setting the selection, which is
            // why importData decides the path below.
            if (dialog.showDialog() == StandardDialog.OK_OPTION) {
                // A null importData means the form was confirmed directly; otherwise the imported
                // text is sent with an empty file name and the saved resolve flags.
                if (importData == null)
                    importSingleAsset(asset);
                else
                    importBulkAsset("", importData, shouldResolveDns, shouldResolveNetbios);
            }
        } else {
            // Without WRITE_HOST on the selected object no dialog is shown.
            context.showAccessDenied(PermissionUtil.WRITE_HOST);
        }

    }

    /**
     * Loads asset owners and functions and sets them to the local variables in
     * asset panel.
     * 
     */
    private void loadAssetOwnersAndFunctions(final AssetPanel asset) {
        // Load asset owners
        AssetOwnerCache owners = getOwnerModel();
        // The cache calls back once loaded, and the panel then reads the site's cache again
        // through getOwnerModel.
        owners.load(new Runnable() {
            public void run() {
                asset.setOwners(getOwnerModel());
            }
        });
        // Load functions
        context.executeAsynchronous(new AsynchronousCall() {
            // The remote function lookup runs in execute; its returned list reaches updateUI,
            // which fills the panel.
            public Object execute() throws Exception {
                return getFunctionModel();
            }

            public void updateUI(Object result) {
                asset.setAvailableFunctions((List) result);
            }

            public void onException(Throwable e) {
                // Load failures are reported with the asset panel as parent, and the dialog stays
                // open.
                context.showError(asset, e.getMessage(), I18nCommon.ERROR.getString(), e);
            }
        });
    }

    /**
     * Imports the assets in the given buffer into the current group. Data that
     * is not XML is treated as a host list and converted to XML first. When the
     * import has been submitted, a dialog pointing to the command jobs is shown.
     * 
     */
    private void importBulkAsset(final String filename, final StringBuffer buffer,
            final boolean shouldResolveDns, final boolean shouldResolveNetbios) {
        // Conversion and the remote call run in execute; updateUI, which shows the notice, follows
        // only when they return without error.
        context.executeAsynchronous(new AsynchronousCall() {
            public Object execute() throws Exception {
                StringBuffer convertBuffer = buffer;
                if (isHostFile(buffer)) {
                    convertBuffer = convertHostFile(buffer);
                }
                JobBroker broker = (JobBroker) context.getRemoteObject(JobBroker.class, true);
                // The target is the group behind the tree's current selection.
                broker.importAssets(getCurrentGroup(), filename, (shouldResolveDns ? Boolean.TRUE
                        : Boolean.FALSE), (shouldResolveNetbios ? Boolean.TRUE : Boolean.FALSE),
                        convertBuffer);
                return null;
            }

            public void updateUI(Object result) {
                JPanel panel = new JPanel();
                // The notice has only a close button, and its verifier accepts any state.
                final StandardDialog dialog = StandardDialog.createClose(context.getMainWindow(),
                        panel, new InputVerifier() {

                            public boolean verify(JComponent input) {
                                return true;
                            }});
                dialog.setTitle(I18n.getInstance().getI18n("NewAssetAction.ImportAssets"));
                JLabel label1 = new JLabel(I18n.getInstance().getI18n(
                        "NewAssetAction.dialogueText1"));
                JLabel label2 = new JLabel(I18n.getInstance().getI18n(
                        "NewAssetAction.dialogueText2"));
                JLabel label3 = new JLabel(I18n.getInstance().getI18n(
                        "NewAssetAction.dialogueText3"));
                HyperlinkLabel hyperlink = new HyperlinkLabel(I18n.getInstance().getI18n(
                        "iss.properties.commandJob.objectType.commandJob"));
                ContentController controller = context.getActiveContentController();
                // Limits the command job view to the import/export category.
                MultiChoiceFilter filter = new MultiChoiceFilter("category",
                        Collections.singletonList(I18n.getInstance().getI18n(
                                "CommandJobObjectRenderer.importExport")));
                // Navigating to the jobs also hides this notice. The active controller is cast to
                // PropertyContainerController, so it must be one.
                NavigateToCommandJobAction commandJobAction = new NavigateToCommandJobAction(
                        "iss.properties.commandJob", context,
                        (PropertyContainerController) controller, filter) {
                    public void actionPerformed(ActionEvent e) {
                        super.actionPerformed(e);
                        dialog.setVisible(false);
                    }
                };
                hyperlink.setAction(commandJobAction);

                // The first row reads text, link, text from left to right; label3 sits on its own
                // row below.
                JPanel subPanel = new JPanel();
                subPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
                subPanel.add(label1);
                subPanel.add(hyperlink);
                subPanel.add(label2);
                // Columns are a 20-pixel margin, a preferred-width middle and another 20-pixel
                // margin; rows are 20-pixel margins around two preferred rows holding subPanel and
                // label3.
                double[][] sizes = { { 20.0, TableLayout.PREFERRED, 20.0 },
                        { 20.0, TableLayout.PREFERRED, TableLayout.PREFERRED, 20.0 } };
                panel.setLayout(new TableLayout(sizes));
                // Each constraint string gives the column, the row, then centred horizontal and
                // vertical alignment.
                panel.add(subPanel, "1 1 c c");
                panel.add(label3, "1 2 c c");

                dialog.showDialog();
            }

            public void onException(Throwable e) {
                context.showError(e);
            }
        });
    }

    /**
     * Shows a dialog to import assets
     * 
     * @param asset
     */
    private void importAssets(AssetPanel asset, StandardDialog dialog) {
        // A new panel each time replaces importPanel, which convertHostFile reads later.
        importPanel = new ImportAssetPanel(context);
        // The sub-dialog is parented on the asset panel and gated by the import panel's verifier.
        StandardDialog importDialog = StandardDialog.createOkCancel(asset, importPanel,
                importPanel.getInputVerifier());
        importDialog.setTitle(I18n.getInstance().getI18n("NewAssetAction.ImportAssets"));

        switch (importDialog.showDialog()) {
        case StandardDialog.OK_OPTION:
            importData = importPanel.getImportText();
            shouldResolveDns = importPanel.isResolveMachineDnsNames();
            shouldResolveNetbios = importPanel.isResolveMachineNetBiosNames();
            // Marking the outer dialog as OK before hiding it makes its showDialog return OK, so
            // actionPerformed takes the bulk path.
            dialog.setUserSelection(StandardDialog.OK_OPTION);
            dialog.setVisible(false);
            break;
        // Cancel leaves importData and the flags untouched, and the asset dialog stays open.
        default:
            break;
        }
    }

    /**
     * Returns asset owner model for current site.
     * 
     * @return AssetOwnerCache
     */
    private AssetOwnerCache getOwnerModel() {
        // Reads the owner cache held by the current site's Site object on each call.
        Site site = context.getAppBusinessModel().getSite(context.getCurrentSite());
        AssetOwnerCache cache = site.getAssetOwners();

        return cache;
    }

    /**
     * Loads and returns functions from server.
     * 
     * @return List
     * @throws ServiceException
     */
    private List getFunctionModel() throws ServiceException {
        // A blocking server call; it is invoked only from an AsynchronousCall's execute.
        GroupBroker broker = (GroupBroker) context.getRemoteObject(GroupBroker.class);
        List functions = broker.getAllFunctions();

        return functions;
    }

    /**
     * Returns true if the data does not start with XML markup.
     */
    private boolean isHostFile(CharSequence buffer) {
        Pattern patter = Pattern.compile("\\A\\s*(<\\?|<)");
        Matcher match = patter.matcher(buffer);

        if (match.find()) {
            return false;
        }
        return true;
    }

    /**
     * Builds the assets XML from the single addresses entered in the import
     * panel; ranges are skipped.
     */
    private StringBuffer convertHostFile(StringBuffer buffer) throws IOException {
        StringWriter writer = new StringWriter();
        final Element assetListElement = new Element("assets");
        // Addresses come from the import panel's parsed components.
        IpComponent component = importPanel.getIpComponents();

        // Each single address adds an asset element; the range and composite callbacks add
        // nothing.
        component.each(new IpComponentVisitor() {
            public void visitIpRangeComponent(IpRangeComponent range) {
            }

            public void visitSingleIpComponent(SingleIpComponent single) {
                addAssetElement(single, assetListElement);
            }

            public void visitIpComposite(IpComposite composite) {
            }
        });
        Document doc = new Document(assetListElement);
        // Compact format writes the document without added indentation, and the StringWriter's
        // buffer is returned directly.
        XMLOutputter output = new XMLOutputter(Format.getCompactFormat());
        output.output(doc, writer);

        return writer.getBuffer();
    }

    private void addAssetElement(SingleIpComponent single, Element rootElement) {
        Element nicElement = new Element("nic");
        if (IPUtils.isValid(single.toString())) {
            nicElement.setAttribute("ipv4", single.toString());
        } else {
            nicElement.setAttribute("ipv6", single.toString());
        }
        if (single instanceof SingleIpComponentNamed) {
            nicElement.setAttribute("dnsName", ((SingleIpComponentNamed) single).getName());
        }
        Element asset = new Element("asset");
        asset.addContent(nicElement);
        rootElement.addContent(asset);
    }

    /**
     * Creates a single asset.
     * 
     * @param asset
     *            AssetPanel
     */
    private void importSingleAsset(AssetPanel asset) {
        // The host is built from the form and the group is captured now, before any asynchronous
        // step.
        final Host newHost = createNewHost(asset);
        final Group group = getCurrentGroup();

        // Add asset owner to the list
        AssetOwnerCache ownerCache = getOwnerModel();
        // The owner is added to the site's cache first; the server calls run only from the cache's
        // completion callback.
        ownerCache.add(newHost.getOwner(), new Runnable() {
            public void run() {
                AsynchronousCall call = new AsynchronousCall() {
                    public Object execute() throws Exception {
                        // Add the new host to the current group
                        GroupBroker broker = (GroupBroker) context.getRemoteObject(
                                GroupBroker.class, true);
                        // addHost returns the server's Host, and that instance is the one added to
                        // the group.
                        Host host = broker.addHost(newHost);
                        // With no group, the host is created but not grouped.
                        if (group != null) {
                            broker.addHostsToGroup(group, Collections.singleton(host));
                        }
                        return null;
                    }

                    public void updateUI(Object result) {
                        // Refresh the active view so the new host appears.
                        context.getActiveContentController().refresh();
                    }

                    public void onException(Throwable e) {
                        context.showError(e);
                    }
                };
                context.executeAsynchronous(call);
            }
        });
    }

    /**
     * Copies the form values into a fresh Host through the panel's populate method.
     */
    private Host createNewHost(AssetPanel asset) {
        Host newHost = new Host();
        asset.popluateHostFromUI(newHost);
        return newHost;
    }

    /**
     * Reads the Group behind the tree's current managed object; the cast requires the selection to
     * hold a Group.
     */
    private Group getCurrentGroup() {
        Group group = null;
        // Get the current selection
        ManagedObject obj = getCurrentManagedObject();
        group = (Group) obj.getUserObject();
        return group;
    }

    /**
     * Returns null when the active controller is not a TreeController; actionPerformed passes this
     * value to the permission check.
     */
    private ManagedObject getCurrentManagedObject() {
        ContentController controller = context.getActiveContentController();
        ManagedObject obj = null;
        if (controller instanceof TreeController) {
            TreeController tc = (TreeController) controller;
            obj = tc.getCurrentManagedObject();
        }

        return obj;
    }
}
