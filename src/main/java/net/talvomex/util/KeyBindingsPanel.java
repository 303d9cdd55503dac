package net.talvomex.util;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the key bindings of the current look and feel: for each input map in the UI defaults, its
 * key strokes and the actions they are bound to.
 */
public class KeyBindingsPanel extends JPanel
{
	public KeyBindingsPanel()
	{
		setLayout(new BorderLayout());

		UIDefaults defaults = UIManager.getDefaults();
		List inputMapKeys = new ArrayList();
		for (Enumeration e = defaults.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			if (key instanceof String && defaults.get(key) instanceof InputMap)
			{
				inputMapKeys.add(key);
			}
		}
		Collections.sort(inputMapKeys);

		DefaultTableModel model = new DefaultTableModel(new Object[] { "Input Map", "Key Stroke", "Action" }, 0)
		{
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
		for (int i = 0; i < inputMapKeys.size(); i++)
		{
			String mapKey = (String) inputMapKeys.get(i);
			InputMap inputMap = (InputMap) defaults.get(mapKey);
			KeyStroke[] keyStrokes = inputMap.allKeys();
			if (keyStrokes == null)
			{
				continue;
			}
			for (int j = 0; j < keyStrokes.length; j++)
			{
				model.addRow(new Object[] { mapKey, keyStrokes[j].toString(),
					String.valueOf(inputMap.get(keyStrokes[j])) });
			}
		}

		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
	}
}
