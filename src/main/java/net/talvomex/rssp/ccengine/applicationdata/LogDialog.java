/*
 * Non-modal window that collects text lines, passed in through display or println, in a read-only
 * AWT TextArea. Stop drops incoming lines, with no buffering, until Start is pressed, and Clear
 * empties the area. Start is disabled at first because messages are accepted by default. Close and
 * the window's close box both go through exit, which hides and disposes the window.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.BorderLayout;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LogDialog extends JDialog
{

	public LogDialog(JFrame parent)
	{
		// The third argument makes the dialog non-modal, so callers keep running while the log is
		// open.
		super(parent, "Log Information", false);
		setSize(700, 400);
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		// Six rows by twenty columns is only the preferred size; the layout stretches the area to
		// fill the dialog.
		area = new TextArea("", 6, 20, TextArea.SCROLLBARS_VERTICAL_ONLY);
		area.setEditable(false);
		getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
		
		
		btnStart = new JButton(CCEngine.getResourceBundle().getString("JNILogDialog.StartButtonCaption"));
		btnStart.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					start();
				}
		});

		btnStop = new JButton(CCEngine.getResourceBundle().getString("JNILogDialog.StopButtonCaption"));
		btnStop.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					stop();
				}
		});


		
		btnClear = new JButton(CCEngine.getResourceBundle().getString("JNILogDialog.ClearButtonCaption"));
		btnClear.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					clear();
				}
		});
		
		btnClose = new JButton(CCEngine.getResourceBundle().getString("JNILogDialog.CloseButtonCaption"));
		btnClose.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					exit();
				}
		});

		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(btnClose);
		buttonPanel.add(btnClear);
		buttonPanel.add(btnStart);
		buttonPanel.add(btnStop);
		// Matches the initial state: m_bStopRequested is false, so only Stop can be pressed.
		btnStart.setEnabled(false);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent we)
			{
				exit();
			}
				
		});
	}
	private TextArea area = null;
	private JButton btnClose = null;
	private JButton btnClear = null;
	private JButton btnStart = null;
	private JButton btnStop = null;

	/**
	 * While true, display discards messages rather than queueing them.
	 */
	private boolean m_bStopRequested = false;
	public void display(String message)
	{
		if (!m_bStopRequested)
			area.append(message + "\n");
	}
	public void println(String message)
	{
		// Same as display, with one newline appended after each message.
		display(message);
	}
	public void clear()
	{
		area.setText("");
	}
	public void exit()
	{
		setVisible(false);
		dispose();
	}
	
	public void stop()
	{
		// Each button is disabled in the state where pressing it would change nothing.
		m_bStopRequested = true;
		btnStop.setEnabled(false);
		btnStart.setEnabled(true);
	}
	
	public void start()
	{
		m_bStopRequested = false;
		btnStop.setEnabled(true);
		btnStart.setEnabled(false);
	}
}
