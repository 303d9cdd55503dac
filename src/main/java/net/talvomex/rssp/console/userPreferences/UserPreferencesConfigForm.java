/*
 * Lets the user pick one authenticated site from a combo box and edit, for each of that site's
 * visible sensor types, one of three display states held in a two-column table. Choosing a site
 * loads its CmlRepository and registered-agents cache. It then queues on the event thread a reload
 * of the filtered, name-sorted sensors and of the user's stored enabled and disabled role ids into
 * UserPreferencesTableModel. The model keeps an enabled list and a disabled list, and a sensor in
 * neither shows the third state. Saving compares those lists with the loaded UserPreferences,
 * writes role ids back, rebuilds the preferences XML and sends the User through the site's
 * PrincipalService.
 */
package net.talvomex.rssp.console.userPreferences;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.ComboBoxCellRenderer;
import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.JLabelArea;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.TitledSeperator;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.RowHighlightColorHandler;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.console.ConfigurationForm;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.grouping.RegisteredAgentsCache;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.RoleCache;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.dash.UserPreferences;
import net.talvomex.rssp.entity.dash.UserPreferencesUtil;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.PrincipalService;
import net.talvomex.rssp.remote.interfaces.ServiceException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.jdom.JDOMException;
import org.xml.sax.SAXException;

public class UserPreferencesConfigForm extends ConfigurationForm implements ItemListener, ActionListener{
	
	/**
	 * Index 0 always holds a localized prompt string rather than a SiteMemento, so the listener
	 * and the save methods treat index 0 as "no site chosen".
	 */
	private JComboBox siteComboBox;
	private static final double VERTICAL_SPACER = 10;
	private static Logger logger = Logger.getLogger(UserPreferencesConfigForm.class);
	/**
	 * Replaced on each site selection in itemStateChanged and read by the sensor renderer through
	 * getSensorDisplayText, so it describes the currently selected site.
	 */
	CmlRepository repository;
	RegisteredAgentsCache agentsCache;

	/**
	 * Set in setSelections once a site's rows are loaded; shouldSave compares the table against it
	 * and saveUserPreferencesConfiguration writes into it.
	 */
	private UserPreferences preferences;

	private WindowContext windowContext;

	private EnhancedTable table;

	private UserPreferencesTableModel userPreferencesTableModel;
	
	/**
	 * Constructs and initializes a ConfigurationForm, including loading the
	 * initial list of values on GUI components.
	 *
	 * @param context WindowContext of this panel
	 * @param name name of settings panel, used for displaying and storing of title in prefs
	 * @param icon Icon of this panel
	 */
	public UserPreferencesConfigForm(WindowContext context, String name, Icon icon) {

		// init must run first because it creates siteComboBox and the table model that every later
		// method reads.
		super(context.getAppContext(), name, icon);
		this.windowContext = context;
		init();
		loadFromConfiguration();

		// The verifier accepts every input, since verifySelection returns true unconditionally.
		setInputVerifier(new InputVerifier() {
			public boolean verify(JComponent input) {
				return verifySelection();
			}
		});

	}

	private boolean verifySelection() {
		return true;
	}

	public void loadFromConfiguration() {


	}

	/**
	 * Saves the preferences shown for the currently selected site to that site.
	 */
	public void saveToConfiguration() {
		// The prompt string at index 0 fails the instanceof test, so saving with no site chosen
		// does nothing.
		Object selectedItem = siteComboBox.getSelectedItem();
		if (selectedItem instanceof SiteMemento) {
			saveUserPreferencesConfiguration((SiteMemento)selectedItem);
		}
	}

	/**
	 * Sets up all the components of this form.
	 */
	private void init() {

		JPanel mainPanel = getMainPanel();
		// Column 0 fills the width and column 1 takes its preferred size. The rows are a 20-pixel
		// top gap, usage text in row 1, a spacer, the site combo in row 3, a 20-pixel gap, info
		// text in row 5, a spacer, the separator in row 7, a spacer, and the table in row 9, which
		// absorbs the extra height.
		double[][] sizes = {{TableLayout.FILL,TableLayout.PREFERRED},
				{   20,
					TableLayout.PREFERRED,VERTICAL_SPACER,
					TableLayout.PREFERRED,20,
					TableLayout.PREFERRED,VERTICAL_SPACER,
					TableLayout.PREFERRED,VERTICAL_SPACER,
					TableLayout.FILL,TableLayout.PREFERRED}};
		mainPanel.setLayout(new TableLayout(sizes));


		// Label explaining purpose of this panel
		JLabelArea usageText = new JLabelArea(I18n.getInstance().getI18n("iss.config.userPreferences.usage"));
		mainPanel.add(usageText, "0,1");

		HyperlinkLabel hyperlinkHelp = new HyperlinkLabel(I18n.getInstance().getI18n("iss.config.userPreferences.helpLink"), windowContext.getHelpAction(this.getClass(), "iss.config.userPreferences.helpLink"));
		hyperlinkHelp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
		mainPanel.add(hyperlinkHelp, "1,1");

		siteComboBox = new JComboBox(new Object[]{I18n.getInstance().getI18n("iss.config.userPreferences.selectASite")});
		// Only sites whose site object reports isAuthenticated are offered, so every selectable
		// SiteMemento can be queried for roles and users.
		for (SiteMemento siteMemento : getAllSites()) {
			if(isSiteAuthenticated(siteMemento)) {
				siteComboBox.addItem(siteMemento);
			}
		}
		siteComboBox.addItemListener(this);
		// Constraint "0,3,1,3" spans the combo across both columns of row 3, and the later
		// "0,n,1,n" constraints do the same.
		mainPanel.add(siteComboBox, "0,3,1,3");

		JLabelArea infoLabel = new JLabelArea(I18n.getInstance().getI18n("iss.config.userPreferences.info"));
		mainPanel.add(infoLabel, "0,5,1,5");

		mainPanel.add(new TitledSeperator(I18n.getInstance().getI18n("iss.config.userPreferences.agentTypes.title")), "0,7,1,7");

		mainPanel.add(buildTablePreferencesPanel(), "0,9,1,9");

		siteComboBox.setSelectedIndex(0);
	}

	private JPanel buildTablePreferencesPanel() {

		userPreferencesTableModel = new UserPreferencesTableModel();
		// After the base rendering, each cell gets the row-highlight colours, passing whether that
		// single cell is selected, because the table uses cell rather than row selection.
		table = new EnhancedTable(userPreferencesTableModel) {
            public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {

                Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);

                RowHighlightColorHandler.configureRendererComponent(
                        table, isCellSelected(rowIndex, vColIndex),
                        rowIndex, (JComponent)c);

                return c;
            }
        };

		// Align table header label  to left
		table.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				if (table != null) {
					JTableHeader header = table.getTableHeader();
					if (header != null) {
						setForeground(header.getForeground());
						setBackground(header.getBackground());
						setFont(header.getFont());
						setHorizontalAlignment(LEFT);
					}
				}
				setText((value == null) ? "" : value.toString());
				setBorder(UIManager.getBorder("TableHeader.cellBorder"));
				return this;
			}

		});
		table.setShowGrid(false);

		// Make the rows taller to give a bit of spacing
		int dr = 5; // additional vertical spacing
		table.setRowHeight(table.getRowHeight() + dr);
		// Column 0 holds Sensor objects, rendered as HTML by getSensorDisplayText.
		table.getColumnModel().getColumn(0).setCellRenderer(getSensorRenderer());

		// The renderer and the editor each get their own combo box built from the same getStates
		// strings; the editor commits the chosen string, which setValueAt matches by text.
		JComboBox renderBox = new JComboBox(getStates());
		renderBox.setUI(new CustomComboBoxUI());
        table.getColumnModel().getColumn(1).setCellRenderer(new ComboBoxCellRenderer(renderBox));

        JComboBox editorBox = new JComboBox(getStates());
		editorBox.setUI(new CustomComboBoxUI());
		table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(editorBox));
		// Turning off row selection and turning on cell selection lets a single state cell be
		// picked without highlighting the whole row.
		table.setRowSelectionAllowed(false);
		table.setCellSelectionEnabled(true);

		JPanel preferencesPanel = new JPanel();
		TableLayout tableLayout = new TableLayout(new double[][] { {TableLayout.FILL}, {TableLayout.FILL} });
		preferencesPanel.setLayout(tableLayout);
		preferencesPanel.add(new TableScrollPane(table).turnOffBorder(), "0 0");

		return preferencesPanel;

	}

	private TableCellRenderer getSensorRenderer() {
		DefaultTableCellRenderer sensorRenderer = new RowHighlightCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// Values that are not Sensors keep the plain text set by the superclass.
				if (value instanceof Sensor) {
					Sensor sensor = (Sensor) value;
					setText(getSensorDisplayText(sensor));
				}

				return this;
			}
		};
		return sensorRenderer;
	}

	/**
	 * Builds an HTML table cell with an icon, a 3-pixel gap and the name. The name is wrapped in a
	 * green paragraph when agentsCache says the role id is registered, and in italics otherwise.
	 * For example, a registered sensor "Net" whose icon exists yields "<html>…<img
	 * src=\"url\"…><td width=3><td><p style=\"color:green\">Net</p>…". Without an icon, an empty
	 * first cell is used. This depends on repository and agentsCache having been set for the
	 * selected site.
	 */
	private String getSensorDisplayText(Sensor sensor) {

		boolean isRegisteredAgent = agentsCache.isRegisteredAgent(sensor.getRoleId());
		String sensorName = isRegisteredAgent ? "<p style=\"color:green\">" + sensor.getName() + "</p>" : "<em>" + sensor.getName() + "</em>";
		return (repository.getRoleIcon(sensor.getIconName()) != null) ?
				"<html><table cellpadding=0><tr><td><img src=\"" + repository.getRoleIcon(sensor.getIconName()).getUrl() + "\" alt=\"\"></td>" +
				"<td width=3><td>" + sensorName + "</td></tr></table></html>" :
				"<html><table cellpadding=0><tr><td></td>"+ "<td width=3><td>" + sensorName + "</td></tr></table></html>";
	}


	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * A JComboBox reports DESELECTED for the old item before SELECTED for the new one. The save
	 * prompt therefore runs while preferences and the table still hold the site being left, and
	 * the reload follows.
	 */
	public void itemStateChanged(ItemEvent e) {
		if(e.getSource() instanceof JComboBox) {
			JComboBox cb = (JComboBox)e.getSource();
			if(e.getStateChange() == ItemEvent.SELECTED) {
				// Returning to the prompt item empties the rows.
				if(cb.getSelectedIndex() == 0) {
					clearPreferencesPanel();
				} else {
					final SiteMemento siteMemento = (SiteMemento)cb.getSelectedItem();
					// The repository and cache are set before updatePreferencesPanel, because the
					// renderer and setSelections read them for the new site.
					repository = context.getAppBusinessModel().getSiteProtectorRepository(siteMemento).getCmlRepository();
					try {
						agentsCache = context.getAppBusinessModel().getRegisteredAgentsCache(siteMemento, false);
					} catch (Exception e1) {
						context.showError(this, e1);
					}
					updatePreferencesPanel(siteMemento);
					revalidate();
				}
			} else if (e.getStateChange() == ItemEvent.DESELECTED) {
				if (e.getItem() instanceof SiteMemento) {
					final SiteMemento siteMemento = (SiteMemento) e.getItem();
					// The save goes to the deselected site, not to the newly selected one. Only a
					// YES answer saves, and any other answer discards the edits when the new site
					// loads.
					if (shouldSave()) {
						int result = JOptionPaneMultiLine.showConfirmDialog(getTopLevelAncestor(), I18n.getInstance().getI18n("iss.config.reportLogo.image.save") );
						if (result == JOptionPane.YES_OPTION) {
							saveUserPreferencesConfiguration(siteMemento);
						}
					}
				} else {
					// Deselecting the prompt string has nothing to save.
					return;
				}
			}

		}
	}

	/**
	 * Only the rows are removed; the enabled and disabled selections remain until the next
	 * setSelections replaces them.
	 */
	private void clearPreferencesPanel() {
		userPreferencesTableModel.clear();
		revalidate();
	}

	/**
	 * The reload is posted with invokeLater, so it runs on the event thread after the current
	 * selection event finishes. Any error from the role cache or from the user lookup is shown
	 * rather than thrown.
	 */
	private void updatePreferencesPanel(final SiteMemento siteMemento) {

		Runnable runnable = new Runnable() {
			public void run() {
				try {
					RoleCache cache = context.getAppBusinessModel().getRoleCache(siteMemento);
					// Sorting happens on the filtered copy, so the cache's own role list keeps its
					// order.
					List rolesList = getFilteredList(cache.getRoles());
					// Sort
					Collections.sort(rolesList, new SensorComparator());

					// Rows replace whatever the model already holds.
					userPreferencesTableModel.clear();
					userPreferencesTableModel.addAll(rolesList);
					// Selections must be set after the rows are added, because they are computed
					// from the same filtered, sorted list.
					setSelections(siteMemento, rolesList);

				} catch (Exception e) {
					context.showError(UserPreferencesConfigForm.this, e);
				}
			}
		};

		SwingUtilities.invokeLater(runnable);
	}

	/**
	 * Loads the site's User and its preferences through the current repository, then splits the
	 * rows by role id into enabled and disabled. A sensor matched by neither list shows the third
	 * state.
	 */
	private void setSelections(SiteMemento siteMemento, List<Sensor> rolesList) {
		try {
			User user = context.getAppBusinessModel().getUser(siteMemento);
			preferences = user.getUserPreferences(repository);
			List<Sensor> enabledSensors = getEnabledSensors(rolesList, preferences);
			List<Sensor> disabledSensors = getDisabledSensors(rolesList, preferences);
			userPreferencesTableModel.setSelections(enabledSensors, disabledSensors);
		} catch (Exception e) {
			context.showError(this, e);
		}
	}

	/**
	 * The result keeps the table's sorted order, and it is empty when no role id is enabled.
	 */
	private List<Sensor> getEnabledSensors(List<Sensor> rolesList,
			UserPreferences preferences) {
		List<Sensor> enabledSensors = new ArrayList<Sensor>();
		for(Sensor sensor : rolesList) {
			if(preferences.isEnabled(sensor.getRoleId())) {
				enabledSensors.add(sensor);
			}
		}
		return enabledSensors;
	}


	private List<Sensor> getDisabledSensors(List<Sensor> rolesList,
			UserPreferences preferences) {
		List<Sensor> disabledSensors = new ArrayList<Sensor>();
		for(Sensor sensor : rolesList) {
			if(preferences.isDisabled(sensor.getRoleId())) {
				disabledSensors.add(sensor);
			}
		}
		return disabledSensors;
	}

	private PrincipalService getRemoteObject(SiteMemento siteMemento) throws RemoteSiteException {
		PrincipalService broker = (PrincipalService) context.getAppBusinessModel().getRemoteObject(PrincipalService.class, siteMemento);
		return broker;
	}

	// return a list containing only the visible, non-core sensors, excluding site management and role ids 15 and 6
	@SuppressWarnings("unchecked")
	private List<Sensor> getFilteredList(List<Sensor> sensors) {
		List<Sensor> filteredList = new ArrayList<Sensor>();
		Iterator iter = sensors.listIterator();
		while (iter.hasNext() ){
			Sensor sensor = (Sensor)iter.next();
			if (sensor.isSensor() && !sensor.isCoreComponent() && !sensor.isHidden() && !sensor.getTypeKey().equalsIgnoreCase("SiteManagement") && sensor.getRoleId() != ComponentConstants.Roles.ROLE_SYSTEM_SCANNER && sensor.getRoleId() != ComponentConstants.Roles.ROLE_INTERNET_SCANNER)
				filteredList.add(sensor);
		}

		return filteredList;
	}


	private boolean isSiteAuthenticated(SiteMemento siteMemento) {
		return context.getAppBusinessModel().getSite(siteMemento).isAuthenticated();
	}

	@SuppressWarnings("unchecked")
	private List<SiteMemento> getAllSites() {
		return context.getAppBusinessModel().getSiteList();
	}

	/**
	 * Index 0 is the prompt string, not a site, so the method returns without saving.
	 */
	protected void saveUserPreferencesConfiguration() {
		if(siteComboBox.getSelectedIndex()==0) return;
		SiteMemento siteMemento = (SiteMemento)siteComboBox.getSelectedItem();
		saveUserPreferencesConfiguration(siteMemento);
	}

	/**
	 * Nothing is written unless shouldSave finds a difference. Role ids replace the stored
	 * disabled and enabled lists, the XML is regenerated from them and copied into the User, and
	 * then the User is sent to the site. Each checked exception is shown to the user and not
	 * rethrown.
	 */
	protected void saveUserPreferencesConfiguration(SiteMemento siteMemento) {
		if (shouldSave()) {
			try {
				List enabledList = userPreferencesTableModel.getEnabledList();
				List disabledList = userPreferencesTableModel.getDisabledList();
				preferences.setDisabledAgents((disabledList==null)?null:getRoleIds(disabledList));
				preferences.setEnabledAgents((enabledList==null)?null:getRoleIds(enabledList));

				User user = context.getAppBusinessModel().getUser(siteMemento);
				// The returned object replaces preferences, so later comparisons in shouldSave use
				// the regenerated state.
				preferences = UserPreferencesUtil.updateUserPreferencesXml(preferences);
				user.setUserPreferencesXml(preferences.getUserPreferencesXml());
				getRemoteObject(siteMemento).updateUser(user);
			} catch (RemoteSiteException e) {
				context.showError(this, e);
			} catch (JDOMException e) {
				context.showError(this, e);
			} catch (IOException e) {
				context.showError(this, e);
			} catch (SAXException e) {
				context.showError(this, e);
			} catch (ServiceException e) {
				context.showError(this, e);
			}
		}
	}

	/**
	 * First looks for an emptiness mismatch in either list. For example, stored enabled ids []
	 * against table ids [3] counts as changed. When both sides are empty or both are non-empty, it
	 * compares contents regardless of order, so stored [3,7] against table [7,3] is not dirty,
	 * while [3,7] against [3] is.
	 */
	private boolean shouldSave() {
		boolean changed = false;
		boolean dirtyEnabledList = false;
		boolean dirtyDisabledList = false;
		List originalEnabledList = preferences.getEnabledAgents();
		List enabledList = getRoleIds(userPreferencesTableModel.getEnabledList());
		List originalDisabledList = preferences.getDisabledAgents();
		List disabledList = getRoleIds(userPreferencesTableModel.getDisabledList());
		if(
				((enabledList!=null && !enabledList.isEmpty()) && (originalEnabledList == null || originalEnabledList.isEmpty())) ||
				((enabledList==null || enabledList.isEmpty()) && (originalEnabledList != null && !originalEnabledList.isEmpty())) ||
				((disabledList!=null && !disabledList.isEmpty()) && (originalDisabledList == null || originalDisabledList.isEmpty())) ||
				((disabledList==null || disabledList.isEmpty()) && (originalDisabledList != null && !originalDisabledList.isEmpty()))) {
			changed = true;
		} else {
			dirtyEnabledList = isListDirty(preferences.getEnabledAgents(), getRoleIds(userPreferencesTableModel.getEnabledList()));
			dirtyDisabledList = isListDirty(preferences.getDisabledAgents(), getRoleIds(userPreferencesTableModel.getDisabledList()));
		}
		return changed || dirtyDisabledList || dirtyEnabledList;
	}

	@SuppressWarnings("unchecked")
	private boolean isListDirty(List<Integer> currentList, List<Integer> originalList) {
		return !CollectionUtils.isEqualCollection(currentList, originalList);
	}

	/**
	 * Keeps the input order, one role id per sensor, including repeats.
	 */
	private List<Integer> getRoleIds(List<Sensor> sensorList) {
		List<Integer> roleIds = new ArrayList<Integer>();
		for(Sensor sensor : sensorList) {
			roleIds.add(sensor.getRoleId());
		}
		return roleIds;
	}


	/**
	 * Uses case-sensitive String.compareTo, so uppercase names sort before lowercase ones; for
	 * example, "Zeta" comes before "alpha".
	 */
	private class SensorComparator implements Comparator<Sensor> {

		public int compare(Sensor object1, Sensor object2) {
			return object1.getName().compareTo(object2.getName());
		}
	}

	/**
	 * sensorList supplies one row per sensor. enabledList and disabledList record the chosen state
	 * by Sensor equality, and setValueAt keeps the two lists disjoint.
	 */
	class UserPreferencesTableModel extends AbstractTableModel {

		List<Sensor> sensorList;
		List<Sensor> enabledList;
		List<Sensor> disabledList;

		public UserPreferencesTableModel() {
			// Starts with an empty mutable list, so the table shows no rows until a site is
			// loaded.
			this(new ArrayList());
		}

		@SuppressWarnings("unchecked")
		public UserPreferencesTableModel(List sensorList) {
			this.sensorList = sensorList;
			enabledList = new ArrayList<Sensor>();
			disabledList = new ArrayList<Sensor>();
		}



		public int getRowCount() {
			return sensorList.size();
		}

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {

			// Out-of-range rows or columns yield null instead of throwing.
			if (rowIndex >= getRowCount())
				return null;

			if (columnIndex >= getColumnCount())
				return null;

			Sensor selectedSensor = sensorList.get(rowIndex);

			if (columnIndex == 0) {
		        return selectedSensor;
			}

			else if (columnIndex == 1) {
				// The enabled list is checked first, so a sensor present in both lists would show
				// the first state. The order here must match the order of the getStates array.
				if(enabledList.contains(selectedSensor))
					return getStates()[0];
				else if(disabledList.contains(selectedSensor))
					return getStates()[1];
				else
					return getStates()[2];
			}

			else {
				return null;
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Sensor sensor = sensorList.get(rowIndex);
			switch (columnIndex) {
			case 1:
				if(aValue.toString().equals(getStates()[0])) {
					if(!enabledList.contains(sensor)) {
						enabledList.add(sensor);
					}
					if(disabledList.contains(sensor)) {
						disabledList.remove(sensor);
					}
				} else if (aValue.toString().equals(getStates()[1])) {
					if(!disabledList.contains(sensor)) {
						disabledList.add(sensor);
					}
					if(enabledList.contains(sensor)) {
						enabledList.remove(sensor);
					}
				} else if (aValue.toString().equals(getStates()[2])) {
					if(enabledList.contains(sensor)) {
						enabledList.remove(sensor);
					}
					if(disabledList.contains(sensor)) {
						disabledList.remove(sensor);
					}
				}
				break;
			default:
				break;
			}
			fireTableDataChanged();
		}

		@Override
		public String getColumnName(int column) {
			if (column == 0) {
				return I18n.getInstance().getI18n("iss.config.userPreferences.agentTypes.title");
			} else if (column == 1) {
				return I18n.getInstance().getI18n("iss.config.userPreferences.showHide.title");
			} else  {
				return "";
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Only the state column can be edited; sensor names are read-only.
			return (column ==1);
		}

		public boolean isEnabled(Sensor sensor) {
			return enabledList.contains(sensor);
		}

		public boolean isDisabled(Sensor sensor) {
			return disabledList.contains(sensor);
		}

		/**
		 * Returns the live list rather than a copy, which shouldSave and the save method read
		 * directly.
		 */
		public List<Sensor>  getEnabledList() {
			return enabledList;
		}

		public List<Sensor> getDisabledList() {
			return disabledList;
		}

		public void add(int location, Sensor object) {
			sensorList.add(location, object);
		}

		@SuppressWarnings("unchecked")
		public boolean addAll(int location, java.util.Collection collection) {
			int first = sensorList.size();
			boolean isAdded = sensorList.addAll(collection);
			if(isAdded) {
				fireTableRowsInserted(first, sensorList.size()-1);
			}
			return isAdded;
		}

		@SuppressWarnings("unchecked")
		public boolean addAll(Collection collection) {
			// For example, 4 existing rows plus 3 new ones fire an insert for rows 4 to 6. An
			// empty collection returns false, and no event is fired.
			int first = sensorList.size();
			boolean isAdded = sensorList.addAll(collection);
			if(isAdded) {
				fireTableRowsInserted(first, sensorList.size()-1);
			}
			return isAdded;
		}

		public void clear() {
			sensorList.clear();
		}

		public boolean contains(Sensor object) {
			return sensorList.contains(object);
		}

		public Sensor get(int location) {
			return sensorList.get(location);
		}

		public int indexOf(Sensor object) {
			return sensorList.indexOf(object);
		}

		public boolean isEmpty() {
			return sensorList.isEmpty();
		}

		public int size() {
			return sensorList.size();
		}

		@SuppressWarnings("unchecked")
		public void setSelections(List<Sensor> enabledList, List<Sensor> disabledList) {
			// The given lists replace the existing selections.
			this.enabledList.clear();
			this.disabledList.clear();
			this.enabledList.addAll(enabledList);
			this.disabledList.addAll(disabledList);
			fireTableDataChanged();
		}

	}

	/**
	 * A new array is built on each call, in a fixed order: index 0 enable, index 1 disable, index
	 * 2 the third state. getValueAt and setValueAt rely on this order.
	 */
	public String[] getStates() {
		String[] states = new String[3];
		states[0] = I18n.getInstance().getI18n("iss.config.userPreferences.enable");
		states[1] = I18n.getInstance().getI18n("iss.config.userPreferences.disable");
		states[2] = I18n.getInstance().getI18n("iss.config.userPreferences.enableWhenRegistered");
		return states;
	}

	/**
	 * A combo box UI whose arrow button is a borderless, non-opaque icon button.
	 */
    static class CustomComboBoxUI extends BasicComboBoxUI {

    	@Override
    	protected JButton createArrowButton() {
    		// The arrow is the image from ImageManager, with a 1-pixel empty border on each side.
    		JButton button = new JButton(ImageManager.getInstance().getIcon(ImageManager.ICON_DOWN_ARROW[0]));
    		button.setOpaque(false);
    		button.setBorder(new EmptyBorder(1,1,1,1));

    		return button;
    	}
    }

}
