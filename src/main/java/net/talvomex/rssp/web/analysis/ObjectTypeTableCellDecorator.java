/*
 * Display-tag decorator that turns an Integer object-type code into text; null and non-Integer
 * values render as null.
 */
package net.talvomex.rssp.web.analysis;

import net.talvomex.rssp.utils.gui.AnalysisTableRendererUtil;

import org.apache.taglibs.display.ColumnDecorator;

public class ObjectTypeTableCellDecorator extends ColumnDecorator {

    public String decorate(Object columnValue) {

        if (columnValue == null || !(columnValue instanceof Integer))
        {
          return null;
        }
        return AnalysisTableRendererUtil.getObjectTypeText((Integer)columnValue);
    }
}
