/*
 * Shows a label beside a text field that takes an IP address or CIDR block for one column's
 * filter, validates the entry and keeps the address range it covers. isInputValid converts the
 * text to a start/end pair via IpConversion and stores both, so getStartAddress and getEndAddress
 * reflect the last conversion that succeeded and are null before any. loadData copies a saved
 * single-value IN filter for the column into the field, or clears and locks the field when the
 * default strategy deems the filter advanced. Key and focus listeners are attached to the field
 * itself.
 */
package net.talvomex.rssp.console.analysis.filters;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.net.InetAddress;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.DefaultFilterAspectAdvancedFilterStrategy;
import net.talvomex.rssp.entity.AdvancedFilterStrategy;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.util.CIDRIPAddressDocument;
import net.talvomex.util.IPUtils;
import net.talvomex.util.IpConversion;

public class AnalysisFilterSingleIPPanel extends JPanel
{
    private InetAddress startAddress;
    private InetAddress endAddress;
    private JTextField ipCidrField;
    private String columnName;
    
    /**
     * Used by loadData to decide whether the column's filter can be shown in this one-field
     * editor.
     */
    AdvancedFilterStrategy stratgey;
    
    public AnalysisFilterSingleIPPanel(String columnName, String label)
    {
        this.columnName = columnName;
        stratgey = new DefaultFilterAspectAdvancedFilterStrategy();
        initPanel(label);
    }

    private void initPanel(String label)
    {
        ipCidrField = new JTextField();
        ipCidrField.setDocument(new CIDRIPAddressDocument());
        ipCidrField.setPreferredSize(new Dimension(250, 19));
        ipCidrField.setToolTipText(I18n.getInstance().getI18n("iss.analysis.AnalysisFilterSingleIpPanel.tooltip"));

        double border = 5.0;
        // Columns are margin, label at preferred width, gap and a field filling the rest; rows are
        // a top margin and one preferred-height row, so the label sits in (1,1) and the field in
        // (3,1).
        double size[][] =
        {
            {border, TableLayout.PREFERRED, border, TableLayout.FILL},
            {border, TableLayout.PREFERRED}
        };
        
        setLayout(new TableLayout(size));
        
        add(new JLabel(label), "1,1");
        add(ipCidrField, "3,1");
    }
    
    @Override
    public void addKeyListener(KeyListener keyListener)
    {
        ipCidrField.addKeyListener(keyListener);
    }
    
    @Override
    public void addFocusListener(FocusListener focusListener)
    {
        ipCidrField.addFocusListener(focusListener);
    }

    public boolean isInputValid()
    {
        String text = getAddress();

        // An empty field passes validation and leaves the stored addresses untouched, so they keep
        // any earlier values.
        if (!StringUtil.isNullOrEmpty(text))
        {
            try
            {
                // The range is stored before the CIDR check below, so text that converts but then
                // fails that check still updates both addresses.
                InetAddress arr[] = IpConversion.getIPAddressRange(this.ipCidrField.getText());
                if (arr == null) 
                {
                    return false;
                }
                // store values
                startAddress = arr[0];
                endAddress = arr[1]; 
            } 
            catch (Exception e)
            {
                return false;
            }

            // Only this failure paints the field red and grabs focus; a null range or a conversion
            // exception returns false with the colours unchanged.
            if (!IPUtils.isValidCIDR(text))
            {
                setErrorColors(ipCidrField);
                return false;
            }
        }
        return true;
    }

    public String getInvalidInputMessage()
    {
        return I18n.getInstance().getI18n("iss.analysis.AnalysisFilterSingleIpPanel.error");
    }
    
    public boolean hasInput()
    {
        boolean hasInput = true; // The null/empty check in isInputValid() accepts an empty field.
        String value     = ipCidrField.getText().trim();
        
        if (value.length() > 0)
        {
            hasInput = true;
        }
        
        return hasInput;
    }

    public void setDefaultColors(JTextField textField)
    {
        // Restores the look-and-feel text field colours that setErrorColors replaced.
        textField.setBackground(UIManager.getLookAndFeelDefaults().getColor("TextField.background"));
        textField.setForeground(SystemColor.controlText);
    }
    
    public void setErrorColors(JTextField textField)
    {
        textField.setBackground(Color.RED);
        textField.setForeground(Color.WHITE);
        textField.grabFocus();
    }

    public InetAddress getEndAddress()
    {
        return endAddress;
    }
    
    public InetAddress getStartAddress()
    {
        return startAddress;
    }
    
    public String getAddress()
    {
        return ipCidrField.getText();
    }
    
    public boolean isAdvanced(Filter f)
    {
        return stratgey.isAdvanced(f);
    }
    
    public void loadData(PersistenceView view)
    {
        ObservanceColumn column = view.getAllColumnsMap().get(columnName);
        Filter ipFilter         = view.getFilters().getFilter(column);
        
        // A non-advanced filter is shown only when it has exactly one FilterData whose operation
        // is IN; any other shape falls through to clearing the field.
        if (!isAdvanced(ipFilter))
        {
            if (ipFilter != null)
            {
                List<FilterData> filterDataList = ipFilter.getFilterData();
                
                if (!filterDataList.isEmpty() && filterDataList.size() == 1)
                {
                    ipCidrField.setEditable(true);
                    FilterData data = filterDataList.get(0);
                    List<AnalysisDimensionInfo> info = data.getDataList();
                    
                    if (data.getOperation().equals("IN"))
                    {
                        // Only the first dimension value is shown, as a textual address; the
                        // stored start and end addresses are not updated until isInputValid runs.
                        ipCidrField.setText(((InetAddress) info.get(0).getValue()).getHostAddress());
                        return;
                    }
                }
            }
            
            // Every other case clears the field and re-enables editing.
            ipCidrField.setEditable(true);
            ipCidrField.setText("");
        }
        else
        {
            // Advanced filters cannot be edited here, so the field is emptied and made read-only.
            ipCidrField.setText("");
            ipCidrField.setEditable(false);
        }
    }
}
