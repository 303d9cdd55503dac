package net.talvomex.rssp.console.analysis.cpe;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.rssp.console.analysis.AdvancedFilterPolicyDataStore;
import net.talvomex.rssp.web.SessionTimeoutException;
import net.talvomex.rssp.web.applet.AdvancedFilterDataSource;
import net.talvomex.rssp.web.applet.AdvancedFilterEditorApplet;

import org.apache.log4j.Logger;

/**
 * Lists the values the database holds for one analysis column, for the user to pick from. In the
 * web applet the values come from the web server; in the console from the analysis broker behind
 * the policy data store.
 */
public class FilterValuesListPanel extends JPanel {

    private static final Logger logger = Logger.getLogger(FilterValuesListPanel.class);

    private JList valuesList;

    public FilterValuesListPanel(String columnName, AdvancedFilterEditorApplet applet, PolicyDataStore policyDataStore) {
        super(new BorderLayout(5, 5));
        valuesList = new JList(loadValues(columnName, applet, policyDataStore).toArray());
        valuesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane scrollPane = new JScrollPane(valuesList);
        scrollPane.setPreferredSize(new Dimension(300, 250));
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * An empty list when the values cannot be read; a timed out web session is reported to the
     * applet.
     */
    private ArrayList loadValues(String columnName, AdvancedFilterEditorApplet applet, PolicyDataStore policyDataStore) {
        try {
            if (applet != null) {
                return AdvancedFilterDataSource.getValuesByDimension(columnName, applet);
            } else if (policyDataStore instanceof AdvancedFilterPolicyDataStore) {
                return ((AdvancedFilterPolicyDataStore) policyDataStore).getValuesByDimension(columnName);
            }
        } catch (SessionTimeoutException e) {
            applet.sessionTimedOut();
        } catch (Exception e) {
            logger.error("Cannot read the values of " + columnName, e);
        }
        return new ArrayList();
    }

    public JList getValuesList() {
        return valuesList;
    }

    public Object[] getSelectedValues() {
        return valuesList.getSelectedValues();
    }
}
