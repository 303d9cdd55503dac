/*
 * Lays out a health module's check components as one vertical column inside a white panel with
 * 7-pixel padding, and hands the result to makeScrollPane. layoutModuleComponents puts a
 * transparent center panel inside a SpringLayout main panel and pins all four of its edges to the
 * main panel. The main panel's height follows the center panel, while its width follows its own
 * current width through WidthSpring, so the column tracks the visible width instead of growing to
 * fit its content. The center panel uses a one-column TableLayout, and addComponent fills it row
 * by row.
 */
package net.talvomex.rssp.console.health;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Spring;
import javax.swing.SpringLayout;

import net.talvomex.rssp.entity.health.HealthComponentResult;

import org.jdom.Element;

public class ColumnHealthModulePanelFactory extends AbstractHealthModulePanelFactory
{
    public JComponent layoutModuleComponents(HealthComponentResult healthResult, Element module, ArrayList<JComponent> checkComponents) {
        JPanel mainPanel = new JPanel();
        mainPanel.setBackground(Color.WHITE);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));

        JPanel centerPanel = new JPanel();
        centerPanel.setOpaque(false);

        SpringLayout layout = new SpringLayout();
        mainPanel.setLayout(layout);
        mainPanel.add(centerPanel);
        SpringLayout.Constraints summaryConstraints = layout.getConstraints(mainPanel);
        layout.putConstraint(SpringLayout.WEST, centerPanel, 0, SpringLayout.WEST, mainPanel);
        layout.putConstraint(SpringLayout.NORTH, centerPanel, 0, SpringLayout.NORTH, mainPanel);
        layout.putConstraint(SpringLayout.SOUTH, centerPanel, 0, SpringLayout.SOUTH, mainPanel);
        layout.putConstraint(SpringLayout.EAST, centerPanel, 0, SpringLayout.EAST, mainPanel);
        // Tying the main panel's height to the center panel's height spring means the vertical
        // size comes from the stacked checks.
        summaryConstraints.setHeight(Spring.height(centerPanel));
        // WidthSpring reports the panel's current width, so a main panel that is 1000 pixels wide
        // gets a width constraint of 1000 × 0.985 = 985 pixels.
        summaryConstraints.setWidth(Spring.scale(new WidthSpring(mainPanel), (float) .985)); //Slightly smaller than width of mainPanel

        //build the centerpanel
        TableLayout centerLayout = new TableLayout();
        // In TableLayout -1 is FILL, so the single column takes the whole width of the center
        // panel.
        centerLayout.insertColumn(0, -1);
        centerPanel.removeAll();
        centerPanel.setLayout(centerLayout);
        for (JComponent checkComponent : checkComponents) {
            addComponent(checkComponent , centerPanel, centerLayout);
        }

        return makeScrollPane(mainPanel);
    }

    /**
     * Appends two rows on each call: a preferred-height row (-2) for the component and a fixed
     * 15-pixel gap row after it. With an empty layout the first component lands in row 0 with its
     * gap in row 1, and the next one lands in row 2, so the last check is also followed by a gap.
     */
    protected void addComponent(JComponent component, JPanel panel, TableLayout layout) {
        int row = layout.getNumRow();
        layout.insertRow(row, -2);
        panel.add(component, "0 " + row);
        row = layout.getNumRow();
        layout.insertRow(row, 15);
    }

    /**
     * A spring that reports the component's current width for its minimum, preferred, maximum and
     * value, and ignores setValue. The constraint is therefore fixed at whatever size the
     * component has when layout runs, which is 0 before the component has been sized.
     */
    static class WidthSpring extends Spring {
        Component comp;

        public WidthSpring(Component comp) {
            this.comp = comp;
        }

        public int getMinimumValue() {
            return comp.getSize().width;
        }

        public int getPreferredValue() {
            return comp.getSize().width;
        }

        public int getMaximumValue() {
            return comp.getSize().width;
        }

        public int getValue() {
            return comp.getSize().width;
        }

        public void setValue(int i) {
        }
    }

}
