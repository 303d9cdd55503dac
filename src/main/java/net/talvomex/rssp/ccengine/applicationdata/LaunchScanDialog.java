package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.util.StringUtil;

/**
 * Modal dialog that queues a remote scan (action 1) of the named scan session on an Internet
 * Scanner.
 */
class LaunchScanDialog extends JDialog {
	private IssComponent component = null;
	private JTextField sessionNameField = null;
	private ResourceBundle bundle = CCEngine.getResourceBundle();

	public LaunchScanDialog(JFrame parent, IssComponent component) {
		super(parent, CCEngine.getResourceBundle().getString("LaunchScanDialog.Title"), true);
		this.component = component;

		setSize(400, 110);
		setResizable(false);
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());

		JLabel title = new JLabel(bundle.getString("LaunchScanDialog.Caption"), JLabel.CENTER);
		getContentPane().add(title, BorderLayout.NORTH);

		sessionNameField = new JTextField(30);
		JPanel fieldPanel = new JPanel();
		fieldPanel.add(sessionNameField);
		getContentPane().add(fieldPanel, BorderLayout.CENTER);

		JButton okButton = new JButton(bundle.getString("LaunchScanDialog.ButtonOK"));
		JButton cancelButton = new JButton(bundle.getString("LaunchScanDialog.ButtonCancel"));
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				launchScan();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dispose();
			}
		});
	}

	private void launchScan() {
		String strSession = sessionNameField.getText().trim();
		// Nothing is queued without a session to scan; the dialog stays open.
		if (StringUtil.isNullOrEmpty(strSession))
			return;
		CCEngine.createActionDetails(component, 1, -1, strSession);
		dispose();
	}
}
