/*
 * Swing panel for choosing a date filter for one column: a combo lists the strategy's predefined
 * filters, then one editable custom entry (absolute start and end dates) and one editable relative
 * entry (occurrence, count, period). Selecting an item runs actionPerformed, which copies that
 * filter's stored values into the matching controls and flips a CardLayout to the blank, custom or
 * relative card. getDateFilter writes the controls back into the selected filter object in place
 * and returns it. setDateFilter either selects an existing entry or copies an outside filter's
 * values into one of the two editable entries. updateElement serializes the result into
 * relativeTime and absoluteTime children of a JDOM element.
 */
package net.talvomex.rssp.console.analysis.filters;

import info.clearthought.layout.TableLayout;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.gui.ComboDataModel;
import net.talvomex.gui.calendar.CalendarPopup;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.SqlCalendarPopup;
import net.talvomex.rssp.entity.CustomDateFilter;
import net.talvomex.rssp.entity.DateFilter;
import net.talvomex.rssp.entity.RelativeDateFilter;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.analysis.RelativeDateOccurrence;
import net.talvomex.rssp.entity.analysis.RelativeDatePeriod;
import net.talvomex.rssp.entity.report.RelativeDateUtil;
import net.talvomex.rssp.utils.DateFieldValidator;
import net.talvomex.rssp.utils.GMTTimestamp;

import org.jdom.Element;

public class RelativeDatePanel extends JPanel implements ActionListener
{
	/**
	 * Card keys; each is used both when adding a card and when showing it, so the two uses must
	 * stay identical.
	 */
	private static final String CUSTOM_PANEL = "custom";
	private static final String RELATIVE_PANEL = "relative";
	private static final String BLANK_PANEL = "blank";
	
	private JComboBox dateCombo;
	
	private SqlCalendarPopup startDateField;
	private SqlCalendarPopup endDateField;
	
	private JComboBox occurenceCombo;
	private JComboBox measureCombo;
	private JComboBox periodCombo;
	
	private JPanel cardPanel;
	private CardLayout cardLayout;
	private ObservanceColumn column;
	private FilterBuilderStrategy strategy;
	
	public RelativeDatePanel(FilterBuilderStrategy strategy)
	{
		this(null, strategy);
	}
	
	/**
	 * column may be null, as the one-argument constructor passes; it is handed to the strategy and
	 * stored in both editable entries. The fields are assigned before the create calls because
	 * createDateCombo and createCalendarPopup read column and strategy.
	 */
	public RelativeDatePanel(ObservanceColumn column, FilterBuilderStrategy strategy)
	{
		this.column = column;
		this.strategy = strategy;
		
		dateCombo = createDateCombo();
		startDateField = createCalendarPopup();
		endDateField = createCalendarPopup();
		occurenceCombo = createOccurrenceCombo();
		measureCombo = createMeasureCombo();
		periodCombo = createPeriodCombo();
		
		// Custom card grid: label column, 10px gap, field column that fills the width; rows are
		// start, 10px gap, end. The "col,row" strings index these arrays, so "2,2" is the field
		// column in the end row.
		double[][] sizes = {{TableLayout.PREFERRED,10,TableLayout.FILL }, {TableLayout.PREFERRED,10,TableLayout.PREFERRED } };
		JPanel customPanel = new JPanel(new TableLayout(sizes));
		customPanel.setLayout(new TableLayout(sizes));
		JLabel startDateLabel = new JLabel(I18n.getInstance().getI18n("AdvancedFilterPanel.timeType.timeAttribute.start"));
			customPanel.add(startDateLabel,"0,0");		
		customPanel.add(startDateField,"2,0");
		JLabel endDateLabel = new JLabel(I18n.getInstance().getI18n("AdvancedFilterPanel.timeType.timeAttribute.end"));
			customPanel.add( endDateLabel,"0,2");
		customPanel.add( endDateField,	  "2,2");
		
		// Relative card: the three combos sit in columns 0, 2 and 4 with 10px gaps; row 0 is a
		// 10px spacer, so every combo goes in row 1.
		sizes = new double[][] {{TableLayout.PREFERRED,10,TableLayout.FILL, 10, TableLayout.PREFERRED},{10, TableLayout.PREFERRED}};
		JPanel relativePanel = new JPanel(new TableLayout(sizes));
		relativePanel.add(occurenceCombo, "0,1");
		relativePanel.add( measureCombo, 	  "2,1");
		relativePanel.add( periodCombo, 	  "4,1");
		
		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		
		// The blank card is added first, so CardLayout shows it until the first selection event
		// reaches actionPerformed.
		cardPanel.add(new JPanel(), BLANK_PANEL);
		cardPanel.add(customPanel, CUSTOM_PANEL);
		cardPanel.add(relativePanel, RELATIVE_PANEL);
		
		// Outer grid: the date combo in row 0, then a 10px gap, then the card panel in row 2.
		sizes = new double[][] {{TableLayout.PREFERRED}, {TableLayout.PREFERRED,10, TableLayout.PREFERRED}};
		setLayout(new TableLayout(sizes));
		add(dateCombo,"0,0");
		add(cardPanel,"0,2");
	}
	
	private JComboBox createDateCombo()
	{
		ComboDataModel comboModel = new ComboDataModel();
		JComboBox dateCombo = new JComboBox(comboModel);
		
		dateCombo.setRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				
				// Every combo item must be a DateFilter or this cast throws. The label is looked
				// up under "net.talvomex.rssp.entity.DateFilter." plus the display name; for
				// example, a display name of "custom" gives the key
				// "net.talvomex.rssp.entity.DateFilter.custom".
				DateFilter dateFilter = (DateFilter)value;
				String key = "net.talvomex.rssp.entity.DateFilter." + dateFilter.getDisplayName();
				setText(I18n.getInstance().getI18n(key));
				return this;
			}
		});
		
		// Predefined filters come first, in the strategy's order; the two editable entries are
		// always appended last.
		List<DateFilter> relativeDateFilters = strategy.getRelativeDateFilters(column);
	
		for (DateFilter relativeDateFilter : relativeDateFilters)
		{
			comboModel.add(relativeDateFilter);	
		}
		
		// The custom entry defaults to a start of today's midnight in the strategy's time zone,
		// stored as epoch milliseconds, and an open (null) end.
		Calendar cal = GregorianCalendar.getInstance(strategy.getCurrentTimeZone());
		RelativeDateUtil.setTimeMidnight(cal);
		
		GMTTimestamp startDate = new GMTTimestamp(cal.getTime().getTime());
		comboModel.add(new CustomDateFilter("custom", column, startDate, null));
		// The relative entry defaults to THIS, 7, DAY.
		comboModel.add(new RelativeDateFilter("relative", column, RelativeDateOccurrence.THIS, 7, RelativeDatePeriod.DAY));
		
		// The listener is added only after the model is filled, so filling it cannot call
		// actionPerformed, which needs cardLayout and the other combos that the constructor
		// creates later.
		dateCombo.addActionListener(this);
		
		return dateCombo;
	}
	
	private SqlCalendarPopup createCalendarPopup()
	{
		SqlCalendarPopup calendarPopup = new SqlCalendarPopup(null, strategy.getCurrentDateFormat(), true);
		// Keeps the picker's preferred width but pins its height to 21px.
		calendarPopup.setPreferredSize(new Dimension(calendarPopup.getPreferredSize().width, 21));
		return calendarPopup;
	}
	
	private JComboBox createOccurrenceCombo()
	{
		
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		for (RelativeDateOccurrence occurrence : RelativeDateOccurrence.values())
		{
			model.addElement(occurrence);
		}
		
		JComboBox combo = createComboBox(model);
		combo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// With THIS selected the count combo is disabled; any other occurrence enables it.
				// measureCombo is assigned after this method returns, which works because the
				// listener only runs on later selections.
				if(((JComboBox)e.getSource()).getSelectedItem() == RelativeDateOccurrence.THIS)
				{
					measureCombo.setEnabled(false);
				}
				else
				{
					measureCombo.setEnabled(true);
				}
			}
		});
		return combo;
	}
	
	private JComboBox createMeasureCombo()
	{
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		// Counts 1 to 30 as Integer items; getDateFilter unboxes the selection. A stored measure
		// outside this range does not match any item when actionPerformed tries to select it.
		for (int i = 1; i <= 30; i++)
		{
			model.addElement(i);
		}
		return createComboBox(model);
	}
	
	private JComboBox createPeriodCombo()
	{
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		for (RelativeDatePeriod period : RelativeDatePeriod.values())
		{
			model.addElement(period);
		}
		return createComboBox(model);
	}
	
	private JComboBox createComboBox(ComboBoxModel model)
	{
		JComboBox comboBox = new JComboBox(model);
		// Lets the combo stretch horizontally while holding its height at the preferred size.
		comboBox.setMaximumSize(new Dimension(Integer.MAX_VALUE,comboBox.getPreferredSize().height));
		return comboBox;
	}
	
	/**
	 * Predefined relative filters also land on the relative card, with their values shown. A
	 * selection that is neither kind, including null, shows the blank card.
	 */
	public void actionPerformed(ActionEvent e)
	{
		DateFilter dateFilter = (DateFilter)dateCombo.getSelectedItem();
		if(dateFilter instanceof RelativeDateFilter)
		{
			occurenceCombo.setSelectedItem(dateFilter.getOccurrence());
			measureCombo.setSelectedItem(dateFilter.getMeasure());
			periodCombo.setSelectedItem(dateFilter.getPeriod());
			
			cardLayout.show(cardPanel, RELATIVE_PANEL);
		}
		else if (dateFilter instanceof CustomDateFilter)
		{
			setDate(dateFilter.getStartDate(), startDateField);
			setDate(dateFilter.getEndDate(), endDateField);
			
			cardLayout.show(cardPanel, CUSTOM_PANEL);
		}
		else
		{
			cardLayout.show(cardPanel, BLANK_PANEL);
		}
	}
	
	/**
	 * A null timestamp clears the picker. Otherwise the picker is set through a Calendar in the
	 * strategy's time zone.
	 */
	private void setDate(Timestamp timestamp, CalendarPopup popup)
	{
		if(timestamp != null)
		{
			Calendar cal = Calendar.getInstance(strategy.getCurrentTimeZone());
			cal.setTime(timestamp);
			popup.setCalendar(cal);
			
			// Refresh the popup's date format; failures here are ignored.
			try {
				popup.setDateFormat(strategy.getCurrentDateFormat());
			} catch (Exception ignored) { }
		}
		else
		{
			popup.setCalendar(null);
		}
	}
	
	/**
	 * Mutates the selected combo item itself, so later reads of that entry see the new values. A
	 * relative filter gets the combo values with null dates; a custom filter gets the picker dates
	 * with measure -1 and null occurrence and period. Any other filter is returned unchanged.
	 */
	public DateFilter getDateFilter()
	{
		DateFilter dateFilter = (DateFilter) dateCombo.getSelectedItem();
		if(dateFilter instanceof RelativeDateFilter)
		{
			RelativeDateOccurrence occurrence = (RelativeDateOccurrence)occurenceCombo.getSelectedItem();
			int measure = (Integer)measureCombo.getSelectedItem();
			RelativeDatePeriod period = (RelativeDatePeriod)periodCombo.getSelectedItem();
			
			dateFilter.setValues(occurrence, measure, period, null, null);
		}
		else if (dateFilter instanceof CustomDateFilter)
		{
			startDateField.validateText();
			endDateField.validateText();
			
			Timestamp startTime = getTimestamp(startDateField.getValue());
			Timestamp endTime = getTimestamp(endDateField.getValue());
			
			// This may show an error dialog if the dates are out of order; setValues below runs
			// either way.
			validateDate();
			
			dateFilter.setValues(null, -1, null, startTime, endTime);
		}
		
		return (DateFilter)dateCombo.getSelectedItem();
	}
	
	/**
	 * Shows a modal localized error dialog when isInputValid fails and returns the same result.
	 */
	public boolean validateDate()
	{
		if(!isInputValid())
		{
			JOptionPane.showMessageDialog(this, 
					I18n.getInstance().getI18n("AnalysisFilterPanel.timeType.StartDateMustBeBeforeEndDate"),
					I18n.getInstance().getI18n("AnalysisPanelFilterView.InvalidFilterError"),
					JOptionPane.ERROR_MESSAGE);
			
			return false;
		}

		return true;
	}
	
	/**
	 * Returns true if user input for start and end dates are valid.
	 * If both dates are present, and they are not in the correct order,
	 * false is returned. Otherwise, true.	
	 * 
	 * @return 	true if  dates are valid.  
	 * 			false if the start date comes after the end date.
	 */
	public boolean isInputValid()
	{
		// Only a validator result of 1 is treated as invalid; it turns the start field red and
		// takes focus. Any other result restores the start field's normal colours.
		int result = DateFieldValidator.validate(startDateField.getValue(), endDateField.getValue());
		
		switch(result)
		{
			case 1:
			{
				setErrorColors(startDateField);
				
				return false;
			}

			default:
				setDefaultColors(startDateField);
		}
		return true;
	}
	
	public void setDefaultColors(JTextField textField)
	{
		textField.setBackground(Color.WHITE);
		textField.setForeground(Color.BLACK);
	}
	
	public void setErrorColors(JTextField textField)
	{
		textField.setBackground(Color.RED);
		textField.setForeground(Color.WHITE);
		textField.grabFocus();
	}
	
	/**
	 * An entry already in the model is simply selected, and the selection event loads its values.
	 * Otherwise the filter's values are copied into the editable relative or custom entry, which
	 * is then selected.
	 */
	@SuppressWarnings("unchecked")
	public void setDateFilter(DateFilter dateFilter)
	{
		ComboDataModel comboModel = (ComboDataModel)dateCombo.getModel();
		
		if(comboModel.contains(dateFilter))
		{
			dateCombo.setSelectedItem(dateFilter);
		}
		else if (dateFilter.isRelativeDate())
		{
			updateAndSelectRelativeDate(dateFilter);
		}
		else
		{
			updateAndSelectCustomDate(dateFilter);
		}
	}
	
	public boolean isCustomDate()
	{
		return dateCombo.getSelectedItem() instanceof RelativeDateFilter;
	}
	
	/**
	 * Copies the values into each CustomDateFilter item (the combo holds one), sets both pickers
	 * directly from the given filter, then selects that item.
	 */
	private void updateAndSelectCustomDate(DateFilter dateFilter)
	{
		ComboDataModel comboModel = (ComboDataModel) dateCombo.getModel();
		
		for(Object o : comboModel)
		{
			if(o instanceof CustomDateFilter)
			{
				CustomDateFilter customDateFilter = (CustomDateFilter) o;
				customDateFilter.setValues(dateFilter);
				
				setDate(dateFilter.getStartDate(), startDateField);
				setDate(dateFilter.getEndDate(), endDateField);
				
				dateCombo.setSelectedItem(customDateFilter);
			}
		}
	}
	
	private void updateAndSelectRelativeDate(DateFilter dateFilter)
	{
		ComboDataModel comboModel = (ComboDataModel) dateCombo.getModel();
		
		for(Object o: comboModel)
		{
			if(o instanceof RelativeDateFilter)
			{
				RelativeDateFilter relativeDateFilter = (RelativeDateFilter)o;
				relativeDateFilter.setValues(dateFilter);
				
				dateCombo.setSelectedItem(relativeDateFilter);
			}
		}
	}
	
	/**
	 * Converts a Calendar to a GMTTimestamp through epoch milliseconds; null maps to null.
	 */
	private GMTTimestamp getTimestamp(Calendar cal)
	{
		if(cal == null)
		{
			return null;
		}
		return new GMTTimestamp(cal.getTime().getTime());
	}
	
	public SqlCalendarPopup getStartDateField()
	{
		return startDateField;
	}
	
	public SqlCalendarPopup getEndDateField()
	{
		return endDateField;
	}
	
	/**
	 * Calls getDateFilter, so it can show the validation dialog. relativeTime attributes are
	 * written only for relative filters; on a switch to custom, stale values remain but the
	 * relativeTime selected flag is cleared. Dates use a fixed pattern without zone, e.g.
	 * 2020-01-05T00:00:00.
	 */
	public Element updateElement(Element element) 
	{
		// The pattern has no zone, and SimpleDateFormat formats in the JVM default zone, not the
		// strategy's zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		// getDateFilter runs first, so the controls' current values are written into the filter
		// before serializing.
		DateFilter dateFilter = getDateFilter();
		
		// Existing child elements are reused and only created when missing, so repeated calls
		// update the same element instead of adding duplicates.
		Element relativeElement = element.getChild("relativeTime", element.getNamespace());
		if(relativeElement == null)
		{
			relativeElement = new Element("relativeTime", element.getNamespace());
			element.addContent(relativeElement);
		}
		relativeElement.setAttribute("selected", Boolean.toString(dateFilter.isRelativeDate()));
		if(dateFilter.isRelativeDate())
		{
			relativeElement.setAttribute("occurrence", dateFilter.getOccurrence()
					.getOccurrence());
			relativeElement.setAttribute("measure", Integer.toString(dateFilter
					.getMeasure()));
			relativeElement
					.setAttribute("period", dateFilter.getPeriod().getPeriod());
		}

		Element absoluteElement = element.getChild("absoluteTime", element
				.getNamespace());
		if (absoluteElement == null) {
			absoluteElement = new Element("absoluteTime", element.getNamespace());
			element.addContent(absoluteElement);
		}
		absoluteElement.setAttribute("selected", Boolean.toString(!dateFilter
				.isRelativeDate()));

		// Dates are written whenever the filter carries them, whatever the mode; null removes the
		// attribute. For example, a relative result from getDateFilter has null dates, so both
		// attributes are removed.
		if (dateFilter.getStartDate() != null) {
			absoluteElement.setAttribute("startDate", dateFormat.format(dateFilter.getStartDate()));
		} else {
			absoluteElement.removeAttribute("startDate");
		}

		if (dateFilter.getEndDate() != null) {
			absoluteElement.setAttribute("endDate", dateFormat.format(dateFilter.getEndDate()));
		} else {
			absoluteElement.removeAttribute("endDate");
		}
		return element;
	}
}
