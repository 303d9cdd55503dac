/*
 * Shows a read-only summary of a deployment job: the chosen policy versions, the chosen targets,
 * the start time and, for editable jobs, a force-refresh check box. The policy and target lists
 * follow ReferenceWrapper holders passed in through setPolicies and setTargets, whose listeners
 * copy each new list into the list models. A listener on the CommandScheduleAdapter rewrites the
 * start time text whenever the schedule changes. For scheduled jobs the headings and the start
 * time are hyperlinks that run actions the host places in this panel's ActionMap under the
 * NAVIGATE_* keys.
 */
package net.talvomex.rssp.console.document;

import info.clearthought.layout.TableLayout;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.ListDataModel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.utils.ReferenceUpdateListener;
import net.talvomex.rssp.utils.ReferenceWrapper;
import net.talvomex.scheduler.ScheduleCalendar;

/**
 * Displays a deployment summary.
 */
public class DeploymentSummaryPanel extends JPanel {

    /**
     * Keys the host must bind in this panel's ActionMap. createNavigationHyperlink looks them up
     * only when a link is clicked, so they can be bound after construction.
     */
    public static final String NAVIGATE_SCHEDULE_ACTION = "navigate.schedule";
    public static final String NAVIGATE_TARGET_ACTION = "navigate.target";
    public static final String NAVIGATE_POLICY_ACTION = "navigate.policy";
    public static final String NAVIGATE_EVENT_DRIVEN_SETUP_ACTION = "navigate.eventDrivenSetup";

    JList policies = new JList();
    JList targets = new JList();

    HyperlinkLabel scheduleLabel;
    JLabel scheduledLabelNoLink;
    ListDataModel policyModel;
    ListDataModel targetModel;
    /**
     * The constructor replaces this check box's model with the caller's ButtonModel, so the ticked
     * state is shared with everything else that uses that model.
     */
    JCheckBox forceRefresh = new JCheckBox(I18n.getInstance().getI18n("DeploymentSummaryPanel.forceRefresh"));
    ReferenceWrapper<List<PolicyVersion>> policiesRef;
    ReferenceWrapper<List<DeploymentTarget>> targetsRef;
    CommandScheduleAdapter schedule;
    private ReferenceUpdateListener targetsListener;
    private ReferenceUpdateListener policiesListener;
    private ReferenceUpdateListener scheduleListener;
    private boolean isScheduled;
    private DeploymentJob deployJob;
    public DeploymentSummaryPanel(TabContext context, String i18nPrefix,
                                  DeploymentJob deployJob, CommandScheduleAdapter schedule, ButtonModel forceRefreshButtonModel) {
        forceRefresh.setModel(forceRefreshButtonModel);
        this.schedule = schedule;
        this.deployJob = deployJob;
        // True only for an editable job that is not event-driven. It decides whether the headings
        // are links and whether the start time is a link or plain text.
        isScheduled = deployJob.isEditable() && !deployJob.isEventDriven();

        targets.setCellRenderer(new DeploymentTargetCellRenderer());
        targets.setVisibleRowCount(5);
        policies.setVisibleRowCount(5);
        policies.setCellRenderer(new PolicyVersionCellRenderer(context));
        targetModel = new ListDataModel();
        policyModel = new ListDataModel();
        policies.setModel(policyModel);
        targets.setModel(targetModel);

        // Column 1 is the content column between two 15-pixel margins. Policies use rows 1 and
        // 3-4, targets rows 6 and 8-9, the schedule panel row 11 and the check box row 13. Rows 4
        // and 9 are FILL, so the two lists share any extra height. A constraint is either "column
        // row" or "column1 row1 column2 row2".
        TableLayout layout = new TableLayout(new double[][]{
                {15, TableLayout.FILL, 15},
                {15, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 15}});
        setLayout(layout);

        // Removal summaries (a prefix starting with RemoveDeploymentSummaryPanel) and unscheduled
        // jobs get plain headings. Otherwise the headings link to the policy and target actions.
        // The i18n keys are built from the prefix: prefix P gives P.deployFollowingPolicies, or
        // P.deployFollowingPolicies.hyperlink in the linked case.
        if (i18nPrefix.indexOf("RemoveDeploymentSummaryPanel") == 0 || !isScheduled) {
            add(new JLabel(I18n.getInstance().getI18n(i18nPrefix + ".deployFollowingPolicies")), "1 1");
            add(new JScrollPane(policies), "1 3 1 4");
            add(new JLabel(I18n.getInstance().getI18n(i18nPrefix + ".deployToTargets")), "1 6");
            add(new JScrollPane(targets), "1 8 1 9");
        } else {
            add(createNavigationHyperlink(I18n.getInstance().getI18n(i18nPrefix + ".deployFollowingPolicies.hyperlink"), NAVIGATE_POLICY_ACTION), "1 1");
            add(new JScrollPane(policies), "1 3 1 4");
            add(createNavigationHyperlink(I18n.getInstance().getI18n(i18nPrefix + ".deployToTargets.hyperlink"), NAVIGATE_TARGET_ACTION), "1 6");
            add(new JScrollPane(targets), "1 8 1 9");
        }

        add(createSchedulePanel(i18nPrefix), "1 11");
        if (deployJob.isEditable()) {
            add(forceRefresh, "1 13");
        }

        // These two listeners read policiesRef and targetsRef when they fire, so they stay correct
        // after a setter swaps the holder. They are attached only in setPolicies and setTargets.
        policiesListener = new ReferenceUpdateListener() {
            public void referenceUpdated(Object reference) {
                policyModel.setList(policiesRef.getReference());
            }
        };
        targetsListener = new ReferenceUpdateListener() {
            public void referenceUpdated(Object reference) {
                targetModel.setList(targetsRef.getReference());
            }
        };
        // scheduleLabel is created only when isScheduled holds and the job is not event driven, so
        // the update goes to whichever start time label exists, if any.
        scheduleListener = new ReferenceUpdateListener() {
            public void referenceUpdated(Object reference) {
                if (scheduleLabel != null)
                    scheduleLabel.setText(getStartTimeText());
                else if (scheduledLabelNoLink != null)
                    scheduledLabelNoLink.setText(getStartTimeText());
            }
        };
        // Attached once here, so the start time text follows later schedule edits for as long as
        // the panel lives.
        schedule.addListener(scheduleListener);
    }

    private JPanel createSchedulePanel(String i18nPrefix) {
        JPanel schedulePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        // An event-driven job gets an empty panel and no start time label, so scheduleListener
        // then has nothing to update.
        if (isEventDriven()) {
            return schedulePanel; // don't say 'Start Time: blah blah'.
        }
        JLabel scheduleLbl = new JLabel(I18n.getInstance().getI18n(i18nPrefix + ".scheduledTime.label"));
        schedulePanel.add(scheduleLbl);
        if (isScheduled) {
            scheduleLabel = createNavigationHyperlink(getStartTimeText(), isEventDriven() ? NAVIGATE_EVENT_DRIVEN_SETUP_ACTION : NAVIGATE_SCHEDULE_ACTION);
            scheduleLabel.setText(getStartTimeText());
            schedulePanel.add(scheduleLabel);
        } else {
            scheduledLabelNoLink = new JLabel(getStartTimeText());
            scheduledLabelNoLink.setText(getStartTimeText());
            schedulePanel.add(scheduledLabelNoLink, "1 1");
        }
        return schedulePanel;
    }

    private boolean isEventDriven() {
        return deployJob.isEventDriven();
    }

    /**
     * The action is resolved from getActionMap() on every click rather than at creation. If the
     * key is missing, an error dialog is shown instead of an exception being thrown.
     */
    private HyperlinkLabel createNavigationHyperlink(String text, final String navigateScheduleAction) {
        return new HyperlinkLabel(text, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                Action action = getActionMap().get(navigateScheduleAction);
                if (action != null)
                    action.actionPerformed(e);
                else
                    JOptionPaneMultiLine.showMessageDialog(DeploymentSummaryPanel.this, navigateScheduleAction + " was not found in action map.", "Configuration Error",
                            JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    private String getStartTimeText() {
        // This checks the adapter's event-driven flag, not the job's flag that the layout uses.
        // Event-driven schedules get a fixed text with no time.
        if (schedule.isEventDriven())
            return I18n.getInstance().getI18n("DeploymentSummaryPanel.startTime.eventDriven");
        ScheduleCalendar start = schedule.getSchedule().getStartDate();
        // The pattern comes from the recurrence dialog's i18n entry and is applied in the start
        // calendar's own time zone, so the time shown is the schedule's wall-clock time.
        SimpleDateFormat timeFormat = new SimpleDateFormat(I18n.getInstance().getI18n("RecurrenceDlg.TimeFormat"));
        // With a description "Runs once at {0}", a start at 14:30 and pattern HH:mm, the result is
        // "Runs once at 14:30". As with any MessageFormat pattern, single quotes in the
        // description act as quoting.
        timeFormat.setTimeZone(start.getTimeZone());
        // the schedule page's description ends in {0} for the start time
        return MessageFormat.format(schedule.getDescription(), timeFormat.format(start.getTime()));
    }

    /**
     * The listener is removed from the previous holder so its updates no longer reach this panel.
     * It is then attached to the new holder, and the current list is loaded at once. The argument
     * must not be null.
     */
    public void setTargets(ReferenceWrapper<List<DeploymentTarget>> targets) {
        if (targetsRef != null)
            targetsRef.removeListener(targetsListener);
        targetsRef = targets;
        targetsRef.addListener(targetsListener);
        targetModel.setList(targets.getReference());
    }

    /**
     * Same holder swap as setTargets, for the policy version list.
     */
    public void setPolicies(ReferenceWrapper<List<PolicyVersion>> newPolicies) {
        if (policiesRef != null)
            policiesRef.removeListener(policiesListener);
        policiesRef = newPolicies;
        policiesRef.addListener(policiesListener);
        policyModel.setList(policiesRef.getReference());
    }
}
