/*
 * Builds a message panel with an icon on the left, the message in a scrollable text area and a
 * checkbox below, then shows it in a standard OK/Help or OK/Cancel/Help dialog. Callers construct
 * it, optionally set the icon and the initial checkbox state, call showRemind, and afterwards read
 * isDoNotRemindAgain to learn whether the box was ticked. showRemind returns whatever choice the
 * dialog reports.
 */
package net.talvomex.rssp.console;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.StandardDialog;

public class RemindAgainPrompt
{
	JCheckBox reminder;
	JLabel leftIcon;
	JPanel display;
	JScrollPane scrollPane;
	private String title;
	
	public RemindAgainPrompt(String message)
	{
		// Uses localized default texts for the checkbox label and the dialog title.
		this(message, I18n.getInstance().getI18n("RemindAgainDialog.remindAgainLabel"), I18n.getInstance().getI18n("RemindAgainDialog.title"));
	}
	
	public RemindAgainPrompt(String message, String checkboxString, String title)
	{
		initGui(message, checkboxString);
		this.title = title;
	}
	
	private void initGui(String message, String checkboxString)
	{	
		reminder = new JCheckBox(checkboxString, false);
		JTextArea mainMessage = ResizeDialogUtil.createTextArea(message);
		
		leftIcon = new JLabel();
		leftIcon.setVerticalAlignment(SwingConstants.TOP);
		JPanel iconPanel = new JPanel();
        iconPanel.add(leftIcon);
        iconPanel.add(Box.createVerticalStrut(10));
        display = new JPanel(new BorderLayout());
        // Leaves a 10-pixel empty margin on the top, left and right, and none at the bottom.
        display.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        display.add(iconPanel, BorderLayout.WEST);
        scrollPane = new BorderlessScrollPane(mainMessage);
        display.add(scrollPane, BorderLayout.CENTER);
        display.add(reminder, BorderLayout.SOUTH);
	}
	
	public boolean isDoNotRemindAgain()
	{
		return reminder.isSelected();
	}
	
	public void setReminder(boolean doNotRemindAgain)
	{
		reminder.setSelected(doNotRemindAgain);
	}
	
	public void setIcon(Icon icon)
	{
		leftIcon.setIcon(icon);
	}
	
	/**
	 * @return A composite display to pass in to a dialog
	 */
	private JPanel getDisplay()
	{
		return display;
	}

	public int showRemind(Component parent, boolean showCancel, Action helpAction)
	{
		return showRemind(parent, showCancel, helpAction, title);
	}
	
	/**
	 * The title argument overrides the one stored at construction; the three-argument overload
	 * passes that stored title here.
	 */
	public int showRemind(Component parent, boolean showCancel, Action helpAction, String title)
	{
		StandardDialog dialog;
		if (showCancel)
			dialog = StandardDialog.createOkCancelHelp(parent, this.getDisplay(), null, helpAction);
		else
			dialog = StandardDialog.createOkHelp(parent, this.getDisplay(), null, helpAction);
		dialog.setTitle(title);
		ArrayList<JScrollPane> scrollPanes = new ArrayList<JScrollPane>();
		scrollPanes.add(scrollPane);
		// Only the message's scroll pane is handed to ResizeDialogUtil, with factor 1.8, before
		// the dialog is shown.
		ResizeDialogUtil.resize(dialog, scrollPanes, 1.8);
		int choice = dialog.showDialog(true);
		return choice;
	}
	
	/**
	 * Manual demo: shows the prompt with an information icon and no Cancel button, then prints to
	 * standard output if the box was ticked.
	 */
	public static void main(String[] args)
	{
		JFrame parent = new JFrame();
		String message = I18n.getInstance().getI18n("ForceUpdateFrmSensorAction.ReminderMessage");
		RemindAgainPrompt r = new RemindAgainPrompt(message);
		r.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
		r.showRemind(parent, false, null, "TEST ME");
		if (r.isDoNotRemindAgain())
		{
			System.out.println("do not remindadaing");
		}
	}
}
