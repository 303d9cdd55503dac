package net.talvomex.rssp.console.ticketing;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigInstance;
import net.talvomex.rssp.ticketing.service.entity.TicketingProvider;
import net.talvomex.util.StringUtil;

/**
 * Showing and editing of the list of Custom Ticketing Plugins installed on the server. 
 */
public class TicketingAdminPluginTab extends TicketingAdminTabWithExpandableJTable {
	
	// table columns
	static final int ID_INDEX = 0; // service id
	static final int NAME_INDEX = 1; // service name, like Remedy Ticketing Plugin
	static final int DESCRIPTION_INDEX = 2; // service description
    static final int CLASS_NAME_INDEX = 3; // classname
    static final int ACTIVE_INDEX = 4;     // active 

    // column headers names 
	static final String[] names = { "id", // ID_INDEX - no translation, internal use only
	                                I18n.getInstance().getI18n("TicketingAdminDialog.pluginTab.tableColumn.Name"), // NAME_INDEX
	                                I18nCommon.DESCRIPTION.getString(), // DESCRIPTION_INDEX
	                                I18n.getInstance().getI18n("TicketingAdminDialog.pluginTab.tableColumn.ClassName"), // CLASS_NAME_INDEX
	                                I18n.getInstance().getI18n("TicketingAdminDialog.pluginTab.tableColumn.Active") // ACTIVE_INDEX
 	};
	// columns' visibility 
	static final boolean[] isColumnVisible = { false, true, true, true , true };

    private TicketingAdminDialog adminDialog = null;     // reference to parent dialog
	
	/**
	 * Create plugin management tab
	 * @param tabContext - allows to get translated messages and errors pop-up
	 * @param parent - dialog, parent of the pop-up error message and config panels
	 * @param theAdminDialog - admin dialog containing this tab
	 */
	public TicketingAdminPluginTab (TabContext tabContext, JDialog parent, TicketingAdminDialog theAdminDialog) {
		super(tabContext, parent);
		adminDialog = theAdminDialog;
		// The Active column is looked up by its translated header, so this key must stay the same
		// as the one used for names[ACTIVE_INDEX]. The boolean renderer shows the Boolean that
		// getColumnObject returns for that column.
		table.getColumn(I18n.getInstance().getI18n("TicketingAdminDialog.pluginTab.tableColumn.Active")).setCellRenderer(booleanCellRenderer);
	}
	
    /**
     * Retrieve data model used for this table.
     */
	@Override
	public PluginTableModel getDataModel() {
		// The model is created on first use and then reused for the life of the tab.
		if (dataModel == null) {
			dataModel = new PluginTableModel();
		}
		return (PluginTableModel)dataModel;
	};
	
	/**
	 * Customize column widths
	 */
	@Override
	public void initTabPanel() {
		super.initTabPanel();
		// The Active column is pinned to the width of its header text plus 10 pixels. For example,
		// a 40-pixel label gives a minimum and maximum of 50, so the user cannot resize the
		// column.
		TableColumn tableColumn = table.getColumn(names[ACTIVE_INDEX]);
		JLabel label = new JLabel((String)tableColumn.getIdentifier());
		Dimension dim = label.getPreferredSize();
		tableColumn.setMinWidth(dim.width + 10);
		tableColumn.setMaxWidth(dim.width + 10);
	}

	/**
	 * @return localized name of this tab
	 */
	@Override
    public String getTableLabel () {
        return I18n.getInstance().getI18n("TicketingAdminDialog.pluginTab.caption");
	};

	/**
	 * No extra work is done after the OK button.
	 */
	@Override
	protected void postOkButtonCallback() {
	}

    @Override
    protected ConfigInstanceTableKeyListener createNewKeyListener(JTable table,
            TicketingConfigInstanceTableModel dataModel) {
        return new PLuginTableKeyListener(table, dataModel);
    }

    @Override
    protected TicketingAdminTabButtonPanel createManagementButtonPanel() {
        createButtonAction = new AbstractAction(I18nCommon.ADD_ELLIPSES.getString()) { 
            public void actionPerformed(ActionEvent event)  {
                actionForCreateButtonPressed(event);      
            }
        };
        updateButtonAction = new AbstractAction(I18n.getInstance().getI18n("TicketingAdminDialog.updateButton")) {
            public void actionPerformed(ActionEvent event)  {
                actionForUpdateButtonPressed(event);      
            }
        };
        // The third button slot is held in deleteButtonAction, but it carries the Activate label
        // and runs activation. actionForDeleteButtonPressed does nothing.
        deleteButtonAction = new AbstractAction(I18n.getInstance().getI18n("TicketingAdminDialog.activateButton")) { 
            public void actionPerformed(ActionEvent event)  {
                actionForActivateButtonPressed(event);      
            }
        };

        // Update and Activate start disabled, so only Add is usable until these actions are
        // enabled.
        updateButtonAction.setEnabled(false);
        deleteButtonAction.setEnabled(false);
        
        Action[] managementButtonActions = { createButtonAction, updateButtonAction, deleteButtonAction };
        TicketingAdminTabButtonPanel managementButtonPanel = 
            new TicketingAdminTabButtonPanel(managementButtonActions, SwingConstants.VERTICAL);        

        return managementButtonPanel;
        
    }
	
    /**
     * Initialize table from persistent storage, retrieving from server list of plugins 
     */
    @Override
    public void initContent() {
    	List list = getCategoryListFromPersistentStore();
        getDataModel().setTableData(list); // initialize table
    }

    /**
     * Get list of plugins from server.
     * @return list of TicketingProvider objects.
     */
    @SuppressWarnings("unchecked")
    protected List<TicketingProvider> getCategoryListFromPersistentStore () {
        List<TicketingProvider> list = null;
        try {
            try {
                TicketingServiceFacade facade = tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade();
                list = facade.getAllTicketingProviders();
                // check if current provider is native
                for (Iterator it=list.iterator(); it.hasNext(); ) {
                	TicketingProvider provider = (TicketingProvider)it.next();
                	if (provider.isActive()) {
                		adminDialog.setNotificationTableEnabled(provider.isNativeTicketing());
                		adminDialog.setResponseTableEnabled(provider.isNativeTicketing());
                		break;
                	}
                }
                return list;
            } catch (ServiceException e) {
                tabContext.showError(e);
                // If getAllTicketingProviders threw, list was never assigned, so null is returned
                // after the error is shown.
                return list;
            }
        } catch (Throwable e) {
            return list;
        }
    }

    /**
     * Process "Add" button pressed.
     */
    @Override
	protected void actionForCreateButtonPressed(AWTEvent event) {
		String title = I18n.getInstance().getI18n("TicketingAdminDialog.pluginTab.addNewPlugin.title");
		// Operation 0 means create. A null instance with row -1 gives a panel with blank fields
		// and provider id 0.
		tabDialog = new TabDialog(0, title, new PluginPanel(null, -1));
		tabDialog.standardDialog.setPreferredSize(new Dimension(400,200));
	    tabDialog.showDialog();
	}
	
    /**
     * Process "Update" button pressed.
     */
    @Override
	protected void actionForUpdateButtonPressed(AWTEvent event) {
		String title = I18n.getInstance().getI18n("TicketingAdminDialog.pluginTab.updatePlugin.title");
		tabDialog = 
			new TabDialog(1, title, 
					      new PluginPanel(mainTableKeyListener.getSelectedInstance(), mainTableKeyListener.getSelectedIndex()));
		tabDialog.standardDialog.setPreferredSize(new Dimension(400,200));
	    tabDialog.showDialog();
	}
	
    /**
     * Process "Delete" button pressed.
     */
    @Override
	protected void actionForDeleteButtonPressed(AWTEvent event) {
	}
	
    /**
     * Process "Activate" button pressed. Set selected plugin as current on server.
     */
    protected void actionForActivateButtonPressed(AWTEvent event) {
    	try {
            TicketingServiceFacade facade = tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade();
    		facade.setCurrentTicketingProvider((TicketingProvider)mainTableKeyListener.getSelectedInstance());
            // The table is re-read here rather than updated row by row.
            initContent(); // re-read entire table since "active" flags changed for all entities
            getDataModel().fireTableDataChanged(); // repaint table
    	} catch (ServiceException e) {
    	    tabContext.showError(I18n.getInstance().getI18n("Ticketing.nonNativePlugin.activate.error"), e);
    	}
	}

    /**
     * Save editing changes in tab dialog.
     * @param operation - 0 to create, 1 to update
     * @param cellPanel - PluginPanel, containing edit controls
     */
    @Override
	protected void tabDialogOkButtonIsPressed (int operation, CellPanel cellPanel) {
    	try {
    		TicketingProvider  provider = null;
    		TicketingProvider  provider1 = new TicketingProvider();
    		// The values are read from the dialog's current panel, not from the cellPanel
    		// argument.
    		PluginPanel thePanel = (PluginPanel)tabDialog.getPanel(); 
		    String name = thePanel.getName(); 
    		String desc = thePanel.getDescription();
    		String className = thePanel.getClassname();

    		provider1.setName(name);
    		provider1.setDescription(desc);
    		provider1.setClassName(className);
    		// The id is 0 for a new plugin, or the edited plugin's own id on update. This is how
    		// the server can tell which provider to change.
    		provider1.setProviderID(thePanel.getProviderId());

    		TicketingServiceFacade facade = tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade();

    		// Any operation other than 0 or 1 sends nothing to the server.
    		switch (operation) {
    		case 0:
    			// The provider returned by the server is added, rather than provider1, so the
    			// table row reflects what the server stored. The table is not reloaded in this
    			// case.
    			provider = facade.addTicketingProvider(provider1);
    			getDataModel().addConfigInstance(provider);
    			break;
    		case 1:
    			facade.updateTicketingProvider(provider1);
                // After an update the whole list is read again from the server, not patched in
                // place, and then repainted.
                initContent();
                getDataModel().fireTableDataChanged();
    			break;
    		}
    	} catch (ServiceException e) {
    		tabContext.showError(e);
    	}
    }

    /**
     * @param configInstance - plugin to display in the edit panel
     * @param row - the row of the edited object in the table
     * @return panel containing plugin details
     */
	@Override
    protected CellPanel createCellPanel(TicketingConfigInstance configInstance, int row) {
		return new PluginPanel(configInstance, row);
	}

	/**
	 * Panel for editing details of a plugin: name, description, classname  
	 */
    class PluginPanel extends CellPanel {
		protected JTextArea description;
		protected JTextField classname;
		private int providerId = 0;
		
		public int getProviderId() {
			return providerId;
		}
		
		/**
		 * @param configInstance - object for editing
		 * @param row - the row in table to which the configInstance belongs
		 */
		public PluginPanel(TicketingConfigInstance configInstance, int row) {
			super(configInstance, row);
			TicketingProvider providerInstance = (TicketingProvider) configInstance;
			// A null instance, as used by Add, leaves the description and class name empty and the
			// provider id 0.
			String objectDescription = providerInstance == null ? new String("") : providerInstance.getDescription();
			String objectClassName = providerInstance == null ? "" : providerInstance.getClassName();
			this.providerId = providerInstance == null ? 0 :  providerInstance.getProviderID();
			
			setLayout(new GridBagLayout());
			Insets insets = new Insets(1, 1, 1, 1);

			// lay out controls in panel - name row
			JLabel nameLabel = new JLabel(I18n.getInstance().getI18n("TicketingAdminDialog.pluginTab.tableColumn.Name"));
			SwingUtils.addUsingConstraints(nameLabel, this, 
					0, 0, 1, 1, 0, 0, 
	                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, insets);
			// The name field itself comes from CellPanel; only its label is created here.
			SwingUtils.addUsingConstraints(this.name, this, 
					1, 0, 4, 1, .5, 0, 
	                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0, 0, insets);

			// lay out controls in panel - description row
			JLabel descriptionLabel = new JLabel(I18nCommon.DESCRIPTION.getString());
			SwingUtils.addUsingConstraints(descriptionLabel, this, 
					0, 1, 1, 1, 0, 0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, insets);
			description = new JTextArea(objectDescription);
			description.setRows(3); // set number of rows
			description.setLineWrap(true); // wrap long lines
			description.setWrapStyleWord(true);
			// The description area reuses the name field's border so that both inputs look alike
			// inside the scroll pane.
			description.setBorder(name.getBorder());
			JScrollPane descriptionPane = new JScrollPane(description);
			descriptionPane.setWheelScrollingEnabled(true);
			descriptionPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
			// Weights of 1 and 1 with BOTH fill let the description row take any extra space when
			// the dialog grows.
			SwingUtils.addUsingConstraints(descriptionPane, this,
					1, 1, 4, 1, 1, 1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 0, 0, insets);

            // lay out controls in panel - class name row
			JLabel mainClassName = new JLabel(I18n.getInstance().getI18n("TicketingAdminDialog.pluginTab.tableColumn.ClassName"));
			SwingUtils.addUsingConstraints(mainClassName, this, 
					0, 2, 1, 1, 0, 0, 
	                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, insets);
			classname = new JTextField(objectClassName);
			// The class name row has vertical weight 1.0 but fills only horizontally, so extra
			// height becomes empty space around the field.
			SwingUtils.addUsingConstraints(classname, this,
					1, 2, 4, 1, 0.5, 1.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0, 0, insets);
						
		}
		
		/**
		 * @return plugin's new description in the panel
		 */
		public String getDescription() {
			return description.getText();
		}
		
		public String getClassname() {
			return classname.getText();
		}
	}

    /**
     * Contains data displayed in the table. Extends {@link TicketingConfigInstanceTableModel} for specific data and methods. 
     */
    class PluginTableModel extends TicketingConfigInstanceTableModel {
    	
    	public PluginTableModel () {
    		super();
    	}

    	/**
    	 * @return list of table column header names in this table
    	 */
		@Override
		public String[] getNames() {
			return TicketingAdminPluginTab.names;
		}

		/**
		 * @return id
		 */
		@Override
		public int getIdIndexOfTable() {
			return ID_INDEX;
		}

		/**
		 * @return plugin name
		 */
		@Override
		public int getNameIndexOfTable() {
			return NAME_INDEX;
		}

		/**
		 * @return table of column visibilities for plugin columns
		 */
		@Override
		public boolean[] getIsColumnVisible() {
			return isColumnVisible;
		}

		/**
		 * @return true if cell is editable
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
        	//for the time being we don't suppose editing any of the cells in plugins table
        	return false;
        }

        /** 
         * @param configInstance - plugin
         * @param col
         * @return value specific to the column specified
         */
		@Override
   		public Object getColumnObject(TicketingConfigInstance configInstance, int col) {
		    Object column = null;
		    // An unknown column index yields null.
		    switch (col) {
        	case ID_INDEX :
        		column = configInstance.getId();
		    	break;
        	case NAME_INDEX :
        		column = configInstance.getName();
		    	break;
        	case DESCRIPTION_INDEX :
        		column = configInstance.getDescription();
		    	break;
        	case CLASS_NAME_INDEX :
        		column = ((TicketingProvider)configInstance).getClassName();
		    	break;
        	case ACTIVE_INDEX :
        		column = configInstance.isActive();
		    	break;
		    }
		    return column;
		}

        /** 
         * Set value in column specified
         * @param configInstance - plugin
         * @param col
         * @param column - value to set
         */
		@Override
        public void setColumnObject(TicketingConfigInstance configInstance, int col, Object column) {
		       // The class name column has no case, so setting it changes nothing. Values are cast
		       // to String or Boolean, so a value of another type throws ClassCastException.
		       switch (col) {
	        	case ID_INDEX :
	        		configInstance.setId((String)column);
			    	break;
	        	case NAME_INDEX :
	        		configInstance.setName((String)column);
			    	break;
	        	case DESCRIPTION_INDEX :
	        		configInstance.setDescription((String)column);
			    	break;
	        	case ACTIVE_INDEX :
	        		configInstance.setActive((Boolean)column);
			    	break;
			    }
		}


		/**
		 * @return new TicketingProvider object
		 */
		@Override
		public TicketingProvider getNewConfigInstance() {
			return new TicketingProvider();
		}

		@Override
		public TicketingConfigInstance removeData(int row) {
			// This only narrows the removed row to a TicketingProvider; removal itself is done by
			// the parent model.
			TicketingProvider provider = (TicketingProvider)super.removeData(row);
			return provider;
		}

		@Override
		protected String getDeleteNotProcessedInfoText() {
			// All delete message texts and titles are null.
			return null;
		}
		@Override
		protected String getDeleteNotProcessedInfoTitle() {
			return null;
		}
		@Override
		protected String getDeleteWarningText() {
			return null;
		}
		@Override
		protected String getDeleteWarningTitle() {
			return null;
		}
		
    } 

	@Override
	protected String verifyNameWithoutError(Object newValue, int rowFrom) {

        PluginPanel thePanel = (PluginPanel)tabDialog.getPanel(); 
	    String name = thePanel.getName(); 
		String desc = thePanel.getDescription();
		String className = thePanel.getClassname();
		// Name, description and class name are all required. The same name-is-blank message is
		// shown whichever of them is empty.
		if (StringUtil.isNullOrEmpty(name) || StringUtil.isNullOrEmpty(desc) || StringUtil.isNullOrEmpty(className)) {
            return I18n.getInstance().getI18n("TicketingAdminDialog.warning.msg.nameIsBlank");
		}
		// Only when all three fields are filled do the parent's name checks run.
		return super.verifyNameWithoutError(newValue, rowFrom);
	}
	
    /**
     * extends {@link ConfigInstanceTableKeyListener} for handling of keyboard and table events
     */
    class PLuginTableKeyListener extends ConfigInstanceTableKeyListener {
        
        public PLuginTableKeyListener (JTable table, TicketingConfigInstanceTableModel tableModel) {
            super(table, tableModel);
        }
        
    }

}
