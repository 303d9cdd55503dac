package net.talvomex.rssp.console.analysis.filters;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

import org.jdom.Element;

/**
 * AbstractFilterFactory implements the common GUI components of all factory types.
 */
public abstract class AbstractFilterFactory implements FilterFactoryInterface
{
    /**
     * The filter factory title.
     */
    protected String title;
    /**
     * The primary panel to contain the factory's UI components on the Filter Manager.
     */
    protected JPanel mainPanel;
    /**
     * The outer panel that contains all of the controls for the Filter Manager.
     */
    private JPanel outerPanel;
    /**
     * The observance column being filtered.
     */
    protected ObservanceColumn observanceColumn;
    /**
     * The factory's strategy.
     */
    protected FilterBuilderStrategy strategy;

    /**
     * Constructs a filter for a particular column.
     *
     * @param strategy The factory's strategy.
     */
    protected AbstractFilterFactory(ObservanceColumn observanceColumn, FilterBuilderStrategy strategy) {
        // Must be set before the title is built, since the title reads the column's localized
        // name.
        this.observanceColumn = observanceColumn;
        this.strategy = strategy;
        title = I18n.getInstance().getI18n(
                "net.talvomex.rssp.console.analysis.filters.AbstractFilterFactory.borderTitle",
                new Object[]{observanceColumn.getI18nName()});

        // Subclasses add to mainPanel inside their constructors, so it must exist before super
        // returns.
        createPanelDecorations();
    }

    /**
     * Creates the primary and outer panel to contain the factory's UI components on the Filter Manager's outer panel.
     */
    protected void createPanelDecorations() {
        mainPanel = new JPanel(new BorderLayout());
        outerPanel = new JPanel(new BorderLayout(5, 5));
        // Titled border outside an empty 5/8 pixel padding, so content stays clear of the title
        // line.
        outerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title), BorderFactory.createEmptyBorder(5, 8, 5, 8)));
        outerPanel.add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Returns the outer panel for the filter manager. The outer panel and the main panel are separate as the main
     * panel contains the specific UI components, and the outer panel adds in a separate border that is always present.
     */
    public JComponent getPanel() {
        return outerPanel;
    }

    /**
     * Returns the title of the filter UI.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the default action for the ENTER key.
     */
    protected void setDefaultActionForEnter(Action defaultActionForEnter) {
        // The Enter binding works for the whole focused window, so it fires even when focus is
        // outside this panel.
        mainPanel.getActionMap().put("defaultEnterAction", defaultActionForEnter);
        InputMap map = mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "defaultEnterAction");
    }

    /**
     * Sets a filter identifying only the objects in a set, or those not matching the set depending on the parameter
     *
     * @param values The selected values on which the filter will be based
     * @param filterType <code>true</code> to keep only the values in the set
     */
    @Override
    public abstract void filter(Set values, boolean filterType);

    /**
     * Returns whether the column supports both out and in context menu filtering
     *
     * @return whether the column supports both out and in context menu filtering
     */
    @Override
    public abstract boolean supportsFilterOutAndIn();

    /**
     * Returns the observance column
     *
     * @return the observance column
     */
    public ObservanceColumn getObservanceColumn() {
        return observanceColumn;
    }

    /**
     * Returns the name of the column for the toString representation if a list.
     *
     * @return Column name
     */
    @Override
    public String toString() {
        return observanceColumn.getI18nName();
    }

    /**
     * Validate the filter. Default is no filter.
     *
     * @param columnElement The column element to validate.
     * @throws Exception Should the filter not be valid.
     */
    public void validateElement(Element columnElement) throws Exception {
    }

    /**
     * Validates that the filter conforms to the specified operator, if a filter exists in the column.
     *
     * @param anOperator    The operator to test for.
     * @param columnElement The column's element.
     * @throws Exception if the filter operator doesn't conform.
     */
    protected void validateOperator(String anOperator, Element columnElement) throws Exception {
        // The filter child is looked up in the column element's own namespace; with no filter
        // child, the check passes.
        Element filterElement = columnElement.getChild("filter", columnElement.getNamespace());
        if (filterElement != null) {
            String operator = filterElement.getAttributeValue("operator");
            // A filter that has no operator attribute is accepted.
            if (operator != null && !operator.equals(anOperator)) {
                String name = columnElement.getAttributeValue("name");
                // The message names the column using its "name" attribute, which may be null if
                // that attribute is absent.
                throw new IllegalArgumentException("Only the '" + anOperator + "' operator is supported for filter type '" + name + "'");
            }
        }
    }

}
