package net.talvomex.rssp.console.license;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.EnhancedFileChooser;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.IBM_EULA_Dialog;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.util.ExtensionFileFilter;

/**
 * The responsibility of this class is to display a file chooser
 * to enable the user to choose a license key file. If the
 * <pre>showAgreement</pre> parameter to the constructor
 * was set to <pre>true</pre>, the file chooser is followed by the
 * license agreement dialog, which the user must agree to (we'll assume
 * if the file chooser was cancelled that the user did not agree).
 */
public  class LicenseFileChooser
{
    /**
     * Stores whether a file was chosen AND THE USER AGREED TO THE LICENSE AGREEMENT
     * If the user hit cancel on the file chooser, we'll assume that they did not
     * agree to the license agreement
     */
    private boolean fileChosenAndAgreementOKed;  // Initially false

    private static final String SAVED_LAST_DIR_KEY = "license.lastfile.dir";


    /**
     * Whether to show the license agreement after choosing the file
     */
    private boolean showAgreement;  // Initially false


    private TabContext context;


    /**
     * Constructor.
     * @param showAgreementIn whether to show the license agreement
     * after choosing the file
     */
    public LicenseFileChooser(final TabContext context, boolean showAgreementIn)
    {
        showAgreement = showAgreementIn;
        this.context = context;
    }  // LicenseFileChooser()

    /**
     * Displays a file chooser to enable the user to select
     * one or more license or key files.
     * @param fileDlgTitle is the title to be displayed on the file chooser
     * @param defaultFile is the default file to be selected
     * @return the selected files or null if none selected
     */
    public File[] chooseLicenseFiles(String fileDlgTitle,
            File defaultFile)
    {

        final String approveButton = I18nCommon.OK.getString();

        boolean noFileFound = false;
        EnhancedFileChooser chooser = new EnhancedFileChooser(context,
                "/iss/console/security/license/lastfiledir/@value",
                fileDlgTitle, approveButton);
        chooser.setMultiSelectionEnabled(true);

        String keyFileDescription = I18n.getInstance().getI18n("ManageLicensesDialog.keyDescr");
        ExtensionFileFilter filter = new ExtensionFileFilter("key",
                keyFileDescription + " (*.key, *.isslicense)");
        filter.addExtension("isslicense");
        chooser.addFileFilter(filter);
        chooser.setFileFilter(filter);
        chooser.setSelectedFile(defaultFile);
        chooser.setDimension(new Dimension(550, 400));

        // The loop repeats only while a chosen file is missing; cancel, a closed dialog or a
        // declined agreement all end it and fall through to return null.
        do
        {
            noFileFound = false; // ensure flag reset
            int retCode = chooser.showDialog(context.getMainWindow());

            if (retCode == JFileChooser.APPROVE_OPTION)
            {
            	File[] selectedFiles = chooser.getSelectedFiles();
                //Check file exists
            	File selectedFile = null;
            	// Every selected file is checked so that one missing file rejects the whole
            	// selection; an empty selection passes this check unchanged.
            	for (int i = 0; i < selectedFiles.length; i++)
                {
            		selectedFile = selectedFiles[i];
            		if ( !selectedFile.exists())
                    {
                        noFileFound = true;
                    }
                }
                if (noFileFound)
                {
                	JOptionPaneMultiLine.showMessageDialog(chooser,
                			I18n.getInstance().getI18n("ManageLicensesDialog.FileNotFoundMessage"),
                			I18n.getInstance().getI18n("ManageLicensesDialog.title"),
                			JOptionPane.ERROR_MESSAGE);
                    // The continue jumps to the while test with noFileFound still true, so the
                    // chooser is shown again with the error cleared on the next pass.
                    continue; //re-show dialog
                }

                if (showAgreement)
                {
                    // The agreement is asked once per approved selection, and its answer becomes
                    // the flag that fileChosenAndAgreementOKed() reports later.
                    fileChosenAndAgreementOKed = acknowledgeLicenseAgreement(context);
                }
                else
                {
                    fileChosenAndAgreementOKed = true;
                }

                if (fileChosenAndAgreementOKed)
                {
                    return selectedFiles;
                }
            }
            else if (retCode == JFileChooser.CANCEL_OPTION)
            {
                noFileFound = false;
            }
            // Reached on cancel, on other dialog results and on a declined agreement, so the flag
            // never stays true unless a selection is returned.
            fileChosenAndAgreementOKed = false;
        } while (noFileFound);

        return null;
    }  // chooseLicenseFiles()


    /**
     * Displays a file chooser to enable the user to choose a license or key file.
     * @param fileDlgTitle is the title to be displayed on the file chooser window titlebar.
     * @param defaultFile is the default file to be selected
     * @return the selected file or null if none selected
     */
    public File chooseLicenseFile(String fileDlgTitle,
            File defaultFile)
    {
        final String approveButton = I18nCommon.OK.getString();
        boolean noFileFound = false;

        String keyFileDescription = I18n.getInstance().getI18n("ManageLicensesDialog.keyDescr");

        EnhancedFileChooser chooser = new EnhancedFileChooser(context,
                "/iss/console/security/license/lastfiledir/@value",
                fileDlgTitle, approveButton);

        ExtensionFileFilter filter = new ExtensionFileFilter("key",
                keyFileDescription + " (*.key, *.isslicense)"); // filter description
        filter.addExtension("isslicense");
        chooser.addFileFilter(filter);
        chooser.setFileFilter(filter);

        chooser.setSelectedFile(defaultFile);
        chooser.setDimension(new Dimension(550, 400));

        do
        {
            noFileFound = false; // ensure flag reset
            // The chooser is reused across passes, so a file-not-found retry reopens it with the
            // same filter and previous state.
            int retCode = chooser.showDialog(context.getMainWindow());

            if (retCode == JFileChooser.APPROVE_OPTION)
            {
                File selectedFile = chooser.getSelectedFile();

                //Check file exists
                if ( !selectedFile.exists())
                {
                	JOptionPaneMultiLine.showMessageDialog(chooser,
                			I18n.getInstance().getI18n("ManageLicensesDialog.FileNotFoundMessage"),
                			I18n.getInstance().getI18n("ManageLicensesDialog.title"),
                			JOptionPane.ERROR_MESSAGE);
                    noFileFound = true;
                    // With noFileFound set to true, continue re-tests the loop condition and shows
                    // the chooser again instead of returning null.
                    continue; //re-show dialog
                }

                if (showAgreement)
                {
                    fileChosenAndAgreementOKed = acknowledgeLicenseAgreement(context);
                }
                else
                {
                    fileChosenAndAgreementOKed = true;
                }

                if (fileChosenAndAgreementOKed)
                {
                    return selectedFile;
                }
            }
            else if (retCode == JFileChooser.CANCEL_OPTION)
            {
                noFileFound = false;
            }
            // Clears any earlier true result so that a later declined or cancelled attempt reports
            // false.
            fileChosenAndAgreementOKed = false;
        } while (noFileFound);

        return null;
    }

    /**
     * Shows a dialog that asks the user to agree to the license agreement.
     *
     * This method may be used independently of the other methods in this
     * class.
     * @return whether the user agreed to the license agreement
     */
    public static boolean acknowledgeLicenseAgreement(TabContext context)
    {
        IBM_EULA_Dialog eulaDialog = new IBM_EULA_Dialog(context);
        // Returns the dialog's own answer; this method keeps no state, so it can be called without
        // an instance.
        return eulaDialog.displayEulaDialog();
    }  // acknowledgeLicenseAgreement()


    /**
     * Identifies whether a file was chosen AND the user agreed
     * to the license agreement. (Note the file could have been chosen
     * but then the user disagreed to the agreement.)
     * @return whether the user agreed the license agreement
     * (only applicable when showAgreement in constructor is set to
     * true)
     */
    public boolean fileChosenAndAgreementOKed()
    {
        // Reports only the most recent choose call; it stays false until one succeeds and with
        // showAgreement off it means only that a file was picked.
        return fileChosenAndAgreementOKed;
    }  // fileChosenAndAgreementOKed()

}
