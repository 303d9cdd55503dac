/*
 * Collects a user name, a password and an NT or SQL authentication mode, checks them against the
 * sensor controller service, and encodes them into one Base64 string. Typing in either field turns
 * the test button and the parent wizard's finish button on or off. The test button and
 * testCredentials() both block the tab and the enclosing window while the service call runs, and
 * both record the outcome in credentialsValidated. setEnabled switches the whole panel, and
 * getAuthentication returns a value only while the panel is enabled.
 */
package net.talvomex.rssp.console.command.xpu;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.MultiLineLabel;
import net.talvomex.rssp.ccengine.remote.SensorControllerService;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.Base64;
import net.talvomex.util.StringUtil;
import net.talvomex.util.Utf8Utils;

import org.apache.log4j.Logger;

/**
 * Panel to gather info for XPUCredentials to be stored in the CommandSchedule. <br>
 * 
 */
public class AuthenticationPanel extends JPanel {
    private static Logger trace = Logger.getLogger(AuthenticationPanel.class);
    private MultiLineLabel credentialsInfo;

    private JTextField user;
    private JPasswordField password;
    private JButton testCredentialsButton;
    private JRadioButton ntAuth;
    private JRadioButton sqlAuth;
    /**
     * Holds the result of the most recent service check; it is false until a check succeeds and is
     * overwritten by every later check.
     */
    private boolean credentialsValidated = false;

    private TabContext context;
    private SensorControllerService service;
    private static final String PK_NOT_REQUIRED = "XPUCredentials.Info.NotRequired";
    private static final String PK_REQUIRED = "XPUCredentials.Info.Required";
    /**
     * Stays null until setParentPanel is called; until then setEnabledFinish does nothing.
     */
    private SelectXpuPanel parentPanel;

    public AuthenticationPanel(TabContext context, SensorControllerService service) {
	this.context = context;
	this.service = service;
	I18n i18n = I18n.getInstance();

	credentialsInfo = new MultiLineLabel("");
	user = new JTextField();
	password = new JPasswordField();
	ntAuth = new JRadioButton("NT Authentication", true);
	sqlAuth = new JRadioButton("SQL Authentication", false);
	// The group makes the two modes mutually exclusive, and NT starts selected, so exactly one of
	// getNtAuth and getSqlAuth is true.
	ButtonGroup buttonGroup = new ButtonGroup();
	buttonGroup.add(ntAuth);
	buttonGroup.add(sqlAuth);

	Action testAction = new AbstractAction(i18n.getI18n("XPUCredentials.Test")) {
	    public void actionPerformed(ActionEvent e) {
		String title = i18n.getI18n("XPUCredentials.Title");
		// Assumes the panel sits inside a BlockableWindow, because the cast and the later enable
		// and disable calls depend on that window type.
		BlockableWindow window = (BlockableWindow) getTopLevelAncestor();
		try {
		    context.disableTab();
		    window.disableRootPane();

		    // The NT flag alone chooses the mode; SQL is implied when it is false.
		    boolean success = service.testCredentials(user.getText(), password.getPassword(),
			    getNtAuth());
		    credentialsValidated = success;
		    String message = i18n.getI18n(success ? "XPUCredentials.Test.Succeeded"
			    : "XPUCredentials.Test.Failed");
		    JOptionPaneMultiLine.showMessageDialog(getParent(), message, title,
			    JOptionPane.INFORMATION_MESSAGE);
		} catch (ServiceException ee) {
		    trace.error(ee);
		    JOptionPaneMultiLine.showMessageDialog(AuthenticationPanel.this, ee.getCause()
			    .getMessage(), title, JOptionPane.ERROR_MESSAGE);
		} finally {
		    context.enableTab();
		    window.enableRootPane();
		}
	    }
	};
	testCredentialsButton = new JButton(testAction);

	// Three content rows, with 10-pixel gaps in the even-numbered rows between them.
	double[] rows = { TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED };
	double[] cols = { TableLayout.PREFERRED };
	double[][] sizes = { cols, rows };
	TableLayout layout = new TableLayout(sizes);
	setLayout(layout);

	Box radioBox = Box.createHorizontalBox();
	radioBox.add(ntAuth);
	radioBox.add(Box.createHorizontalStrut(10));
	radioBox.add(sqlAuth);

	add(credentialsInfo, "0 0");
	add(radioBox, "0 2");

	double[] rowsButtons = { TableLayout.PREFERRED };
	// Label, field, label, field and button go in the even columns, and the odd columns are fixed
	// spacers; both text fields are 150 pixels wide.
	double[] colsButtons = { TableLayout.PREFERRED, 10, 150, 10, TableLayout.PREFERRED, 5, 150,
		5, TableLayout.PREFERRED };
	TableLayout layoutButtons = new TableLayout(new double[][] { colsButtons, rowsButtons });
	JPanel panelButtons = new JPanel(layoutButtons);
	panelButtons.add(new JLabel(i18n.getI18n("XPUCredentials.User")), "0 0");
	panelButtons.add(user, "2 0");
	panelButtons.add(new JLabel(i18n.getI18n("XPUCredentials.Password")), "4 0");
	panelButtons.add(password, "6 0");
	panelButtons.add(testCredentialsButton, "8 0");
	add(panelButtons, "0 4");

	setBorder(BorderFactory.createTitledBorder(i18n.getI18n("XPUCredentials.Title")));

	KeyListener crendentialKL = new KeyAdapter() {
	    @Override
	    public void keyReleased(KeyEvent evt) {
		int userLength = user.getText().length();
		int passwordLength = password.getPassword().length;

		/*
		 * enable the test button only when the user enters at least
		 * 1-character for user name and password
		 */
		if (userLength >= 1 && passwordLength >= 1) {
		    testCredentialsButton.setEnabled(true);
		    setEnabledFinish(true);
		} else {
		    testCredentialsButton.setEnabled(false);
		    setEnabledFinish(false);
		}
	    }
	};

	user.addKeyListener(crendentialKL);
	password.addKeyListener(crendentialKL);

	// Starts disabled because both fields are empty until the user types.
	testCredentialsButton.setEnabled(false);

    }

    /**
     * Also swaps the info text between the required and not-required messages. The test button
     * follows whether both fields hold text, so re-enabling keeps any earlier input usable.
     */
    public void setEnabled(boolean enabled) {
	super.setEnabled(enabled);

	credentialsInfo.setText(I18n.getInstance().getI18n(
		enabled ? PK_REQUIRED : PK_NOT_REQUIRED));
	user.setEnabled(enabled);
	password.setEnabled(enabled);
	ntAuth.setEnabled(enabled);
	sqlAuth.setEnabled(enabled);
	testCredentialsButton.setEnabled(userInputCredentials() ? true : false);
    }

    public boolean getSqlAuth() {
	return sqlAuth.isSelected();
    }

    public boolean getNtAuth() {
	return ntAuth.isSelected();
    }

    public String getAuthentication() {
	if (isEnabled()) {
	    // NT mode joins with ':' and SQL mode with '-'. For example, user "a" and password "b" in
	    // NT mode give "a:b", which is then turned into UTF-8 bytes and Base64-encoded.
	    String authentication = user.getText() + getAuthSeperator()
		    + new String(password.getPassword());
	    return Base64.byteArrayToBase64(Utf8Utils.toBytes(authentication));
	}
	// A disabled panel means no credentials are needed, and callers receive null.
	return null;
    }
    
    private char getAuthSeperator() {
	if (getNtAuth()){
	    return ':';
	}
	return '-';
    }
    
    /** Checks if user has input user name and password.
     * 
     * @return true if both user name and password are non-empty
     */
    public boolean userInputCredentials(){
	return !StringUtil.isNullOrEmpty(user.getText()) && 
	    !StringUtil.isNullOrEmpty(new String(password.getPassword()));
    }
    
    /** Validates the entered credentials.
     *
     * @return true if credentials are valid otherwise false
     */
    public boolean testCredentials() {
	// Reset first, so a failed or throwing call reports false instead of an earlier success.
	credentialsValidated = false;
	
	String title = I18n.getInstance().getI18n("XPUCredentials.Title");
	BlockableWindow window = (BlockableWindow) getTopLevelAncestor();
	try {
	    context.disableTab();
	    window.disableRootPane();

	    boolean success = service.testCredentials(user.getText(), password.getPassword(),
		    getNtAuth());
	    credentialsValidated = success;

	} catch (ServiceException ee) {
	    trace.error(ee);
	    JOptionPaneMultiLine.showMessageDialog(AuthenticationPanel.this, ee.getCause()
		    .getMessage(), title, JOptionPane.ERROR_MESSAGE);
	} finally {
	    context.enableTab();
	    window.enableRootPane();
	}
	
	return credentialsValidated;
	
    }
    
    /**
     * enable/disable the finishButton for panels with their wizard
     * @param bool
     */

    public void setEnabledFinish(boolean bool) {
	// Forwards to the parent's wizard dialog, which owns the finish button.
	if(parentPanel != null) {
	    parentPanel.wizardDialog.setFinishButtonEnabled(bool);
	}
    }
    /**
     * set the parent panel
     * @param parent
     */
    public void setParentPanel(SelectXpuPanel parent) {
	this.parentPanel = parent;
    }
    

}
