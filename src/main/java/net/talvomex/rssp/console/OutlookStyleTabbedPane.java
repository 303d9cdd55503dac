/*
 * Builds a tabbed pane whose tabs are icon-and-title cells in a JList, placed beside a CardLayout
 * panel in a split pane, or above it in the horizontal layout. addTab stores a Tab record in the
 * list model and registers its component as a card under the component's name. Selecting a row, by
 * click or through setSelectedIndex, runs doValueChanged, which shows that card and records
 * currentTabIndex. Mouse listeners keep mouseIndex on the hovered row so TabRenderer can paint a
 * hover state.
 */
package net.talvomex.rssp.console;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.bugfixes.IbmStyledDocument;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.rssp.entity.ImageManager;

public class OutlookStyleTabbedPane extends JPanel implements ListSelectionListener {

    private BorderlessSplitPane splitPane;
    private JList list;
    private JPanel cardPanel;
    private CardLayout cardLayout;
    private DefaultListModel listModel;
    /**
     * Index of the tab whose card is shown, or -1 when there is none; getSelectedIndex and
     * doValueChanged fall back to it when the list has no selection.
     */
    private int currentTabIndex = -1;
        private static Dimension VERTICAL_LAYOUT_DIMENSIONS = new Dimension(90, 45);
    private static Dimension HORIZONTAL_LAYOUT_DIMENSIONS = new Dimension(80, 28);
    /**
     * Static and assigned by every init, so it holds the size for the orientation of the pane
     * constructed most recently; the TabRenderer created later in the same init reads it at once.
     */
    private static Dimension DEFAULT_DIMENSIONS;

    /**
     * Row under the mouse pointer, or -1 once the pointer leaves the list; only the renderer reads
     * it.
     */
    private int mouseIndex = -1;
    private JPanel listPanel;
    private JScrollPane scrollPane;
    private boolean horizontalLayout;


    public OutlookStyleTabbedPane() {
        init(false);
    }

    public OutlookStyleTabbedPane(boolean horizontalLayout) {
        init(horizontalLayout);
    }

    private void init(boolean horizontalLayout) {
        this.horizontalLayout = horizontalLayout;
        setLayout(new BorderLayout(10,10));
        // create the initial list.
        listModel = new DefaultListModel();
        list = new JList(listModel);
        // In the horizontal layout the list wraps horizontally with one visible row, so all tabs
        // sit in a single strip along the top.
        if ( horizontalLayout ) {
            list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
            list.setVisibleRowCount(1);
            DEFAULT_DIMENSIONS = HORIZONTAL_LAYOUT_DIMENSIONS;
        } else {
            DEFAULT_DIMENSIONS = VERTICAL_LAYOUT_DIMENSIONS;                        
        }
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setBackground(UIManager.getLookAndFeelDefaults().getColor("TabbedPane.contentAreaColor"));
        list.setCellRenderer(new TabRenderer());
        list.addListSelectionListener(this);
        list.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent e) {
                mouseIndex = -1;
                list.repaint();
            }
        });
        list.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                // Every move repaints the whole list, so the previously hovered row loses its
                // highlight and the new one gains it.
                int pos = list.getUI().locationToIndex(list, e.getPoint());
                mouseIndex = pos;
                list.repaint();
            }
        });
        scrollPane = new BorderlessScrollPane(list);
        // The scroll bar across the direction the tabs run is switched off, so the list scrolls
        // only along the strip.
        if ( horizontalLayout ) {
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        } else {
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);            
        }
        listPanel = new JPanel(new BorderLayout());
        listPanel.add(scrollPane, BorderLayout.CENTER);
        listPanel.setBorder(new ShadowBorder());
        // set up the card layout panel.
        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        cardPanel.setBorder(new ShadowBorder());
        // create the split pane and add the panels.
        if ( horizontalLayout) {
            splitPane = BorderlessSplitPane.createStrippedSplitPane(JSplitPane.VERTICAL_SPLIT,
                                                                    true,
                                                                    listPanel,
                                                                    cardPanel);
        } else {
            splitPane = BorderlessSplitPane.createStrippedSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                                          true,
                                                          listPanel,
                                                          cardPanel);
        }
        add(splitPane, BorderLayout.CENTER);
        list.setFocusable(false);
        setRightSideBackground(Color.white);
    }

    public Component getCurrentTabComponent() {
        if ( currentTabIndex < 0 ) return null;
        return getTabComponent(currentTabIndex);
    }
    
    /**
     * A component without a name gets the title as its name, and that name is the card key used by
     * cardLayout.show and by getIndex.
     */
    public void addTab(String title, Icon icon, Component component) {
        Tab tabTitle = new Tab(title, icon, component);
        listModel.addElement(tabTitle);
        if ( component.getName() == null ) {
            component.setName(title);
        }
        list.revalidate();
        listPanel.revalidate();
        // The component becomes a card only if it is not already in cardPanel, so adding the same
        // component again gives a second row but keeps one card.
        if ( component.getParent() != cardPanel ) {
            cardPanel.add(component.getName(), component);
        }
        //set preferred sizes properly because addTab generally changes things. 
        scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width, list.getPreferredSize().height));
        // The scroll pane takes the list's full preferred height, and the divider moves to the
        // list panel's preferred height (horizontal) or width (vertical), so every tab fits
        // without dragging.
        if ( horizontalLayout ) {
            splitPane.setDividerLocation((int)listPanel.getPreferredSize().getHeight());            
        } else {
            splitPane.setDividerLocation((int)listPanel.getPreferredSize().getWidth());
        }
    }

    /**
     * When the removed tab is the selected one, another tab is selected first so a card stays
     * shown. The Tab then leaves the model and its component leaves cardPanel, and currentTabIndex
     * goes back to -1 once no tabs remain.
     */
    public void removeTabAt(int index) {
        int selectedIndex = list.getSelectedIndex();
        if ( index == selectedIndex ) {
            setSelectedIndex(getPreviousIndex(index));
        }
        Tab tabToRemove = (Tab)listModel.elementAt(index); 
        listModel.removeElement(tabToRemove);
        cardPanel.remove(tabToRemove.component);
        if (getTabCount() == 0 ) {
            currentTabIndex = -1;
        }
    }

    /**
     * Picks the tab to select when index goes away: the one before it, or the last tab when index
     * is 0 and others exist, else index itself. With three tabs, removing selected tab 0 selects
     * tab 2; with a single tab it returns 0.
     */
    private int getPreviousIndex(int index) {
        if ( index > 0 ) {
            return index-1;
        } else if (getTabCount() > 1 ) {
            return getTabCount()-1;
        } 
        return index;
    }

    /**
     * Overrides JPanel.removeAll so that it empties the tab list and the cards instead of removing
     * this panel's own children; the split pane stays.
     */
    public void removeAll() {
        listModel.clear();
        cardPanel.removeAll();
        currentTabIndex = -1;
    }

    /**
     * Falls back to currentTabIndex when the list has no selection, so callers still get the tab
     * being shown.
     */
    public int getSelectedIndex() {
        int selectedIndex = list.getSelectedIndex();
        if ( selectedIndex == -1 ) {
            return currentTabIndex;
        }
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // doValueChanged is also called directly, so the card switch happens even when the index
        // is already selected and the list fires no event.
        list.setSelectedIndex(index);
        list.getSelectionModel().setSelectionInterval(index, index);
        doValueChanged();
    }
    
    public int getTabCount() {
        return listModel.size();
    }
    
    public Component getTabComponent(int index) {
        Tab tab = (Tab)listModel.elementAt(index);
        return tab.component;
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        list.addListSelectionListener(listener);
    }

    public void valueChanged(ListSelectionEvent e) {
        // Events flagged as adjusting, such as those sent while a mouse drag is still moving the
        // selection, are skipped, so the card changes once the selection settles.
        if ( !e.getValueIsAdjusting() ) {
            doValueChanged();
        }
    }

    private void doValueChanged() {
        Tab selectedTab = (Tab)list.getSelectedValue();
        if ( selectedTab != null ) {
            // A tab component that is no longer a child of cardPanel, for example because it was
            // put into another container, is added back under its name before it is shown.
            if ( selectedTab.component.getParent() != cardPanel ) {
                cardPanel.add(selectedTab.component.getName(), selectedTab.component);
                selectedTab.component.invalidate();
                cardPanel.revalidate();
            }

            cardLayout.show(cardPanel, selectedTab.component.getName());
            currentTabIndex = list.getSelectedIndex();
        } else {
            // With nothing selected, the last shown tab is selected again so a tab stays
            // highlighted; when currentTabIndex is -1 the list stays unselected.
            list.setSelectedIndex(currentTabIndex);
        }
    }

    public void removeListSelectionListener(ListSelectionListener l) {
        list.removeListSelectionListener(l);
    }

    public void setPreferredSplitterPosition() {
        // Sets the divider to the preferred width of the split pane's first component, the list
        // panel.
        splitPane.setDividerLocation(splitPane.getLeftComponent().getPreferredSize().width);
    }

    public void setRightSideBackground(Color color) {
        list.setBackground(color);
        listPanel.setBackground(color);
    }

    /**
     * Element stored in listModel: the renderer reads its title and icon, and its component is the
     * card shown when the row is selected.
     */
    class Tab {
        String title;
        Icon icon;
        Component component;

        public Tab(String title, Icon icon, Component component) {
            this.title = title;
            this.icon = icon;
            this.component = component;
        }
    }


    /**
     * A single renderer instance paints every row: getListCellRendererComponent restyles this
     * panel and returns it, with the icon centered above the title.
     */
    class TabRenderer extends JPanel implements ListCellRenderer {

        /**
         * Border for hovered and selected rows, a line in the desktop color around 3 pixels of top
         * padding; emptyBorder keeps that top padding for the other rows.
         */
        private Border lineBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(SystemColor.desktop),
            BorderFactory.createEmptyBorder(3,0,0,0));
        private Border emptyBorder = BorderFactory.createEmptyBorder(3,0,1,0);
        private JTextPane textLabel = IbmStyledDocument.createJTextPane();
        private JLabel iconLabel;

        public TabRenderer() {
            iconLabel = new JLabel();
            iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
            iconLabel.setOpaque(false);

            SimpleAttributeSet set = new SimpleAttributeSet();
            // The text pane copies the label's font family and size, so titles match the look of
            // ordinary labels.
            StyleConstants.setFontFamily(set, iconLabel.getFont().getFamily());
            StyleConstants.setFontSize(set, iconLabel.getFont().getSize());
            StyleConstants.setAlignment(set, StyleConstants.ALIGN_CENTER);
            textLabel.setParagraphAttributes(set, true);
            textLabel.setOpaque(true);
            textLabel.setEditable(false);
            // The title sits in a non-editable text pane with centered paragraphs, inside a scroll
            // pane with no scroll bars and a fixed preferred size of DEFAULT_DIMENSIONS, so the
            // text area is the same size in every cell.
            JScrollPane scrollPane = new JScrollPane(textLabel);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            scrollPane.setBorder(null);
            scrollPane.setPreferredSize(DEFAULT_DIMENSIONS);
            scrollPane.setOpaque(false);
            setLayout(new BorderLayout());
            add(iconLabel, BorderLayout.CENTER);
            add(scrollPane, BorderLayout.SOUTH);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            // Hover colors apply only to a real row (index above -1) that is not selected; a
            // selected row keeps the selection colors even under the pointer.
            if ( index > -1 && mouseIndex == index && !isSelected ) {
                setBackground(SystemColor.inactiveCaption);
                textLabel.setBackground(SystemColor.inactiveCaption);
                StyleConstants.setForeground(textLabel.getInputAttributes(), SystemColor.textText);
                setBorder(lineBorder);
            } else if (isSelected) {
                setBackground(SystemColor.textHighlight);
                textLabel.setBackground(SystemColor.textHighlight);
                StyleConstants.setForeground(textLabel.getInputAttributes(), SystemColor.textHighlightText);
                setBorder(lineBorder);
            } else {
                setBackground(list.getBackground());
                textLabel.setBackground(list.getBackground());
                StyleConstants.setForeground(textLabel.getInputAttributes(), SystemColor.textText);
                setBorder(emptyBorder);
            }
            Tab tab = (Tab)value;
            iconLabel.setIcon(tab.icon);
            textLabel.setText(tab.title);
            return this;
        }
    }

    /**
     * Allows to programmatically select the tab for the specified component.
     * @param component to select
     */
    public void select(Component component) {
        // Matches each tab's component by identity or equals and selects every match, without
        // stopping early, so when several tabs match, the last one ends up selected.
        for ( int i=0; i<listModel.getSize(); i++ ) {
            Component current = getTabComponent(i);
            if ( current == component || current.equals(component)) {
                setSelectedIndex(i);
            }
        }
    }

    /**
     * Returns the index of the first tab whose component name equals componentName, or -1 if none
     * does; addTab fills in the title as name for components that have none.
     */
    public int getIndex(String componentName) {
        for ( int i=0; i< listModel.getSize(); i++ ) {
            Component current = getTabComponent(i);
            if ( current.getName().equals(componentName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Demo: a horizontal pane with three label tabs, plus buttons that select each label's tab
     * through select.
     */
    public static void main(String[] args) throws IllegalAccessException, UnsupportedLookAndFeelException, InstantiationException, ClassNotFoundException {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        JFrame frame = new JFrame();
        OutlookStyleTabbedPane outlookTabs = new OutlookStyleTabbedPane(true);
        JLabel gearsLabel = new JLabel("This is all about the XPU");
        outlookTabs.addTab("XPU", ImageManager.getInstance().getIcon(ImageManager.ICON_XPU_DETAILS[1]), gearsLabel);
        JLabel commandLabel = new JLabel("Command job window for the win");
        outlookTabs.addTab("Command Job", ImageManager.getInstance().getIcon(ImageManager.ICON_COMMAND_JOB_TITLE[1]), commandLabel);
        JLabel documentLabel = new JLabel("Documents are very important");
        outlookTabs.addTab("Documents", ImageManager.getInstance().getIcon(ImageManager.ICON_DOCUMENT[1]), documentLabel);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(createButtonFor("Select Gears", gearsLabel, outlookTabs));
        buttonPanel.add(createButtonFor("Select Command", commandLabel, outlookTabs));
        buttonPanel.add(createButtonFor("Select Document", documentLabel, outlookTabs));
        outlookTabs.setRightSideBackground(Color.white);
        frame.setLayout(new BorderLayout());
        frame.setSize(800, 600);
        frame.add(outlookTabs, BorderLayout.CENTER);
        frame.add(buttonPanel, BorderLayout.SOUTH);
        frame.setVisible(true);
    }

    private static JButton createButtonFor(String name, final JLabel gearsLabel, final OutlookStyleTabbedPane stylePanel) {
        return new JButton(new AbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
                stylePanel.select(gearsLabel);
            }
        });
    }
}
