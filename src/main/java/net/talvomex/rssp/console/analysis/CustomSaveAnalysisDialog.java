package net.talvomex.rssp.console.analysis;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.rssp.console.I18n;

/**
 * A JFileChooser specifically for adding the Save As functionality to the Analysis Views.
 */
public class CustomSaveAnalysisDialog extends JFileChooser {
    
    /**
     * This is the index of the top-level JFileChooser child that holds the file panel. init counts
     * it down when this layout guess fails.
     */
    private int insertPoint = 3;
    
	/**
	 * The field is 255 columns wide, which sets its preferred width only and does not limit the
	 * text length.
	 */
	private JTextField descField = new JTextField(255);
	private JLabel descLabel = new JLabel(I18n.getInstance().getI18n("CustomSaveAnalysisDialog.DescLabel"));

	/**
	 * Constructs the dialog.
	 * 
	 * @param curDir
	 */
	public CustomSaveAnalysisDialog(final String curDir) {
		super(curDir);
		// The components are added after the superclass has built its standard children, which
		// makeDialog walks through.
		init();
	}
	
	/**
	 * Constructs the dialog.
	 * 
	 * @param curDir
	 */
	public CustomSaveAnalysisDialog(final File curDir) {
		super(curDir);
		init();
	}
	
	/**
	 * Adds new components to the dialog assuming the pre-defined structure of the dialog.
	 * The insert point is the index to start from in case a JDK or the
	 * jvm specific implementation differs.
	 */
	private void makeDialog()
	throws ArrayIndexOutOfBoundsException {
	    
	    Component[] mainLevelComp = getComponents();
	    
	    // This assumes that the child at insertPoint is a JPanel whose second child is also a
	    // JPanel; if not, the cast throws ClassCastException, which init does not catch.
	    JPanel fileSelectorPanel = (JPanel)mainLevelComp[insertPoint];
	    
	    Component[] secondLevelComp = fileSelectorPanel.getComponents();
	    
	    JPanel fileDialogPanel = (JPanel)secondLevelComp[1];
	    
		Box box = Box.createHorizontalBox();
		box.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		box.add(descLabel);
		box.add(Box.createHorizontalStrut(18));
		box.add(descField);
		box.add(Box.createHorizontalGlue());
		// The description row goes in the SOUTH slot, which assumes the target panel uses a
		// BorderLayout.
		fileDialogPanel.add(box, BorderLayout.SOUTH);
	}
	
	/**
	 * Attempts to add custom components to the dialog manipulating the position
	 * of the insert point if the original is not valid.  If no valid insert point
	 * is found, the components are not added to the JFileChooser.
	 */
	public void init() {
	    boolean tryingToAdd = true;	    
	    // The loop tries indexes 3, 2, 1 and 0 in turn and stops at the first that works. If none
	    // works, the chooser is left without the description field, and getDescription returns an
	    // empty string.
	    while(tryingToAdd) {
	        try {
	            makeDialog();
	            tryingToAdd = false;
	        } catch(ArrayIndexOutOfBoundsException aiobE) {
	            if(insertPoint > 0) {
	                insertPoint--;
	            } else {
	                tryingToAdd = false;
	            }
	        }
	    }
	}
	
	/**
	 * Gets the description entered in the field.
	 * 
	 * @return the description entered.
	 */
	public String getDescription() {
		return descField.getText();
	}
	
	/**
	 * Sets the description to display in the field.
	 * 
	 * @param newDesc the text to display.
	 */
	public void setDescription(String newDesc) {
		descField.setText(newDesc);
	}
}
