package net.talvomex.util;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the UI defaults of the current look and feel, one key and its value a row, sorted by key.
 */
public class UIDefaultsPanel extends JPanel
{
	public UIDefaultsPanel()
	{
		setLayout(new BorderLayout());

		UIDefaults defaults = UIManager.getDefaults();
		List keys = new ArrayList();
		for (Enumeration e = defaults.keys(); e.hasMoreElements();)
		{
			keys.add(e.nextElement());
		}
		Collections.sort(keys, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				return String.valueOf(a).compareTo(String.valueOf(b));
			}
		});

		DefaultTableModel model = new DefaultTableModel(new Object[] { "Key", "Value" }, 0)
		{
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
		for (int i = 0; i < keys.size(); i++)
		{
			Object key = keys.get(i);
			model.addRow(new Object[] { String.valueOf(key), String.valueOf(defaults.get(key)) });
		}

		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
	}
}
