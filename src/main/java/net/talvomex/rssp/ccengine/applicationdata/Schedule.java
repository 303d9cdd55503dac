/*
 * Wraps a ScheduleDAO so a schedule's fields can be read and changed, and converts between that
 * record and the scheduler's ScheduleItem through ScheduleTranslator. Nearly every accessor
 * forwards straight to the held DAO, so this object shares state with whatever DAO it was built
 * with or later given. Changes made through the setters reach storage through update, add or
 * delete on that DAO. The static getAllSchedule wraps each DAO that ScheduleDAO.getAllScheduleDAO
 * returns.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.util.Iterator;
import java.util.Vector;

import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.ScheduleDAO;
import net.talvomex.rssp.db.ScheduleTranslator;
import net.talvomex.scheduler.ScheduleException;
import net.talvomex.scheduler.ScheduleItem;
import net.talvomex.scheduler.ScheduleItemBroker;

public class Schedule implements ScheduleItemBroker
{
	/**
	 * Set by every constructor; if a caller passes a null DAO to the DAO constructor or setter,
	 * each forwarding method throws NullPointerException.
	 */
	private ScheduleDAO scheduleDAO = null;

	public ScheduleDAO getScheduleDAO()
	{ return scheduleDAO; }

	public void setScheduleDAO(ScheduleDAO dao)
	{ scheduleDAO = dao; }

    public Schedule() throws DBSException {	
		scheduleDAO = new ScheduleDAO();
	}

    public Schedule(int iPrimaryKey) throws DBSException {
        scheduleDAO = new ScheduleDAO(iPrimaryKey);  
	}

    /**
     * The long key is narrowed with a plain cast, so values outside int range wrap: 4294967297L
     * becomes 1.
     */
    public Schedule(long iPrimaryKey) throws DBSException {
		this((int)iPrimaryKey);   
	}

    /**
     * Stores the given reference, so changes made through this wrapper and through the caller's
     * DAO affect the same object.
     */
    public Schedule(ScheduleDAO dao) throws DBSException {
		scheduleDAO = dao;   
	}

	/**
	 * A new translator is built on each call from the DAO held at that moment, so the result
	 * reflects the fields as they stand now.
	 */
	public ScheduleItem getScheduleItem() throws ScheduleException
	{
		ScheduleTranslator translator = new ScheduleTranslator(getScheduleDAO());
		return translator.translateToGuiSchedule();
	}

	/**
	 * Replaces the held DAO reference with the one the translator returns; later accessors and
	 * update, add or delete act on that object.
	 */
	public void setScheduleItem(ScheduleItem si) throws DBSException, ScheduleException
	{
		ScheduleTranslator translator = new ScheduleTranslator(si);
		setScheduleDAO(translator.translateToDBSchedule());
	}
	
	public void setDeleted(boolean deleted)
	{ scheduleDAO.setDeleted(deleted); }

	public void setDeleted(int deleted)
	{ scheduleDAO.setDeleted(deleted); }

	public int getDeleted()
	{ return scheduleDAO.getDeleted(); }
	
	public boolean isDeleted()
	{ return scheduleDAO.isDeleted(); }

	/**
	* ScheduleID
	*/
	public void setScheduleID(int id)
	{ scheduleDAO.setScheduleID(id); }
	
	public int getScheduleID()
	{ return scheduleDAO.getScheduleID(); }

    	/**
	* description
	*/
	public void setDescription(String description)
	{ scheduleDAO.setDescription(description); }
	
	public String getDescription()
	{ return scheduleDAO.getDescription(); }

    	/**
	* enabled
	*/
	public void setEnabled(int enabled)
	{ scheduleDAO.setEnabled(enabled); }

	public void setEnabled(boolean enabled)
	{ scheduleDAO.setEnabled(enabled); }
	
	public int getEnabled()
	{ return scheduleDAO.getEnabled(); }
	
	public boolean isEnabled()
	{ return scheduleDAO.isEnabled(); }

    	/**
	* freqType
	*/
	public void setFreqType(int freqType)
	{ scheduleDAO.setFreqType(freqType); }

	public int getFreqType()
	{ return scheduleDAO.getFreqType(); }

    	/**
	* freqInterval
	*/
	public void setFreqInterval(int interval)
	{ scheduleDAO.setFreqInterval(interval); }

	public int getFreqInterval()
	{ return scheduleDAO.getFreqInterval(); }

    	/**
	* freqSubType
	*/
	public void setFreqSubType(int type)
	{ scheduleDAO.setFreqSubType(type); }

	public int getFreqSubType()
	{ return scheduleDAO.getFreqSubType(); }


    	/**
	* freqSubInterval
	*/
	public void setFreqSubInterval(int interval)
	{ scheduleDAO.setFreqSubInterval(interval); }

	public int getFreqSubInterval()
	{ return scheduleDAO.getFreqSubInterval(); }


    	/**
	* FreqRelativeInt
	*/
	public void setFreqRelativeInt(int relativeInt)
	{ scheduleDAO.setFreqRelativeInt(relativeInt); }

	public int getFreqRelativeInt()
	{ return scheduleDAO.getFreqRelativeInt(); }


    	/**
	* FreqRecurFactor
	*/
	public void setFreqRecurFactor(int factor)
	{ scheduleDAO.setFreqRecurFactor(factor); }

	public int getFreqRecurFactor()
	{ return scheduleDAO.getFreqRecurFactor(); }


    	/**
	* ActiveStartDate
	*/
	public void setActiveStartDate(long start)
	{ scheduleDAO.setActiveStartDate(start); }

	public long getActiveStartDate()
	{ return scheduleDAO.getActiveStartDate(); }


    	/**
	* ActiveEndDate
	*/
	public void setActiveEndDate(long end)
	{ scheduleDAO.setActiveEndDate(end); }

	public long getActiveEndDate()
	{ return scheduleDAO.getActiveEndDate(); }


    	/**
	* ActiveStartTOD
	*/
	public void setActiveStartTOD(int startTOD)
	{ scheduleDAO.setActiveStartTOD(startTOD); }

	/**
	 * The setter takes an int while this getter returns a long, passing through whatever the DAO
	 * returns.
	 */
	public long getActiveStartTOD()
	{ return scheduleDAO.getActiveStartTOD(); }


    	/**
	* ActiveEndTOD
	*/
	public void setActiveEndTOD(int endTOD)
	{ scheduleDAO.setActiveEndTOD(endTOD); }

	public long getActiveEndTOD()
	{ return scheduleDAO.getActiveEndTOD(); }


	public void setNumSchedScans(int num)
	{ scheduleDAO.setNumSchedScans(num); }

	public int getNumSchedScans()
	{ return scheduleDAO.getNumSchedScans(); }

	/**
	 * The time zone ID property maps onto the DAO's TimeZone field.
	 */
	public String getTimeZoneID() {
		return scheduleDAO.getTimeZone();
	}

	public void setTimeZoneID(String timeZoneID) {
		scheduleDAO.setTimeZone(timeZoneID);
	}

  	/**
	* update
	*/
	public void update() throws DBSException
	{ 
		// Writes the current DAO fields back through the DAO.
		scheduleDAO.update(); 
	}

	/**
	 * Returns a new Vector holding one Schedule per DAO, in the same order as the DAO list; an
	 * empty DAO list gives an empty Vector.
	 */
	public static Vector getAllSchedule() throws DBSException {
	   Vector vecAllSchedule = new Vector();
       Vector vecAllScheduleDAO = ScheduleDAO.getAllScheduleDAO();
   
	    Schedule schedule;
       
       for(Iterator iterator = vecAllScheduleDAO.iterator(); iterator.hasNext();) {
	    // Each element must be a ScheduleDAO or the cast throws ClassCastException; the wrapper
	    // shares that DAO instead of copying it.
	    schedule = new Schedule((ScheduleDAO) iterator.next());
        vecAllSchedule.add(schedule);
       }
       return vecAllSchedule;
	}

	/**
	* add
	*/
	public void add() throws DBSException
	{ scheduleDAO.add(); }

	/**
	* delete
	*/
	public void delete() throws DBSException
	{ scheduleDAO.delete(); }
}
