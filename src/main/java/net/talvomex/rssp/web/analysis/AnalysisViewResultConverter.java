/*
 * Turns an analysis view result into a list of AnalysisData row beans for the web table. The
 * constructor first records the database names of result columns that the persistence view does
 * not hold itself. convertData then wraps each result row with the result's database column names,
 * those detail column names and the row's index. The same detail list is passed to every bean.
 */
package net.talvomex.rssp.web.analysis;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.rssp.entity.AnalysisTableRow;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.web.beans.AnalysisData;

public class AnalysisViewResultConverter
{
    private AnalysisViewResult viewResult;
    /**
     * Filled once by the constructor and not changed afterwards; holds database names of columns
     * present only in the result.
     */
    List<String> details = new ArrayList<String>();

    /**
     * Constructor.
     *
     * @param pv
     * @param viewResult
     */
    public AnalysisViewResultConverter(PersistenceView pv, AnalysisViewResult viewResult)
    {
        this.viewResult = viewResult;
        calculateDetailColumns(pv);
    }

    /**
     * Find all additional columns that need to be passed up so that they can be accessed by
     * the detail view.
     *
     * @param pv
     */
    private void calculateDetailColumns(PersistenceView pv)
    {
        List<ObservanceColumn> pvColumnList = pv.getColumns();
        List<ObservanceColumn> columnList = viewResult.getColumns();
        for (ObservanceColumn observanceColumn : columnList)
        {
            // Membership uses ObservanceColumn equality: with result columns A, B, C and view
            // columns A, B, only C's database name is added.
            if (!pvColumnList.contains(observanceColumn)) details.add(observanceColumn.getDatabaseName());
        }
    }

    public ArrayList convertData()
    {
        ArrayList list = new ArrayList();
        List<String> columns = viewResult.getDatabaseColumnNames();
        ArrayList viewRows = viewResult.getViewRows();
        // The loop index is handed to each bean as its position in the row list.
        for (int i = 0; i < viewRows.size(); i++)
        {
            AnalysisTableRow row = (AnalysisTableRow)viewRows.get(i);
            list.add(new AnalysisData(row, columns, details, i));
        }
        return list;
    }
}
