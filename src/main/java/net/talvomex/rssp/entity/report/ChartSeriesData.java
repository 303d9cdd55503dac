/*
 * Describes one chart series, built either from an ObservanceColumn or from a bare column name,
 * and always carries a column identifier for it. The optional computed name, title and maximum are
 * filled in afterward through setters.
 */
package net.talvomex.rssp.entity.report;

import java.io.Serializable;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;

/**
 * Wrapper class for the model objects used in the chart.
 *
 */
public class ChartSeriesData implements Serializable
{
    private ObservanceColumn column;
    private String computedColumnName;
    private String title;
    private String columnIdentifier;
    private int max;

    /**
     * The column must not be null, since its database name is read at once to become the
     * identifier.
     */
    public ChartSeriesData(ObservanceColumn column)
    {
        this.column = column;
        columnIdentifier = column.getDatabaseName();
    }

    /**
     * The column stays null here, so getColumn returns null for series built from a bare name.
     */
    public ChartSeriesData(String columnName)
    {
        this.columnIdentifier = columnName;
    }

    public ChartSeriesData(ObservanceColumn column, String computedName)
    {
        this.column = column;
        this.computedColumnName = computedName;
        this.columnIdentifier = column.getDatabaseName();
    }

    public ObservanceColumn getColumn()
    {
        return column;
    }

    /**
     * The identifier keeps its earlier value until setColumnIdentifier is called.
     */
    public void setColumn(ObservanceColumn column)
    {
        this.column = column;
    }

    public String getComputedColumnName()
    {
        return computedColumnName;
    }

    public void setComputedColumnName(String computedColumnName)
    {
        this.computedColumnName = computedColumnName;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String columnName)
    {
        this.title = columnName;
    }

    public String getColumnIdentifier()
    {
        return columnIdentifier;
    }

    /**
     * Set the column name identifier
     * @param columnIdentifier the column name identifier
     */
    public void setColumnIdentifier(String columnIdentifier)
    {
        this.columnIdentifier = columnIdentifier;
    }

    /**
     * This is 0 until setMax is called, because int fields start at zero.
     */
    public int getMax()
    {
        return max;
    }

    public void setMax(int max)
    {
        this.max = max;
    }
}
