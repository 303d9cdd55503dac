/*
 * Builds a panel that holds a single tab pane, with its tabs along the bottom: one tab for key
 * bindings and one for UI defaults. main shows this panel in a packed frame under the system look
 * and feel.
 */
package net.talvomex.util;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class SwingDefaultsPanel extends JPanel
{
	private KeyBindingsPanel keyBindingsPanel;
	private UIDefaultsPanel uiDefaultsPanel;
	private JTabbedPane     defaultsTabbedPane;

	public SwingDefaultsPanel()
	{
		setLayout(new BorderLayout());
		this.keyBindingsPanel = new KeyBindingsPanel();
		this.uiDefaultsPanel  = new UIDefaultsPanel ();

		this.defaultsTabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);

		defaultsTabbedPane.add("Key Bindings", keyBindingsPanel);
		defaultsTabbedPane.add("UI Defaults",  uiDefaultsPanel);

		this.add(defaultsTabbedPane, BorderLayout.CENTER);
	}

	public static void main( String[] args) throws Exception
	{
		// This is set before any component is built, so the new panels take their defaults from
		// the system look and feel.
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName ());

		JFrame frame = new JFrame ("Swing UI Defaults");
		frame.getContentPane().add (new SwingDefaultsPanel ());

		frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);

		frame.pack ();

		frame.setVisible (true);
	}
}
