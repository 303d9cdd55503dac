package net.talvomex.gui.calendar;

/**
 * A listener to hear when the value of a Spinner is changed.
 */
public interface SpinnerListener {

	/**
	 * A spinner value changed event.
	 * 
	 * @param newValue
	 *            the new value of the spinner
	 */
	public void spinnerValueChanged(int newValue);

}
