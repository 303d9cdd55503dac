/*
 * Shows report templates by their localized name, in table cells through the row-highlighting base
 * renderer and in list cells through a DefaultListCellRenderer delegate. As a Comparator it orders
 * templates by that same localized name, so a sort follows the text the user sees.
 */
package net.talvomex.rssp.console.report;

import java.awt.Component;
import java.util.Comparator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;

import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.report.ReportTemplate;

public class ReportTemplateNameRenderer extends RowHighlightCellRenderer
	implements Comparator, ListCellRenderer {
	private ReportContentController controller;
    private DefaultListCellRenderer delegateListCellRenderer;

	public ReportTemplateNameRenderer(ReportContentController controller) {
		this.controller = controller;
        delegateListCellRenderer = new DefaultListCellRenderer();
	}

	/**
	 * The base renderer sets colors and highlighting first, then the text is replaced; the value
	 * must be a ReportTemplate or the cast fails.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		ReportTemplate template = (ReportTemplate) value;
		this.setText(getTemplateName(template));
		return this;
	}

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel)delegateListCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Any other value keeps the text the delegate gave it.
        if (value instanceof ReportTemplate) {
            ReportTemplate template = (ReportTemplate)value;
            label.setText(getTemplateName(template));
        }
        return label;
    }

    private String getTemplateName(ReportTemplate template) {
		return controller.getI18n(template, template.getTemplateName());
	}

	/**
	 * Compares with String.compareTo, which is case-sensitive, so "Zeta" sorts before "alpha";
	 * both arguments must be ReportTemplates.
	 */
	public int compare(Object o1, Object o2) {
		return getTemplateName((ReportTemplate)o1).compareTo(getTemplateName((ReportTemplate)o2));
	}

}
