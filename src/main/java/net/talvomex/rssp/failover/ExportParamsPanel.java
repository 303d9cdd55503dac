/*
 * Swing panel for choosing export options: a primary or secondary site, a configuration and an
 * event check box, and a path field, laid out on a GridBagLayout. createPanel builds every control
 * and must run before any getter or setter, or those methods meet null fields. Values go in and
 * out as ints (1 ticked, 0 not; 0 primary, 1 secondary) and a path string. setArguments fills the
 * controls from an argument string parsed by FO_ExportArguments.
 */
package net.talvomex.rssp.failover;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.talvomex.rssp.console.I18n;

/**
 *	Export Parameters panel
 */

public class ExportParamsPanel extends JPanel
	{
	private JDialog owner;
	
	protected JCheckBox		exportConfig;
	protected JCheckBox		exportEvent;
	protected JTextField	path;
	protected JTextField	numEvents;
	protected JRadioButton	primary;
	protected JRadioButton	secondary;
	protected ButtonGroup	site;
	JLabel pathLabel = new JLabel(I18n.getInstance().getI18n("FO_ExportDialog.Path"));
	JLabel siteLabel = new JLabel(I18n.getInstance().getI18n("SMTAgent.SiteLabel"));
	private FO_ExportArguments arguments;
	private String userDir = System.getProperty("user.dir");

	public void createPanel()
		{
		JLabel emptyLabel = new JLabel(" ");
		
		primary		= new JRadioButton(I18n.getInstance().getI18n("SMTAgent.Primary"));
		primary.setSelected(true);
		secondary	= new JRadioButton(I18n.getInstance().getI18n("SMTAgent.Secondary"));
		// Both radio buttons join one ButtonGroup, so selecting one clears the other; primary
		// starts selected.
		site 		= new ButtonGroup();
		site.add(primary);
		site.add(secondary);
		
		exportConfig	= new JCheckBox
						(I18n.getInstance().getI18n("FO_ExportDialog.ConfigLabel"), true);
		
		exportEvent		= new JCheckBox(I18n.getInstance().getI18n("FO_ExportDialog.EventLabel"), true);
		exportEvent.setEnabled(false);
		
		path		= new JTextField(30);
		path.setEditable(true);
		path.setText("");
		
		numEvents = new JTextField(10);
		numEvents.setEditable(true);
		numEvents.setEnabled(false);
		numEvents.setBackground(Color.lightGray);
		numEvents.setText("0");
		
		setLayout(new GridBagLayout());
		
		// Each constraint gives gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor,
		// fill, insets, ipadx and ipady. Row 0 holds the site label and buttons, row 1 the check
		// boxes, row 2 the path label and field.
		add(siteLabel, new GridBagConstraints
					  (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
					   GridBagConstraints.NONE, new Insets(5,5,5,5),1,1) );
		
		add(primary, new GridBagConstraints
					  (1, 0, 1, 1, 1.5, 1.5, GridBagConstraints.NORTHWEST,
					   GridBagConstraints.NONE, new Insets(5,2,5,2),1,1) );
		
		add(secondary, new GridBagConstraints
					  (2, 0, 1, 1, 1.5, 1.5, GridBagConstraints.NORTHWEST,
					   GridBagConstraints.NONE, new Insets(5,2,5,2),1,1) );				

		//checkboxes
		add(exportConfig, new GridBagConstraints
					  (0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
					   GridBagConstraints.NONE, new Insets(5,5,5,5),1,1) );
		add(exportEvent, new GridBagConstraints
					  (2, 1, 2, 1, 1.5, 1.5, GridBagConstraints.NORTHWEST,
					   GridBagConstraints.NONE, new Insets(5,2,5,2),1,1) );
		
		//path editor
		add(pathLabel, new GridBagConstraints
					  (0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
					   GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),1,1) );
		add(path, new GridBagConstraints
					  (2, 2, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					   GridBagConstraints.LINE_START, new Insets(5,2,5,2),1,1) );
		//empty label to take up more space
		add(emptyLabel, new GridBagConstraints
					  (0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
					   GridBagConstraints.BOTH, new Insets(200,200,5,5),1,1) );

		//border and title
		setBorder(BorderFactory.createTitledBorder
				 (BorderFactory.createEtchedBorder(), I18n.getInstance().getI18n("FO_ExportAction.Parameters.border.title")));
		
		// Leaves the site buttons and check boxes disabled and the path read-only, so the panel
		// only shows values; the setters below still change them.
		disableComps(false);
		}

	/**
	 * Passing true enables the site buttons and check boxes and makes the path editable; false
	 * does the opposite. The path background turns light gray either way.
	 */
	private void disableComps(boolean editable)
	{
		primary.setEnabled(editable);
		secondary.setEnabled(editable);
		
		exportConfig.setEnabled(editable);
		exportEvent.setEnabled(editable);
		
		path.setEditable(editable);
		path.setBackground(Color.lightGray);
	}
	
	
	public int getConfigCBStatus()
	{
		if(exportConfig.isSelected())
			return 1;
		else
			return 0;	
	}
	
	/**
	 * Returns 1 only when the box is both enabled and ticked. After createPanel the box is ticked
	 * but disabled, so this returns 0.
	 */
	public int getEventCBStatus()
	{
		if(exportEvent.isEnabled())
		{
				if(exportEvent.isSelected())
					return 1;
				else
					return 0;
		}
	
		return 0;
	}
	
	public String getPath()
	{
		return path.getText();
	}
	
	// 0 = primary site, 1 = secondary site, as the export arguments read it
	public int getSiteInfo()
	{
		if(primary.isSelected())
			return 0;
		else
			return 1;	
	}
	
	public JPanel getPanel()
	{
		return this;
	}
	
	/**
	 * Only 1 ticks the box; any other value, such as 2 or -1, clears it.
	 */
	public void setConfigCBStatus(int ccbStatus)
	{
		if(ccbStatus == 1)
			exportConfig.setSelected(true);
		else
			exportConfig.setSelected(false);
	}
	
	/**
	 * Same rule as setConfigCBStatus: only 1 ticks the event box.
	 */
	public void setEventCBStatus(int ecbStatus)
	{
		if(ecbStatus == 1)
			exportEvent.setSelected(true);
		else
			exportEvent.setSelected(false);
	}
	
	/**
	 * Any value other than 0 selects the secondary site.
	 */
	public void setSiteInfo(int info)
	{
		if(info == 0)
			primary.setSelected(true);
		else
			secondary.setSelected(true);
	}
	
	public void setPath(String exportPath)
	{
		path.setText(exportPath);
	}
	
	/**
	 * Only the first call parses strArguments; later calls reuse the held FO_ExportArguments and
	 * reapply its values, so a different string passed later has no effect. Missing values take
	 * that class's defaults: an empty or unparsable string ticks both boxes, selects the secondary
	 * site and clears the path.
	 */
	public void setArguments(String strArguments)
	{
		if(arguments == null)	
			arguments = new FO_ExportArguments(strArguments);
			
		setConfigCBStatus(arguments.getConfigCBStatus());
		setEventCBStatus(arguments.getEventCBStatus());
		setPath(arguments.getPath());
		setSiteInfo(arguments.getSiteInfo());
	}
    }
