/*
 * Shows one card per filter UI from the filter model, switched by a combo box, and tracks the UI
 * being edited. The constructor registers the combo listener before initFilterEditor fills the
 * combo and cards and asks the model to load the UIs. commitChanges asks the model to save, and
 * verifyFilters checks the UIs in the model's column map. The clear and help actions live in the
 * panel's action map and act on the current UI.
 */
package net.talvomex.gui.table.filter;

import info.clearthought.layout.TableLayout;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.talvomex.gui.i18n.I18n;

public class FilterEditorPanel extends JPanel implements ItemListener {

    /**
     * Shared by all panels and loaded from the classpath on first construction.
     */
    static ImageIcon filterIcon;

    FilterModel filterModel;
    JComboBox filterCombo;
    JPanel filterView;
    CardLayout filterViewLayout;
    /**
     * Set through setCurrentView; the clear and help actions dereference it, so a UI must have
     * been selected first.
     */
    FilterUI current;

    private static final String CLEAR_FILTER_ACTION_KEY = "clear";

    public FilterEditorPanel(FilterModel aModel) {
        filterModel = aModel;
        initFilterIcon();

        double[][] sizes = {{TableLayout.PREFERRED,5,TableLayout.PREFERRED,TableLayout.FILL},
                            {TableLayout.PREFERRED,10,TableLayout.FILL,10, TableLayout.PREFERRED}};

        setLayout(new TableLayout(sizes));
        setBorder(BorderFactory.createEmptyBorder(5,5,0,5));

        JLabel filterLabel = new JLabel(I18n.getInstance().getString("filterLabel"));
        filterViewLayout = new CardLayout();
        filterView = new JPanel(filterViewLayout);
        filterView.setFocusable(false);

        //the combobox is long enough to hold a string of twenty characters
        DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
        filterCombo = new JComboBox(comboModel);
        FontMetrics metrics = filterCombo.getFontMetrics(filterCombo.getFont());
        Rectangle2D bounds = metrics.getStringBounds("12345678901234567890", filterCombo.getGraphics());
        Dimension dim = filterCombo.getPreferredSize();
        // Keeps the larger of that width and the combo's own preferred width, so the combo is
        // never narrowed; the height is unchanged.
        dim.setSize(Math.max(bounds.getWidth(),dim.getWidth()),dim.getHeight());
        filterCombo.setPreferredSize(dim);

        filterCombo.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
                FilterUI filterUI=(FilterUI) value;
                setText(filterUI.getDisplayName());
                // An icon marks each UI whose filter is currently enabled.
                if (filterUI.isFilterEnabled()) {
                    setIcon(filterIcon);
                } else {
                    setIcon(null);
                }
                return this;
            }
        });

        // Registered before the combo is filled, so the selection the model makes when its first
        // UI is added reaches itemStateChanged and becomes the current view.
        filterCombo.addItemListener(this);

        //by having this code in a method, we can reinit the filter if the underlying model has changed
        initFilterEditor();

        Action reset = new AbstractAction(I18n.getInstance().getString("clearAction")) {
            public void actionPerformed(ActionEvent e) {
                // Clears only the UI on display, not the others.
                current.setFilter(null);
            }
        };

		//a default help action for use if no custom is set
        Action help = new AbstractAction(I18n.getInstance().getString("iss.help")) {
			public void actionPerformed(final ActionEvent e) {
				final JComponent comp = FilterEditorPanel.this.current.getView();
				// A help action registered on the UI's view, as setHelpAction does, takes
				// precedence; otherwise a warning dialog says no help exists.
				final Action action = comp.getActionMap().get("help");
				if (action != null) {
					action.actionPerformed(e);
		        } else {
					JOptionPane.showMessageDialog(
							FilterEditorPanel.this, 
							I18n.getInstance().getString("iss.filter.nohelp"),
							I18n.getInstance().getString("iss.filter.nohelp.title"),
							JOptionPane.WARNING_MESSAGE);
				}
					
			}
		}; 
        
        getActionMap().put(CLEAR_FILTER_ACTION_KEY, reset);
        getActionMap().put("help", help);
        
        add(filterLabel,"0 0");
        add(filterCombo,"2 0");
        add(filterView,"0 2 3 2");
    }

    private void initFilterIcon() {
        if (filterIcon == null) {
            filterIcon = new ImageIcon(this.getClass().getResource("/net/talvomex/gui/table/filter/filter.png"));
        }
    }

    public void initFilterEditor() {
        DefaultComboBoxModel comboModel = (DefaultComboBoxModel)filterCombo.getModel();
       //The UIs must be kept around to allow loading/saving of their state in the model
        comboModel.removeAllElements();
        filterView.removeAll();
        Iterator i = filterModel.getAllFilterUIs().iterator();
        while (i.hasNext()) {
            FilterUI filterUI = (FilterUI) i.next();
            // Each card is keyed by the UI's name, the key that setCurrentView shows, so names
            // need to differ between UIs.
            filterView.add(filterUI.getView(), filterUI.getName());
            comboModel.addElement(filterUI);
        }

        // Runs after every view has been built and added, so loading happens only once all
        // components exist.
        filterModel.loadFilterUI();
    }

    public void setCurrentView(FilterUI filterUI) {
        this.current = filterUI;
        filterViewLayout.show(filterView, filterUI.getName());
        filterView.setBorder(BorderFactory.createTitledBorder(filterUI.getDisplayName()));
        // Selecting the item fires item events back into itemStateChanged, which stops at the
        // equality check there.
        filterCombo.setSelectedItem(current);
    }

    /**
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    public void itemStateChanged(ItemEvent e) {
        FilterUI filterUI = (FilterUI) e.getItem();
        // Skips events for the UI already current, such as the old item's deselection or the
        // selection made by setCurrentView itself, so switching is not repeated.
        if (filterUI.equals(current)) {
            return;
        }
        setCurrentView(filterUI);
    }

    /**
     * Commit all changes that were made in the editor to the filter model.
     */
    public void commitChanges() {
        filterModel.saveFilterUI();
    }

    public Action getClearAction() {
        return getActionMap().get(CLEAR_FILTER_ACTION_KEY);
    }

    protected void showFilterWarning(JComponent parent, FilterUI filterUI) {
        JOptionPane.showMessageDialog(parent,filterUI.getVerificationWarning(),I18n.getInstance().getString("filterVerification.title"),JOptionPane.WARNING_MESSAGE);
    }

    protected boolean verifyFilters(JComponent parent) {
        // Stops at the first UI that fails, shows it with its warning and returns false; true
        // means every UI in the map passed.
        Iterator i = filterModel.filterColumnMap.values().iterator();
        while (i.hasNext()) {
            FilterUI filterUI = (FilterUI) i.next();
            boolean value = filterUI.verifyFilter();
            if (!value) {
                setCurrentView(filterUI);
                showFilterWarning(parent, filterUI);
                return false;
            }
        }
        return true;
    }

	public Action getHelpAction() {
		return getActionMap().get("help");
	}
    
    
}
