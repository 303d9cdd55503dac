/*
 * Supplies the starting values for an export schedule, either from an existing analysis data
 * export schedule or from defaults when none was given. Every getter checks exportSchedule for
 * null first. With no schedule they fall back to an empty file name, a schedule starting now in
 * the given time zone, index 0, the string "1" for units, and no overwrite. Otherwise they read
 * the export parameters that the schedule resolves with the tab context. Stored time-span unit and
 * type constants are translated into small index positions.
 */
package net.talvomex.rssp.console.analysis;

import java.util.Date;
import java.util.TimeZone;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.document.CommandScheduleAdapter;
import net.talvomex.rssp.console.export.AnalysisExportParameters;
import net.talvomex.rssp.console.export.ExportScheduleStrategy;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.ExportTimeSpan;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule;

public class AnalysisExportScheduleStrategy implements ExportScheduleStrategy {

    /**
     * Null when built with the one-argument constructor; every getter then returns its default.
     */
    private AnalysisDataExportSchedule exportSchedule;

    private TimeZone timeZone;

    private TabContext context;

    /**
     * Leaves exportSchedule and context null, which gives the defaults for a new schedule.
     */
    public AnalysisExportScheduleStrategy(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public AnalysisExportScheduleStrategy(TimeZone timeZone, AnalysisDataExportSchedule exportSchedule,
            TabContext context) {
        this(timeZone);
        this.exportSchedule = exportSchedule;
        this.context = context;
    }

    /**
     * @see net.talvomex.rssp.console.export.ExportScheduleStrategy#getExportFileName()
     */
    public String getExportFileName() {
        if (exportSchedule == null) {
            return ""; //$NON-NLS-1$
        }
        return getExportParameters().getOutFilePathName();
    }

    /**
     * @see net.talvomex.rssp.console.export.ExportScheduleStrategy#getSchedule()
     */
    public CommandSchedule getSchedule() {
        if (exportSchedule == null) {
            // Default schedule starting at the current time, tagged with the time zone's ID.
            return new CommandSchedule(new Date(), timeZone.getID());
        }
        // Builds the returned schedule from the stored command schedule through
        // CommandScheduleAdapter.
        return new CommandScheduleAdapter(exportSchedule.getCommandSchedule()).getSchedule();
    }

    /**
     * @see net.talvomex.rssp.console.export.ExportScheduleStrategy#getSelectedTargetTypeIndex()
     */
    public int getSelectedTargetTypeIndex() {
        if (exportSchedule == null) {
            return 0;
        }
        return getExportParameters().getOutType();
    }

    /**
     * Asks the schedule for its parameters on every call instead of caching them. Callers must
     * check exportSchedule for null first, since it is dereferenced here.
     */
    private AnalysisExportParameters getExportParameters() {
        return exportSchedule.getAnalysisExportParameters(context);
    }

    /**
     * @see net.talvomex.rssp.console.export.ExportScheduleStrategy#getSourceType()
     */
    public int getSourceType() {
        if (exportSchedule == null) {
            return 0;
        }
        return getExportParameters().getSourceType();
    }

    /**
     * @see net.talvomex.rssp.console.export.ExportScheduleStrategy#getTimeSpanUnitTypeIndex()
     */
    public int getTimeSpanUnitTypeIndex() {
        // Maps day, week, month and year to 0 through 3; for example, a month span gives 2. No
        // schedule, no parameters, no time span, or an unknown unit all give 0.
        int timeSpanType = 0;
        int index = 0;
        if ((exportSchedule != null) && (getExportParameters() != null)) {
            if (getExportParameters().getPersistenceView().getExportTimeSpan() != null) {
                timeSpanType = getExportParameters().getPersistenceView().getExportTimeSpan().getTimeSpanUnitType();
                switch (timeSpanType) {
                case ExportTimeSpan.TIME_SPAN_DAY:
                    index = 0;
                    break;
                case ExportTimeSpan.TIME_SPAN_WEEK:
                    index = 1;
                    break;
                case ExportTimeSpan.TIME_SPAN_MONTH:
                    index = 2;
                    break;
                case ExportTimeSpan.TIME_SPAN_YEAR:
                    index = 3;
                    break;
                default:
                    index = 0;
                }
            }
        }
        return index;
    }

    /**
     * @see net.talvomex.rssp.console.export.ExportScheduleStrategy#getTimeTypeIndex()
     */
    public int getTimeTypeIndex() {
        if ((exportSchedule != null) && (getExportParameters() != null)) {
            PersistenceView view = getExportParameters().getPersistenceView();
            if (view.getExportTimeSpan() != null) {
                // "Last" maps to 0 and "this" to 1. Any other type, or a missing time span, falls
                // back to 0.
                int timeType = view.getExportTimeSpan().getTimeSpanType();
                switch (timeType) {
                case ExportTimeSpan.TIMESPAN_TYPE_LAST:
                    return 0;
                case ExportTimeSpan.TIMESPAN_TYPE_THIS:
                    return 1;
                default:
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * @see net.talvomex.rssp.console.export.ExportScheduleStrategy#getTimeUnits()
     */
    public String getTimeUnits() {
        if (exportSchedule == null) {
            return "1"; //$NON-NLS-1$
        }
        // Without a time span the unit count is the string "1", the same as when there is no
        // schedule.
        return getExportParameters().getPersistenceView().getExportTimeSpan() == null ? "1" 
                : getExportParameters().getPersistenceView().getExportTimeSpan().getTimeSpanNumberStr();
    }

    /**
     * @see net.talvomex.rssp.console.export.ExportScheduleStrategy#shouldOverwriteFile()
     */
    public boolean shouldOverwriteFile() {
        // With no schedule, overwriting defaults to off.
        if (exportSchedule == null) {
            return false;
        }
        return getExportParameters().shouldOverwriteFile();
    }

}
