package net.talvomex.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

/**
 * A panel that can render a specified number of itms. The items are displayed
 * in a list, which becomes scrollable when the number of items exceeds the
 * allowed maximum. An optional message can be specified to display above the
 * item list.
 */
public class MultiItemPanel extends JPanel {
	/**
	 * Construct an instance.
	 * 
	 * @param message
	 *            The overall purpose of the items, or null for no message
	 * @param items
	 *            A list of items to appear as part of the message.
	 * @param rendererPanel
	 *            ListCellRenderer to use or null if the list's default renderer
	 *            should be used.
	 * @param maxItemsBeforeScroll
	 *            Max number of items before we should start using a scrollable
	 *            list.
	 */
	public MultiItemPanel(String message, final List items, ListCellRenderer rendererPanel, int maxItemsBeforeScroll) {
		super(new BorderLayout(5, 5));

		if (message != null) {
			add(new JLabel(message), BorderLayout.NORTH);
		}

		// The model reads the caller's list live, without copying. No list events are fired, so
		// later changes to items are not signalled to the JList.
		ListModel model = new DefaultListModel() {
			@Override
			public int getSize() {
				return items.size();
			}

			@Override
			public Object getElementAt(int index) {
				return items.get(index);
			}
		};
		JList itemList = new JList(model);
		// The list takes the panel's background so it reads as part of the message.
		itemList.setBackground(getBackground());
		if (rendererPanel != null) {
			itemList.setCellRenderer(rendererPanel);
		}
		Component comp = itemList;
		// Decided once at construction. Example: with a maximum of 5, seven items give a scroll
		// pane showing 5 rows, while five items give a plain list.
		if (items.size() > maxItemsBeforeScroll) {
			itemList.setVisibleRowCount(maxItemsBeforeScroll);
			comp = new JScrollPane(itemList);
		}

		add(comp, BorderLayout.CENTER);
	}
}

// eof MultiItemPanel
