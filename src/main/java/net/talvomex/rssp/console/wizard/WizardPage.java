package net.talvomex.rssp.console.wizard;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import net.talvomex.cpe.CpePanel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.help.CpeContainer;

/**
 * A page is bound to one dialog by connect. Every helper that touches the dialog's header, buttons
 * or page history throws NullPointerException if it is called before connect.
 */
public 
abstract class WizardPage implements CpeContainer {
    private String         name;
    private WizardDialogNew dialog;
    /**
     * Read once when the page is built and inserted as the font face in the header HTML.
     */
    private String         fontType = I18n.getInstance().getI18n("WizardDialog.Header.FontType");

    /**
     *
     * @param name to identify the panel for linking.
     */
    protected WizardPage(String name) {
        // The name identifies the page for linking and is returned unchanged by getName.
        this.name = name;
    }

    /**
     * @return the panel to be displayed at the center of the dialog.
     */
    public abstract JPanel getWizardPanel();

    /**
     * Called whenever the page is displayed, this should be used to
     * set the panel header by calling setHeaderText(title, subtext).
     */
    public abstract void updateHeader();

    /**
     * Call back when the panel is attached to the dialog.
     * @param dialog to which the panel is attached.
     */
    public void connect(WizardDialogNew dialog) {
        // The dialog must be set before updateHeader runs, because subclasses implement
        // updateHeader through setHeaderText, which uses it.
        this.dialog = dialog;
        updateHeader();
    }

    /**
     * Set title, subtitle and icon in the Dialog header.
     * @param title Bold title text
     * @param subTitle Smaller subtext for the title
     * @param icon Icon displayed to the left
     */
    protected void setHeaderText(String title, String subTitle, Icon icon) {
        // The text is set before the icon; this overload builds the text exactly as the
        // two-argument one does.
        setHeaderText(title, subTitle);
        // Passing null removes any icon that an earlier page left in the header.
        dialog.iconLabel.setIcon(icon);
    }

    /**
     * Set title and subtext in the Dialog Header panel.
     * @param title Bold title text
     * @param subTitle Smaller subtext for the title
     */
    protected void setHeaderText(String title, String subTitle) {
        // Title and subtitle go into the HTML unescaped, so any markup in them is rendered. The
        // title is drawn at size 4 and the subtitle at size 3.
        dialog.headerPane.setText("<b><Font Face = &quot"+ fontType +"&quot Size=4>" + title + "</b>" +
                                 "<br><Font Face = &quot"+ fontType +"&quot Size=3>" + subTitle);
    }

    /**
     * Enable or disable the Finish button
     * @param enabled <code>true</code> to enable Finish
     */
    protected void setEnabledFinish(boolean enabled) {
        dialog.finishButton.setEnabled(enabled);
    }

    /**
     * Enable or disable the Next button
     * @param enabled <code>true</code> to enable Next button.
     */
    public void setEnabledNext(boolean enabled) {
        dialog.nextButton.setEnabled(enabled);
    }

    /**
     * Enable or disable Previous button
     * @param enabled <code>true</code> to enable Previous button
     */
    protected void setEnabledPrevious(boolean enabled) {
        dialog.prevButton.setEnabled(enabled);
    }

    /**
     * Enable or disable Cancel button
     * @param enabled <code>true</code> to enable Cancel button
     */
    protected void setEnabledCancel(boolean enabled) {
        dialog.cancelButton.setEnabled(enabled);
    }

    /**
     * @return String name
     */
    public String getName() {return name;}

    /**
     * @return the dialog's Finish button.
     */
    protected JButton getFinishButton() { return dialog.finishButton; }

    /**
     * @return the dialog's Next button.
     */
    protected JButton getNextButton() { return dialog.nextButton; }

    /**
     * @return the dialog's Cancel button.
     */
    protected JButton getCancelButton() { return dialog.cancelButton; }

    /**
     * @return the dialog's Previous button.
     */
    protected JButton getPreviousButton() { return dialog.prevButton; }

    /**
     * @return JDialog to be used a Frame parent to any blocking modal dialog
     * called from the wizard pane.
     */
    protected JDialog getDialog() { return dialog; }

    /**
     * @return <code>true</code> if there is a choice as to which wizard
     * page should be next; this is the case when the user can drive
     * the choice, but also when there are error paths that can be
     * taken depending on the application environment but not from user input.
     */
    public boolean hasNext() { return false;}


    /**
     * Get the next page.  This is the method that will be called when the
     * hasNext() method returns true and the dialog 'Next' button is clicked.
     * @return WizardPage to display as current page.
     */
    public WizardPage nextPage() { return null; }

    /**
     * Callback for the Next button.
     * Fill in any appropriate values from panel fields.
     * @return <code>true</code> to proceed with any button press. Set
     * to <code>false</code> if there are validation errors that should
     * be corrected before the next button press.
     */
    public boolean onNext() {return true;}

    /**
     * Callback for the Previous button.
     * Fill in any appropriate values from panel fields.
     * @return <code>true</code> to proceed with any button press. Set
     * to <code>false</code> if there are validation errors that should
     * be corrected before the next button press.
     */
    public boolean onPrevious() {return true;}

    /**
     * @return <code>false</code> to prevent the finish button from being pressed.
     */
    public boolean onFinish() {return true;}

    /**
     * Called when the page is shown; updates the header.
     * @return <code>true</code> by default.
     */
    public boolean onShow() {
        // updateHeader runs both here and in connect, so implementations must tolerate being
        // called more than once.
        updateHeader();
        return true;
    }

    /**
     * This will be called when the user presses cancel and can be used
     * clean up any custom tasks.
     */
    public void onCancel() {
    }

    /**
     * @return <code>true</code> if the previous button should be
     * enabled when this page is the current page.  This identifies
     * if there is a place for the Previous button to go to; it
     * DOESN'T control the action when the Previous button is pressed.
     * By default this is the case when the dialog's page history holds
     * more than one page.
     */
    public boolean shouldEnablePrevious() {
        // This also needs connect to have run. With one page or none in the history, Previous is
        // disabled.
        return dialog.pageHistory.size() > 1;
    }

    /**
     * Return the CpePanel for this wizard page.
     * @return CpePanel that builds the WizardPanel, <code>null</code> by default
     */
    public CpePanel getCpePanel() { return null; }
}
