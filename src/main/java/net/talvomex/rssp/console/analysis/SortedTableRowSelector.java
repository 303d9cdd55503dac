package net.talvomex.rssp.console.analysis;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import net.talvomex.util.SortedTableModel;

/**
 * Listens for typed keys and selects the first row whose text in the
 * sorted column begins with the typed string, scrolling to it and
 * highlighting it. The typed string is cleared after 3.5 seconds.
 */
public class SortedTableRowSelector extends KeyAdapter {
	private SortedTableModel sortedModel;
	private StringBuffer stringToFind = new StringBuffer();
	
	private JTable table;
	
	/**
	 * In milliseconds: 3.5 seconds.
	 */
	private static final int TIME_OUT_INTERVAL = 3500;
	private Timer timer;
	
	/**
	 * Timer task that clears the typed string.
	 */
	protected class LastKeyEnteredTimerTask extends TimerTask {

		public LastKeyEnteredTimerTask() {
		}

		public void run() {
			stringToFind.delete(0, stringToFind.length());
		}
	}

	public SortedTableRowSelector(JTable table, SortedTableModel sortedModel) {
		this.sortedModel = sortedModel;
		this.table = table;
		
		timer = new Timer();
		
		this.table.addKeyListener(this);

	}
	
	@Override
	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		
		// If an action key is pressed,
		// then we do not make this key event eligible to be put in the buffer
		// for searching. We clear the buffer and supply return.
		if ((c == KeyEvent.VK_ESCAPE) || e.isActionKey()) {
			if (stringToFind.length() > 0)
				stringToFind.delete(0, stringToFind.length());			
			
			// Cancel the current timer for resetting the string and selector
			timer.cancel();
			
			return;
		}

		// Backspace on an empty buffer leaves it empty, and the search then beeps.
		if (c != KeyEvent.VK_BACK_SPACE) {
			// Backspace removes the last character, anything else is appended
			stringToFind.append(c);
		}
		else if( stringToFind.length() > 0 ) {
			stringToFind.deleteCharAt(stringToFind.length() - 1);
		}

		int mid = findMidThatMatches();
		
		if( mid >= 0) {
			int rowFound = findFirstRowThatMatches(mid);
	
			table.getSelectionModel().clearSelection();
			table.getSelectionModel().setSelectionInterval(rowFound, rowFound);
			
			scrollTo(rowFound);
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
		
		// Cancel the previous timer and create a new one.
		timer.cancel();
		
		LastKeyEnteredTimerTask timerTask = new LastKeyEnteredTimerTask();
		timer = new Timer();
		timer.schedule(timerTask, TIME_OUT_INTERVAL);
	}		
	
	/**
	 * Binary search for any row whose rendered text in the sort column starts with the typed
	 * string, honouring sort direction. Returns -1 if the table is unsorted, the buffer is empty
	 * or nothing matches.
	 */
	private int findMidThatMatches() {
		int sortedColumn = sortedModel.getSortColumn();
		if( sortedColumn < 0 )
			return -1;

		String str = stringToFind.toString();
		
		if( str.length() <= 0 )
			return -1;
	
		int rowCount = sortedModel.getRowCount();
		int low = 0;
		// high starts at rowCount, one past the last row, so mid can reach rowCount; that case is
		// caught below.
		int high = rowCount;
		
		int mid;

		while (low <= high) {
			mid = (low + high) / 2;
	
			if( mid >= rowCount)
				return -1;
	
			String midVal = getText(mid, sortedColumn);
			String sub;
			// A cell shorter than the typed text is compared whole, so "ab" against "a" gives cmp
			// > 0.
			if( str.length() <= midVal.length() )
				sub = midVal.substring(0, str.length());
			else
				sub = midVal.substring(0, midVal.length()); // noop
	
			int cmp = str.compareTo(sub);
			if( cmp == 0 ) {
				// found a match!
				return mid;
			} else if (!sortedModel.isSortedAscending(sortedColumn)) {
				if( cmp < 0 ) {
					low = mid + 1;
				} else if( cmp > 0 ) {
					high = mid - 1;
				}
			} else {
				if( cmp > 0 ) {
					low = mid + 1;
				} else if( cmp < 0 ) {
					high = mid - 1;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Narrows to the lowest matching row at or below mid, so the first of several prefix matches
	 * is selected.
	 */
	private int findFirstRowThatMatches(int mid) {
		int sortedColumn = sortedModel.getSortColumn();
		
		String str = stringToFind.toString();
		
		if( str.length() <= 0 )
			return mid;
		
		int rowCount = sortedModel.getRowCount();
	
		int low = 0;
		int high = mid;
		int firstRow = mid;
	
		while (low <= high) {
			mid = (low + high) / 2;
	
			if( mid >= rowCount)
				break;
	
			String midVal = getText(mid, sortedColumn);
			String sub;
			if( str.length() <= midVal.length() )
				sub = midVal.substring(0, str.length());
			else
				sub = midVal.substring(0, midVal.length()); // noop
	
			int cmp = str.compareTo(sub);
			if( cmp == 0 ) {
				// found a match!
				// find if lower half also matches.
				firstRow = mid;
				high = mid - 1;
				continue;
			} else if (!sortedModel.isSortedAscending(sortedColumn)) {
				if( cmp < 0 ) {
					low = mid + 1;
					continue;
				} else if( cmp > 0 ) {
					high = mid - 1;
					continue;
				}
			} else {
				if( cmp > 0 ) {
					low = mid + 1;
					continue;
				} else if( cmp < 0 ) {
					high = mid - 1;
					continue;
				}
			}
	
			break;
		}
		
		return firstRow;
	}

	private void scrollTo(int row) {
		if( row >= 0 && row < table.getRowCount() ){
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
		}
	}

	/**
	 * Compares the text the renderer displays, not the raw value, so the search matches what the
	 * user sees; this assumes the renderer is a DefaultTableCellRenderer.
	 */
	private String getText(int row, int col) {
		Object value = sortedModel.getValueAt(row, col);
		DefaultTableCellRenderer cellRenderer = (DefaultTableCellRenderer) table
				.getCellRenderer(row, col);
		cellRenderer.getTableCellRendererComponent(table, value, false, false,
				row, col);
		return cellRenderer.getText();
	}

	/**
	 * Call when done, to stop the timer thread and detach from the table.
	 */
	public void dispose() {
		timer.cancel();
		table.removeKeyListener(this);
	}
}
