/*
 * Display-tag column decorator that turns a cell value's string form into category type text,
 * passing null through as null.
 */
package net.talvomex.rssp.web.analysis;

import net.talvomex.rssp.utils.gui.AnalysisTableRendererUtil;

import org.apache.taglibs.display.ColumnDecorator;

public class CategoryTypeTableCellDecorator extends ColumnDecorator {

    public String decorate(Object columnValue) {

        if (columnValue == null){ return null; }

        return AnalysisTableRendererUtil.getCategoryTypeText(columnValue.toString());
    }
}
