/*
 * Copies schedule settings between a GUI ScheduleItem and a ScheduleDAO. An instance is built from
 * one side; the matching translate method creates the other side if it is missing, fills it field
 * by field and returns it, or returns null when the source side is absent. Repeated calls reuse
 * and overwrite the same target object. Writing to the DAO forces enabled and not deleted and does
 * not touch the schedule ID, and writing to the GUI item forces the label and an ENABLED type.
 */
package net.talvomex.rssp.db;

import net.talvomex.scheduler.ScheduleCalendar;
import net.talvomex.scheduler.ScheduleException;
import net.talvomex.scheduler.ScheduleItem;
import net.talvomex.scheduler.ScheduleType;

/**
 * ScheduleTranslator converts between the ScheduleDAO
 * and the GUI ScheduleItem. It is needed because the
 * ScheduleDAO is not Serializable and so is not sent
 * to the client application.
 * 
 * The contents of one schedule are copied from
 * the member data of the other.
 *
 */
public class ScheduleTranslator
{
	/**
	 * This label is given to every ScheduleItem that buildGuiSchedule fills.
	 */
	public static final String RSSP_LABEL = "RSSP";

	private ScheduleItem guiSchedule;
	private ScheduleDAO dbSchedule;

	public ScheduleTranslator(ScheduleItem schedule)
	{
		super();
		guiSchedule = schedule;
	}

	public ScheduleTranslator(ScheduleDAO schedule)
	{
		super();
		dbSchedule = schedule;
	}
	public ScheduleItem getGuiSchedule()
	{
		return guiSchedule;
	}
	public ScheduleDAO getDBSchedule()
	{
		return dbSchedule;
	}

	public ScheduleItem translateToGuiSchedule()
		throws ScheduleException
	{
		if (dbSchedule != null)
		{
			// The target is created lazily, so buildGuiSchedule always has a non-null item to
			// write into.
			if (guiSchedule == null)
			{
				guiSchedule = new ScheduleItem(RSSP_LABEL);
			}
			return buildGuiSchedule(dbSchedule);

		}
		return null;
	}

	public ScheduleDAO translateToDBSchedule()
		throws ScheduleException
	{
		if (guiSchedule != null)
		{
			// A DAO created here has no ID, so it suits add; a DAO passed to the constructor keeps
			// its ID for update.
			if (dbSchedule == null)
			{
				dbSchedule = new ScheduleDAO();
			}
			return buildDBSchedule(guiSchedule);
		}
		return null;
	}

	private ScheduleDAO buildDBSchedule(ScheduleItem schedule)
		throws ScheduleException
	{
		// The schedule ID is not copied, so the DAO keeps whatever ID it already had.
		dbSchedule.setFreqType(schedule.getFreqType());
		dbSchedule.setFreqInterval(schedule.getFreqInterval());
		dbSchedule.setFreqSubType(schedule.getFreqSubtype());
		dbSchedule.setFreqSubInterval(schedule.getFreqSubInterval());
		dbSchedule.setFreqRelativeInt(schedule.getFreqRelativeInt());
		dbSchedule.setFreqRecurFactor(schedule.getFreqRecurFactor());
		dbSchedule.setActiveStartDate(schedule.getActiveStartDate());
		dbSchedule.setActiveEndDate(schedule.getActiveEndDate());
		dbSchedule.setActiveStartTOD(schedule.getActiveStartTOD());
		dbSchedule.setActiveEndTOD(schedule.getActiveEndTOD());
		dbSchedule.setDescription(schedule.getDescription());
		// These two are set regardless of the source, so translating restores a schedule that was
		// soft-deleted or disabled.
		dbSchedule.setEnabled(true);
		dbSchedule.setDeleted(false);
		dbSchedule.setTimeZone( schedule.getTimeZoneID() );

        // For frequency types 1 and 6 the active start is used in place of the computed next run
        // date.
        ScheduleCalendar sc = null;
        // frequency types 1 and 6 use the active start instead of the next run date
        if( schedule.getFreqType() ==  1 ||
            schedule.getFreqType() ==  6 )
        {
            sc = schedule.getActiveStart();
        }
        else
        {
		    sc = schedule.getNextRunDate();
        }
		// A null calendar leaves any next run date that is already on the DAO unchanged.
		if (sc != null)
		{
			dbSchedule.setNextRunDate(sc.getTime());
		}
		return dbSchedule;
	}

	private ScheduleItem buildGuiSchedule(ScheduleDAO schedule)
		throws ScheduleException
	{
		guiSchedule.setFreqType(schedule.getFreqType());
		guiSchedule.setFreqInterval(schedule.getFreqInterval());
		guiSchedule.setFreqSubtype(schedule.getFreqSubType());
		guiSchedule.setFreqSubInterval(schedule.getFreqSubInterval());
		guiSchedule.setFreqRelativeInt(schedule.getFreqRelativeInt());
		guiSchedule.setFreqRecurFactor(schedule.getFreqRecurFactor());
		guiSchedule.setActiveStartDate(schedule.getActiveStartDate());
		guiSchedule.setActiveEndDate(schedule.getActiveEndDate());
		guiSchedule.setActiveStartTOD(schedule.getActiveStartTOD());
		guiSchedule.setActiveEndTOD(schedule.getActiveEndTOD());
		guiSchedule.setDescription(schedule.getDescription());
		// The deleted and enabled flags are not read from the DAO; the item is always marked
		// ENABLED.
		guiSchedule.setLabel(RSSP_LABEL);
		guiSchedule.setScheduleType( ScheduleType.ENABLED );
		guiSchedule.setTimeZoneID( schedule.getTimeZone() );
		return guiSchedule;
	}
}
