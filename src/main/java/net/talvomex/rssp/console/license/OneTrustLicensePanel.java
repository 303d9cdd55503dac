/*
 * Shows OneTrust entitlements and tokens on two tabs, and loads data only for the tab that is
 * selected. refresh fetches a remote broker from the TabContext and passes its document to the
 * matching child panel. A tab switch calls refresh again. The no-argument refresh methods pass the
 * dialog stored by setParentDlg as the blocking window, and that dialog is null until setParentDlg
 * is called. Errors are caught and shown through dialogs, the entitlements panel or the context
 * rather than thrown to the caller.
 */
package net.talvomex.rssp.console.license;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.gui.AbstractBlockingDialog;
import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.CustomTabbedPane;
import net.talvomex.rssp.console.ErrorDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.licensing.CommsRetryLimitExceededException;
import net.talvomex.rssp.licensing.EntitlementManagerBroker;
import net.talvomex.rssp.licensing.EntitlementsDocument;
import net.talvomex.rssp.licensing.LicenseRequesterJNIException;
import net.talvomex.rssp.licensing.TokenManagerBroker;
import net.talvomex.rssp.security.LocalizedSecurityException;

/**
 * Main panel for display/management of OneTrust entitlements and tokens.
 */
public class OneTrustLicensePanel extends JPanel implements ChangeListener {

    private JTabbedPane tabbedPane;
    private OneTrustEntitlementsPanel entitlementsPanel;
    private OneTrustTokensPanel tokensPanel;
    private TabContext context;
    private LicenseController controller;
    private AbstractBlockingDialog parentDlg;


    /**
     * Tab positions follow the order in which buildUI adds the tabs, entitlements first and tokens
     * second.
     */
    private static final int INDEX_ENTITLEMENTS = 0;
    private static final int INDEX_TOKENS = 1;

    public OneTrustLicensePanel(TabContext context, LicenseController controller) {
        this.context = context;
        this.controller = controller;

        buildUI();
    }

    /**
     * Stores the dialog that the no-argument refresh methods pass as the blocking window, and
     * gives it to both child panels.
     */
    public void setParentDlg( AbstractBlockingDialog parent)
    {
        parentDlg = parent;
        entitlementsPanel.setParentWindow( parent);
        tokensPanel.setParentWindow( parent);
    }

    public JComponent getFocusableComponent()
    {
       return tabbedPane;
    }

    /**
     * Bound to F5. On the entitlements tab this requests a download instead of local data, while
     * the tokens tab loads the same way in either case.
     */
    public void forcedRefresh()
    {
        refresh( parentDlg, true);
    }

    public void refresh()
    {
        refresh( parentDlg, false);
    }

    public void refresh(BlockableWindow parent, boolean forceDownload) {

        try {
            // Only the selected tab is loaded; the other tab is fetched when the user switches to
            // it.
            if (tabbedPane.getSelectedIndex() == INDEX_ENTITLEMENTS) {
                EntitlementManagerBroker entitlementManagerBroker = (EntitlementManagerBroker) context.getRemoteObject(
                        EntitlementManagerBroker.class, parent);

                EntitlementsDocument entitlementsDocument =
                    forceDownload ? entitlementManagerBroker.getEntitlements( Boolean.valueOf(forceDownload) ) :
                                     entitlementManagerBroker.getLocalEntitlements();
                entitlementsPanel.setOneTrustLicenses(entitlementsDocument);
            }
            else {
                TokenManagerBroker tokenManagerBroker = (TokenManagerBroker) context.getRemoteObject(
                        TokenManagerBroker.class, parent);

                tokensPanel.setOneTrustTokens(tokenManagerBroker.getTokens());
            }
        } catch (LicenseRequesterJNIException e) {
            // A JNI requester error is shown inside the entitlements panel with its error code,
            // whichever tab was being refreshed.
            entitlementsPanel.displayOneTrustErrorMessage(e.getErrorCode(), e.getMessage());
        } catch (CommsRetryLimitExceededException e) {

            JOptionPaneMultiLine.showMessageDialog(this,
                    I18n.getInstance().getI18n("OneTrustEntitlementsPanel.CommsTimeout"),
                                           I18n.getInstance().getI18n(
                            "OneTrustEntitlementsPanel.oneTrustEntitlements"),
                    JOptionPane.ERROR_MESSAGE );
        } catch (LocalizedSecurityException e) {
            context.showError(I18n.getInstance().getI18n("Common.OneTrustLicense.ErrorMessage"), e);
        } catch (Exception e) {
            // Anything else goes to the generic error display; the narrower catches above must
            // stay ahead of this one.
            context.showError(e );
        }

    }

    /**
     * Both child panels receive this panel, so they can route failures here to be shown with the
     * shared OneTrust license error text.
     */
    public void onException( Exception e)
    {
       	context.showError(I18n.getInstance().getI18n("Common.OneTrustLicense.ErrorMessage"), e );
    }

    protected void buildUI() {
        tabbedPane = new CustomTabbedPane();
        entitlementsPanel = new OneTrustEntitlementsPanel(context, this);
        tokensPanel = new OneTrustTokensPanel(context, this);

        tabbedPane.add(I18n.getInstance().getI18n("OneTrustLicensePanel.Entitlements"), entitlementsPanel);
        tabbedPane.add(I18n.getInstance().getI18n("OneTrustLicensePanel.Tokens"), tokensPanel);

        // Added after the tabs because the first add selects index 0 and fires a change event,
        // which would otherwise start a remote load during construction.
        tabbedPane.addChangeListener(this);

        // Prepare main panel.
        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
    }

    public void stateChanged(ChangeEvent e) {
        refresh();
    }

    /**
     * Sets the system look and feel and shows the comms-timeout dialog, then throws and catches an
     * exception only to display it through ErrorDialog.
     */
    public static void main(String[] args) {

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            JOptionPaneMultiLine.showMessageDialog(null, I18n.getInstance().getI18n(
                            "OneTrustEntitlementsPanel.CommsTimeout"),
                                             I18n.getInstance().getI18n(
                            "OneTrustEntitlementsPanel.oneTrustEntitlements"),
                    JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            ArrayList extraAction = new ArrayList();

            ErrorDialog.showError(null, "oli", "error setting look and feel", e, extraAction);
        }
        try {
            throw new Exception();
        } catch (Exception e) {
            ArrayList extraAction = new ArrayList();

            ErrorDialog.showError(null, "oli", I18n.getInstance().getI18n( "OneTrustEntitlementsPanel.C7590009"), e,extraAction);
        }
    }
}
