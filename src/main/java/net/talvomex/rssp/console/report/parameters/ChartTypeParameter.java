/*
 * Builds the chart options panel of a report: a "display chart" checkbox, an "include table data"
 * checkbox, one radio button per chart type, and a CardLayout showing a ChartSubTypePanel for the
 * selected type. The types come from ChartTypeFactory, and each type's chart type string is the
 * button's action command, the card name and the key in subTypePanelMap, which ties the three
 * together. The constructor builds the GUI before setSelections restores saved settings, because
 * the restore searches the buttons and cards that initGui creates. getChartType and verify read
 * the current choices back.
 */
package net.talvomex.rssp.console.report.parameters;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.gui.SortedComboBoxModel;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.ChartSettings;
import net.talvomex.rssp.entity.report.ChartType;
import net.talvomex.util.StringUtil;

public class ChartTypeParameter extends JPanel implements ActionListener
{
	/**
	 * Holds one radio button per chart type; the selected button's action command is the lookup
	 * key for findSelectedChartType and subTypePanelMap.
	 */
	ButtonGroup chartTypeGroup = new ButtonGroup();
	JPanel subTypePanel;
	CardLayout cardLayout;
	List<ChartUIComponent> chartTypes;
	/**
	 * Raw map from chart type string to its ChartSubTypePanel, filled in createChartTypePanel;
	 * every lookup casts the result back to ChartSubTypePanel.
	 */
	HashMap subTypePanelMap = new HashMap();
	ChangeListener changeListener;
	JCheckBox displayChartBox;
	private JCheckBox includeTableDataBox;
	
	public ChartTypeParameter(ChartSettings chartSettings)
	{
		// The list must be loaded before initGui, since createChartTypePanel iterates it to build
		// the buttons and cards.
		chartTypes = ChartTypeFactory.getChartTypes();
		cardLayout = new CardLayout();
		// Created before initGui because createChartTypePanel adds one card per chart type to this
		// panel.
		subTypePanel = new JPanel(cardLayout);
		
		displayChartBox = new JCheckBox(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters." +
			   			  	   "ChartTypeParameter.displayChartLabel"),false);
		
		displayChartBox.addActionListener(this);
		
		includeTableDataBox = new JCheckBox(I18n.getInstance().getI18n(
			   "net.talvomex.rssp.console.report.parameters.ChartTypeParameter.includeTableDataLabel"),true);
		
		includeTableDataBox.setToolTipText(I18n.getInstance().getI18n(
				"net.talvomex.rssp.console.report.parameters.ChartTypeParameter.includeTableDataToolTip"));
		
		includeTableDataBox.addActionListener(this);
		
		// Starts disabled because displayChartBox starts unselected; the table-data option is
		// enabled only while a chart is displayed.
		includeTableDataBox.setEnabled(displayChartBox.isSelected());
		
		// One listener is shared by the chart type, subtype and style radio buttons; painting the
		// border only on the selected button marks the current choice. It must exist before
		// initGui, which attaches it.
		changeListener = new ChangeListener()
		{
			public void stateChanged(ChangeEvent changEvent)
			{
				AbstractButton button = (AbstractButton) changEvent.getSource();
				boolean selected = button.getModel().isSelected();
				if(selected) button.setBorderPainted(true);
				else button.setBorderPainted(false);
			}
		};
		
		initGui();
		setSelections(chartSettings);
	}
	
	protected void initGui()
	{
		// TableLayout column and row sizes; the add constraints read "col1,row1,col2,row2", so the
		// chart type list spans columns 1 to 3 and the subtype cards span columns 4 to 6, both in
		// the fill row 5.
		double[][] sizes = 
		{
				{15,TableLayout.PREFERRED,10,5,TableLayout.FILL,5,TableLayout.FILL,5},
				{15,TableLayout.PREFERRED,5,TableLayout.PREFERRED,15,TableLayout.FILL,15}
		};
			
		setLayout(new TableLayout(sizes));
		
		add(displayChartBox,"1,1, 3,2");
		
		add(includeTableDataBox, "1,3, 4,3");
		
		add(createChartTypePanel(),"1,5,3,5");
		
		add(subTypePanel,"4,5,6,5");
	}

	public String getTitle()
	{
		return I18n.getInstance()
		           .getI18n("net.talvomex.rssp.console.report.parameters." +
		           			"ChartTypeParameter.selectChartType");
	}

	/**
	 * A chart type radio button shows its card and switches charting on. Either checkbox lands in
	 * the second branch, which acts only on displayChartBox's state. Clicking includeTableDataBox
	 * can only happen while it is enabled, that is while charting is on, so that path just keeps
	 * it enabled.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() instanceof JRadioButton)
		{
			JRadioButton selectedItem = (JRadioButton) e.getSource();
			cardLayout.show(subTypePanel,selectedItem.getActionCommand());
			
			//Resetting display buttons, and checkboxes
			displayChartBox.setSelected(true);
			includeTableDataBox.setEnabled(true);
		}
		else
		if(e.getSource() instanceof JCheckBox)
		  if(displayChartBox.isSelected()) includeTableDataBox.setEnabled(true);
		  else 
		  {
			   // Clearing the group makes getChartType return null even if charting is switched
			   // back on without picking a type.
			   chartTypeGroup.clearSelection();
			   includeTableDataBox.setSelected(true);
			   includeTableDataBox.setEnabled(false); 
		  }
	}

	/**
	 * Returns null when charting is off, when no radio button is selected, or when no type matches
	 * the selected command. Otherwise the matching ChartType is updated with the card's subtype,
	 * dimension, orientation and style through its setters before it is returned.
	 */
	public ChartType getChartType()
	{
		if(!displayChartBox.isSelected()) return null;
		
		String chartType = chartTypeGroup.getSelection() != null ?
				           chartTypeGroup.getSelection().getActionCommand() : null;
		ChartType selectedType = findSelectedChartType(chartType);
		
		if(selectedType == null) return null;
		
		// This local shadows the subTypePanel field and holds the card for the selected type.
		ChartSubTypePanel subTypePanel = 
					 (ChartSubTypePanel) subTypePanelMap.get(selectedType.getChartType());
		
		selectedType.setSubType(subTypePanel.getSelectedSubType());
		selectedType.setDimension(subTypePanel.getSelectedDimension());
		selectedType.setHorizontal(subTypePanel.isHorizontalOrientation());
		selectedType.setStyle(subTypePanel.getSelectedStyle());
		
		return selectedType;
	}
	
	public boolean getIncludeTableDataSelection()
	{
		return includeTableDataBox.isSelected();
	}
	
	/**
	 * Does nothing for null settings or a null chart type, or when no button carries the stored
	 * type string. On a match it turns charting on, restores the table-data flag as the inverse of
	 * the suppress flag, shows the card and pushes the stored values into it.
	 */
	public void setSelections(ChartSettings chartSettings)
	{
		ChartType chartType = chartSettings == null ? null : chartSettings.getChartType();
		
		if(chartType == null) return;
		Enumeration<AbstractButton> enumeration = chartTypeGroup.getElements();
		while(enumeration.hasMoreElements())
		{
			AbstractButton button = enumeration.nextElement();
			if(button.getActionCommand().equals(chartType.getChartType()))
			{
				//Set display button, and enable checkboxes
				displayChartBox.setSelected(true);
				chartTypeGroup.setSelected(button.getModel(), true);
				includeTableDataBox.setEnabled(true);
				includeTableDataBox.setSelected(!chartSettings.isSuppressTableData());
				
				cardLayout.show(subTypePanel, chartType.getChartType());
				ChartSubTypePanel stPanel = (ChartSubTypePanel) subTypePanelMap.get(chartType.getChartType());
				// Orientation is set before dimension because changing the combo box can fire the
				// card's action listener, which rebuilds the subtype buttons from the flip state.
				// The subtype is therefore restored only after both.
				stPanel.setHorizontalOrientation(chartType.isHorizontal());
				stPanel.setSelectedDimension(chartType.getDimension());
				stPanel.setSelectedSubType(chartType.getSubType());
				stPanel.setSelectedStyle(chartType.getStyle());
				break;
			}
		}
	}
	
	/**
	 * Linear search comparing chart type strings; a null argument finds nothing, since
	 * equals(null) is false.
	 */
	private ChartType findSelectedChartType(String chartType)
	{
		for(ChartUIComponent type : chartTypes)
			if(type.getChartType().getChartType().equals(chartType))
			    return type.getChartType();
		return null;
	}
	
	/**Method responsible for creating a radio button representative of a chart
	 * type
	 */
	public JRadioButton createChartTypeButton(ChartUIComponent chartUIType, ActionListener listener)
	{
		// Uses the localized name and the type's icon; the action command set below links the
		// button to its card and map entry.
		JRadioButton button = new JRadioButton(I18n.getInstance().getI18n(chartUIType.getI18nString()),									   
								   chartUIType.getImage());
		button.setFocusPainted(true);
		button.addActionListener(listener);
		button.addChangeListener(changeListener);
		button.setActionCommand(chartUIType.getChartType().getChartType());
		return button;
	}
	
	/**Method responsible for creating the panel containing all chart options */
	private JPanel createChartTypePanel()
	{
		JPanel chartTypePanel = new JPanel();
		chartTypePanel.setLayout(new BoxLayout(chartTypePanel, BoxLayout.Y_AXIS));
		chartTypePanel.setBorder(BorderFactory.createTitledBorder(I18n.getInstance()
				                 .getI18n("net.talvomex.rssp.console.report.parameters." +
				                 		"ChartTypeParameter.ChartTypeLabel")));
		for (ChartUIComponent type : chartTypes)
		{
			JRadioButton button = createChartTypeButton(type, this);
			chartTypeGroup.add(button);
			chartTypePanel.add(button);
			chartTypePanel.add(Box.createVerticalStrut(10));
			
			ChartSubTypePanel panel = new ChartSubTypePanel(type);
			subTypePanel.add(panel, type.getChartType().getChartType());
			subTypePanelMap.put(type.getChartType().getChartType(), panel);
		}
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(2,2));
		panel.add(chartTypePanel,"Center");
		panel.setBorder(new ShadowBorder());
		
		return panel;
	}

	/**
	 * One card per chart type with three rows: the style choice, the subtype choice, and the
	 * dimension and flip-axis controls. The subtype buttons depend on the flip and 3D state and
	 * are rebuilt in topPanel when either changes.
	 */
	class ChartSubTypePanel extends JPanel implements ActionListener
	{
		ButtonGroup subTypeGroup = new ButtonGroup();
		ChartUIComponent type;
		JPanel topPanel,lowerPanel;
		JComboBox dimensionCombobox;
		SortedComboBoxModel model;
		JCheckBox flipAxisCheckBox;
		JPanel stylePanel;
		/**
		 * Stays null when the type has no styles; getSelectedStyle and the empty-style check in
		 * setSelectedStyle rely on that.
		 */
		ButtonGroup stylesGroup;
		
		public ChartSubTypePanel(ChartUIComponent type)
		{
			this.type = type;
			initPanel();
		}
		
		private void initPanel()
		{
			double[][] sizes =
			{
					{15,TableLayout.FILL,15},
					{15,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.FILL,15}
			};
			
			setLayout(new TableLayout(sizes));
			
			// topPanel must be assigned here because initTopPanel fills the field, not the
			// parameter passed to createSubTypeConfigurationPanel.
			topPanel = new JPanel();
			stylePanel = new JPanel();
			
			add(createStyleConfigurationPanel(stylePanel,this),"1,1");
			add(createSubTypeConfigurationPanel(topPanel,this),"1,3");
			add(createDimensionConfigurationPanel(lowerPanel,this),"1,5");
			
			setBorder(new ShadowBorder());
		}
		
		/**Method responsible for generating the style configuration panel
		 * @param stylePanel Configuration panel
		 * @param listener Action listener which will be listening on the panel
		 * @return Style configuration panel
		 */
		private JPanel createStyleConfigurationPanel(JPanel stylePanel, ActionListener listener)
		{
			// Each entry is a list holding the action command key at index 0, the ImageManager
			// icon name at index 1 and the tooltip i18n key at index 2. With no styles, the bare
			// panel is returned and no group is created.
			List<ArrayList> stylesMap = type.getStyles();
			if(stylesMap.isEmpty()) return stylePanel;
			stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.X_AXIS));
			stylesGroup = new ButtonGroup();
			Iterator iter = stylesMap.iterator() ;
			while(iter.hasNext())
			{
				ArrayList style = (ArrayList) iter.next();
				String key = (String)style.get(0);
				Icon icon = ImageManager.getInstance().getIcon((String)style.get(1));
				JRadioButton button = new JRadioButton(icon);
				button.addActionListener(listener);
				button.addChangeListener(changeListener);
				button.setActionCommand(key);
				button.setToolTipText(I18n.getInstance().getI18n((String)style.get(2)));
				stylesGroup.add(button);
				stylePanel.add(button);
				stylePanel.add(Box.createVerticalStrut(10));
			}
			
			// Preselects the first style so a style is chosen by default.
			stylesGroup.getElements().nextElement().setSelected(true);
			stylePanel.setBorder(BorderFactory.createTitledBorder(I18n.getInstance()
					             .getI18n("net.talvomex.rssp.console.report.parameters." +
	            			                     "ChartTypeParameter.styleTypeLabel")));
			return stylePanel;
		}
		
		/**Method responsible for generating the subtype configuration panel
		 * @param topPanel Configuration panel
		 * @param listener Action listener which will be listening on the panel
		 * @return Subtype configuration panel
		 */
		private JPanel createSubTypeConfigurationPanel(JPanel topPanel, ActionListener listener)
		{
			topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
			initTopPanel(listener,false,false);
		    topPanel.setBorder(BorderFactory.createTitledBorder(I18n.getInstance()
		    		           .getI18n("net.talvomex.rssp.console.report.parameters." +
		    		                     "ChartTypeParameter.ChartSubTypeLabel")));
			return topPanel;
		}
		
		/**Method responsible for setting the sub-panel containing the sub-type of
		 * a particular chart 
		 * @param listener An action listener which will be listening on the panel
		 * @param flipAxis a flag setting the orientation of the chart to either a vertical 
		 * or horizontal one 
		 * @param is3D A flag setting the dimension of a chart to either two or three
		 * Dimensions
		 */
		private void initTopPanel(ActionListener listener, boolean flipAxis,
				              boolean is3D)
		{
			// A fresh group is built on every rebuild; the callers in actionPerformed first empty
			// topPanel so the old buttons disappear. Entries use the same index layout as styles.
			subTypeGroup = new ButtonGroup();
			List<ArrayList> subTypeMap = type.getSubTypes(flipAxis,is3D);
			Iterator iter = subTypeMap.iterator() ;
			while(iter.hasNext())
			{
				ArrayList subType = (ArrayList) iter.next();
				String key = (String)subType.get(0);
				Icon icon = ImageManager.getInstance().getIcon((String)subType.get(1));
				JRadioButton button = new JRadioButton(icon);
				button.addActionListener(listener);
				button.addChangeListener(changeListener);
				button.setActionCommand(key);
				button.setToolTipText(I18n.getInstance().getI18n((String)subType.get(2)));
				subTypeGroup.add(button);
				topPanel.add(button);
				topPanel.add(Box.createVerticalStrut(10));
			}
			
			// Preselects the first subtype so getSelectedSubType finds a selection; the list must
			// be non-empty, or nextElement throws NoSuchElementException.
			subTypeGroup.getElements().nextElement().setSelected(true);
		}
		
		/**Configuration panel responsible for setting additional chart attributes*/
		private JPanel createDimensionConfigurationPanel(JPanel lowerPanel, ActionListener listener)
		{
			lowerPanel = new JPanel();
			
			double[][] sizes =
			{
					{15,TableLayout.PREFERRED,15,TableLayout.PREFERRED,15,TableLayout.PREFERRED,15},
					{15,TableLayout.PREFERRED,15,TableLayout.PREFERRED,15,TableLayout.FILL,15}
			};
			
			lowerPanel.setLayout(new TableLayout(sizes));
			dimensionCombobox = new JComboBox();
			model = new SortedComboBoxModel();
			dimensionCombobox.setModel(model);
			// The prototype value fixes the combo box width independently of the items.
			dimensionCombobox.setPrototypeDisplayValue("2D with depth");
			addDimensionToComboBoxModel(type.getAllowedDimensions());
			lowerPanel.add(new JLabel(I18n.getInstance().
					       getI18n("net.talvomex.rssp.console.report.parameters." +
					       		"ChartTypeParameter.dimension")),"1,1");
			lowerPanel.add(dimensionCombobox,"1,3");
			flipAxisCheckBox = new JCheckBox(I18n.getInstance()
					           .getI18n("net.talvomex.rssp.console.report.parameters." +
					           			"ChartTypeParameter.flipAxis"));
			flipAxisCheckBox.addActionListener(listener);
			// Flipping is disabled for types that have no horizontal 2D subtypes.
			if(type.getSubTypes(true, false).size() == 0)
			   flipAxisCheckBox.setEnabled(false);
			lowerPanel.add(flipAxisCheckBox,"3,3");
			// The listener is attached after the combo box is filled and preselected, so the
			// initial selection does not trigger a rebuild.
			dimensionCombobox.addActionListener(this);
			return lowerPanel;
		}
		
		private void addDimensionToComboBoxModel(List<String> dimensions)
		{
			for(String dimension : dimensions)
				model.addElement(dimension);
			// Selects the first dimension, or nothing (-1) for an empty list, in which case
			// getSelectedDimension returns null.
			dimensionCombobox.setSelectedIndex(dimensions.size() > 0 ? 0 : -1);
		}
		
		public String getSelectedSubType()
		{
			return subTypeGroup.getSelection().getActionCommand();
		}
		
		public String getSelectedDimension()
		{
			return dimensionCombobox.getSelectedItem() != null ?
				   (String) dimensionCombobox.getSelectedItem() :
					 null;
		}
		
		public boolean isHorizontalOrientation()
		{
			return flipAxisCheckBox.isSelected();
		}
		
		public String getSelectedStyle()
		{
			if(stylesGroup == null || stylesGroup.getSelection() == null)
			{
				return null;
			}
			else
			{
				return stylesGroup.getSelection().getActionCommand();
			}
		}
		
		/**
		 * Leaves the current selection unchanged when no button matches.
		 */
		public void setSelectedSubType(String subType)
		{
			Enumeration<AbstractButton> enumeration = subTypeGroup.getElements();
			while(enumeration.hasMoreElements())
			{
				AbstractButton button = enumeration.nextElement();
				if(button.getActionCommand().equals(subType))
				   subTypeGroup.setSelected(button.getModel(), true);
			}
		}
		
		public void setSelectedDimension(String dimension)
		{
			dimensionCombobox.setSelectedItem(dimension);
		}
		
		public void setHorizontalOrientation(boolean horizontal)
		{
			flipAxisCheckBox.setSelected(horizontal);
		}
		
		public void setSelectedStyle(String style)
		{
			// A null or empty stored style keeps the default first style.
			if(StringUtil.isNullOrEmpty(style))  return;
			
			Enumeration<AbstractButton> enumerationStyle = stylesGroup.getElements();
			while(enumerationStyle.hasMoreElements())
			{
				AbstractButton button = enumerationStyle.nextElement();
				if(button.getActionCommand().equals(style))
				   stylesGroup.setSelected(button.getModel(), true);
			}
		}
		
		/**
		 * Toggling flip rebuilds the subtypes for the new orientation and the current 3D state; a
		 * null subtype list keeps the existing buttons. Choosing "3D", or any dimension for a type
		 * without horizontal subtypes, forces flip off and disables it before the rebuild. For
		 * example, picking "3D" with flip checked unchecks it and loads getSubTypes(false, true).
		 * Any other dimension re-enables flip and rebuilds with is3D false.
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if(e.getSource() instanceof JCheckBox)
			{
				boolean is3D = false;
				if(dimensionCombobox.getSelectedItem().equals("3D")) is3D = true;
				if(type.getSubTypes(flipAxisCheckBox.isSelected(), is3D) == null) return;
				topPanel.removeAll();
				initTopPanel(this,flipAxisCheckBox.isSelected(),is3D);
				// revalidate makes the layout pick up the replaced buttons.
				revalidate();
			}
			else
			if(e.getSource() instanceof JComboBox)
			{
				boolean is3D = false;
				if(dimensionCombobox.getSelectedItem().equals("3D") || 
					type.getSubTypes(true,false).size() == 0)
				{
					flipAxisCheckBox.setSelected(false);
					flipAxisCheckBox.setEnabled(false);
					is3D = dimensionCombobox.getSelectedItem().equals("3D");
					if(type.getSubTypes(flipAxisCheckBox.isSelected(), is3D) == null)
					   return;
					topPanel.removeAll();
					initTopPanel(this,flipAxisCheckBox.isSelected(),is3D);
					revalidate();
				}
				else
				{
					flipAxisCheckBox.setEnabled(true);
					if(type.getSubTypes(flipAxisCheckBox.isSelected(), is3D) == null) return;
					topPanel.removeAll();
					initTopPanel(this,flipAxisCheckBox.isSelected(),is3D);
					revalidate();
				}
			}
		}
	}
	
	/**
	 * Fails only when charting is on but getChartType finds no selected type, such as when the
	 * user checks "display chart" without picking a type. Calling it also writes the card's
	 * choices into the selected ChartType as a side effect of getChartType.
	 */
	public boolean verify()
	{
		if(displayChartBox.isSelected() && getChartType() == null)
		   return false;
		else
		   return true;
	}
}
