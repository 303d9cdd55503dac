/*
 * Supplies the starting values ExportParametersPanel reads into its fields; the source type
 * decides whether CSV and XLS are offered.
 */
package net.talvomex.rssp.console.export;

import net.talvomex.rssp.entity.CommandSchedule;

public interface ExportScheduleStrategy
{

  public int getSourceType();
  public String getExportFileName();
  public int getSelectedTargetTypeIndex();
  /**
   * Text form; the panel parses it, using 1 if unparsable and clamping to 1 through 65535.
   */
  public String getTimeUnits();
  public CommandSchedule getSchedule();
  public int getTimeSpanUnitTypeIndex();
  public int getTimeTypeIndex();
  public boolean shouldOverwriteFile();
}
