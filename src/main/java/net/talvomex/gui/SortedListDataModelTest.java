/*
 * A JUnit test that inserts strings one at a time through internalAdd, against the fixed sorted
 * list "1" to "6", and checks the stored order after each insert.
 */
package net.talvomex.gui;

import java.util.Arrays;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class SortedListDataModelTest extends TestCase {
	List sortedData;
	SortedListDataModel dataModel;

	public void setUp() {
		sortedData = Arrays.asList(new String[] { "1", "2", "3", "4", "5", "6" });
		// A null sorter is enough because the test calls only internalAdd, which takes its sorted
		// list as an argument.
		dataModel = new SortedListDataModel(null);
	}

	public void testListModelInsert() throws Exception {
		// Test to ensure the model stays in order
		dataModel.internalAdd("3", sortedData);
		assertEquals("[3]", dataModel.getOriginalList().toString());

		dataModel.internalAdd("1", sortedData);
		assertEquals("[1, 3]", dataModel.getOriginalList().toString());

		dataModel.internalAdd("5", sortedData);
		assertEquals("[1, 3, 5]", dataModel.getOriginalList().toString());

		dataModel.internalAdd("4", sortedData);
		assertEquals("[1, 3, 4, 5]", dataModel.getOriginalList().toString());

		// Add something that's not in the sorted data
		dataModel.internalAdd("0", sortedData);
		// "0" is absent from the sorted list, so the walk steps past 1, 3, 4 and 5, runs out of
		// data and appends "0" last.
		assertEquals("[1, 3, 4, 5, 0]", dataModel.getOriginalList().toString());
	}

	public SortedListDataModelTest(String name) {
		super(name);
	}

	public static Test suite() {
		return (new TestSuite(SortedListDataModelTest.class));
	}

	public static void main(String args[]) throws Exception {
		TestRunner.run(suite());
	}
}
