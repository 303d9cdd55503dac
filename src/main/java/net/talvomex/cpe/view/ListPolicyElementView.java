package net.talvomex.cpe.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.plugins.ListItemImportHandler;
import net.talvomex.cpe.plugins.ListItemImporter;
import net.talvomex.cpe.plugins.ManagementContext;

/**
 * The items of a list with buttons to add, remove and (if the list has an import type and the host
 * gives an importer for it) import items. An added item is selected in the tree for editing.
 */
class ListPolicyElementView extends JPanel {

    private final ListPolicyElement list;
    private final PolicyTree tree;
    private final DefaultListModel model = new DefaultListModel();
    private final JList itemList = new JList(model);
    private final Action addAction;
    private final Action removeAction;
    private final Action importAction;
    private final boolean readOnly;

    ListPolicyElementView(ListPolicyElement list, boolean readOnly, PolicyTree tree) {
        super(new BorderLayout(5, 5));
        this.list = list;
        this.readOnly = readOnly;
        this.tree = tree;
        setBorder(BorderFactory.createTitledBorder(list.getLabel()));
        itemList.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList jList, Object value, int index, boolean selected, boolean focus) {
                return super.getListCellRendererComponent(jList, PolicyElementController.describe((PolicyElement) value),
                        index, selected, focus);
            }
        });
        addAction = new AbstractAction(I18n.get("GUI", "List.Add")) {
            public void actionPerformed(ActionEvent e) {
                addItem();
            }
        };
        removeAction = new AbstractAction(I18n.get("GUI", "List.Remove")) {
            public void actionPerformed(ActionEvent e) {
                removeItems();
            }
        };
        importAction = new AbstractAction(I18n.get("GUI", "List.Import")) {
            public void actionPerformed(ActionEvent e) {
                importItems();
            }
        };
        itemList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateActions();
            }
        });
        JPanel buttons = new JPanel();
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
        buttons.add(new JButton(addAction));
        buttons.add(Box.createVerticalStrut(5));
        buttons.add(new JButton(removeAction));
        if (getImporter() != null) {
            buttons.add(Box.createVerticalStrut(5));
            buttons.add(new JButton(importAction));
        }
        add(new JScrollPane(itemList), BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
        refresh();
    }

    void refresh() {
        model.clear();
        for (Iterator i = list.getItems().iterator(); i.hasNext();) {
            model.addElement(i.next());
        }
        updateActions();
    }

    private void updateActions() {
        int max = list.getMaxOccurs();
        addAction.setEnabled(!readOnly && (max < 0 || model.size() < max));
        removeAction.setEnabled(!readOnly && itemList.getSelectedIndex() >= 0 && model.size() > list.getMinOccurs());
        importAction.setEnabled(!readOnly);
    }

    private void addItem() {
        CompositePolicyElement item = list.createItem();
        list.addItem(item);
        tree.selectElement(item);
    }

    private void removeItems() {
        Object[] selected = itemList.getSelectedValues();
        for (int i = 0; i < selected.length; i++) {
            list.removeItem((PolicyElement) selected[i]);
        }
    }

    private ListItemImporter getImporter() {
        String type = list.getImportType();
        if (type == null) {
            return null;
        }
        try {
            Object context = list.getContext().loadSupportObject("managementContext", new Object[0]);
            return context instanceof ManagementContext ? ((ManagementContext) context).getListItemImporter(type) : null;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private void importItems() {
        ListItemImporter importer = getImporter();
        if (importer == null) {
            return;
        }
        importAction.setEnabled(false);
        importer.loadData(new ListItemImportHandler() {
            public void listItemsLoaded(final List items) {
                runInView(new Runnable() {
                    public void run() {
                        for (Iterator i = items.iterator(); i.hasNext();) {
                            String value = String.valueOf(i.next());
                            if (!contains(value)) {
                                list.addItem(value);
                            }
                        }
                        updateActions();
                    }
                });
            }

            public void error(final Throwable t) {
                runInView(new Runnable() {
                    public void run() {
                        updateActions();
                        if (!GraphicsEnvironment.isHeadless()) {
                            JOptionPane.showMessageDialog(ListPolicyElementView.this, String.valueOf(t.getMessage()),
                                    I18n.get("GUI", "List.ImportFailed"), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                });
            }
        });
    }

    private boolean contains(String value) {
        org.jdom.Element probe = new org.jdom.Element(list.getName());
        String key = list.getKeyAttribute();
        if (key != null) {
            probe.setAttribute(key, value);
        } else {
            probe.setText(value);
        }
        return list.getMatchingCompositePolicyElement(probe) != null;
    }

    private static void runInView(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
