/*
 * Describes a reporting window by unit (day, week, month, year), kind (the current period so far,
 * or the last N whole periods) and count, and turns it into GMT start and end timestamps. Both
 * calendars are computed together on the first call to getStartTime or getEndTime and reused
 * afterwards, so the window is anchored to the moment of that first call. The comma text from
 * toXMLAttribute is parsed back by the String constructor in the same unit,type,number order.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.StringTokenizer;

import net.talvomex.rssp.utils.GMTTimestamp;
import net.talvomex.scheduler.ScheduleCalendar;

public class ExportTimeSpan implements Serializable {
	
	private Integer timeSpanUnitType;
  	/**
  	 * Holds one of the TIMESPAN_TYPE_* constants; for TIMESPAN_TYPE_THIS the count in
  	 * timeSpanNumber is never read.
  	 */
  	private Integer timeSpanType;
  	private Integer timeSpanNumber;
  
  	public static final int TIME_SPAN_DAY = 0;
  	public static final int TIME_SPAN_WEEK = 1;
  	public static final int TIME_SPAN_MONTH = 2;
  	public static final int TIME_SPAN_YEAR = 3;
  	
  	public static final int TIMESPAN_TYPE_LAST = 0;
  	public static final int TIMESPAN_TYPE_THIS = 1;
  
  	/**
  	 * Both stay null until computeStartEndTime fills them, and the getters treat null as not yet
  	 * computed.
  	 */
  	ScheduleCalendar startTimeCal=null;
  	ScheduleCalendar endTimeCal=null;
  	
    public ExportTimeSpan(int timeSpanUnitType, int timeSpanType, int timeSpanNumber) {
    	this.timeSpanUnitType = new Integer(timeSpanUnitType);
    	this.timeSpanType = new Integer(timeSpanType);
    	this.timeSpanNumber = new Integer(timeSpanNumber);
    }
    
    /**
     * @param The comma delimited string: timeSpanUnitType,timeSpanType,timeSpanNumber
     */
    public ExportTimeSpan(String xmlAttributeList) {
    	
    	// A fourth token overflows this array and throws ArrayIndexOutOfBoundsException, missing
    	// tokens leave their slot at 0, and a non-numeric token makes parseInt throw
    	// NumberFormatException; "2,0,3" gives unit MONTH, type LAST, number 3.
    	int[] constructorArgs = new int[3];
    	
    	int currentIndex = 0;
    	
    	for (StringTokenizer st = new StringTokenizer(xmlAttributeList, ",");
    		 st.hasMoreElements();) {
    		
    		String next = (String) st.nextElement();
    		constructorArgs[currentIndex++] = Integer.parseInt(next);
    	}
    		
    	this.timeSpanUnitType = new Integer(constructorArgs[0]);
    	this.timeSpanType = new Integer(constructorArgs[1]);
    	this.timeSpanNumber = new Integer(constructorArgs[2]);
    }

    
    public int getTimeSpanType() {
        return timeSpanType.intValue();
    }
    
    public int getTimeSpanUnitType() {
        return timeSpanUnitType.intValue();
    }
    
    public int getTimeSpanNumber() {
    	return timeSpanNumber.intValue();
    }
    
    public java.sql.Timestamp getEndTime() {
    	if (endTimeCal==null) computeStartEndTime();
    	
    	return new GMTTimestamp(endTimeCal.getMillis());
    }
      
    public java.sql.Timestamp getStartTime(){
      if (startTimeCal==null) computeStartEndTime();
     
      return new GMTTimestamp(startTimeCal.getMillis());
      
    }
    
    private void computeStartEndTime() {
    	
    	endTimeCal = new ScheduleCalendar("GMT");
    	
		// For the current period the end stays at the moment of computation and only the start
		// moves: to get12AM of today, then back to the first day of the week, the first of the
		// month or the first day of the year.
		if (this.getTimeSpanType() == TIMESPAN_TYPE_THIS) {
			
			startTimeCal = new ScheduleCalendar("GMT");
			startTimeCal = endTimeCal.get12AM();
			startTimeCal.get(Calendar.DAY_OF_WEEK);
			
			switch (this.getTimeSpanUnitType()) {
				
				case TIME_SPAN_DAY: {
					break;
				}
				case TIME_SPAN_WEEK: {
					startTimeCal.set(Calendar.DAY_OF_WEEK, endTimeCal.getFirstDayOfWeek());
					break;
				}
				case TIME_SPAN_MONTH:{
					startTimeCal.set(Calendar.DATE, 1);
					break;
				}
				case TIME_SPAN_YEAR:{
					startTimeCal.set(Calendar.DAY_OF_YEAR, 1);
					break;
				}
				default:
					throw new IllegalArgumentException("time span type not supported");
			}
		} else if (this.getTimeSpanType() == TIMESPAN_TYPE_LAST) {
				
			switch (this.getTimeSpanUnitType()) {
				
				case TIME_SPAN_DAY: {
					
					endTimeCal = endTimeCal.get12AM();
					
					// The clone gives the start its own calendar, so moving it back N days leaves
					// the end boundary where it is.
					startTimeCal = (ScheduleCalendar)endTimeCal.clone();
					startTimeCal.add(Calendar.DAY_OF_YEAR, -this.getTimeSpanNumber());
					
					// Pulling the end back one second makes it the last second before the boundary
					// the start was counted back from, so the span holds N whole days and excludes
					// today.
					endTimeCal.add(Calendar.SECOND, -1);
					break;
				}
				case TIME_SPAN_WEEK: {
					
					int dayInWeek = endTimeCal.get(Calendar.DAY_OF_WEEK);
					int firstDayInWeek = endTimeCal.getFirstDayOfWeek();
					
					// Steps back to the first day of the current week; on a Thursday (DAY_OF_WEEK
					// 5) with weeks starting on Sunday (1) this adds -4 days.
					endTimeCal.add(Calendar.DAY_OF_YEAR, firstDayInWeek-dayInWeek);
					
					endTimeCal = endTimeCal.get12AM();
					
					startTimeCal = (ScheduleCalendar)endTimeCal.clone();
					startTimeCal.add(Calendar.WEEK_OF_YEAR, -this.getTimeSpanNumber());
					
					endTimeCal.add(Calendar.SECOND, -1);
										
					break;
				}
				case TIME_SPAN_MONTH:{
					
					int currentDayInMonth = endTimeCal.get(Calendar.DAY_OF_MONTH);
					// Moves to day 1 of the month; on March 15 this adds -14, so with a count of 2
					// the start is January 1 and the end one second before the March 1 boundary.
					endTimeCal.add(Calendar.DAY_OF_MONTH, 1-currentDayInMonth);
					
					endTimeCal = endTimeCal.get12AM();
					
					startTimeCal = (ScheduleCalendar)endTimeCal.clone();
					startTimeCal.add(Calendar.MONTH, -this.getTimeSpanNumber());
						
					endTimeCal.add(Calendar.SECOND, -1);
					
					break;
				}
				case TIME_SPAN_YEAR:{
					
					int currentDayInYear = endTimeCal.get(Calendar.DAY_OF_YEAR);
					endTimeCal.add(Calendar.DAY_OF_YEAR, 1-currentDayInYear);
					
					endTimeCal = endTimeCal.get12AM();
					
					startTimeCal = (ScheduleCalendar)endTimeCal.clone();
					startTimeCal.add(Calendar.YEAR, -this.getTimeSpanNumber());
						
					endTimeCal.add(Calendar.SECOND, -1);

					break;
				}
				default:
					throw new IllegalArgumentException("ExportParameter: time span unit not supported");
			}
		} else {
			throw new IllegalArgumentException("ExportParameter: time span type not supported");
		}
	}
  
    /* Two time spans are equal if all three of their attributes (timeSpanUnitType, timeSpanNumber, timeSpanType) 
	 * are the same.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ExportTimeSpan)) return false;
		if (this.getTimeSpanUnitType() != ((ExportTimeSpan)obj).getTimeSpanUnitType()) return false;
		if (this.getTimeSpanNumber() != ((ExportTimeSpan)obj).getTimeSpanNumber()) return false;
		if (this.getTimeSpanType() != ((ExportTimeSpan)obj).getTimeSpanType()) return false;
		return true;
	}
  
  	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("timeSpanType=" + this.getTimeSpanType());
		buf.append(", timeSpanNumber=" + this.getTimeSpanNumber());
		buf.append(", timeSpanUnitType=" + this.getTimeSpanUnitType()); 
		return new String(buf);
    }
  	
  	public String toXMLAttribute() {
  		// Writes unit, type, number in the order the String constructor reads them, so the text
  		// rebuilds an equal span.
  		return new String("" + this.getTimeSpanUnitType() + "," + this.getTimeSpanType() + "," + this.getTimeSpanNumber());
  	}
  	
  	public String getTimeSpanNumberStr() {
  		return String.valueOf(getTimeSpanNumber());
  	}

	public void setTimeSpanUnitType(int theType) {
		this.timeSpanUnitType = new Integer(theType);
	}
	
	public void setTimeSpanType(int theType) {
		this.timeSpanType = new Integer(theType);
	}

}
