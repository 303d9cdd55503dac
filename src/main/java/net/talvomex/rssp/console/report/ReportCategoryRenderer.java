package net.talvomex.rssp.console.report;

import java.awt.Component;
import java.util.Comparator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.report.ReportCategory;
import net.talvomex.rssp.entity.report.ReportTemplate;

/**
 * Renders a report category by its localized name, in the template table (whose category cells
 * hold the template) and in category lists, and sorts by that same name.
 */
public class ReportCategoryRenderer extends RowHighlightCellRenderer
	implements Comparator, ListCellRenderer {
	private ReportContentController controller;
	private DefaultListCellRenderer delegateListCellRenderer;

	public ReportCategoryRenderer(ReportContentController controller) {
		this.controller = controller;
		delegateListCellRenderer = new DefaultListCellRenderer();
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		this.setText(getCategoryName(value));
		return this;
	}

	/**
	 * Values that are neither categories nor templates keep the delegate's default text.
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		JLabel label = (JLabel)delegateListCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof ReportCategory || value instanceof ReportTemplate) {
			label.setText(getCategoryName(value));
		}
		return label;
	}

	/**
	 * A category name is a resource key: the template's own bundle is asked first, then the
	 * console's; a key found in neither is shown as it is (user-made categories).
	 */
	private String getCategoryName(Object value) {
		ReportTemplate template = null;
		ReportCategory category = null;
		if (value instanceof ReportTemplate) {
			template = (ReportTemplate) value;
			category = template.getCategory();
		} else if (value instanceof ReportCategory) {
			category = (ReportCategory) value;
		}
		if (category == null || category.getName() == null) {
			return "";
		}
		String key = category.getName();
		String name = (template != null) ? controller.getI18n(template, key) : key;
		if (name.equals(key)) {
			name = I18n.getInstance().getI18n(key, false);
		}
		return name;
	}

	/**
	 * Orders by localized name, ignoring case.
	 */
	public int compare(Object o1, Object o2) {
		return getCategoryName(o1).compareToIgnoreCase(getCategoryName(o2));
	}
}
