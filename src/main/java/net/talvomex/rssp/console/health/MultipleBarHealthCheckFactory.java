package net.talvomex.rssp.console.health;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Font;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.data.DualPercentHealthData;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * This class is used to construct metric comparison component for health checks, e.g. cpu and memory bar chart
 */
public class MultipleBarHealthCheckFactory extends AbstractBarHealthCheckFactory {

	private static Logger logger = Logger.getLogger(MultipleBarHealthCheckFactory.class); 
	
	public MultipleBarHealthCheckFactory() {
		// Do nothing.
	}
	
	@Override
	public void setArguments(Element element) {
		super.setArguments(element);
	}
	
    /**
     * This will make a grid of two columns separated by a gap. Each column
     * holds a title label above a bar chart: the left column shows the
     * primary (current usage) value, the right column the secondary (high
     * usage) value.
     */
    private JPanel createMultiBarRow(DualPercentHealthData dualPercentHealthData, Properties i18n) {
    	
        // Make the textual statements that will be above the vertical bars.
        String label1Text = I18n.getInstance().getI18n("iss.health.multibar.currentUsage");
        JLabel label1 = new JLabel(label1Text);
        label1.setFont(label1.getFont().deriveFont(Font.BOLD | Font.ITALIC));
        String label2Text = I18n.getInstance().getI18n("iss.health.multibar.highUsage");
        JLabel label2 = new JLabel(label2Text);
        label2.setFont(label2.getFont().deriveFont(Font.BOLD | Font.ITALIC));

        // Now make the panel and place the labels and bar charts into the grid.
        double[][] size = { { TableLayout.PREFERRED, 8, TableLayout.PREFERRED },
                { TableLayout.PREFERRED, 8, TableLayout.PREFERRED, 8, TableLayout.PREFERRED } };
        
        JPanel mainPanel = new JPanel(new TableLayout(size));

        
        // Each title label goes above its bar chart.
        mainPanel.add(label1, "0,2,c,c");
        // The primary value goes on the left under the current usage label, the secondary on the
        // right under high usage.
        mainPanel.add(createBarChartPanel(dualPercentHealthData.getPrimary(), i18n), "0,4,c,c");
        mainPanel.add(label2, "2,2,c,c");
        mainPanel.add(createBarChartPanel(dualPercentHealthData.getSecondary(), i18n), "2,4,c,c");
        mainPanel.setBackground(Color.WHITE);
        return mainPanel;
    }
	
	@Override
	public JComponent constructComponentContent(HealthCheckResult result, Properties i18n) {

		// The content data must be a DualPercentHealthData, or the cast throws ClassCastException.
		DualPercentHealthData dualPercentHealthData = (DualPercentHealthData) result.getContentData();
        // Do a single row.
        double[][] size  = { { TableLayout.PREFERRED }, { TableLayout.PREFERRED } };
        
        JPanel mainPanel = new JPanel(new TableLayout(size));
		// A single centred cell keeps the two-column grid at its preferred size rather than
		// stretched.
		mainPanel.add(createMultiBarRow(dualPercentHealthData, i18n), "0,0,c,c");
		
		mainPanel.setBackground(Color.WHITE);		
		return mainPanel;
	}
}
