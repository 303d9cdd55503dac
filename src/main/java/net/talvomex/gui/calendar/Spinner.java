package net.talvomex.gui.calendar;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;

/**
 * A spinner component.
 */
public abstract class Spinner extends JPanel implements AdjustmentListener {

	protected JTextField textField;

	protected JScrollBar scrollBar;

	protected int minValue;

	protected int maxValue;

	protected LinkedList spinnerListeners;

	protected boolean notify = true;

	/**
	 * Constructor for extension by {@link IntegerSpinner} and
	 * {@link AmPmSpinner}.
	 * 
	 * @param value
	 *            initial value of the <code>Spinner</code>
	 * @param minValue
	 *            the minimum value allowed in this spinner
	 * @param maxValue
	 *            the maximum value allowed in this spinner
	 */
	public Spinner(int value, int minValue, int maxValue) {

		// The initial value must lie within [minValue, maxValue], inclusive at both ends.
		if (value < minValue || value > maxValue) {
			throw new IllegalArgumentException("Initial value cannot be less than "
					+ "minValue or greater than maxValue");
		}
		this.minValue = minValue;
		this.maxValue = maxValue;
		spinnerListeners = new LinkedList();
	}

	protected abstract void createTextField(int value);

	public abstract void setValue(int value, boolean fireEvent);

	protected abstract void changeValue(int value);

	public abstract int getValue();

	protected void buildPanel(int value) {

		// The text field is built first because createScrollBar reads its preferred height.
		createTextField(value);
		createScrollBar(value);
		// Passes false so that building the panel does not notify listeners.
		setValue(value, false);

		FlowLayout flow = new FlowLayout(FlowLayout.CENTER, 0, 0);
		setLayout(flow);

		add(textField);
		add(scrollBar);
	}

	protected void createScrollBar(int value) {

		// The scroll bar value runs inverted, so the up arrow raises the value.
		int initialValue = maxValue - value + minValue;
		// The range is widened by one on each side and the extent is zero, so the thumb can reach
		// minValue - 1 and maxValue + 1; subclasses receive these out-of-range values in
		// changeValue and can use them for wrapping.
		scrollBar = new JScrollBar(JScrollBar.VERTICAL, initialValue, 0, minValue - 1,
				maxValue + 1);
		// The bar is made one pixel shorter than the text field so both sit on one line in the
		// flow layout; textField must already exist here.
		scrollBar.setPreferredSize(new Dimension(scrollBar.getPreferredSize().width,
				textField.getPreferredSize().height - 1));

		// Add the AdjustmentListener to the scrollBar.
		scrollBar.addAdjustmentListener(this);

		// Prevent the scrollbar from getting the focus and giving the
		// illusion of editable text.
		scrollBar.setFocusable(false);
	}

	public void addSpinnerListener(SpinnerListener spinnerListener) {

		spinnerListeners.add(spinnerListener);
	}

	public void removeSpinnerListener(SpinnerListener spinnerListener) {

		spinnerListeners.remove(spinnerListener);
	}

	protected void notifyListeners() {

		// Listeners are called in the order they were added, and each one reads the current value.
		for (Iterator i = spinnerListeners.iterator(); i.hasNext();) {
			SpinnerListener listener = (SpinnerListener) i.next();
			listener.spinnerValueChanged(getValue());
		}
	}

	/**
	 * <code>setToolTipText</code> is overriden to set the tool tip on both the
	 * child <code>textField</code> and <code>scrollBar</code>.
	 * 
	 * @param tip
	 *            A tip to be shown on mouseover.
	 */
	public void setToolTipText(String tip) {

		textField.setToolTipText(tip);
		scrollBar.setToolTipText(tip);
	}

	/**
	 * Because the bar value is inverted, lowering the bar value raises the spinner value.
	 */
	protected void increment() {

		scrollBar.setValue(scrollBar.getValue() - 1);
	}

	protected void decrement() {

		scrollBar.setValue(scrollBar.getValue() + 1);
	}

	/**
	 * Whenever the scrolling thumb is changed we pass the thumb's new value on
	 * to <code>changeValue</code>.
	 * 
	 * @param e
	 *            the event representing the thumb's new value
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {

		// This is the raw, inverted bar value and may be one step outside the range; changeValue
		// must map it back.
		int newValue = e.getValue();
		changeValue(newValue);
	}
}
