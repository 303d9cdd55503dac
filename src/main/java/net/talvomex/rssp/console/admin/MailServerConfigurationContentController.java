/*
 * Property-sheet page that edits a site's outgoing mail settings: the SMTP host and the system
 * email address. The constructor builds a one-tab Swing view whose two fields are filled from the
 * TicketingBroker right away. Key presses mark the page dirty, and losing focus shows an error
 * icon beside a field that fails validation. save checks both trimmed values again, then either
 * writes them through the broker and clears the dirty flag, or shows an error dialog and throws
 * SaveProhibitedException.
 */
package net.talvomex.rssp.console.admin;

import info.clearthought.layout.TableLayout;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.properties.PropertySheetContentController;
import net.talvomex.rssp.console.properties.SaveProhibitedException;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;
import net.talvomex.rssp.utils.EmailUtil;
import net.talvomex.rssp.utils.StringUtil;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class MailServerConfigurationContentController  extends PropertySheetContentController {

	private JTabbedPane tabbedPane;
	private JTextField emailServerField;
	private JTextField systemEmailField;
	private boolean isDirty;
	private Logger logger = Logger.getLogger(MailServerConfigurationContentController.class.getName());

	public MailServerConfigurationContentController(String factoryName, TabContext tabContext,
													List focusedObjects,
													Element propertyTabDef) {
		super(factoryName, tabContext, focusedObjects, propertyTabDef);
		// buildUI reads through context, so it has to follow the superclass constructor.
		buildUI();
	}

	protected void buildUI() {
		// TableLayout takes columns first, then rows, and constraints read column,row. "1,3" is
		// column 1 (after the 30 px margin) and row 3 (after the 40 px top, the label row and a 5
		// px gap). The error icons go in column 3, past a 5 px gap.
		double[][] sizes = {
			   {30, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL,},
			   {40, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL}
			 };
		final JLabel errorLabel = new JLabel();
		tabbedPane = new JTabbedPane();

		JPanel emailServerPanel = new JPanel(new TableLayout(sizes));
		emailServerField = new JTextField(30);
		// If the broker read fails this receives null, and setText(null) just leaves the field
		// empty.
		emailServerField.setText(getEmailServerAddress());
		emailServerPanel.add(new JLabel(new LocalizedMessage("emailServerFieldLabel").renderMessage()), "1,1");
		emailServerPanel.add(emailServerField, "1,3");
		emailServerPanel.add(errorLabel, "3,3");

		final JLabel sysEmailErrorLabel = new JLabel();
		systemEmailField = new JTextField(30);
		systemEmailField.setText(getSystemEmailAddress());
		emailServerPanel.add(new JLabel(new LocalizedMessage("systemEmailFieldLabel").renderMessage()), "1,5");
		emailServerPanel.add(systemEmailField, "1,7");
		emailServerPanel.add(sysEmailErrorLabel, "3,7");

		tabbedPane.addTab(new LocalizedMessage(MailServerConfigurationTreeNode.class, "emailNode.title").renderMessage(),
							emailServerPanel);

		// Any key press, even one that changes no text, marks the page dirty; only a successful
		// save clears it.
		emailServerField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				setDirty(true);
			}
		});

		emailServerField.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				// This check only sets or clears the icon; it neither keeps focus in the field nor
				// touches the dirty flag.
				if (!verifySMTPHost(emailServerField.getText().trim()))
					errorLabel.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EMAIL_ADDRESS_ERROR));
				else
					errorLabel.setIcon(null);
			}
			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		systemEmailField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				setDirty(true);
			}
		});

		systemEmailField.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				if (!verifySystemEmail(systemEmailField.getText().trim()))
					sysEmailErrorLabel.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EMAIL_ADDRESS_ERROR));
				else
					sysEmailErrorLabel.setIcon(null);
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});
	}

	@Override
	protected void initTitle() {
		title = new LocalizedMessage(MailServerConfigurationTreeNode.class, "emailNode.title").renderMessage();
	}

	@Override
	public NavigationObject getCurrentViewOnScreen() {
		return new MailServerConfigurationNavObject(getFactoryName(), propertySheetDef, focusedObjects);
	}

	@Override
	public void save() throws SaveProhibitedException {
		// Both values are checked again because the focus checks only show icons and never stop a
		// save.
		if (verifySMTPHost(emailServerField.getText().trim()) &&
				verifySystemEmail(systemEmailField.getText().trim())) {
			try {
		           TicketingBroker broker = (TicketingBroker)context.getRemoteObject(TicketingBroker.class, (BlockableWindow)context.getMainWindow());
		           // These are two separate remote calls: if the second fails, the host is already
		           // stored and the page stays dirty.
		           broker.saveEmailServerAddress(emailServerField.getText().trim());
				   broker.saveSystemEmail(systemEmailField.getText().trim());

		           setDirty(false);
		       } catch (RemoteSiteException e) {
		           // Remote failures are shown, not rethrown, so save returns normally with the
		           // page still dirty.
		           context.showError(e);
		       } catch (ServiceException e) {
		           context.showError(e);
			   }
		}
		else {
		         JOptionPaneMultiLine.showMessageDialog(
		            context.getMainWindow(),
		            I18n.getInstance().getI18n("iss.properties.documentInError", new Object[] {getTitle()} ),
		            new LocalizedMessage("invalidMailServerConfigurations.title").renderMessage(),
		            JOptionPane.ERROR_MESSAGE);
		         // The throw tells the caller the save was refused, after the user has already
		         // seen why.
		         throw new SaveProhibitedException();
		}
	}

    protected boolean verifySMTPHost(String hostString) {
        // Null or blank input fails before EmailUtil is consulted, so an empty host field always
        // shows the icon and blocks saving.
        if (!StringUtil.isNullOrEmpty(hostString)) {
            if (EmailUtil.validateSMTPHostString(hostString))
                return true;
        }
        return false;
    }

    private boolean verifySystemEmail (String email) {
		// Uses net.talvomex.util.StringUtil, unlike verifySMTPHost, which uses the rssp StringUtil.
		if (!net.talvomex.util.StringUtil.isNullOrEmpty(email)) {
			if (EmailUtil.validateEmail(email))
				return true;
		}
		return false;
	}

	public boolean isDirty() {
		return isDirty;
	}
	public void setDirty(boolean dirty) {
		isDirty = dirty;
	}

	@Override
	protected boolean areChangesSaved() {
		// An unedited page counts as saved, since this is the inverse of the dirty flag.
		return !isDirty;
	}

	@Override
	public JComponent getView() {
		return tabbedPane;
	}

	@Override
	public void refresh() {
		// Re-sets the host field to its own current text; nothing is re-read from the broker and
		// the system email field is left as it is.
		String text = emailServerField.getText();
		emailServerField.setText(text);
	}

    public String getEmailServerAddress() {
       String emailServerAddress = null;
       try {
           TicketingBroker broker = (TicketingBroker)context.getRemoteObject(TicketingBroker.class, (BlockableWindow)context.getMainWindow());
           emailServerAddress = broker.getEmailServerAddress();
       } catch (RemoteSiteException e) {
           context.showError(e);
       } catch (ServiceException e) {
           context.showError(e);
	   }
       // Null when the broker call failed, after the error was shown.
       return emailServerAddress;
    }

	public String getSystemEmailAddress() {
		String sysEmailAddress = null;
		try {
			TicketingBroker broker = (TicketingBroker)context.getRemoteObject(TicketingBroker.class, (BlockableWindow)context.getMainWindow());
			sysEmailAddress = broker.getSystemEmail();
		} catch (RemoteSiteException e) {
			context.showError(e);
		} catch (ServiceException e) {
			context.showError(e);
		}
		return sysEmailAddress;
	}
}
