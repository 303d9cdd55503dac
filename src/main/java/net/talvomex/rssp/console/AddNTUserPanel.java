/*
 * Lets an operator type semicolon-separated NT account or group names, resolve them through the
 * remote PrincipalService, and end up with a collection of matched principals and, optionally,
 * user groups. Check Names and save both go through showProgressAndSearch. It trims the text, runs
 * performSearch under Worker.post behind a progress dialog, and hands the shared fields
 * searchResultsList, userGroupsFound, exactMatches and tokens to displaySearchResultUI. That
 * method either accepts exact matches directly or opens a selection dialog, whose choices are
 * written back into the text area and mark the panel dirty. On a later save, searchAndSave
 * reconciles the edited text against the stored results and searches again only when a name no
 * longer matches.
 */
package net.talvomex.rssp.console;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.DefaultProgressDialog;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.net.ADInterfaceException;
import net.talvomex.rssp.remote.interfaces.PrincipalService;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.NTPrincipal;
import net.talvomex.rssp.security.principal.UserGroup;
import net.talvomex.rssp.utils.StringUtil;

import org.apache.log4j.Logger;

/**
 * Panel to add NT users. The user can enter a list of NT user names
 * separated by semicolons and check them with the Check Names button.
 */
public class AddNTUserPanel extends JPanel implements DocumentListener { 

    private TabContext controller;
    private JTextArea searchField = new JTextArea();
    /**
     * Holds the principals from the last search; after the selection dialog it holds the chosen
     * items, and searchAndSave also appends UserGroup objects to it through a raw list.
     */
    private Collection<NTPrincipal> searchResultsList = new ArrayList<NTPrincipal>();
    JPanel buttonPane;
    /**
     * True once the user accepted a selection, meaning the text area was rewritten from
     * searchResultsList; searchAndSave then reconciles the text instead of starting a new search.
     */
    private boolean isDirty = false;
    /**
     * Fixed by the constructor; decides whether the group checkbox is shown and whether group
     * lookups run at all.
     */
    private boolean spUserGroupsAllowed = false;
    JCheckBox spUserGroupCheckBox;
    JButton checkNameButton;
    public static final String NAME_SEP = ";";
    /**
     * Groups returned for the tokens of the last search; a non-empty list lets results still be
     * shown when the NT directory lookup fails.
     */
    Collection<UserGroup> userGroupsFound = new ArrayList<UserGroup>();
    /**
     * Principals and groups whose display name equals a typed token, added without duplicates; a
     * save accepts this list without a dialog when it has one entry per token.
     */
    ArrayList exactMatches = new ArrayList();
    /**
     * Number of semicolon-separated tokens in the text at the last search.
     */
    int tokens;
	/**
	 * Owner of the progress dialog and message boxes; set through setParentWindow and expected to
	 * be a JDialog or Frame before any search.
	 */
	private Component parent;
	/**
	 * Set when the search is cancelled or fails, so showProgressAndSearch skips
	 * displaySearchResultUI.
	 */
	private boolean progressCancelled = false;
	
    private static final Logger trace =
        Logger.getLogger(AddNTUserPanel.class);


    /**
     * spUserGroupsAllowed is stored before initForm because createCheckBoxPanel reads it to decide
     * whether the group checkbox appears.
     */
    public AddNTUserPanel(TabContext controller, boolean spUserGroupsAllowed) {
        this.controller = controller;
        this.spUserGroupsAllowed = spUserGroupsAllowed;
        initForm();
    }

    private void initForm() {
        setLayout(new BorderLayout(5, 5));

        // create the wrapper panel.
        JPanel ntPanel = new JPanel(new GridBagLayout());
        Insets insets = new Insets(1, 1, 1, 1);
        int row = 0;
        // add options at the top, left-aligned.
        SwingUtils.addUsingConstraints(createCheckBoxPanel(), ntPanel,
            0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
         	0, 0, insets);
        // Both rows get weighty 1.0, so extra vertical space is shared between the options panel
        // and the search area.
        SwingUtils.addUsingConstraints(createPrinicipalSearchPanel(), ntPanel,
            0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, 0, 0, insets);
        add(ntPanel, BorderLayout.CENTER);
    }
    
    /**
     *Determine if user has been dirty.
     */
    public boolean getDirty() {
    	return isDirty;
    }

    public Collection saveActionPerformed() {
		// Runs on the event thread; only the directory search runs in Worker.post, while Swing
		// events keep being handled. The caller gets the final list, which is empty if the input
		// fails checkInput.
		return searchAndSave(true);
    }
    
    /**
     * Returns the collection the caller should save. With no stored results and a text not
     * rewritten from a selection, it runs a full save-mode search and returns whatever
     * displaySearchResultUI left: exactMatches, the dialog selection, or an emptied list after a
     * cancel. Otherwise it rebuilds the list from the text through getNTSids.
     */
    private Collection searchAndSave(boolean save) {
		if(!checkInput())
			return  new ArrayList();
		
	    if(searchResultsList.isEmpty()&&!isDirty) {
	    	showProgressAndSearch(save);
	    }        	

	    else { //Strange part where we use search results to determine usergroups first.
	        if (spUserGroupsAllowed) {
	            if (spUserGroupCheckBox.isSelected()) {
	                // getUserGroupsList removes the groups from searchResultsList, so getNTSids
	                // matches only principals against stored entries while typed group names still
	                // count as found; the groups are appended again afterwards.
	                ArrayList userGroupsList
	                    = getUserGroupsList(searchResultsList);
	                searchResultsList
	                    = getNTSids(searchField.getText(), userGroupsList);
	                searchResultsList.addAll(userGroupsList);
	            }
	            else {
	            	searchResultsList
                	= getNTSids(searchField.getText(), new ArrayList());
	            }
	        }
	        else {
	            searchResultsList
	                = getNTSids(searchField.getText(), new ArrayList());
	        }    
	    } 
        return searchResultsList;        	

    }

    /** Create a panel which contains the check boxes.*/
    private JPanel createCheckBoxPanel() {
        JPanel checkBoxPanel = new JPanel();
        checkBoxPanel.setLayout(new GridBagLayout());
        checkBoxPanel.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
         BorderFactory.createEmptyBorder(5, 5, 5,5)));
         
        Insets insets = new Insets(1, 1, 1, 1);
        JLabel label = new JLabel(I18n.getInstance().getI18n("AddNTUsePanel.checkBoxPanel.label"));
        spUserGroupCheckBox = new JCheckBox();
        // Starts selected; setFoundUserGroups reads it only after checking spUserGroupsAllowed, so
        // the unplaced checkbox has no effect when groups are disallowed.
        spUserGroupCheckBox.setSelected(true);
        int row = 0;
        SwingUtils.addUsingConstraints(label, checkBoxPanel,
          0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.HORIZONTAL, 0, 0, insets);

        if(spUserGroupsAllowed) {
            SwingUtils.addUsingConstraints(spUserGroupCheckBox,
              checkBoxPanel, 0, row, 1, 1, 0.0,
              1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
              0, 0, insets);
              
            SwingUtils.addUsingConstraints(new JLabel(I18n.getInstance().
                getI18n("AddNTUsePanel.checkBoxPanel.usergroups.label")),
              checkBoxPanel, 1, row, 1, 1, 1.0,
              1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
              0, 0, insets);
        }
        return checkBoxPanel;
    }

    /** Construct the distribution list search panel. */
    private JPanel createPrinicipalSearchPanel() {
        // create a panel to search for principals.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(I18n.getInstance().getI18n(
            "AddNTUsePanel.searchPanel.title")));
        Insets insets = new Insets(1, 1, 1, 1);
        // add the search text area.
        searchField.setLineWrap(true);
        searchField.setColumns(25);
        searchField.setRows(3);
        ((AbstractDocument)
         searchField.getDocument()).setDocumentFilter(new CheckNamesDocumentFilter());

        // The listener keeps the Check Names button enabled only while the text is non-empty.
        searchField.getDocument().addDocumentListener(this);
		// A null key set makes the area inherit its container's traversal keys, so Tab and
		// Shift+Tab move focus instead of typing a tab character.
		searchField.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		searchField.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		
        JScrollPane scrollPane = new JScrollPane(searchField,
          ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
        SwingUtils.addUsingConstraints(scrollPane,
          panel, 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.BOTH, 0, 0, insets);
        SwingUtils.addUsingConstraints(createButton(),panel, 1, 0, 1, 1, 1.0, 0,
        		GridBagConstraints.NORTHWEST, -1, 0, 0, insets);
        return panel;
    }

    /** Create the check names button */
    private JButton createButton() {
        Action checkNamesAction = new AbstractAction(I18n.getInstance().
            getI18n("CheckNameAction")) {
            public void actionPerformed(ActionEvent ae) {
                checkNameActionPerformed(ae);
            }
        };
        // Stays disabled until the document listener sees text.
        checkNamesAction.setEnabled(false);
        checkNameButton = new JButton(checkNamesAction);
        return checkNameButton;
    }

    /**
     * Called when the check names button is pushed.
     */
    private void checkNameActionPerformed(ActionEvent ae) {
		// Searches in non-save mode, so displaySearchResultUI always ends in the selection dialog
		// or the empty-results message, never in silent acceptance.
		if(!checkInput()) return;
		
		showProgressAndSearch(false);

    }
    
    /**
     * Runs on the event thread after Worker.post rethrows the task's exception. It closes the
     * progress dialog and sets progressCancelled so that showProgressAndSearch does not display
     * results a second time. A nested ADInterfaceException still leads to the result display when
     * groups were found; otherwise the nested message text picks one of three error boxes. Any
     * other exception goes to the controller's error display.
     */
    private void handleException(Exception e, DefaultProgressDialog progress, boolean save) {
    	progress.setVisible(false);
    	progressCancelled = true;
    	progress.dispose();
		if((e instanceof ServiceException) &&
				((ServiceException)e).getNestedException() instanceof ADInterfaceException) {
			if(!userGroupsFound.isEmpty()) {
				// performSearch queries all groups before any NT principal, so groups can be
				// present even when the NT lookup failed.
				displaySearchResultUI(save);
			}
			else {
				// The nested message is matched by substring, so the exact wording from the
				// directory layer decides which box appears.
				if(((ServiceException)e).
						getNestedException().getMessage().
						contains("search filter cannot be recognized")) {
    				Object[] args = {searchField.getText()};
					
					JOptionPaneMultiLine.showMessageDialog(parent,
			    		I18n.getInstance().format("AddNTUserPanel.invalidSearch" +
			    				".message",args),
			    		I18n.getInstance().getI18n("AddNTUserPanel.invalidSearch" +
			    				".title"),
			    		JOptionPane.ERROR_MESSAGE, null);
					return;
				}
				
    			 else if(((ServiceException)e).
						getNestedException().getMessage().
						contains("insufficient right")){
    				Object[] args = {searchField.getText()};
					
					JOptionPaneMultiLine.showMessageDialog(parent,
			    		I18n.getInstance().format("AddNTUserPanel.invalidSearch" +
			    				".perms",args),
			    		I18n.getInstance().getI18n("AddNTUserPanel.invalidSearch" +
			    				".title"),
			    		JOptionPane.ERROR_MESSAGE, null);
					return;
				}
				else {
	                Object[] args = {searchField.getText()};

	                trace.warn("User lookup threw an exception:" +
	                		searchField.getText() 
	                		+ "Exception: " +  ((ServiceException)e).getNestedException().getMessage());
	    				JOptionPaneMultiLine.showMessageDialog(parent,
	    			        I18n.getInstance().format("AddNTUserPanel.invalidDomain.message",
	    			            args),
	    			        I18n.getInstance().getI18n("AddNTUserPanel.invalidSearch.title"),
	    			        JOptionPane.ERROR_MESSAGE, null);
					return;
				}
	            
			}
		}
		else {
			this.controller.showError("Error", e);
		}
    }

    /**
     * Check if a name was specified. If no name has been typed in
     * then prompt the user for a name.
     */
    private boolean checkInput() {
    	
		// Rejects text that trims to nothing or to a lone separator, e.g. "  ;  ". Clearing
		// isDirty stops a later save from treating the text as coming from a selection.
		if (searchField.getText().trim().equals(this.NAME_SEP) 
				|| StringUtil.isNullOrEmpty(searchField.getText().trim())) {
            Object[] args = {searchField.getText()};

			JOptionPaneMultiLine.showMessageDialog(parent,
	            I18n.getInstance().format("AddNTUserPanel.invalidSearch.message",
	                args),
	            I18n.getInstance().getI18n("AddNTUserPanel.invalidSearch.title"),
	            JOptionPane.INFORMATION_MESSAGE, null);
		   isDirty = false;
		   return false;
		}
		return true;
    }
    

    /**
     * Runs inside the Worker task and makes three passes over the tokens: group lookups, NT
     * principal lookups, then matching each result's domain, account name and group against every
     * token to fill exactMatches. Each pass costs one remote call per token, so n names cost at
     * most 2n calls. Cancellation is checked only once all calls are done.
     */
    private void performSearch(DefaultProgressDialog progress)  throws Exception {
        // use the principal service to verify names
        // and build the full dn value.
        PrincipalService broker = (PrincipalService) controller.
            getRemoteObject(PrincipalService.class,
            (BlockableWindow) controller.getMainWindow());
        // Drops the lists from an earlier search before the new lookups fill them.
        userGroupsFound.clear();
        searchResultsList.clear();
        StringTokenizer st = new StringTokenizer(searchField.getText(),";");
        while(st.hasMoreTokens()) {
           String token = st.nextToken().trim();
           setFoundUserGroups(token,userGroupsFound);
        }

        st = new StringTokenizer(searchField.getText(),";");
        while(st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            searchResultsList.addAll(broker.getNTPrincipals(token));
        }

        st = new StringTokenizer(searchField.getText(),";");
        tokens = st.countTokens();
        while(st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            for(NTPrincipal principal : searchResultsList) {
            	// getGroup() is concatenated directly, so a principal with a null group yields
            	// "CORP\alice" + "null"; the token + "null" comparison covers that case.
            	String name = principal.getDomain() + "\\" +
                    principal.getSamAccountName() +    principal.getGroup();
            	if((name.equals(token) || name.equals(token + "null")) 
                    && !exactMatches.contains(principal)) {
                    	exactMatches.add(principal);		
                    }
            }
            	
            // Retries the match with the domain part upper-cased, e.g. token "corp\alice" is
            // compared as "CORP\alice"; only the first two backslash-separated parts are used.
            if(token.contains("\\")) {
                StringTokenizer st1 = new StringTokenizer(token,"\\");
                if(st1.countTokens() > 1) {
                   String domainName = st1.nextToken();
                   String name1 = st1.nextToken();
                   if(!domainName.equals(domainName.toUpperCase())) {
                   	domainName = domainName.toUpperCase();
                   	StringBuffer tokenWithUpperCaseDomainName = 
                   		new StringBuffer(domainName).
                   	    append("\\").append(name1);
                   	
                   	for(NTPrincipal principal : searchResultsList) {
            	        String displayName = principal.getDomain() + "\\" +
                        principal.getSamAccountName() +    principal.getGroup();
                   		if((displayName.equals(tokenWithUpperCaseDomainName.toString()) 
                   				|| displayName.equals(tokenWithUpperCaseDomainName+"null"))
                        && !exactMatches.contains(principal))
                   	        exactMatches.add(principal);
                   		
                   		}
                	}
               }
            }

        } 
        // Clearing both lists and setting the flag make showProgressAndSearch skip the result
        // display after a cancel.
        if(progress.isCanceled()) {
        	progressCancelled  = true;
        	userGroupsFound.clear();
        	searchResultsList.clear();
        	return;
        }

    }

    private void displaySearchResultUI(boolean save) {
        // In save mode, a search where exactMatches holds one entry per token (at least one) is
        // accepted without asking, e.g. "CORP\alice;Admins" with two exact hits. Otherwise the
        // user sees the selection dialog, or a message when neither principals nor groups were
        // found.
        if(save&&exactMatches.size() == Math.max(1,tokens)) {
        	searchResultsList = exactMatches;
			isDirty = false;	    	                	
        }
        else {
            if(searchResultsList.isEmpty()
               && userGroupsFound.isEmpty()) {

				JOptionPaneMultiLine.showMessageDialog(parent,
                I18n.getInstance().getI18n("AddNTUserPanel.emptyresults.message"),
                I18n.getInstance().getI18n("AddNTUserPanel.emptyresults.title"),
                JOptionPane.INFORMATION_MESSAGE, null);
				isDirty = false;
				return;
            }
            showItemSelections();
        }
    }

    /**
     *Display results and let user select.
     */
    private void showItemSelections() {
        ItemSelectionPanel panel = new ItemSelectionPanel(searchResultsList, 
          userGroupsFound, false);
        StandardDialog dialog = StandardDialog.createOkCancel(parent,
          panel, null);
        dialog.setTitle(I18n.getInstance().
            getI18n("ItemSelectionPanel.mainTitle"));
        if(dialog.showDialog()==StandardDialog.OK_OPTION) {
            searchResultsList = panel.getSelectedItems();
            searchField.setText("");
            // setText fires insertUpdate, which re-enables the button, so the button is disabled
            // afterwards; the user must edit the text before checking again.
            searchField.setText(formatText((Collection)searchResultsList));
            isDirty = true;
            checkNameButton.setEnabled(false);
        }
        else {
            // Emptying the results with isDirty false makes the next save start a full search.
            searchResultsList.clear();
            dialog.setVisible(false);
            isDirty = false;
        }
    }

    /**
     *This method sets the founduser groups.
     * Check to see if results are exact matches to input text.
     */
    private void setFoundUserGroups(String token, 
       Collection<UserGroup> userGroupsFound) {
       // Group lookups run only when groups are allowed and the checkbox is ticked. After each
       // lookup, every group gathered so far is compared with the token, and any whose toString
       // equals it is recorded as an exact match. A null from addSpUserGroups counts as no groups.
       if(spUserGroupsAllowed&&
            spUserGroupCheckBox.isSelected()) {
          Collection<UserGroup> collection = addSpUserGroups(token);
            if(collection != null)
               userGroupsFound.addAll(collection);

            for(UserGroup userGroup : userGroupsFound) {
                if(userGroup.toString().equals(token)
                   && !exactMatches.contains(userGroup)) {
                      exactMatches.add(userGroup);
                  }
            }
        }
    }


    /**
     *This method returns text that needs to present in UI.
     * @param list
     * @return String
     */
    private String formatText(Collection list) {
        // The cast requires an ArrayList. Each entry ends with the separator, e.g. principal
        // CORP\alice and group Admins give "CORP\alice;Admins;". A principal without a domain
        // contributes only its account name, and entries of other types are skipped.
        StringBuffer buf = new StringBuffer();
        ArrayList listArr = (ArrayList)list;
        for(int i=0 ;i<listArr.size(); i++) {
			if(listArr.get(i) instanceof NTPrincipal) {
			   if(!StringUtil.isNullOrEmpty(((NTPrincipal)listArr.get(i)).getDomain()))
				  buf.append(((NTPrincipal)listArr.get(i)).getDomain() +"\\"+
						  ((NTPrincipal)listArr.get(i)).getSamAccountName()).append(NAME_SEP);
				else
				  buf.append(((NTPrincipal)listArr.get(i)).getSamAccountName()).append(NAME_SEP);
			}
			else if(listArr.get(i) instanceof UserGroup) {
				buf.append(((UserGroup)listArr.get(i)).getName()).append(NAME_SEP);
			}
        }
        return buf.toString();
    }


    /**
     * This converts the names contained in searchFeild to NtPrincipal Object.
     * @param searchText
     * @return Converted List from searchField.
     */
    public Collection<NTPrincipal> getNTSids(String searchText, ArrayList<UserGroup> userGroupsList) {
        StringTokenizer tokenizer = new StringTokenizer(searchText,NAME_SEP);
        ArrayList names = new ArrayList();

        while(tokenizer.hasMoreTokens()) {
           names.add(tokenizer.nextToken());
        }

        try {

	        String[] array = new String[names.size()];
	        Collection<NTPrincipal> newresults = new ArrayList<NTPrincipal>();
	        for(int i = 0; i<names.size(); i++) {
	           boolean found = false;

				array[i] = (String) names.get(i);
	            for (NTPrincipal prin : searchResultsList) {
	            	if(!StringUtil.isNullOrEmpty(prin.getDomain())) {
		            	if((prin.getDomain()+"\\"+prin.getSamAccountName()).equals(array[i])) {
 			            	found = true;
 			            	// A principal is added each time a name matches it, so a name typed
 			            	// twice gives two entries.
 			            	newresults.add(prin);
		            	}
	            	}
	            	else {
	            		if(prin.getSamAccountName().equals(array[i])) {
 			            	found = true;
 			            	newresults.add(prin);
 	            		}		            		
	            	}
				}
	            for(UserGroup userGroup : userGroupsList) {
	                if(userGroup.getName().equals(array[i])) {
	                	found = true;
	                }
	            }
	            if(!found) {
	            	// At the first unmatched name a full save-mode search runs, and its outcome is
	            	// returned instead of newresults.
	            	showProgressAndSearch(true);
	            	return searchResultsList;
	            }
	        }
	        return newresults;

        }
        catch (Exception e) {
            this.controller.showError("Error", e);
            return null;
        }
    }
    
	/**
	 * Normalizes the text first so the search and any later matching see the same tokens. The
	 * owner cast needs parent to be a JDialog, a Frame or null. Worker.post keeps this
	 * event-thread call waiting until the task ends while other Swing events are still dispatched,
	 * so the dialog stays responsive.
	 */
	private void showProgressAndSearch(boolean save) {
		trimSearchText();
		final DefaultProgressDialog progress;
		if (parent instanceof JDialog)
			progress = new DefaultProgressDialog((JDialog) parent);
		else
			progress = new DefaultProgressDialog((Frame) parent);
		// Reset on every call, since an earlier cancelled or failed search left it true.
		progressCancelled = false;
		progress.setIndeterminate(true);
		progress.setTitle(I18n.getInstance().getI18n(
				"AddNTUserPanel.progressTitle"));
		progress.setProgressText(I18n.getInstance().getI18n(
				"AddNTUserPanel.progressText"));
		progress.pack();
		progress.setVisible(true);
		try {
			Worker.post(new Task() {
				public Object run() throws Exception {
					try {
						performSearch(progress);
					} finally {
						// Hidden from this thread, so that the modal dialog lets Worker.post return.
						progress.setVisible(false);
					}
					return null;
				}
			});
		} catch (Exception e) {
			handleException(e, progress, save);
		}
		// The success path does not pass through handleException, so the dialog is hidden and
		// disposed here as well.
		progress.setVisible(false);
		progress.dispose();
		if(!progressCancelled)
			displaySearchResultUI(save);
	}
	
    /**
     * Returns the JOptionPane result, such as YES_OPTION or NO_OPTION; the dialog is owned by the
     * controller's main window, not by parent.
     */
    public int confirmDialog(String message,String title) {
		int selectedOption = JOptionPaneMultiLine.
		   showConfirmDialog(this.controller.getMainWindow(),
	      message,title,JOptionPane.
		   YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
		return selectedOption;
	}

    public void itemStateChanged(ItemEvent event) {
    }

    // DocumentListener
    public void insertUpdate(DocumentEvent e) {
        checkNameButton.setEnabled(e.getDocument().getLength()>0);
    }

    // DocumentListener
    public void removeUpdate(DocumentEvent e) {
      if (e.getDocument().getLength() == 0) {
          checkNameButton.setEnabled(false);
      }
  	else {
  		checkNameButton.setEnabled(true);
  	}
  	}
    // DocumentListener
    public void changedUpdate(DocumentEvent e) {
    }


    /** This method will return spUserGroup */
    public Collection<UserGroup> addSpUserGroups(String name) {
        try {
          // make a service broker to retrieve the details. 
          PrincipalService broker = (PrincipalService) controller.
              getRemoteObject(PrincipalService.class,
                  (BlockableWindow) controller.getMainWindow());
            return broker.searchUserGroups(name);
        }
        catch (Exception e) {
            this.controller.showError("Error", e);
            return null;
        }
    }


   /**
    * This method removes the UserGroups from selected List.
    */
    public ArrayList getUserGroupsList(Collection selectionList) {
        ArrayList list = new ArrayList();
        Iterator iter = selectionList.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if(obj instanceof NTPrincipal) continue;
            DbPrincipal prin = (DbPrincipal)obj;
            if(prin instanceof UserGroup) {
                list.add(prin);
            }
        }
        selectionList.removeAll(list);
        return list;
    }

	/**
	 * Return the text of search field.
	 * @return the trimmed search text
	 */
	public String getSearchFieldText() {
		// Rewrites the field in place, so reading the text also fires document events.
		trimSearchText();
		return searchField.getText();
	}


	/**
	 * With two or more tokens, each token is trimmed and the tokens are rejoined with single
	 * separators, e.g. " a ; b " becomes "a;b" and "a;;b" becomes "a;b". StringTokenizer skips the
	 * empty token between adjacent separators. With one token, only the outer whitespace goes,
	 * e.g. " alice " becomes "alice".
	 */
	public void trimSearchText() {
		StringBuffer newSearchFieldText = new StringBuffer();

		StringTokenizer st = new StringTokenizer(searchField.getText(), ";");
		if (st.countTokens()>1) {
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				
				if (newSearchFieldText.length() > 0) {
					newSearchFieldText.append(";");
				}
				newSearchFieldText.append(token.trim());
			}
		} else {
			newSearchFieldText.append(searchField.getText().trim());
		}

		searchField.setText(newSearchFieldText.toString());
	}
	
	/**
	 * Update the parent window.
	 * @param dialog
	 */
	public void setParentWindow(Component dialog) {
		parent = dialog;
	}

	/**
	 * Filters the search document: strips '*' from replaced or typed text and turns deletions into
	 * removal of whole names.
	 */
	public class CheckNamesDocumentFilter extends DocumentFilter {

		private boolean isInValidCharacter(char c) {
			
			return (c == '*') ;
		}

		public void replace(DocumentFilter.FilterBypass fb, int offset,
				int length, String text, AttributeSet attrs)
				throws BadLocationException {
			if (text != null) {
				StringBuffer buffer = new StringBuffer(text);

				// Scans back to front so deleting a character does not shift indexes still to be
				// checked, e.g. "a*b*" becomes "ab".
				for (int i = buffer.length() - 1; i >= 0; i--) {
					if (isInValidCharacter(buffer.charAt(i))) {
						buffer.deleteCharAt(i);
					}
					text = buffer.toString();

				}
				super.replace(fb, offset, length, text, attrs);
			}

		}
		
		/**
		 * Deleting a separator removes the name before it: in "a;b;c", deleting the ';' at offset
		 * 3 removes ";b", leaving "a;c". Deleting inside a name followed by a separator removes
		 * that name and one neighbouring separator. Deletions inside the last name, or spanning an
		 * inner separator, are applied unchanged.
		 */
		public void remove(DocumentFilter.FilterBypass fb, int offset,
				int length) throws BadLocationException{
			int len = fb.getDocument().getLength();
			String text = fb.getDocument().getText(0,len);
			String textToDelete = fb.getDocument().getText(offset, length);
			
			if(textToDelete.endsWith(";")||
					textToDelete.startsWith(";")) {
				int lastIndex = text.lastIndexOf(';', offset);
				
				int nextToLastIndex = text.lastIndexOf(';',lastIndex - 1);
				
				// With no earlier separator, everything from the start through the deleted text
				// goes, e.g. deleting the ';' in "a;b" leaves "b".
				if(nextToLastIndex == -1)
				   fb.remove(0,offset+length);
				else
					fb.remove(nextToLastIndex,offset - nextToLastIndex);
			}
			else if(textToDelete.indexOf(";") == -1) {
				if((text.indexOf(';', offset)) != -1 ) {
					int nextIndex = text.indexOf(';',offset);
					// In "ab;cd;ef", deleting 'd' at offset 4 first removes "d", giving "ab;c;ef",
					// then the second removal takes ";c", giving "ab;ef".
					fb.remove(offset,nextIndex-offset);
					
					// Looked up in the text captured before the first removal; this still holds
					// because that removal lay after the offset.
					int previousIndex = text.lastIndexOf(';', offset);
					
					if(previousIndex == -1)
						fb.remove(0,offset+1);
					else
						fb.remove(previousIndex,offset-previousIndex);
				}
				else 
					super.remove(fb, offset, length);
			}
			else {
				super.remove(fb, offset, length);
			}
			
		}
	}

}
