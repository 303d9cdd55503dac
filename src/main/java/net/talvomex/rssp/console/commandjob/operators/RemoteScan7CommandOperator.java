package net.talvomex.rssp.console.commandjob.operators;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.BinaryDataChooserPanel;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.console.command.scanning.ChooseScanTargetPanel;
import net.talvomex.rssp.console.command.scanning.ChooseScannerActionStrategyImpl;
import net.talvomex.rssp.console.command.scanning.Scanner7PolicyChooserPanel;
import net.talvomex.rssp.console.commandjob.GenericCommandOperator;
import net.talvomex.rssp.console.commandjob.ScanCommandArguments;
import net.talvomex.rssp.console.repository.PolicyRepositoryItemStrategy;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.ActionDetails;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Policy;
import net.talvomex.rssp.entity.ScanCommand;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.issdk.ScanStatus;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.util.StringUtil;

/**
 * Edit operator for remote scan commands. It builds the tabbed editor from a ScanCommand and
 * writes the user's choices back to it in commitUI. The strategy field is set in getUI and read
 * again in commitUI, so commitUI must only run on a panel built by getUI on this instance.
 */
public class RemoteScan7CommandOperator extends GenericCommandOperator {
    // selected scanner
    ChooseScannerActionStrategyImpl strategy;

    /** The tab title for the target panel. */
    private static final String SCAN_TARGET_TITLE = I18n.getInstance().getI18n("Scan.scanTarget");

    /** The tab title for the policy panel. */
    private static final String SCAN_POLICY_TITLE = I18n.getInstance().getI18n("Scan.policy");

    /** The tab title for the session properties panel. */
    private static final String SCAN_SESSION_TITLE = I18n.getInstance().getI18n("Scan.session");

    public RemoteScan7CommandOperator() {
        super("scanning", "iss.menu.action.scan");
    }

    /**
     * Builds the editor for a scan command. Returns null, after showing an error, when the current
     * user has no scanners for the scan action. Callers must therefore handle a null component.
     */
    protected JComponent getUI(final TabContext context, final BaseCommand command) throws ServiceException {
        final ScanCommand scanCommand = (ScanCommand) command;

        // The arguments are parsed from the stored document so that the earlier target list,
        // session properties and DoS flag can be shown again.
        final ScanCommandArguments args = new ScanCommandArguments(scanCommand.getArguments());

        final boolean dosEnabled = args.getDoSEnabled();

        final String ipsToScan = args.getTargetList();
        final Integer sessionPropertiesId = args.getSessionPropertiesId();
        // Only the first sensor is used. An empty list gives null, which leaves no scanner
        // selected until the user picks one.
        final SensorInfo selectedScanner = ((scanCommand.getSensorList().isEmpty() == true) ? null : (SensorInfo) scanCommand.getSensorList().get(0));

        final List scanners = getScanners(context);

        // Without a scanner the editor cannot be filled, so the user is told and no UI is built.
        // The last argument 0 is the Swing error message type.
        if (scanners.size() == 0) {
            JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), I18n.getInstance().getI18n("Scan.error.noScanners"), I18nCommon.ERROR.getString(),
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // The policy list starts filtered by the role of the first available scanner. This relies
        // on the non-empty check above. The listener below switches the filter when another
        // scanner is chosen.
        int firstRoleId = ((SensorInfo) scanners.get(0)).getRoleId();

        final PolicyRepositoryItemStrategy repositoryItemStrategy = new PolicyRepositoryItemStrategy(context.getRole(context.getCurrentSite(), firstRoleId));

        final Scanner7PolicyChooserPanel policyPanel = new Scanner7PolicyChooserPanel(context, repositoryItemStrategy);

        strategy = new ChooseScannerActionStrategyImpl(getGroupName(scanCommand, context), null, true, scanners);

        // The listener is registered before setSelectedScanner so that preselecting the stored
        // scanner also retargets the policy list to that scanner's sensor type. The policy list is
        // only rebuilt when the sensor type really changes.
        strategy.addSelectionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Sensor oldSensorType = repositoryItemStrategy.getSensorType();
                Sensor newSensorType = (Sensor) strategy.getSelectedScanner().getRole();

                if (!oldSensorType.equals(newSensorType)) {
                    repositoryItemStrategy.setSensorType(newSensorType);
                    policyPanel.updateModel();
                }
            }
        });

        // A null selectedScanner is passed through as is. The details verifier then blocks leaving
        // the tab until a scanner is chosen.
        strategy.setSelectedScanner(selectedScanner);

        // The stored policy is selected only after the sensor type is settled, so the selection
        // applies to the filtered list.
        policyPanel.setSelectedRepositoryItem(scanCommand.getPolicy());

        policyPanel.setDOSSelected(dosEnabled);

        final CommandEditPanel cmdPanel = new CommandEditPanel();

        // Shows the same no-scanner error each time it fails, so the user sees why the tab cannot
        // be left.
        InputVerifier detailsVerifier = new InputVerifier() {
            // valid only when a scanner is selected
            @Override
            public boolean verify(JComponent input) {
                if (strategy.getSelectedScanner() == null) {
                    JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), I18n.getInstance().getI18n("Scan.error.noScanners"), I18nCommon.ERROR.getString(),
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                return true;
            }
        };

        // The command's sensor list is replaced with the current selection as soon as the editor
        // opens. If nothing is selected, this is a list holding one null.
        scanCommand.setSensorList(Collections.singletonList(strategy.getSelectedScanner()));
        cmdPanel.addCommandDetailPanel(1, strategy, detailsVerifier);

        // A command aimed at a host group has no IP list, so it gets no target tab. getIpsToScan
        // relies on this and returns an empty string when the tab is absent.
        if (!scanCommand.isTargetedAtGroup()) {
            // add the scan target screen tab
            addScanTargetScreen(context, ipsToScan, cmdPanel);
        }

        // add the policy screen tab
        cmdPanel.addScreen(SCAN_POLICY_TITLE, ImageManager.getInstance().getLargeIcon(ImageManager.ICON_DOCUMENT), policyPanel);

        // add the Session Properties panel
        BinaryDataChooserPanel sessionProperties = new BinaryDataChooserPanel(context, 19, ImageManager.getInstance().getSmallIcon(
                ImageManager.ICON_COMMAND_JOB_TITLE), I18n.getInstance().getI18n("SessionProperties.label"), new BinaryData(sessionPropertiesId, -1, "", null, -1));
        // add the tab (no need to verify because selection is optional)
        cmdPanel.addScreen(SCAN_SESSION_TITLE, ImageManager.getInstance().getLargeIcon(ImageManager.ICON_COMMAND_JOB_TITLE), sessionProperties);

        cmdPanel.addSchedule(scanCommand.getSchedule(), context.getCurrentTimeZone(), context.getCurrentDateFormat());
        return cmdPanel;
    }

    /**
     * Add a screen with the options to target the scan at an IP address list or a host group
     */
    private void addScanTargetScreen(final TabContext context, final String ipsToScan, final CommandEditPanel cmdPanel) {
        final String hostFileDirKey = "/iss/console/asset/hostFile/@directory";
        final ChooseScanTargetPanel scanTargets = new ChooseScanTargetPanel(context, hostFileDirKey, ipsToScan);
        cmdPanel.addScreen(SCAN_TARGET_TITLE, ImageManager.getInstance().getLargeIcon(ImageManager.ICON_HOST), scanTargets);
    }

    /**
     * Returns the target group's name, or null when the command targets an IP list.
     */
    private String getGroupName(final ScanCommand scanCommand, final TabContext context) {

        if (scanCommand.getTargetGroup() != null) {
            return scanCommand.getTargetGroup().getName();
        }

        return null;
    }

    /**
     * Writes the editor state back into the command. The screens are looked up by their tab
     * titles, so those titles must match the ones used in getUI.
     */
    protected void commitUI(TabContext context, JComponent ui, BaseCommand command) {
        super.commitUI(context, ui, command);
        CommandEditPanel cmdPanel = (CommandEditPanel) ui;

        ScanCommand remoteScanCommand = (ScanCommand) command;

        // get the info on the policy selected for the scan
        Scanner7PolicyChooserPanel policyPanel = (Scanner7PolicyChooserPanel) cmdPanel.getScreen(SCAN_POLICY_TITLE);
        Policy scanPolicy = (Policy) policyPanel.getSelectedRepositoryItem();
        boolean isDosEnabled = policyPanel.isDenialOfService();

        // get the Session Properties selected for the scan
        BinaryDataChooserPanel sessionProperties = (BinaryDataChooserPanel) cmdPanel.getScreen(SCAN_SESSION_TITLE);
        int sessionPropertiesID = sessionProperties.getBinaryData().getBinaryDataId();

        // The arguments document is rebuilt in full from the panels. Any argument not set here is
        // dropped from the command.
        ScanCommandArguments args = new ScanCommandArguments(sessionPropertiesID, isDosEnabled, getIpsToScan(cmdPanel));
        remoteScanCommand.setArguments(args.getDocumentContent());
        remoteScanCommand.setPolicy(scanPolicy);
        // The command always ends up with exactly one sensor, the one selected in the strategy.
        remoteScanCommand.setSensorList(Collections.singletonList(strategy.getSelectedScanner()));

        // all the rest (schedule and recipients) is retrieved from the upper layer and updated in the command by the upper layer
    }

    /** Get the IP address list to scan */
    private String getIpsToScan(CommandEditPanel cmdPanel) {
        ChooseScanTargetPanel scanTargets = (ChooseScanTargetPanel) cmdPanel.getScreen(SCAN_TARGET_TITLE);

        if (scanTargets != null) {
            return scanTargets.getIpsToScan();
        }

        return "";
    }

    /**
     * Collects the sensor infos of every role the user may use for the scan action. The list is
     * empty when none qualify, and getUI treats that as "no scanners".
     */
    private List getScanners(TabContext context) throws ServiceException {
        List scanners = new ArrayList();

        Collection roles = context.getRolesForObjectAssetAction("iss.menu.action.scan");
        Iterator iterator = roles.iterator();
        while (iterator.hasNext()) {

            Sensor sensor = (Sensor) iterator.next();

            // role 28 is skipped, it does not provide scanners
            if ((sensor.getRoleId() != ComponentConstants.Roles.ROLE_ENTERPRISE_SCANNER)) {
                scanners.addAll(context.getSensorInfoForRole(sensor));
            }
        }

        return scanners;
    }

    /**
     * Returns a collection of {@link Pair}s. Each pair should have the display name as the key, and the display value as the value. This method
     * returns the extra command-specific details to be displayed to the user.
     * 
     * @param command
     *            the command to get the information for.
     * @return a collection of pairs, where each pair is a key/value pair of strings.
     */
    protected ArrayList<Pair> getCommandSpecificDetails(final AbstractCommand command, final CommandBroker broker, final TabContext context)
            throws ServiceException {
        ArrayList<Pair> extraDetails = new ArrayList<Pair>();

        ScanStatus scanStatus = null;
        ActionDetails actionDetails = command.getActionDetails();

        String result = actionDetails.getResultText();

        if (StringUtil.isNullOrEmpty(result) == false) {
            // Parsing is skipped for a null or empty result. scanStatus then stays null and the
            // counters below show "not applicable".
            scanStatus = ScanStatus.parseActionJobResutl(result);
        }

        if (scanStatus != null) {
            // Job Result
            extraDetails.add(new Pair(i18n.getI18n("CommandJobDetailPanel.detailResult"), scanStatus.getActionJobResult()));
        }

        // Policy
        extraDetails.add(new Pair(I18nCommon.POLICY.getString(), actionDetails.getPolicyName()));

        ScanCommandArguments arguments = new ScanCommandArguments(command.getActionDetails().getArguments());

        // Session Properties
        BinaryData binaryData;

        // A failure to load the session properties only leaves that row out. The rest of the
        // details are still returned.
        try {
            binaryData = broker.getBinaryData(arguments.getSessionPropertiesId());
            extraDetails.add(new Pair(i18n.getI18n("CommandJobDetailPanel.SessionProperties"), binaryData.getFileName()));

        } catch (ServiceException e) {
            // do not crash on this. Just swallow it.
        }

        // Target Ips
        String targetIps = arguments.getIpsToScan();

        // An IP list takes precedence over the group. Only a command without one shows its target
        // group. Commas get a following space for display, so "a,b" becomes "a, b".
        if (targetIps != null) {
            targetIps = targetIps.replaceAll(",", ", ");
            extraDetails.add(new Pair(i18n.getI18n("CommandJobDetailPanel.TargetIps"), targetIps));
        }
        // Target Group
        else if (((ScanCommand) command).isTargetedAtGroup()) {
            Integer targetGroupId = ((ScanCommand) command).getTargetGroupId();
            String targetGroup = context.getGroupPath(context.getCurrentSite(), targetGroupId);
            extraDetails.add(new Pair(i18n.getI18n("CommandJobDetailsPanel.TargetGroup"), targetGroup));
        }

        // The same five rows are always added in the same order, holding either real counts or
        // "not applicable" values, so the layout of the details does not depend on the scan state.
        if (scanStatus != null && scanStatus.isValid()) {
            // Total target scanned
            extraDetails.add(new Pair(i18n.getI18n("CommandJobDetailPanel.TotalTargetsScanned"), new Long(scanStatus.getTotalTargetCount())));

            // Total hosts scanned
            extraDetails.add(new Pair(i18n.getI18n("CommandJobDetailPanel.TotalHostsScanned"), new Long(scanStatus.getScannedTargetCount())));

            // Total hosts skipped
            extraDetails.add(new Pair(i18n.getI18n("CommandJobDetailPanel.TotalHostsSkipped"), new Long(scanStatus.getOmittedTargetCount())));

            // Total targets interrupted
            extraDetails.add(new Pair(i18n.getI18n("CommandJobDetailPanel.TotalScanInterrupted"), new Long(scanStatus.getStoppedTargetCount())));

            // Scan termination status
            extraDetails.add(new Pair(i18n.getI18n("CommandJobDetailPanel.TerminationStatus"), scanStatus.getTerminationStatusString()));

        } else {
            // Total target scanned
            extraDetails.add(new Pair(i18n.getI18n("CommandJobDetailPanel.TotalTargetsScanned"), i18n.getI18n("CommandJobDetailPanel.NotApplicable")));

            // Total hosts scanned
            extraDetails.add(new Pair(i18n.getI18n("CommandJobDetailPanel.TotalHostsScanned"), i18n.getI18n("CommandJobDetailPanel.NotApplicable")));

            // Total hosts skipped
            extraDetails.add(new Pair(i18n.getI18n("CommandJobDetailPanel.TotalHostsSkipped"), i18n.getI18n("CommandJobDetailPanel.NotApplicable")));

            // Total targets interrupted
            extraDetails.add(new Pair(i18n.getI18n("CommandJobDetailPanel.TotalScanInterrupted"), i18n.getI18n("CommandJobDetailPanel.NotApplicable")));

            // Scan termination status
            extraDetails.add(new Pair(i18n.getI18n("CommandJobDetailPanel.TerminationStatus"), i18n.getI18n("CommandJobDetailPanel.NotApplicable")));
        }

        return extraDetails;
    }

    @Override
    public boolean isPermissionGranted(BaseCommand command, TabContext context, AclPermission perm) throws PermissionSecurityException {
        boolean allowed = true;

        // Check the permissions of the scan source
        // It is the source which has the specified permission
        // not the destination
        if (((ScanCommand) command).isTargetedAtGroup()) {
            return context.isPermissionGrantedRecursive(perm, ((ScanCommand) command).getTargetGroup().getId());
        } else {
            // See if the target host (source) has the permission to scan
            try {
                List scannerList = ((ScanCommand) command).getSensorList();
                allowed = false;

                for (int i = 0; i < scannerList.size(); i++) {
                    // Each host is given the ids of the groups it belongs to before the check,
                    // because the permission is granted through group membership.
                    Host host = ((SensorInfo) scannerList.get(i)).getHost();
                    GroupBroker broker = (GroupBroker) context.getAppBusinessModel().getRemoteObject(GroupBroker.class, context.getCurrentSite());
                    List<Integer> groups = broker.getGroupsForHost(host);

                    for (Integer groupid : groups) {
                        host.addGroupId(groupid);
                    }

                    allowed = context.isPermissionGranted(perm, host);

                    // Terminate the whole thing on the first failure
                    // We require ALL sources to have permission specified
                    if (allowed == false)
                        return allowed;
                }
            } catch (Exception e) {
                context.showError(e);
                allowed = false;
            }
        }
        return allowed;
    }
}
