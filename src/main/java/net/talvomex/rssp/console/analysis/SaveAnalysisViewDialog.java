package net.talvomex.rssp.console.analysis;

import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.io.MixedPersistenceViewTranslator;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslator;
import net.talvomex.rssp.console.analysis.io.XMLPersistenceViewReader;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.util.ExtensionFileFilter;

import org.apache.log4j.Logger;

/**
 * <p>
 * Save the persistence viewModel to an external file.
 * </p>
 *  
 */
public class SaveAnalysisViewDialog 
{
	private static Logger trace = Logger.getLogger(SaveAnalysisViewDialog.class);
	
	private File file;
	
	private PersistenceView viewModel;
	
    private TabContext context;

    /**
	 * <p>
	 * Creates a new instance of SaveAnalysisViewDialog
	 * </p>
	 * 
	 * @param viewModel
	 *                    the view to persist
	 */    
    public SaveAnalysisViewDialog(PersistenceView viewModel, TabContext context)
    {
    	super();
    	
        this.viewModel = viewModel;
        this.context = context;
    }
	
	/**
	 * <p>
	 * Returns the file last chosen for saving by openDialog(), or null if the dialog was
	 * never opened.
	 * </p>
	 * 
	 * @return the saved file.
	 */
	public File getSavedFile()
	{
		return file;
	}
	
	/**
     * <p>
     * Display the save dialog. This method will return true if the view was actually saved, false
     * if the user opted to 'cancel' the dialog.
     * </p>
     * 
     * @param parent the parent component for this dialog
     * @param visibleNamesList the descriptions already in use
     * @return true if saved, false if the user canceled the save
     */
    public boolean openDialog(Component parent, List visibleNamesList)
    {
        // Ask for the saved filename
    	String baseDir; 
    	
    	// Start in the configured analysis directory
    	try
    	{
	        ConfigBundleFinder cf = ConfigFinderFactory.getConfigFinder();
	        ConfigBundle configBundle = cf.find(PropertyBundleConstants.getConsolePropertiesFileName());
	        baseDir = configBundle.getConfigProperty("iss.console.analysis");
    	}
    	catch (ConfigBundleException cbE)
    	{
    		// Without the console config the chooser starts in the process working directory.
    		baseDir = System.getProperty("user.dir");
    	}
        
        CustomSaveAnalysisDialog fileDialog = new CustomSaveAnalysisDialog(baseDir);
        fileDialog.setFileView(new DefaultAnalysisFileView());
        ExtensionFileFilter filter = new ExtensionFileFilter();
        
        filter.addExtension(PersistenceViewDefaults.getExtension());
        filter.setDescription(I18n.getInstance().getI18n(
                "SaveAnalysisViewDialog.Description"));
        fileDialog.setFileFilter(filter);

        fileDialog.setDialogTitle(I18n.getInstance().getI18n("SaveAnalysisViewDialog.Title"));
        
        fileDialog.setDescription(viewModel.getDescription());
        
        // If the viewModel was loaded from a file, or previously exported, prompt the user to save
        // to it.
        File sameFileSameDesc = null;
        String sameDesc = viewModel.getDescription();
        // Remembered so getSavedFile can report it even if the dialog is cancelled.
        file = viewModel.getFile();
        // A read-only source file is never offered as the default target.
        if (file != null && !viewModel.isReadOnly())
        {
            fileDialog.setSelectedFile(file);
            sameFileSameDesc = file;
        }
        
        int result = fileDialog.showSaveDialog(parent);
        // Loops until the user cancels, confirms an overwrite, or picks a file that does not yet
        // exist; each rejected choice reopens the chooser.
        while (result == CustomSaveAnalysisDialog.APPROVE_OPTION)
        {
        	boolean skipOtherTests = false;

        	// Make sure the file contains the correct extension.
			if (!fileDialog.getSelectedFile().getAbsolutePath().endsWith
					(PersistenceViewDefaults.getSeperator() + 
							PersistenceViewDefaults.getExtension()))
			{
				// Appends the separator and extension when missing, so "report" becomes "report" +
				// separator + extension.
				file = new File(fileDialog.getSelectedFile().getAbsolutePath()
						+ PersistenceViewDefaults.getSeperator() 
						+ PersistenceViewDefaults.getExtension());	
			}
			else
			{
				file = fileDialog.getSelectedFile().getAbsoluteFile();
			}
			
			// Make sure the description is filled in
			if (fileDialog.getDescription().equals(""))
			{
				// An empty description falls back to the file name before its first dot; with no
				// dot, indexOf returns -1 and substring throws.
				fileDialog.setDescription(file.getName().substring(0, file.getName().indexOf(".")));
			}
			
            // A changed file or description must not clash with an existing view
            if (!file.equals(sameFileSameDesc) || !sameDesc.equals(fileDialog.getDescription()))
            {
                // We only save if there isn't a view with the same description, so first check for
                // the same names...                                
            	if (true == visibleNamesList.contains(fileDialog.getDescription()))
                {
                	JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(),
                            I18n.getInstance().getI18n(
                            "SaveAnalysisViewDialog.ExistingDescription.Message"),
                            I18n.getInstance().getI18n("SaveAnalysisViewDialog.ExistingDescription.Title"), 
                            JOptionPane.WARNING_MESSAGE);
                	// Skipping the file checks makes the loop reopen the chooser.
                	skipOtherTests = true;
                	result = CustomSaveAnalysisDialog.APPROVE_OPTION;
                }
            }

            // Present dialog to confirm overwrite of an existing file
            if (file.exists() && !skipOtherTests)
            {
                try
                {
                    List<ObservanceColumn> columns = context.getObservanceColumns();
                    XMLPersistenceViewReader reader = new XMLPersistenceViewReader();
                    // The existing file is read to find out whether it is read-only, which blocks
                    // overwriting it.
                    PersistenceView tempViewModel = reader.read(file, columns);
                    if (tempViewModel.isReadOnly())
                    {
                        // After this message the loop reopens the chooser for another file.
                        JOptionPaneMultiLine.showMessageDialog(fileDialog, I18n.getInstance()
                                .getI18n("SaveAnalysisViewDialog.ReadOnlyAnalysisFile.Message"), I18n
                                .getInstance().getI18n(
                                        "SaveAnalysisViewDialog.ReadOnlyAnalysisFile.Title"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                    else
                    {
                    	Component parentComponent = context.getMainWindow();
                        int nres = JOptionPaneMultiLine.showConfirmDialog(parentComponent,
                                I18n.getInstance().getI18n(
                                        "SaveAnalysisViewDialog.ExistingAnalysisFile.Message"),
                                I18n.getInstance().getI18n(
                                        "SaveAnalysisViewDialog.ExistingAnalysisFile.Title"), JOptionPane.YES_NO_OPTION);

                        // Only a confirmed overwrite leaves the loop with the file kept; No
                        // reopens the chooser.
                        if (nres == JOptionPane.YES_OPTION) break; // while
                    }
                }
                catch (PersistenceViewTranslationException exc)
                {
                    context.showError(
                            I18n.getInstance().getI18n("SaveAnalysisViewDialog.IOException.Message"),
                            I18n.getInstance().getI18n("SaveAnalysisViewDialog.IOException.Title"), exc);
                    return false;
                } catch (Exception e)
                {
                	context.showError(e);
                	return false;
				}
            }
        	else if (!skipOtherTests)
            {
                // A new file needs no confirmation, so the loop ends and the file is written.
                break;
            }                
            result = fileDialog.showSaveDialog(parent);
        }

        // Write out the view model to the selected file
        if (result == CustomSaveAnalysisDialog.APPROVE_OPTION)
        {
        	if (trace.isDebugEnabled()) trace.debug(file);
        	try
        	{
	            // The description is applied to the model before writing, so it changes even if
	            // the write then fails.
	            viewModel.setDescription(fileDialog.getDescription());
		    	
	            PersistenceViewTranslator translator = new MixedPersistenceViewTranslator();
			
		    	viewModel.write(file.getAbsolutePath(), translator);
		    	
		    	return true;		    	
        	}
        	catch (PersistenceViewTranslationException exc)
            {
                context.showError(
                        I18n.getInstance().getI18n("SaveAnalysisViewDialog.IOException.Message"),
                        I18n.getInstance().getI18n("SaveAnalysisViewDialog.IOException.Title"), exc);
                return false;
            }
        }
        
        return false;        
    }
}
