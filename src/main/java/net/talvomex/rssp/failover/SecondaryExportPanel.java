/*
 * Builds the wizard step that collects a directory path and a start and end time for an export,
 * and returns them as text. The constructor creates two calendars in the controller's current time
 * zone. init lays out the path field and two calendar pickers seeded from those calendars. A key
 * listener turns the wizard's Next button on or off by path length. getStartDate and getEndDate
 * render the picked times in GMT, and getSelectedOption reports 1 only when DateFieldValidator
 * accepts the range.
 */
package net.talvomex.rssp.failover;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.SqlCalendarPopup;
import net.talvomex.rssp.utils.DateFieldValidator;
import net.talvomex.rssp.utils.DateTime;

public class SecondaryExportPanel  extends SynchWizardDialogPanel {
	
	JTextField path;
	
	/**
	 * Both calendars hold the construction instant in the controller's zone; building the panel
	 * moves startTimeCal back one day and leaves endTimeCal at that instant.
	 */
	GregorianCalendar startTimeCal;
	GregorianCalendar endTimeCal;
	
	SqlCalendarPopup startTimeField;
	SqlCalendarPopup endTimeField;
	
	public SecondaryExportPanel(SynchWizardController controller){
		super();
		
		this.controller = controller;
		
		TimeZone currentTimeZone = TimeZone.getTimeZone(controller.getCurrentTimeZone());

		startTimeCal = new GregorianCalendar(currentTimeZone);
		endTimeCal = new GregorianCalendar(currentTimeZone);
	}
	
	@Override
	public boolean init(){
		JPanel secExpPanel = createSecExpPanel();
		
		super.init(secExpPanel);
		return true;
	}
	
	private JPanel createSecExpPanel(){
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		JLabel promptLabel = new JLabel(I18n.getInstance().getI18n("SynchWizard.SecondaryExport.Prompt"));
		JLabel pathLabel = new JLabel(formatText(I18n.getInstance().getI18n("SynchWizard.SecondaryExport.Path")));
		path = new JTextField(20);
		
		// Grid rows are: 0 the prompt across both columns, 1 the path label and field, 2 the range
		// label, 3 the start picker, 4 the end picker; only the input cells stretch horizontally.
		panel.add(promptLabel, new GridBagConstraints(0, 0, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		panel.add(pathLabel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		panel.add(path, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		
		JLabel eventsLabel = new JLabel(formatText(I18n.getInstance().getI18n("SynchWizard.SecondaryExport.DateRangeLabel")));
		panel.add(eventsLabel, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		
		// start defaults to one day before now
		startTimeCal.setTime(new Date((startTimeCal.getTime().getTime()-86400000L)));	
		// The one-day shift runs before this line, so the start picker is handed the calendar
		// after it has already moved.
		startTimeField = new SqlCalendarPopup(startTimeCal, controller.getCurrentDateFormat());
		JLabel startLabel = new JLabel(formatText(I18n.getInstance().getI18n("SynchWizard.SecondaryExport.Start")));
		panel.add(startLabel, new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		panel.add(startTimeField, new GridBagConstraints(1, 3, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		
		endTimeField = new SqlCalendarPopup(endTimeCal, controller.getCurrentDateFormat());
		JLabel endLabel = new JLabel(formatText(I18n.getInstance().getI18n("SynchWizard.SecondaryExport.End")));
		panel.add(endLabel, new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		panel.add(endTimeField, new GridBagConstraints(1, 4, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		// The listener calls page, so setWizardPage must run before the user can type into the
		// path.
		path.addKeyListener(pathKL);
		
		return panel;
	}
	
	/**
	 * isOK is true while this listener has Next off, so setEnabledNext is called only when the
	 * length crosses the threshold. For example, typing "C:\" reaches length 3 and enables Next
	 * once; deleting back to "C:" disables it and resets isOK.
	 */
	KeyListener pathKL = new KeyAdapter(){
		boolean isOK = true;
		@Override
		public void keyReleased(KeyEvent evt){
			int length = path.getText().length();
			if(isOK && (length > 2)){
				page.setEnabledNext(true);
				isOK = false;
			} else if(!isOK && (length <=2)){
				page.setEnabledNext(false);
				isOK = true;
			}
		}
	};
	
	/**
	 * Both range ends use this pattern in GMT: a time picked as 14:30 in a zone two hours ahead of
	 * GMT comes out with 12:30:00 after the 'T'.
	 */
	public static final String EXPORT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	
	@Override
	public String getPath(){
		return path.getText();
	}
	
	/**
	 * Reads the picker's current Calendar rather than startTimeCal, and builds a new
	 * SimpleDateFormat on each call so no formatter state is shared.
	 */
	@Override
	public String getStartDate(){
		Calendar cal = startTimeField.getValue();
		DateFormat dateFormat = new SimpleDateFormat(EXPORT_DATE_FORMAT);
		dateFormat.setTimeZone(DateTime.GMT);
		String startDate = dateFormat.format(cal.getTime());
		return startDate;
	}
	
	
	@Override
	public String getEndDate(){
		Calendar cal = endTimeField.getValue();
		DateFormat dateFormat = new SimpleDateFormat(EXPORT_DATE_FORMAT);
		dateFormat.setTimeZone(DateTime.GMT);
		String endDate = dateFormat.format(cal.getTime());
		return endDate;
	}
	
	@Override
	public SqlCalendarPopup getStartTimeField(){
		return startTimeField;
	}
	
	
	@Override
	public SqlCalendarPopup getEndTimeField(){
		return endTimeField;
	}
	

	
	/**
	 * Any nonzero validator result counts as invalid. Only the start field turns red and takes
	 * focus, whichever end caused the failure. A later valid check restores white on black.
	 */
	public boolean validateDate(){
		int res = DateFieldValidator.validate(startTimeField.getValue(), endTimeField.getValue());
		if(res == 0){
			startTimeField.setBackground(Color.WHITE);
			startTimeField.setForeground(Color.BLACK);
			return true;
		} else {
			startTimeField.setBackground(Color.RED);
			startTimeField.setForeground(Color.WHITE);
			startTimeField.grabFocus();
			return false;
		}
	}
	
	/**
	 * Returns 1 to let the wizard proceed and 0 to hold it; every call also recolors the start
	 * field through validateDate.
	 */
	@Override
	public int getSelectedOption(){
		if(validateDate()){
			return 1;
		}
		return 0;
	}
	
}
