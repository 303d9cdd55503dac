/*
 * Panel for maintaining the list of asset functions: the list sits on the left, with New, Edit and
 * Delete buttons on the right. setAvailableFunctions fills the list sorted by name, and the add
 * action relies on that order to binary-search for the insert position. Each button opens a
 * dialog, calls GroupBroker through the TabContext given to setContext, and then updates the list
 * model. Callers read and set the model's selected entries through getSelectedFunctions and
 * selectFunctions.
 */
package net.talvomex.rssp.console.asset;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.CheckBoxListCellEditor;
import net.talvomex.gui.CheckBoxListCellRenderer;
import net.talvomex.gui.CheckBoxListDataModel;
import net.talvomex.gui.FilteredDocument;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.MaxLengthValidationFilter;
import net.talvomex.gui.RegularExpressionValidationFilter;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.AssetFunction;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class AssetFunctionPanel extends JPanel {
    
    JList functionList;
    /**
     * The actions call this context for remote access and error display, so setContext must run
     * before any button is used.
     */
    TabContext context;
    
    /**
     * Orders functions by name with case-sensitive String.compareTo. The same comparator sorts the
     * model in setAvailableFunctions and searches it in the add action; the binary search is only
     * valid while both use this order.
     */
    private Comparator functionComparator = new Comparator() {
        public int compare( Object o1, Object o2 ) {
            if ( o1 == o2 ) return 0;
            if ( !(o1 instanceof AssetFunction) ) return 1;
            if ( !(o2 instanceof AssetFunction) ) return 1;
            
            AssetFunction f1 = (AssetFunction)o1;
            AssetFunction f2 = (AssetFunction)o2;
            
            return f1.getFunctionName().compareTo( f2.getFunctionName() );
        }
    };
    
    
    public AssetFunctionPanel() {
        init();
    }
    
    private void init() {
        // Column 0 holds the list and fills the width, and column 2 holds the buttons after a
        // 10-pixel gap. Rows 0, 2 and 4 hold the buttons, separated by 10-pixel rows, and row 5
        // takes the leftover height.
        double[][] fsizes = {
            {TableLayout.FILL, 10, TableLayout.PREFERRED},
            {TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, TableLayout.FILL},
        };
        setLayout( new TableLayout(fsizes) );
        
        setOpaque( false );
        setBorder( BorderFactory.createEmptyBorder(0,0,0,0) );
        
        // Edit and delete act on the JList's single selection. getSelectedFunctions and
        // selectFunctions work through the model's own getSelected and setSelected instead.
        functionList = new JList( new CheckBoxListDataModel() );
        functionList.setCellRenderer(new CheckBoxListCellRenderer());
        functionList.addMouseListener (new CheckBoxListCellEditor(functionList));
        functionList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        
        //ACTIONS
        Action addAction = new AbstractAction( I18n.getInstance().getI18n("iss.asset.function.new") ) {
            public void actionPerformed(ActionEvent e) {
                JTextField field = createValidatingTextField();
                // By the time OK is returned, the dialog's verifier has already refused blank text
                // and any name that equals an existing one, ignoring case.
                StandardDialog dialog = createInputDialog( field, I18n.getInstance().getI18n("iss.asset.function.new.title") );
                
                int result = dialog.showDialog();

                if (result == StandardDialog.OK_OPTION) {
                    // The text is used as typed and is not trimmed, so leading or trailing spaces
                    // become part of the name.
                    AssetFunction function = new AssetFunction(field.getText());
                    try {
                        GroupBroker broker = (GroupBroker) context.getRemoteObject( GroupBroker.class, (BlockableWindow)getTopLevelAncestor());
                        CheckBoxListDataModel model  = getFunctionModel();
                        // A non-negative result means an entry with exactly this name exists, and
                        // nothing is sent to the server.
                        int index = Collections.binarySearch(model, function, functionComparator);
                        if (index < 0) {
                            //don't add duplicates
                            function = broker.addAssetFunction(function);
                            // binarySearch returns -(insertion point) - 1 when the name is absent.
                            // With names [alpha, gamma], adding "beta" returns -2, so insertPoint
                            // is 1 and beta lands between them. Adding "zeta" returns -3, so
                            // insertPoint is 2, which equals the size, and the entry is appended.
                            int insertPoint = -index - 1;
                            if (insertPoint < model.size()) {
                                model.add(insertPoint, function);
                            } else {
                                model.add(function);
                            }
                            // The new entry is selected, so Edit and Delete apply to it straight
                            // away.
                            functionList.setSelectedIndex(insertPoint);
                        }
                    }
                    catch (ServiceException ex) {
                        // Because the model changes only after addAssetFunction returns, a
                        // ServiceException leaves the list as it was.
                        context.showError( AssetFunctionPanel.this, ex.getMessage(), I18nCommon.ERROR.getString(), ex );
                    }
                }
            }
        };
        
        Action editAction = new AbstractAction( I18n.getInstance().getI18n("iss.asset.function.edit") ) {
            public void actionPerformed(ActionEvent e) {
                AssetFunction function = (AssetFunction)functionList.getSelectedValue();
                if ( function != null ) {
                    JTextField field = createValidatingTextField();
                    // The verifier compares the text against every entry, including the one being
                    // edited. OK is therefore accepted only for a name that differs, ignoring
                    // case, from all current names.
                    field.setText( function.getFunctionName() );
                    StandardDialog dialog = createInputDialog( field, I18n.getInstance().getI18n( "iss.asset.function.edit.title" ) );
                    
                    int result = dialog.showDialog();
                    
                    if (result == StandardDialog.OK_OPTION) {
                        try {
                            // The name is changed on the object the model holds and then sent
                            // through addAssetFunction. The entry keeps its old position in the
                            // list, and the repaint makes the new text visible.
                            function.setFunctionName( field.getText() );
                            GroupBroker broker = (GroupBroker)context.getRemoteObject( GroupBroker.class, (BlockableWindow)getTopLevelAncestor());
                            broker.addAssetFunction( function );
                            functionList.repaint();
                        }
                        catch (ServiceException ex) {
                            context.showError( AssetFunctionPanel.this, ex.getMessage(), I18nCommon.ERROR.getString(), ex );
                        }
                    }
                }
                else {
                    JOptionPaneMultiLine.showMessageDialog( AssetFunctionPanel.this, I18n.getInstance().getI18n( "iss.asset.function.selectFunction" ), I18nCommon.ERROR.getString(), JOptionPane.WARNING_MESSAGE );
                }
            }
        };
        
        Action deleteAction = new AbstractAction( I18nCommon.DELETE.getString() ) {
            public void actionPerformed(ActionEvent e) {
                AssetFunction function = (AssetFunction)functionList.getSelectedValue();
                if ( function != null ) {
                    int opt = JOptionPaneMultiLine.showConfirmDialog( AssetFunctionPanel.this, I18n.getInstance().getI18n( "iss.asset.function.delete.question" ), I18n.getInstance().getI18n( "iss.asset.function.delete.title" ), JOptionPane.YES_NO_OPTION );
                    if ( opt == JOptionPane.YES_OPTION ) {
                        try {
                            GroupBroker broker = (GroupBroker)context.getRemoteObject( GroupBroker.class, (BlockableWindow)getTopLevelAncestor());
                            // The broker returns the names of the groups that still use the
                            // function; a null result is handled as a completed deletion.
                            List<String> associatedGroups = broker.deleteAssetFunction( function );
                            
                            // The names are joined with ", " and the last one is appended without
                            // a separator. For ["A", "B", "C"], the loop builds "A, B, " and the
                            // last step gives "A, B, C".
                            String groupNames = "";
                            if ( associatedGroups != null ) {
                                for ( int associatedGroupLength = 0; associatedGroupLength < associatedGroups.size() -1; associatedGroupLength++ ) {
                                    groupNames += ( associatedGroups.get( associatedGroupLength ) ) + ", ";
                                }
                                groupNames+=( associatedGroups.get( associatedGroups.size() -1 ) );
                                // With groups reported, the entry stays in the list, and the
                                // message names the function and those groups.
                                JOptionPaneMultiLine.showMessageDialog( AssetFunctionPanel.this, I18n.getInstance().getI18n( "iss.asset.properties.function.deletefunction.infoMessage", function.getFunctionName(), groupNames ), I18n.getInstance().getI18n( "iss.asset.properties.function.deletefunction.title" ), JOptionPane.INFORMATION_MESSAGE );
                            }
                            else {
                                // The entry leaves the model only in this branch, when the broker
                                // returned null.
                                getFunctionModel().remove( function );
                            }
                        }
                        catch (ServiceException ex) {
                            context.showError( AssetFunctionPanel.this, ex.getMessage(), I18nCommon.ERROR.getString(), ex );
                        }
                    }
                }
                else {
                    JOptionPaneMultiLine.showMessageDialog( AssetFunctionPanel.this, I18n.getInstance().getI18n( "iss.asset.function.selectFunction" ), I18nCommon.ERROR.getString(), JOptionPane.WARNING_MESSAGE );
                }
            }
        };
        
        JButton newButton = new JButton( addAction );
        JButton editButton = new JButton( editAction );
        JButton deleteButton = new JButton( deleteAction );
        
        JScrollPane functionListScrollPane = new JScrollPane( functionList );
        // The same 100 x 150 size is used as both preferred and maximum size, so the list's scroll
        // pane does not grow beyond it.
        Dimension dim = new Dimension( 100, 150 );
        functionListScrollPane.setPreferredSize( dim );
        functionListScrollPane.setMaximumSize( dim );
        functionListScrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        
        // The constraint "0 0 0 5" spans the list from row 0 through row 5 of column 0, beside all
        // three buttons.
        add(functionListScrollPane, "0 0 0 5");
        add(newButton, "2 0");add(editButton, "2 2");add(deleteButton, "2 4");
    }
    
    private JTextField createValidatingTextField() {
        JTextField field = new JTextField(20);
        FilteredDocument filterDocument = new FilteredDocument();
        // The document gets two filters: a pattern that permits no '<' or '>' characters, and a
        // limit of 128 characters.
        filterDocument.addValidationFilter(new RegularExpressionValidationFilter("[^<>]+"));
        filterDocument.addValidationFilter(new MaxLengthValidationFilter(128));
        field.setDocument(filterDocument);
        return field;
    }
    
    private StandardDialog createInputDialog( final JTextField field, String title ) { // creates the dialog for new and edit
        JLabel fieldLabel = new JLabel( I18n.getInstance().getI18n("iss.asset.function.label") );
        
        double[][] sizes = {
            {TableLayout.PREFERRED, 10, TableLayout.FILL},
            {TableLayout.PREFERRED},
        };
        
        JPanel panel = new JPanel( new TableLayout(sizes) );
        panel.setBorder(BorderFactory.createEmptyBorder(20, 10, 20, 10));
        panel.add(fieldLabel, "0 0");
        panel.add(field, "2 0");
        
        // The dialog is created with the function list as its parent. The verifier shows a warning
        // and returns false for text that is null or blank after trimming, or that matches an
        // existing name ignoring case. For example, with "Web" in the list, typing "web" is
        // refused.
        StandardDialog dialog = StandardDialog.createOkCancel(functionList, panel, new InputVerifier() {
            public boolean verify( JComponent input ) {
                String str = field.getText();
                if ( str == null || str.trim().length() < 1 ) {
                    JOptionPaneMultiLine.showMessageDialog( field, I18n.getInstance().getI18n( "iss.asset.function.emptyFunctionError"), I18nCommon.ERROR.getString(), JOptionPane.WARNING_MESSAGE );
                    return false;
                }
                
                boolean isNew = isNewFunction(str);
                
                if ( !isNew ) {
                    JOptionPaneMultiLine.showMessageDialog( field, I18n.getInstance().getI18n( "iss.asset.function.duplicateFunctionError"), I18nCommon.ERROR.getString(), JOptionPane.WARNING_MESSAGE );
                }
                
                return isNew;
            }
        });
        dialog.setTitle( title );
        
        return dialog;
    }
    
    private boolean isNewFunction(String input) {// returns true or false dependent on whether the text entered is a duplicate
        // Unlike the case-sensitive binary search in the add action, this scan ignores case and
        // visits every entry in model order.
        List functions = getFunctionModel();
        for ( int i = 0; i< functions.size(); i++ ) {
            AssetFunction function = (AssetFunction)functions.get( i );
            if ( function.getFunctionName().equalsIgnoreCase( input ) ) return false;
        }
        return true;
    }
    
    
    private CheckBoxListDataModel getFunctionModel() {
        return (CheckBoxListDataModel)functionList.getModel();
    }
    
    public void setContext(TabContext context) {
        this.context = context;
    }
    
    /**
     * The result comes from the model's getSelected, not from the JList selection that edit and
     * delete use.
     */
    public List getSelectedFunctions() {
        return getFunctionModel().getSelected();
    }
    
    public void selectFunctions(List functions) {
        getFunctionModel().setSelected(functions);
    }
    
    /**
     * The caller's list is sorted in place before it is added, which gives the model the order the
     * add action's binary search needs.
     */
    public void setAvailableFunctions(List functions) {
        getFunctionModel().clear();
        Collections.sort(functions, functionComparator);
        getFunctionModel().addAll(functions);
    }
    
    public JList getList(){
        return functionList;
    }
    
    /**
     * Enables or disables each direct child, meaning the scroll pane and the three buttons; the
     * panel's own enabled flag is left unchanged.
     */
    public void setEnabled(boolean enabled) {
        Component[] components = getComponents();
        for (int i = 0; i < components.length; i++)
            components[i].setEnabled(enabled);
    }
}
