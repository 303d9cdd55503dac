package net.talvomex.gui;

import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * <code>JOptionPane</code> whose message text is broken into lines of a readable width, so a long
 * message does not stretch the dialog across the screen. Line breaks already in the text are kept.
 * String messages, and the strings of an <code>Object[]</code> message, are wrapped; any other
 * message object (a component, an icon) is shown as is.
 */
public class JOptionPaneMultiLine extends JOptionPane {

	/** Longest line, in characters, before the text is broken at a space. */
	private static final int MAX_LINE_LENGTH = 80;

	public static void showMessageDialog(Component parentComponent, Object message) throws HeadlessException {
		JOptionPane.showMessageDialog(parentComponent, wrap(message));
	}

	public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType)
			throws HeadlessException {
		JOptionPane.showMessageDialog(parentComponent, wrap(message), title, messageType);
	}

	public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType,
			Icon icon) throws HeadlessException {
		JOptionPane.showMessageDialog(parentComponent, wrap(message), title, messageType, icon);
	}

	/**
	 * Shows a message dialog with the message text on top and the given components below it.
	 */
	public static void showMessageDialogWithComponents(Component parentComponent, Object[] components, String message,
			String title, int messageType, Icon icon) throws HeadlessException {
		Object[] content = new Object[components.length + 1];
		content[0] = wrap(message);
		System.arraycopy(components, 0, content, 1, components.length);
		JOptionPane.showMessageDialog(parentComponent, content, title, messageType, icon);
	}

	public static int showConfirmDialog(Component parentComponent, Object message) throws HeadlessException {
		return JOptionPane.showConfirmDialog(parentComponent, wrap(message));
	}

	public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType)
			throws HeadlessException {
		return JOptionPane.showConfirmDialog(parentComponent, wrap(message), title, optionType);
	}

	public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType,
			int messageType) throws HeadlessException {
		return JOptionPane.showConfirmDialog(parentComponent, wrap(message), title, optionType, messageType);
	}

	public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType,
			int messageType, Icon icon) throws HeadlessException {
		return JOptionPane.showConfirmDialog(parentComponent, wrap(message), title, optionType, messageType, icon);
	}

	public static String showInputDialog(Object message) throws HeadlessException {
		return JOptionPane.showInputDialog(wrap(message));
	}

	public static String showInputDialog(Component parentComponent, Object message) throws HeadlessException {
		return JOptionPane.showInputDialog(parentComponent, wrap(message));
	}

	public static String showInputDialog(Component parentComponent, Object message, String title, int messageType)
			throws HeadlessException {
		return JOptionPane.showInputDialog(parentComponent, wrap(message), title, messageType);
	}

	public static Object showInputDialog(Component parentComponent, Object message, String title, int messageType,
			Icon icon, Object[] selectionValues, Object initialSelectionValue) throws HeadlessException {
		return JOptionPane.showInputDialog(parentComponent, wrap(message), title, messageType, icon, selectionValues,
				initialSelectionValue);
	}

	public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType,
			int messageType, Icon icon, Object[] options, Object initialValue) throws HeadlessException {
		return JOptionPane.showOptionDialog(parentComponent, wrap(message), title, optionType, messageType, icon,
				options, initialValue);
	}

	/**
	 * Wraps a string message, or each string of an array message; other messages are returned
	 * unchanged.
	 */
	private static Object wrap(Object message) {
		if (message instanceof String) {
			return wrapText((String) message);
		}
		if (message instanceof Object[]) {
			Object[] parts = (Object[]) message;
			Object[] wrapped = new Object[parts.length];
			for (int i = 0; i < parts.length; i++) {
				wrapped[i] = (parts[i] instanceof String) ? wrapText((String) parts[i]) : parts[i];
			}
			return wrapped;
		}
		return message;
	}

	/**
	 * Breaks each line longer than MAX_LINE_LENGTH at the last space before the limit (or at the
	 * limit when the line has no space there). HTML text is left to the label that renders it.
	 */
	private static String wrapText(String text) {
		if (text.regionMatches(true, 0, "<html>", 0, 6)) {
			return text;
		}
		StringBuffer result = new StringBuffer(text.length() + 16);
		String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				result.append('\n');
			}
			String line = lines[i];
			while (line.length() > MAX_LINE_LENGTH) {
				int cut = line.lastIndexOf(' ', MAX_LINE_LENGTH);
				if (cut <= 0) {
					cut = MAX_LINE_LENGTH;
				}
				result.append(line.substring(0, cut)).append('\n');
				line = line.substring(cut).trim();
			}
			result.append(line);
		}
		return result.toString();
	}
}
