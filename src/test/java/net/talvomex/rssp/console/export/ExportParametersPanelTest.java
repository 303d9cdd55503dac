package net.talvomex.rssp.console.export;

import static org.junit.Assert.assertEquals;

import net.talvomex.rssp.entity.CommandSchedule;

import org.junit.Test;

public class ExportParametersPanelTest
{
    @Test
    public void theTimeSpanIsTheStrategysOwn()
    {
        ExportParametersPanel panel = new ExportParametersPanel(new ExportScheduleStrategy() {
            public int getSourceType() { return 0; }
            public String getExportFileName() { return "export.csv"; }
            public int getSelectedTargetTypeIndex() { return 2; }
            public String getTimeUnits() { return "3"; }
            public CommandSchedule getSchedule() { return null; }
            public int getTimeSpanUnitTypeIndex() { return ExportParametersPanel.TIMESPAN_INDEX_MONTH; }
            public int getTimeTypeIndex() { return 1; }
            public boolean shouldOverwriteFile() { return false; }
        });

        assertEquals(ExportParametersPanel.TIMESPAN_INDEX_MONTH, panel.getTimeSpanUnitType());
        assertEquals(1, panel.getTimeSpanType());
    }
}
