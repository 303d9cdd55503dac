/*
 * Edits a date range through two calendar popups and turns it into a DateFilter, and back again.
 * getView builds the panel lazily, so it must run before isFilterEnabled, getFilter, setFilter or
 * verifyFilter, which read the popups. A popup left empty leaves that side of the range open, and
 * with both empty there is no filter.
 */
package net.talvomex.gui.table.filter;

import info.clearthought.layout.TableLayout;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.gui.calendar.CalendarPopup;
import net.talvomex.gui.i18n.I18n;

import org.jdom.Element;

public class DateFilterUI extends AbstractFilterUI  {

	SimpleDateFormat dateFormat;
	@SuppressWarnings("javadoc")
	CalendarPopup startPopup;
	@SuppressWarnings("javadoc")
	CalendarPopup endPopup;
	@SuppressWarnings("javadoc")
	JPanel datePanel;

	public DateFilterUI(String name, String aDisplayName) {
        super(name, aDisplayName);
        // A pattern given here is used for the popups, the notation text and the filters this UI
        // creates.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	public DateFilterUI(String name, String aDisplayName, String dateFormat) {
        super(name, aDisplayName);
        this.dateFormat = new SimpleDateFormat(dateFormat);
	}

    public JComponent getView() {
        if (datePanel == null) {
            // Labels sit in column 0 and popups in column 2, with 5-pixel gaps; start goes in row
            // 0 and end in row 2.
            double[][] sizes = { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
            		             { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };

            datePanel = new JPanel(new TableLayout(sizes));
            datePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            startPopup = new CalendarPopup(null,dateFormat.toPattern(),true);
            endPopup = new CalendarPopup(null,dateFormat.toPattern(),true);

            datePanel.add(new JLabel(I18n.getInstance().getString("StartDate")),"0 0");
            datePanel.add(startPopup,"2 0");
            datePanel.add(new JLabel(I18n.getInstance().getString("EndDate")),"0 2");
            datePanel.add(endPopup,"2 2");
        }
        return datePanel;
    }

    @Override
    public boolean isFilterEnabled() {
        return startPopup.getValue() != null || endPopup.getValue() != null;
    }

    public Filter getFilter() {
    	// With both dates empty no filter is returned, matching isFilterEnabled returning false.
    	if (this.startPopup.getValue() == null && this.endPopup.getValue() == null) {
    		return null;
    	}
		return  new DateFilter(this.getName(), this.startPopup.getValue(), this.endPopup.getValue(),this.dateFormat);
    }

    /**
     * Sets the date filter parameters to start and end date of the filter passed in.
     * Passing in a <code>null</code> parameter clears the filter.
     * 
     *
     */
    public void setFilter(Filter aFilter) {
        DateFilter df = (DateFilter) aFilter;
    	// Casting null does not throw, so the null check can follow the cast; clearing empties
    	// both popups.
    	if (aFilter == null) {
    		this.startPopup.setCalendar(null);
    		this.endPopup.setCalendar(null);
    		return;
    	}
    	
    	this.startPopup.setCalendar(df.getStartDate());
		this.endPopup.setCalendar(df.getEndDate());
    }

    public String longHandNotation(Filter filter) {

        DateFilter df = (DateFilter) filter;

        // Chooses one of three localized patterns by which dates are set; for example, only a
        // start date fills DatesAfterPattern's single argument with the formatted start.
        if (df.getStartDate() != null && df.getEndDate() == null) {
           String datePattern = I18n.getInstance().getString("DatesAfterPattern");
           String startStr = dateFormat.format(df.getStartDate().getTime());
           return MessageFormat.format(datePattern,startStr);
        }

        if (df.getEndDate() != null && df.getStartDate() == null) {
        	String datePattern = I18n.getInstance().getString("DatesBeforePattern");
        	String endStr = dateFormat.format(df.getEndDate().getTime());
            return MessageFormat.format(datePattern,endStr);
        }

        if (df.getStartDate() != null && df.getEndDate() != null) {
        	String dateString = I18n.getInstance().getString("DatesBetweenPattern");
        	String startStr = dateFormat.format(df.getStartDate().getTime());
        	String endStr = dateFormat.format(df.getEndDate().getTime());
        	return MessageFormat.format(dateString,startStr,endStr);
        }
        
        // Reached only when the filter has neither date.
        return I18n.getInstance().getString("ShowAnyDate");
    }

	public Filter restoreFilter(Element filterElement) {
		return new DateFilter(filterElement);
	}

    @Override
    public boolean verifyFilter() {
        Calendar start = startPopup.getValue();
        Calendar end = endPopup.getValue();
        if (start != null && end != null) {
            // before is strict, so equal start and end dates fail verification.
            return start.before(end);
        }
        return true;
    }

    @Override
    public String getVerificationWarning() {
        // The same message is returned whatever the state; the panel shows it only after
        // verifyFilter has failed.
        return I18n.getInstance().getString("filterVerification.text.EndDateBeforeStartDate");
    }
}
