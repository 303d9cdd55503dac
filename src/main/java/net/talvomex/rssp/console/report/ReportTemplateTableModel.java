/*
 * Table model for report templates with four localized columns: category, template name, modifier
 * and modification time. setModel swaps in a new template list and notifies listeners, and the
 * index getters name the column positions.
 */
package net.talvomex.rssp.console.report;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.gui.table.EntityTableModel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.report.ReportTemplate;

public class ReportTemplateTableModel extends EntityTableModel
{
	public ReportTemplateTableModel()
	{
		super(getColumnList(), false);
	}

	public void setModel(List<ReportTemplate> templates)
	{
		// The given list is used as is and replaces the previous one.
		this.entityList = templates;
		fireTableDataChanged();
	}
	
	private static ArrayList<String> getColumnList()
	{
		ArrayList<String> entityList = new ArrayList<String>();
		entityList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTemplateTableModel.column.categoryName"));
		entityList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTemplateTableModel.column.templateName"));
		entityList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTemplateTableModel.column.modifiedBy"));
		entityList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTemplateTableModel.column.modifiedTime"));
		return entityList;
	}
	
	/**
	 * These indexes follow the order in which getColumnList adds the headers; reordering that list
	 * requires changing them too.
	 */
	public int getCategoryIndex()
	{
		return 0;
	}
	
	public int getTemplateNameIndex()
	{
		return 1;
	}

	public int getModifiedByIndex()
	{
		return 2;
	}

	public int getModificationTimeIndex()
	{
		return 3;
	}
}
