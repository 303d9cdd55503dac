/*
 * Builds a report-parameters panel with a label, the caller-supplied message component and a
 * scrollable description area, laid out with TableLayout, and derives a report name from that
 * component's name. The constructor stores the message before initGui runs, because initGui both
 * places the component and reads its name through setDefaultName. getReportName joins a localized
 * label with the derived name, getDescription returns whatever the user typed, and verify accepts
 * anything.
 */
package net.talvomex.rssp.console.report.parameters;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.util.StringUtil;

/**
 * The reports model data
 *
 */
@SuppressWarnings("serial")
public class GeneralPolicyParameters extends AbstractReportParameters {
	/**
	 * Five rows by forty columns; its text is returned unchanged by getDescription.
	 */
	protected JTextArea description = new JTextArea( 5, 40 );
    /**
     * Must be a Component whose getName is non-null, since initGui casts it and setDefaultName
     * calls methods on its name.
     */
    protected Object message;
	private String defaultName;

	public GeneralPolicyParameters(Object message) {
		this.message = message;
		this.initGui();
	}

	protected void initGui() {
        // Columns are a 15px margin, a preferred-width column 1, a filling column and a 5px
        // margin; rows 1, 3, 5 and 7 hold the policy label, the message, the description label and
        // the description scroller, with fixed gaps between them.
        double[][] layout = {{15.0, TableLayout.PREFERRED, TableLayout.FILL, 5.0},
        					 { 15.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED,
        					  20.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 
	  						   2.0, 120.0, 5.0, TableLayout.FILL }};
        
        this.setLayout( new TableLayout(layout) );

        JLabel lab = new JLabel( I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.GeneralPolicyParameters.reportPolicyLabel" ) );
        add( lab, "1,1" );
        add( (Component)message, "1,3" );

        lab = new JLabel( I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.GeneralParameters.reportDescriptionLabel" ) );
        add( lab, "1,5" );
        JScrollPane	descriptionScroller = new JScrollPane( description );	
        add( descriptionScroller, "1,7" );

        // Runs last, after the message is placed; a null component name makes path.lastIndexOf
        // throw a NullPointerException here.
        setDefaultName();
	}

	public String getReportName(){
		// Example: with defaultName "Policy_X" the result is the label followed by ": Policy_X";
		// with a null or empty name only the label is returned.
		return  I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.GeneralPolicyParameters.reportNameLabel" ) 
				+ (StringUtil.isNullOrEmpty(defaultName) ? "" : ": " + defaultName);
	}
	
	public String getDescription(){
		return description.getText();
	}
	
	/**
	 * Set the default name when a policy is selected
	 */
	private void setDefaultName() {
		String path = ((Component)message).getName();
		// Keeps the text after the last slash; with no slash lastIndexOf gives -1, so +1 keeps the
		// whole string. Example: "a/b/Policy : X" becomes "Policy : X" here and "Policy_X" on the
		// next line.
		defaultName = path.substring( path.lastIndexOf('/')+1 );
		defaultName = defaultName.replace(" : ", "_");
	}

	/**
	 * Return the icon for dialog
	 */
	@Override
	public Icon getIcon() {
		return ImageManager.getInstance().getLargeIcon( ImageManager.ICON_DOWNLOAD_LOGS );
	}
	
	/**
	 * Return the title for frame
	 */
	@Override
	public String getTitle() {
		return I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.GeneralParameters.GeneralParameters");
	}	
	
	/** 
	 * Verify the contents of the report parameters
	 */
	@Override
	public boolean verify() {
		// No checks are made, so the dialog accepts any description, including an empty one.
		return true;
	}
}
