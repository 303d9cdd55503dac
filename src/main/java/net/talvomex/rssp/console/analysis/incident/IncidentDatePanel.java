package net.talvomex.rssp.console.analysis.incident;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import net.talvomex.gui.calendar.CalendarPopupListener;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.AnalysisContentController;
import net.talvomex.rssp.console.analysis.SqlCalendarPopup;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.DateFilter;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.utils.DateFieldValidator;
import net.talvomex.rssp.utils.GMTTimestamp;

/**
 * Provides a calendar datepicker for incident creation
 */
public class IncidentDatePanel extends JPanel {
	
	private SqlCalendarPopup start;
	private SqlCalendarPopup end;
	
	PersistenceView persistenceView;
	ObservanceColumn observanceColumn;
	private TabContext context;
	
    public IncidentDatePanel(ObservanceColumn column, AnalysisContentController controller, 
    					Timestamp startTime, Timestamp endTime, boolean readOnly) {
        //clone the view so that it is not affected by the view that got passed in
        this.persistenceView = (PersistenceView)controller.getPersistenceView().clone();
        context = controller.getContext();
        this.observanceColumn = column;
        
        // This must run before the read-only check, because it creates the start and end popups.
        createAndPopulatePanel(startTime, endTime);
        if (readOnly == true) {
        	start.setEnabled(false);
        	end.setEnabled(false);
        }
    }

    private void setFilterTime(PersistenceView view, Timestamp startTime, 
    		Timestamp endTime) {
    	// Replaces any filter already on this column in the view, so the panel shows exactly the
    	// times passed in.
    	Filter dateFilter = new DateFilter(observanceColumn, startTime, endTime);
    	view.setFilter(dateFilter);
    }
    
    /**
     * Builds the UI for the time panel.
     */
    private void createAndPopulatePanel(Timestamp startTime, Timestamp endTime) {
    	double size[][] = {{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}, 
    	                   {TableLayout.PREFERRED, TableLayout.PREFERRED}};
    	this.setLayout(new TableLayout(size));
    	
    	start = createCalendarPopup();
    	this.add(new JLabel(I18nCommon.getString(I18nCommon.START, new Object[0])), "1,0");
    	this.add(start, "3,0");
    	
    	end = createCalendarPopup();
    	this.add(new JLabel(I18nCommon.getString(I18nCommon.END, new Object[0])), "1,1");
    	this.add(end, "3,1");
    	
    	// The times go through a DateFilter and are read back by populateTime, so the display
    	// follows the same rules as a saved filter.
    	setFilterTime(persistenceView, startTime, endTime);
    	this.populateTime(persistenceView);
    	
    	//create a titled, etched border
        Border etchedBorder = BorderFactory.createEtchedBorder();
        Border titledBorder = BorderFactory.createTitledBorder(etchedBorder, observanceColumn.getI18nName());
        this.setBorder(titledBorder);    	
    }
    
    /**
     * Add dates to the panel.
     */
    private void populateTime(PersistenceView view) {
		Filter filter = view.getFilter(observanceColumn.getDatabaseName());
		if (filter != null && filter instanceof DateFilter) {
	    	List filterDataList = filter.getFilterData();
	    	// An empty filter list leaves both calendars unchanged, while a list whose first entry
	    	// has no dates clears both.
	    	if (!filterDataList.isEmpty()) {
		    	TimeZone currentTimeZone = context.getCurrentTimeZone(); //Timezone of the Console
		    	FilterData data = (FilterData) filterDataList.get(0);
		    	List info = data.getDataList();
	    	
		    	// Two values are taken as start then end, and both are shown in the console's time
		    	// zone.
		    	if (!info.isEmpty() && info.size() == 2) {
		    		//Date to be applied to the calendar is based on the time zone of the Console, not on the user.
		    		Timestamp startStamp = (Timestamp)(((AnalysisDimensionInfo)info.get(0)).getValue());
		    		Calendar startCal = Calendar.getInstance(currentTimeZone);
	    			startCal.setTime(startStamp);
	    			start.setCalendar(startCal);
	    			
	    			Calendar endCal = Calendar.getInstance(currentTimeZone);
	    			Timestamp endStamp = (Timestamp)(((AnalysisDimensionInfo)info.get(1)).getValue());
	    			endCal.setTime(endStamp);
	    			end.setCalendar(endCal);
		    	}else if (!info.isEmpty() && info.size() == 1) {
		    		//Only one of the dates was selected
		    		Timestamp time = (Timestamp)(((AnalysisDimensionInfo)info.get(0)).getValue());
		    		
		    		// With one date, ">" and ">=" make it the start and "<" makes it the end. Any
		    		// other operation, such as "<=", leaves both calendars unchanged.
		    		if (data.getOperation().equals(">") || data.getOperation().equals(">=")) {
		    			Calendar startCal = Calendar.getInstance(currentTimeZone);
		    			startCal.setTime(time);
		    			start.setCalendar(startCal);
		    			end.setCalendar(null);
		    		}else if (data.getOperation().equals("<")) {
		    			Calendar endCal = Calendar.getInstance(currentTimeZone);
		    			endCal.setTime(time);
		    			end.setCalendar(endCal);
		    			start.setCalendar(null);	    			
		    		}
		    	}else {
		    		//none of the dates selected
		    		start.setCalendar(null);
		    		end.setCalendar(null);
				}
	    	}
		}
    }

    /**
     * Listeners go only to the two popups, never to the panel itself.
     */
    @Override
    public void addKeyListener(KeyListener keyListener){
    	start.addKeyListener(keyListener);
    	end.addKeyListener(keyListener);
    }
    
    /**
     * Creates a calendar popup for this panel.
     * @return a configured SqlCalendarPopup
     */
    private SqlCalendarPopup createCalendarPopup(){
    	SqlCalendarPopup calendarPopup = new SqlCalendarPopup(null, context.getCurrentDateFormat(), true);
    	//set the height to be 21
    	calendarPopup.setPreferredSize(new Dimension( calendarPopup.getPreferredSize().width, 21));
    	return calendarPopup;
    }    
        

    /**
     * Used to determine if the input in the panel is valid.
     * @return true if the input is valid; false if it's not
     */
    public boolean isInputValid() {
    	// Only result 1 is treated as an error, and then only the start field is marked. Every
    	// other result counts as valid.
    	final int validation = DateFieldValidator.validate(start.getValue(), end.getValue());
		switch (validation){
			case 1: // start date is not before the end date
				setErrorColors(start);
				return false;
			default:
				setDefaultColors(start);
		}
        return true;
    }

    /**
     * Return the Time for the start calendar.
     * @return timestamp in GMT, or null if no start date is set
     */
    public GMTTimestamp getStartDate(){
    	Calendar cal = start.getValue();
    	if (cal == null){
			return null;
		}
    	// Takes the epoch milliseconds, so the same instant is kept whatever the calendar's time
    	// zone.
    	return new GMTTimestamp(cal.getTime().getTime());
    }

    /**
     * Return the Time for the end calendar.
     * @return timestamp in GMT, or null if no end date is set
     */
    public GMTTimestamp getEndDate(){
    	Calendar cal = end.getValue();
    	if (cal == null) {
			return null;
		}
    	return new GMTTimestamp(cal.getTime().getTime());
    }
    
    public String getInvalidInputMessage() {
    	return I18n.getInstance().getI18n("AnalysisPanelFilterView.StartDateMustBeBeforeEndDate");
    }    
    /**
     * Adds a listener for the calendar popups.
     * @param calendarListener CalendarPopupListener to add
     */
    public void addCalendarPopupListener(CalendarPopupListener calendarListener) {
        start.addCalendarPopupListener(calendarListener);
        end.addCalendarPopupListener(calendarListener);
     }
    
    /**
     * Adds a focus listener for calendar popups.
     * @param focusListener FocusListener to add.
     */
    @Override
    public void addFocusListener(FocusListener focusListener){
    	start.addFocusListener(focusListener);
    	end.addFocusListener(focusListener);
    }
    
    /**
     * Sets the default colors for a text field.
     * @param textField to set the colors for
     */
    public void setDefaultColors(JTextField textField){
		textField.setBackground(Color.WHITE);
		textField.setForeground(Color.BLACK);
	}

    /**
     * Sets the error colors for a text field.
     * @param textField to set the colors for
     */
	public void setErrorColors(JTextField textField){
		textField.setBackground(Color.RED);
		textField.setForeground(Color.WHITE);
		// Moves focus to the field in error so the user can correct it straight away.
		textField.grabFocus();
	}
    
    /**
     * Whether or not either popup is shown
     * @return true if the start or end popup is visible
     */
    public boolean isDatePopupVisible() {
    	return start.isPopupVisible() || end.isPopupVisible();
    }
}
