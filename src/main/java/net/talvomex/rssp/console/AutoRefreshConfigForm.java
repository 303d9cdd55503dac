/*
 * Builds the auto-refresh settings page: a spinner for the refresh interval in seconds, a checkbox
 * for whether new views auto-refresh, and two radio buttons choosing between the focused window
 * and all windows. The window choice is enabled only while the checkbox is selected. The
 * constructor builds the controls in init before loadFromConfiguration fills them, because loading
 * writes into those components. saveToConfiguration writes the three values back under the keys
 * that loading reads.
 */
package net.talvomex.rssp.console;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AutoRefreshConfigForm extends ConfigurationForm
{
    private JSpinner refreshInterval;
    private JRadioButton autoRefreshFocusedWindow;
    private JRadioButton autoRefreshAllWindows;
    private JCheckBox autoRefreshdefault;
    private JLabel autoRefreshLabel;

    public AutoRefreshConfigForm( AppContext context, String name, Icon icon )
    {
        super( context, name, icon );
        init();
        loadFromConfiguration();
    }

    private void init()
    {
        JPanel mainPanel = getMainPanel();
        // The columns hold a label, a 5-pixel gap and a stretching control. Components sit in rows
        // 0, 2, 4, 6 and 8, with a 10-pixel gap before the window-choice title.
        double[][] sizes = {{TableLayout.PREFERRED, 5, TableLayout.FILL},
                {TableLayout.PREFERRED,
                 5,
                 TableLayout.PREFERRED,
                 10, 
                 TableLayout.PREFERRED,
                 5,
                 TableLayout.PREFERRED,
                 5,
                 TableLayout.PREFERRED}};
        mainPanel.setLayout(new TableLayout(sizes));

        //Create and populate the refresh interval spinner
        JLabel refreshIntLable = new JLabel(I18n.getInstance().getI18n("iss.config.autoRefresh.interval")); //$NON-NLS-1$
        // Starts at 30 and moves in steps of 15 between 15 and 3600; a value loaded from the
        // configuration replaces the 30.
        refreshInterval = new JSpinner(new SpinnerNumberModel(30, 15, 3600, 15));
        refreshInterval.setFont(refreshIntLable.getFont());
        JTextField temp_field = new JTextField();
        // The width is 150 and the height is taken from a default text field, so the spinner lines
        // up with the other inputs.
        refreshInterval.setPreferredSize(
                        new Dimension(150, temp_field.getPreferredSize().height));
        // The editor shows a whole number followed by the translated unit for seconds.
        String formatPattern = "0 " + //$NON-NLS-1$
            I18n.getInstance().getI18n("iss.config.autoRefresh.seconds"); //$NON-NLS-1$
        final JSpinner.NumberEditor numedit = 
                 new JSpinner.NumberEditor(refreshInterval, formatPattern);
        numedit.getTextField().setHorizontalAlignment(JTextField.LEFT);
        numedit.getTextField().setEditable(true);
        refreshInterval.setEditor(numedit);

        // Add the focus listener so that the text will be selected when the 
        // spinner gets focus.
        numedit.getTextField().addFocusListener(
                       new FocusAdapter()
                       {
                           public void focusGained( FocusEvent e )
                           {
                               numedit.getTextField().selectAll();
                           }
                       });

        //Create and populate the auto-refresh selected window radio buttons
        autoRefreshFocusedWindow = new JRadioButton
            (I18n.getInstance().getI18n("iss.config.autoRefresh.selectWindow.focusedWindow")); //$NON-NLS-1$
        autoRefreshAllWindows = new JRadioButton
            (I18n.getInstance().getI18n("iss.config.autoRefresh.selectWindow.allWindows")); //$NON-NLS-1$
        ButtonGroup autoRefreshButtonGroup = new ButtonGroup();
        autoRefreshButtonGroup.add(autoRefreshFocusedWindow);
        autoRefreshButtonGroup.add(autoRefreshAllWindows);

        autoRefreshLabel = new JLabel(
                        I18n.getInstance().getI18n("iss.config.autoRefresh.selectWindow.title")); //$NON-NLS-1$

        //Create and populate the default checkbox
        autoRefreshdefault = new JCheckBox
            (I18n.getInstance().getI18n("iss.config.autoRefresh.inNewView")); //$NON-NLS-1$
        // Keeps the window-choice title and radio buttons enabled exactly when the checkbox is
        // selected; it fires only when the checkbox state actually changes.
        autoRefreshdefault.addChangeListener( new ChangeListener()
        {
            public void stateChanged( ChangeEvent e )
            {
                autoRefreshFocusedWindow.setEnabled(autoRefreshdefault.isSelected());
                autoRefreshAllWindows.setEnabled(autoRefreshdefault.isSelected());
                autoRefreshLabel.setEnabled(autoRefreshdefault.isSelected());
            }
        });

        //add the components to the main JPanel
        mainPanel.add(refreshIntLable, "0,0"); //$NON-NLS-1$
        // "l,c" aligns the spinner left and centres it vertically in its cell, so it keeps its
        // preferred width instead of stretching.
        mainPanel.add(refreshInterval, "2,0,l,c"); //$NON-NLS-1$
        // Spans columns 0 to 2, as do the rows below.
        mainPanel.add(autoRefreshdefault, "0,2,2,2"); //$NON-NLS-1$
        mainPanel.add(autoRefreshLabel, "0,4,2,4"); //$NON-NLS-1$
        mainPanel.add(autoRefreshFocusedWindow, "0,6,2,6"); //$NON-NLS-1$
        mainPanel.add(autoRefreshAllWindows, "0,8,2,8"); //$NON-NLS-1$
    }

    @Override
    public void loadFromConfiguration()
    {
        loadAutoRefreshInterval();
        loadAutoRefreshByDefault();
        loadAutoRefreshWindow();
        // If the stored value is false and the checkbox was already unselected, setSelected
        // changed nothing and the change listener never fired, so the window controls are disabled
        // here directly. Any value other than true (case ignored), including null, counts as
        // false.
        if(Boolean.parseBoolean(context.getConfig("/iss/console/base/view/autorefresh/@default")) == false) //$NON-NLS-1$
        {
            autoRefreshFocusedWindow.setEnabled(autoRefreshdefault.isSelected());
            autoRefreshAllWindows.setEnabled(autoRefreshdefault.isSelected());
            autoRefreshLabel.setEnabled(autoRefreshdefault.isSelected());
        }
    }

    @Override
    public void saveToConfiguration()
    {
        // Saves the spinner's Integer value as text, for example "45".
        context.setConfig("/iss/console/base/view/autorefreshinterval/@value", 
                        refreshInterval.getValue().toString());
        // true means refresh in the focused window only; false means all windows.
        context.setConfig("/iss/console/base/view/autorefresh/@inFocusedWindowOnly", 
                        Boolean.toString(autoRefreshFocusedWindow.isSelected()));
        context.setConfig("/iss/console/base/view/autorefresh/@default", 
                        Boolean.toString(autoRefreshdefault.isSelected()));
    }

    private void loadAutoRefreshInterval()
    {
        // Integer.parseInt throws NumberFormatException, a subclass of IllegalArgumentException,
        // for a missing or non-numeric value, so in that case the spinner keeps 30.
        try { refreshInterval.setValue(
            Integer.parseInt(
                context.getConfig("/iss/console/base/view/autorefreshinterval/@value")));} //$NON-NLS-1$
        catch (IllegalArgumentException iae){} //ignore
    }

    private void loadAutoRefreshWindow()
    {
        // A missing value defaults to "true"; any other value, case ignored, selects all windows.
        if(context.getConfig("/iss/console/base/view/autorefresh/@inFocusedWindowOnly", "true"). //$NON-NLS-1$ //$NON-NLS-2$
        equalsIgnoreCase("true")) //$NON-NLS-1$
        {
            autoRefreshFocusedWindow.setSelected(true);
        }
        else
        {
            autoRefreshAllWindows.setSelected(true);
        }
    }

    private void loadAutoRefreshByDefault()
    {
        // A missing value, or any value other than true, leaves the checkbox unselected.
        boolean autoRefresh = Boolean.parseBoolean(
                context.getConfig("/iss/console/base/view/autorefresh/@default")); //$NON-NLS-1$
        autoRefreshdefault.setSelected(autoRefresh);
    }

}
