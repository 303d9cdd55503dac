/*
 * Form for a deployment schedule: a recurrence editor placed above a titled force-refresh check
 * box, laid out in one column. The check box uses the ButtonModel passed in by the caller, so its
 * state is kept in that model. An input verifier has the recurrence panel build its schedule item
 * when focus leaves, and blocks leaving if that returns false.
 */
package net.talvomex.rssp.console.document;

import info.clearthought.layout.TableLayout;

import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.command.RecurrencePanel;
import net.talvomex.rssp.entity.CommandSchedule;

public class DeploymentSchedulePanel extends JPanel {
    private JCheckBox forceRefresh;
    private RecurrencePanel recurrencePanel;
    private CommandScheduleAdapter schedule;

    public DeploymentSchedulePanel(CommandScheduleAdapter schedule, ButtonModel forceRefreshButtonModel, TimeZone timezone, String dateformat) {
        this.schedule = schedule;

        // The recurrence editor starts from the adapter's schedule and uses the given time zone
        // and date format.
        recurrencePanel = new RecurrencePanel(schedule.getSchedule(), timezone, dateformat);

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // One column filling the width; two rows at preferred height with a 5-pixel gap between
        // them.
        setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));

        add(recurrencePanel.getMainPanel(), "0 0");
        add(createForceRefreshPanel(forceRefreshButtonModel), "0 2");

        setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                // Passes the window that holds this panel to the recurrence panel, and returns its
                // result as the verdict on whether focus may leave.
                return recurrencePanel.buildScheduleItem(getTopLevelAncestor());
            }
        });
    }

    private JPanel createForceRefreshPanel(ButtonModel forceRefreshButtonModel) {
        // A 10-pixel margin surrounds the intro text, check box and disclaimer, with 5-pixel gaps
        // between them.
        TableLayout layout = new TableLayout(new double[][]{{10, TableLayout.PREFERRED, 10}, {10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10}});
        JPanel panel = new JPanel(layout);

        panel.setBorder(BorderFactory.createTitledBorder(I18n.getInstance().getI18n("DeploymentSchedulePanel.forceRefresh.title")));

        panel.add(new JLabel(I18n.getInstance().getI18n("DeploymentSummaryPanel.forceRefresh.intro")), "1 1");

        forceRefresh = new JCheckBox(I18n.getInstance().getI18n("DeploymentSummaryPanel.forceRefresh"));

        forceRefresh.setModel(forceRefreshButtonModel);

        panel.add(forceRefresh, "1 3");
        panel.add(new JLabel(I18n.getInstance().getI18n("DeploymentSummaryPanel.forceRefresh.desktopDisclaimer")), "1 5");

        return panel;
    }

    public void buildScheduleItem() {
        // Unlike the input verifier, this call passes no window and discards the result.
        recurrencePanel.buildScheduleItem(null);
    }

    public CommandSchedule getSchedule() {
        return recurrencePanel.getSchedule();
    }
}
