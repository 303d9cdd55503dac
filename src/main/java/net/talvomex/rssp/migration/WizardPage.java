package net.talvomex.rssp.migration;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;

/**
 *  Abstract class that encapsulates action implementations to be taken when
 *  different stages of the wizard are encountered.
 *
 */
public abstract class WizardPage {

    private String name;

    private WizardDialog dialog;

    private String fontType = I18n.getInstance().getI18n("WizardDialog.Header.FontType");


    protected WizardPage(String name) {
        this.name = name;
    }

    /**
     *  Returns this WizardPage's JPanel containing its GUI interface
     */
    public abstract JPanel getWizardPanel();

    /**
     *  Abstract method centralizing updating this page's header.
     */
    public abstract void updateHeader();

    /**
     *  Connects this WizardPage to its wizard dialog and updates the header.
     *  @param aDialog the wizard dialog
     */
    public void connect(WizardDialog aDialog) {

        dialog = aDialog;
        updateHeader();

    }

    /**
     *  Sets the text on the header panel and changes the icon to the given icon.
     */
    protected void setHeaderText(String title, String text, Icon icon) {

        setHeaderText(title, text);
        // Requires connect() to have run first; before that dialog is null and this throws a
        // NullPointerException.
        dialog.iconLabel.setIcon(icon);

    }

    protected void setHeaderText(String title, String text) {
        // The title and text go into the header unescaped, so any HTML markup in them is rendered
        // rather than shown literally.
        dialog.headerPane.setText(
            "<b><Font Face = &quot"
            + fontType
            + "&quot Size=4>"
            + title
            + "</b><br><Font Face = &quot"
            + fontType
            + "&quot Size=3>"
            + text);
    }

    /**
     * Intentionally a no-op here; subclasses that have a Finish button override it.
     */
    protected void setEnabledFinish(boolean isEnabled) {
    }

    public void setEnabledNext(boolean isEnabled) {
    	dialog.nextButton.setEnabled( isEnabled );
    }

    protected void setEnabledPrevious(boolean isEnabled) {
    	dialog.prevButton.setEnabled( isEnabled );
    }

    protected void setEnabledCancel(boolean isEnabled) {
    	dialog.cancelButton.setEnabled( isEnabled );
    }


    public String getName() {
        return name;
    }

    protected JButton getNextButton() {
        return dialog.nextButton;
    }

    protected JButton getCancelButton() {
        return dialog.cancelButton;
    }

    protected JButton getPreviousButton() {
        return dialog.prevButton;
    }

    protected JFrame getDialog() {
        return dialog;
    }

    /**
     *  @return true if this WizardPage has a defined next state.
     */
    public boolean hasNext() {
        // Defaults to no next state, so a page that does not override this ends the wizard's
        // forward path.
        return false;
    }

    /**
     *  Returns this WizardPage's next WizardPage at the next state of the wizard.
     */
    public WizardPage nextPage() {
        return null;
    }

    /**
     *  Action to take upon hitting the 'Next' button on the dialog.
     */
    public boolean onNext() {
        // Returning false keeps the wizard on this page.
        return true;
    }


    /**
     *  Action to take upon hitting the 'Previous' button on the dialog.
     *  @return boolean indicated whether we can transition to previous step or not.
     */
    public boolean onPrevious() {
        return true;
    }

    /**
     *  Action to take upon hitting the 'Finish' button on the dialog.
     */
    public void onFinish() {
    }

    /**
     *  Action to take when this WizardPage's Panel should show itself.
     *  Defaults to updating the header.
     */
    public void onShow() {
        // The header is refreshed on every show because the pages share one header pane and the
        // previous page may have changed it.
        updateHeader();
    }

    /**
     *  Action to take when 'Cancel' button on the dialog is pressed
     */
    public void onCancel() {
    	int response = JOptionPaneMultiLine.showConfirmDialog(
    			dialog,
    			I18n.getInstance().getI18n("migration.exit.confirm.message"),
				I18n.getInstance().getI18n("migration.exit.confirm.title"),
				JOptionPane.YES_NO_OPTION
    		);
    	if( response == JOptionPane.YES_OPTION ) {
            // A Yes answer ends the whole JVM, not just the dialog, so nothing after this line
            // runs.
            System.exit(0);
    	}
    }

	public boolean shouldEnablePrevious() {
    	// Defaults to letting the user go back; pages that must not be revisited override it.
    	return true;
    }    

}
