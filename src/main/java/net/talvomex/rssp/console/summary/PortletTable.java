package net.talvomex.rssp.console.summary;

import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import net.talvomex.gui.table.EnhancedTable;

/**
 * This class is used to build a table that contains a model with data to be shown within portlets.
 * It specifically provides a method for which the columns are re-sized to use up all the available
 * space provided within a portlet.
 * 
 */
public class PortletTable extends EnhancedTable {
	public PortletTable(TableModel dataSet) {
		super(dataSet);
	}

	/**
	 * This method will return the minimum number we want to use for the width of a particular
	 * column.
	 * 
	 * @param column
	 *            TableColumn in question
	 * @param withHeaders
	 *            set to true if we should take into account the header width
	 * @return an integer of the min width of this column to be considered
	 */
	public int getMinSizeForColumn(TableColumn column, boolean withHeaders) {
		// When withHeaders is false, the result is only the column's own minimum width.
		int headerWidth = withHeaders ? getHeaderPreferredWidth(column) : 0;
		int cellWidth = column.getMinWidth();
		return Math.max(headerWidth, cellWidth);
	}

	private double calculateTotalWidth(double visibleRowCount, int[] bestFits) {
		double total = 0;
		for (int i = 0; i < getColumnCount(); i++) {
			bestFits[i] = getBestFitSizeForColumn(getColumnModel().getColumn(i), visibleRowCount);
			total += bestFits[i];
		}
		return total;
	}

	private double calculateMinWidth(boolean withHeaders, int[] minSizes) {
		double total = 0;
		for (int i = 0; i < getColumnCount(); i++) {
			minSizes[i] = getMinSizeForColumn(getColumnModel().getColumn(i), withHeaders);
			total += minSizes[i];
		}
		return total;
	}

	private void setWithTotalWidth(double totalWidth, double visibleWidth, int[] bestFits) {
		int numCols = getColumnCount();
		if (numCols == 0)
			return; // Prevent division by zero
		// Both widths are truncated before subtracting, so fractional parts never add space. For
		// example, 503.7 visible and 480 total give 23 extra; over 4 columns that is 5 each plus 3
		// left over.
		int extra = (int) visibleWidth - (int) totalWidth;
		int extraPer = extra / numCols;
		int extraMod = extra % numCols;

		for (int i = 0; i < numCols; i++) {
			TableColumn column = getColumnModel().getColumn(i);
			int bestFit = bestFits[i];
			bestFit += extraPer;
			// The remainder goes one pixel at a time to the leftmost columns, so the preferred
			// widths add up to exactly the truncated visible width.
			if (extraMod > 0) {
				bestFit++;
				extraMod--;
			}
			column.setPreferredWidth(bestFit);
		}
	}

	private void setWithMinWidth(double totalWidth, double visibleWidth, int[] bestFits,
			int[] minSizes) {
		int numCols = getColumnCount();
		int curNumCols = numCols;
		int extra = (int) visibleWidth - (int) totalWidth;
		int sizes[] = new int[numCols];
		int extraPer = 0, extraMod = 0;

		// Each pass gives every unsized column its min size plus an equal share of the extra. A
		// column whose best fit is within that gets its best fit, and only the part it used is
		// taken from the pool. The loop repeats while some column was settled, because the share
		// for the others can then grow.
		for (boolean keepGoing = true; keepGoing && curNumCols > 0;) {
			keepGoing = false;
			// Shares are taken from the remaining pool as it stands, and it can already have gone
			// down during this same pass. Columns checked later in a pass can therefore see a
			// larger share than the earlier ones.
			extraPer = extra / curNumCols;
			extraMod = extra % curNumCols;
			for (int i = 0; i < numCols; i++) {
				// A zero or negative entry in sizes marks a column that has not yet been given its
				// best fit.
				if (sizes[i] <= 0) {
					int bestFit = bestFits[i];
					int minSize = minSizes[i];
					int newSize = extraPer + minSize;

					// If this column can be given its bestFit, then we'll
					// redistribute the extra
					if (newSize >= bestFit) {
						sizes[i] = bestFit;
						// Give this column the weight of its min size and then
						// stop
						// providing this column with more extra.
						extra -= bestFit - minSize;
						keepGoing = true;
						curNumCols--;
					}
				}
			}
		}

		for (int i = 0; i < sizes.length; i++) {
			TableColumn column = getColumnModel().getColumn(i);
			if (sizes[i] > 0) {
				column.setPreferredWidth(sizes[i]);
				continue;
			}
			// Columns that never reached their best fit use the extraPer and extraMod from the
			// last pass. The extra can be negative when even the minimum sizes do not fit, and
			// then these columns are shrunk below their min size.
			int newWidth = minSizes[i] + extraPer;
			if (extraMod > 0) {
				newWidth++;
				extraMod--;
			}
			column.setPreferredWidth(newWidth);
		}
	}

	/**
	 * Set the column widths such that they take up as much horizontal space as the table is
	 * allotted.
	 */
	@Override
	public void resizeToBestFit() {
		// Only rows that can be seen are measured, capped at the model's row count. When the view
		// has no height yet, for example before layout, all rows are measured instead.
		double visibleRowCount = Math
				.min(Math.round(getVisibleRect().getHeight() / getRowHeight()), getModel()
						.getRowCount());
		if (visibleRowCount == 0 && this.getModel().getRowCount() > 0)
			visibleRowCount = getModel().getRowCount();

		// Get the individual column widths included in the header and rows.
		int numCols = getColumnCount();
		int[] bestFits = new int[numCols];
		// Get the widths included in just the header.
		int[] minSizes = new int[numCols];

		double visibleWidth = this.getViewWidth();
		double totalWidth = calculateTotalWidth(visibleRowCount, bestFits);

		if (totalWidth <= visibleWidth) {
			// The best fit widths fit; spread the remaining space over the columns
			setWithTotalWidth(totalWidth, visibleWidth, bestFits);
			return;
		}

		// We need to condense. Start shrinking based on the size of the
		// headers. If that still doesn't fit, fall back to the columns'
		// minimum widths.

		boolean withHeaders = true;

		// The header-aware minimums are tried first. If they still overflow, minSizes is
		// overwritten with the plain column minimum widths, so setWithMinWidth always sees the set
		// that matches totalWidth.
		if ((totalWidth = calculateMinWidth(withHeaders, minSizes)) > visibleWidth) {
			// Not enough width based on just headers either.
			// Use the minimum column widths alone.
			totalWidth = calculateMinWidth(false, minSizes);
		}

		setWithMinWidth(totalWidth, visibleWidth, bestFits, minSizes);
	}

}
