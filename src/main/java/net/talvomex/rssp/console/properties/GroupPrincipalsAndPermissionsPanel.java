package net.talvomex.rssp.console.properties;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.security.Principal;
import net.talvomex.rssp.security.acl.api.Acl;
import net.talvomex.rssp.security.acl.api.AclEntry;
import net.talvomex.rssp.security.acl.api.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.ListDataModel;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.AddNTUserPanel;
import net.talvomex.rssp.console.AddNTUsersInputVerifier;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.PrincipalSelectionPanel;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.db.StaleObjectStateException;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclEntryFactory;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.acl.DbPermission;
import net.talvomex.rssp.security.acl.RemoteAclBroker;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.PrincipalUtil;
import net.talvomex.rssp.security.principal.UserGroup;

import org.apache.log4j.Logger;

public class GroupPrincipalsAndPermissionsPanel extends JPanel {
	public static enum DialogResponseEnum { COPY, REMOVE, CANCEL };
	private GroupPermissionsPropertySheetContentController permissionsPropertySheetController;
	private TabContext tabContext;
	private Group group;
	private boolean groupInherited = false;
	private Acl acl;
	private Map<DbPrincipal, ArrayList<String>> inheritedData;
	private Map<DbPrincipal, ArrayList<String>> nonInheritedData;
    private Principal aclOwner;

	private RemoteAclBroker aclBroker;
	
	private PrincipalSelectionPanel principalPanel;
	private JList principalPanelList;
	private Action principalPanelAddAction;
	private Action principalPanelRemoveAction;
	private DbPrincipal principalPanelSelectedPrincipal = null;
	
	private GroupPermissionsTreeTablePanel permissionsPanel;
	private JPanel advancedPanel;

	/**
	 * While this is true, selection events from rebuilding the list are ignored, so the
	 * permissions panel does not load or save data for a half-built list.
	 */
	private boolean ignorePrincipalPanelListSelectionChange = false;
	
	private boolean changesSaved = true;
	
		
	/**
	 * Principals are ordered and compared by their display text, so two principals with the same
	 * toString() count as one key in the TreeMap and sort to the same place in the list.
	 */
	private Comparator principalComparator = new Comparator() {
		public int compare(Object object1, Object object2) {
			DbPrincipal principal1 = (DbPrincipal)object1;
			DbPrincipal principal2 = (DbPrincipal)object2;

			return principal1.toString().compareTo(principal2.toString());
		}
	};
	private Logger logger = Logger.getLogger(GroupPrincipalsAndPermissionsPanel.class.getName());
	

	private static Cursor waitCursor = new Cursor (Cursor.WAIT_CURSOR);
    private static final Cursor defaultCursor = new Cursor (Cursor.DEFAULT_CURSOR);
    
    
	public GroupPrincipalsAndPermissionsPanel(
			GroupPermissionsPropertySheetContentController permissionsPropertySheetController) {
		this.permissionsPropertySheetController = permissionsPropertySheetController;
		this.tabContext = permissionsPropertySheetController.getWindowContext();
		
		// This map is created once and reused; refresh() clears and refills it instead of
		// replacing it, so anything that keeps a view of it stays attached.
		this.nonInheritedData = new TreeMap(principalComparator);
		
		this.setLayout(new BorderLayout());
		
		// setup default display
		JLabel label = new JLabel(I18nCommon.PLEASE_WAIT.getString());
		label.setHorizontalAlignment(JLabel.CENTER);
		this.add(label, BorderLayout.CENTER);
		this.setCursor(waitCursor);
	}
	
	
	/** Refresh data. Called by master controller
	 * (The tab in the property sheet that is the parent of this panel)
	 */
	public void refresh(RemoteAclBroker aclBroker) {
		if (permissionsPropertySheetController.permissionAllow) {
			try {
				// note: assume that check if user has permission to update has already
				// been done (in the master controller)
				this.aclBroker = aclBroker;
				this.group = permissionsPropertySheetController.getGroup();
				
				aclBroker.setEntity(group);
				this.groupInherited = permissionsPropertySheetController.isGroupInherited();
	            // If the owner lookup throws a NullPointerException, the group is treated as
	            // having no owner. save() then leaves the ACL owner unchanged.
	            try{
	            	this.aclOwner = aclBroker.getOwner();
	            }catch(NullPointerException npe){
	            	this.aclOwner = null;
	            }
	            
				// The checked-out ACL is edited in memory until save() checks it in, then it is
				// checked out again.
				this.acl = aclBroker.checkout();
				
				// load non-inherited data
				this.nonInheritedData.clear();
	            GroupPermissionsHelper.populateDataFromAcl(acl, nonInheritedData);
	            
	            // load inherited data (this was already done in the master controller)
	            this.inheritedData = permissionsPropertySheetController.getInheritedData();
				
				// setup display
				if (this.permissionsPanel == null) {
					initializePanels();
				}
				
				// refresh the list of principals in the PrincipalSelectionPanel
				refreshPrincipals();
			}
			catch (Exception e) {
				tabContext.showError(I18nCommon.ERROR.getString(), e);
			}
		}
		else {
			showAccessDenied();
		}
	}
	
	
	/**
	 * This replaces the whole content with the access-denied pane and drops permissionsPanel, so
	 * the next permitted refresh() builds the panels again.
	 */
	public void showAccessDenied() {
		removeAll();
		permissionsPanel = null;
		add(permissionsPropertySheetController.getAccessDeniedPane(
				new AclPermission("Owner", "allactions")));
		tabContext.getMainWindow().repaint();
		this.setCursor(defaultCursor);
	}
	
	private void initializePanels() {
		// setup params for PrinipalSelectionPanel
		principalPanelAddAction = new AbstractAction(I18nCommon.ADD_ELLIPSES.getString()) {
			public void actionPerformed(ActionEvent ae) {
				addActionPerformed(ae);
			}
		};
		principalPanelRemoveAction = new AbstractAction(I18nCommon.REMOVE_ELLIPSES.getString()) {
			public void actionPerformed(ActionEvent ae) {
				removeActionPerformed(ae);
			}	
		};
		principalPanelAddAction.setEnabled(true);
		principalPanelRemoveAction.setEnabled(false);
		
		// setup PrincipalSelectionPanel
		principalPanel = new PrincipalSelectionPanel(nonInheritedData.keySet(), 
				principalPanelAddAction, principalPanelRemoveAction, I18n.getInstance()
				.getI18n("PrincipalSelectionPanel.aclTitle"), tabContext);
		// get JList from PrincipalSelectionPanel to choose principals
		principalPanelList = principalPanel.getListView();
		principalPanelList.setCellRenderer(new PrincipalListCellRenderer());
        principalPanelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        principalPanelList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent lse) {
            	listSelectionChanged(lse);
            } 
        });
		
		// setup params for PermissionsPanel
        permissionsPanel = new GroupPermissionsTreeTablePanel(this,
        		principalPanelList, permissionsPropertySheetController.getConfigObject().getActionNames(),
        		permissionsPropertySheetController.getConfigObject().getRootTargets(),
        		permissionsPropertySheetController.getConfigObject().getValidPermissionKeys());
        
        // construct the advanced panel
        JLabel advancedLabel = new JLabel(I18n.getInstance()
				.getI18n("GroupPrincipalsAndPermissionsPanel.advancedLabelText"));
        Action advancedButtonAction = new AbstractAction(I18n.getInstance()
        		.getI18n("GroupPrincipalsAndPermissionsPanel.advancedButtonText")) {
			public void actionPerformed(ActionEvent ae) {
				advancedButtonAction(ae);
			}
		};
        JButton advancedButton = new JButton(advancedButtonAction);
		
		advancedPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		advancedPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));		
		advancedPanel.add(advancedLabel);
		advancedPanel.add(advancedButton);
		
		// setup JSplitPane
		removeAll();
	    JSplitPane sp = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT,
                principalPanel, permissionsPanel); 
	    sp.setDividerLocation(250);
	    
		this.setLayout(new BorderLayout());
	    this.add(sp, BorderLayout.CENTER);
	    this.add(advancedPanel, BorderLayout.SOUTH);
	    tabContext.getMainWindow().repaint();
	    this.setCursor(defaultCursor);
	}
	
	private void refreshPrincipals() {
		// Remove all the current principals and rebuild the list
		ignorePrincipalPanelListSelectionChange = true;
		
		// This is the union of both maps. A principal that has both inherited and non-inherited
		// data appears once.
		HashSet combinedPrincipals = new HashSet(nonInheritedData.keySet());
		combinedPrincipals.addAll(inheritedData.keySet());
		this.principalPanel.populateListModel(combinedPrincipals);
		
		ignorePrincipalPanelListSelectionChange = false;
		
		// To clear the permissions panel
		if (combinedPrincipals.size() == 0) 
			permissionsPanel.clearData();
		
		refreshPrincipalList();
		
		enableDisableRemovePrincipalButton();
	}
	
	/**
	 * Refresh the principals list
	 */
	private void refreshPrincipalList() {
		ListDataModel principalPanelListDataModel = (ListDataModel)this.principalPanelList.getModel();
		// The model is sorted in place with the same display-text order as the TreeMap. Selecting
		// row 0 afterwards fires the listener, which now runs because the ignore flag was reset
		// above.
		Collections.sort(principalPanelListDataModel, principalComparator);
		if (principalPanelList.getModel().getSize() > 0)
			principalPanelList.setSelectedIndex(0);
		
		principalPanelList.repaint();
	}
	
	private void addActionPerformed(ActionEvent ae) {
		
		// we're about to add a new principal to the JList for selection, so first
		// save settings from previously selected principal
		if (principalPanelSelectedPrincipal != null)
			nonInheritedData.put(principalPanelSelectedPrincipal, permissionsPanel.getNonInheritedData());
		
		try {
	        // show the dialog		
	        AddNTUserPanel addUsersPanel = new AddNTUserPanel(tabContext, true);
	        AddNTUsersInputVerifier verifier = new AddNTUsersInputVerifier();
			 StandardDialog dialog = StandardDialog.createOkCancel(
						 tabContext.getMainWindow(),
		                 addUsersPanel, verifier); 			
			 dialog.setTitle(I18n.getInstance()
					 .getI18n("AddNTUserPanel.mainTitle"));
			 addUsersPanel.setParentWindow(dialog);
			 if (dialog.showDialog() == StandardDialog.OK_OPTION){
				  addUsersPanel.setParentWindow(tabContext.getMainWindow());
				  
				  boolean hasProblemAddingAssociation = principalPanel.populateAndResolveList(addUsersPanel.saveActionPerformed()); 
				  if (hasProblemAddingAssociation) {
					  JOptionPaneMultiLine.showMessageDialog(this,
							  I18n.getInstance().getI18n("AddEditUserGroupPanel.messageDialog.memberAlreadyExists"),
							  I18n.getInstance().getI18n("AddEditUserGroupPanel.messageDialog.memberAlreadyExistsTitle"),
							  JOptionPaneMultiLine.INFORMATION_MESSAGE, null); 
				  }
					
				// update cache if necessary
				tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).
						getTicketingServiceFacade().callbackOnManageUserGroups();
				
				// now add to non-inherited principal data list
				for (DbPrincipal principal : this.principalPanel.getNewMembers()) {
			        // A newly added principal starts with an empty permission list. A principal
			        // that is already present keeps its current permissions.
			        if (principal != null && !nonInheritedData.containsKey(principal)) {
			            ArrayList<String> permissions = new ArrayList<String>();
			            nonInheritedData.put(principal, permissions);
			        }
				}
					 
				// refresh the list of principals
		        refreshPrincipals();
			        
		        // force save even if no change was made
		        changesSaved = false;
		        
	        }
		}
		catch (Exception ignore) {
			tabContext.showError(I18nCommon.ERROR.getString(), ignore);
		} 
	}
	
	public void removeActionPerformed(ActionEvent ae) {
		String msg = I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.confirmDialog.removeMessage");
		String title = I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.confirmDialog.removeTitle");	
		try {
			// confirm delete action
			if (JOptionPaneMultiLine.showConfirmDialog(
					this, msg, title,
					JOptionPaneMultiLine.YES_NO_OPTION,
					JOptionPaneMultiLine.QUESTION_MESSAGE) == JOptionPaneMultiLine.YES_OPTION) {
				// Only non-inherited data is dropped. A principal that also has inherited data
				// shows up again after the refresh, because the list is the union of both maps.
				int[] selectedRows = principalPanelList.getSelectedIndices();
				for (int i = 0; i < selectedRows.length; i++) {
					DbPrincipal principal = (DbPrincipal)principalPanel.getListModel().get(selectedRows[i]);
					nonInheritedData.remove(principal);
				}
				// The selection is cleared once removal is confirmed so the removed principal's edits
				// are not written back into nonInheritedData when refreshPrincipals() changes the selection.
				principalPanelSelectedPrincipal = null;
		        refreshPrincipals();
		        
				// force save even if no change was made
		        changesSaved = false;	       	
			}
		}
		catch (Exception ignore) {
			tabContext.showError(I18nCommon.ERROR.getString(), ignore);
		}
	}
	
	/**
	 * An empty or null permission list from the panel is never written back. The panel edits the
	 * stored list in place, so clearing every box for a principal already empties that list.
	 */
	private void savePermissionChangesToSelectedPrincipal() {
		// save data from permissions panel
		if ((principalPanelSelectedPrincipal != null) && 
				(permissionsPanel.getNonInheritedData() != null) && 
				permissionsPanel.getNonInheritedData().size() > 0) {
	        nonInheritedData.put(principalPanelSelectedPrincipal, permissionsPanel.getNonInheritedData());
		}
	}
	
	public void save() {
		try{
            DbPrincipal owner = (DbPrincipal) aclBroker.getOwner();
            
            boolean allowed;
            
            User user = tabContext.getAppBusinessModel().getUser(tabContext.getCurrentSite());
            
            // Saving is allowed only if the current user matches the ACL owner or holds
            // ALL_ACCESS.
            if(PrincipalUtil.findIn(user, owner)){
            	allowed = true;
            }else{
            	allowed = false;
            	
            	if(tabContext.isPermissionGranted(PermissionUtil.ALL_ACCESS)){
            		allowed = true;
            	}
            }
            
            if(allowed){
            
				// save data from permissions panel
				savePermissionChangesToSelectedPrincipal();
					
				// step 1: validation criteria
				for (DbPrincipal principal: nonInheritedData.keySet()) {
					// If a user has the "Scan" permission for any agents then the user must have Write permission
					// to Policy and Read permission to Network Locations.
					Sensor sensorType = tabContext.getAppBusinessModel().getRole(tabContext.getCurrentSite(), 28);
					if (sensorType != null) {
						AclPermission permission = sensorType.getPermission("/st:SensorType/st:Actions/st:Object/st:Group/st:Action[@Name=''{0}'']", "iss.menu.action.scan"); 
						String scanKey = permission.getPermissionName();
						// Keys for this rule use "<sensor name>|<namespace>^<action>". For a
						// sensor named "Agent", the policy key is "Agent|Policy^Write".
						String policyKey = sensorType.getName() + "|" + "Policy" + "^" + "Write";
						String networkLocationsKey = sensorType.getName() + "|" + PermissionUtil.networkLocationsNamespace + "^" + "Read";
						// The scan dependency is checked only against non-inherited data. Missing
						// keys are added to the principal's non-inherited list.
						if (checkIfValid(principal, scanKey, nonInheritedData)) {
							if (!checkIfValid(principal, policyKey, nonInheritedData)) {
								// add missing permission into non-inherited permissions
								nonInheritedData.get(principal).add(policyKey);
							}
							if (!checkIfValid(principal, networkLocationsKey, nonInheritedData)) {
								// add missing permission 
								nonInheritedData.get(principal).add(networkLocationsKey);
							}
						}
					}
						
					String assetsWriteKey = "Assets^Write";
					String groupsWriteKey = "Group^Write";
					String agentsWriteKey = "Agents^Write";

					//if a user has write on assets then the user must have write and read on Groups	
					if (checkIfValid(principal, assetsWriteKey, nonInheritedData)) {
						// If the principal already has Group^Write, directly or by inheritance,
						// this continue skips the Agents rule, the Group^Read prompt and the
						// empty-permission check for this principal.
						if (checkIfValid(principal, groupsWriteKey, nonInheritedData) || checkIfValid(principal, groupsWriteKey, inheritedData)) {
							// no further checks for this principal
							continue;
						}
						// Writing to Assets adds both Group^Write and Group^Read to the
						// principal's own list.
						nonInheritedData.get(principal).add(groupsWriteKey);
						nonInheritedData.get(principal).add("Group^Read");
					}
						
					//if a user has write permissions on Agents he must have write on Assets and write and read on groups
					if (checkIfValid(principal, agentsWriteKey, nonInheritedData)) 
						if ((!checkIfValid(principal, groupsWriteKey, nonInheritedData)) && (!checkIfValid(principal, groupsWriteKey, inheritedData))) {
							nonInheritedData.get(principal).add(groupsWriteKey);
							nonInheritedData.get(principal).add("Group^Read");
								
							if (!nonInheritedData.get(principal).contains(assetsWriteKey))
								nonInheritedData.get(principal).add(assetsWriteKey);
						} else {
							// This continue also skips the Group^Read prompt and the
							// empty-permission check for this principal.
							if (checkIfValid(principal, assetsWriteKey, nonInheritedData) || checkIfValid(principal, assetsWriteKey, inheritedData)) {
								// no further checks for this principal
								continue;
							}
							nonInheritedData.get(principal).add(assetsWriteKey);
						}
				
				
					// warning if group READ Permission not checked add the permission
					String groupsReadKey = "Group^Read";
					// This only asks the user. If they answer No, the principal is saved without
					// Group^Read.
					if (!checkIfValid(principal, groupsReadKey, nonInheritedData) && !checkIfValid(principal, groupsReadKey, inheritedData)) {
						int response = JOptionPaneMultiLine.showConfirmDialog(this, 
							 I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.warningNoReadGroupPermissionMsgText",
								new Object[] { "'" + principal.toString() + "' "}),
							 I18nCommon.INFORMATION.getString(), 
							 JOptionPaneMultiLine.YES_NO_OPTION, 
							 JOptionPaneMultiLine.QUESTION_MESSAGE);
							if (response == JOptionPaneMultiLine.YES_OPTION)	{
								nonInheritedData.get(principal).add(groupsReadKey);
								permissionsPanel.repaint();
							}
			
						// step 2: check for invalid persistence model
						// principal must have at least one inherited or non-inherited permission
						if ((!inheritedData.containsKey(principal)) && 
								((nonInheritedData == null) ||
								(!nonInheritedData.containsKey(principal)) ||
								(nonInheritedData.get(principal).size() < 1))) {
								JOptionPaneMultiLine.showMessageDialog(this,
								I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.cannotSaveMsgText", new Object[] { "'" + principal + "'" }),
								I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.cannotSaveMsgTitle"),
								JOptionPaneMultiLine.INFORMATION_MESSAGE,
								null);
								return;
						}
					}
				}
					
				// warn about read permission on the site group for all groups except root
				if (!group.isRoot()) {
					tabContext.showWarningOnSiteGroupRead();
		        }
				
				// nothing to persist
				if (areChangesSaved()) {
					return;
				}
		
				AclService aclService = (AclService) tabContext.getRemoteObject(AclService.class);
		        GroupBroker groupService = (GroupBroker) tabContext.getRemoteObject(GroupBroker.class);
				
				// step 2 - add/remove permissions for each principal in the nonInheritedData collection
				for (DbPrincipal principal: nonInheritedData.keySet()) {
					ArrayList<String> permissions = nonInheritedData.get(principal);
					AclEntry entry = findEntry(principal);
					if (entry != null) 
						updateAclEntry(entry, permissions);
					else {
						addAclEntry(principal, permissions);
					}
				}
					
				 // step 3 - remove AclEntry objects where principal no longer exists in nonInheritedData
				ArrayList<AclEntry> deletionList = new ArrayList<AclEntry>();
				// Entries are collected first and removed afterwards, so the ACL is not changed
				// while its enumeration is running.
				for (Enumeration entries = acl.entries(); entries.hasMoreElements();) {
					AclEntry aclEntry = (AclEntry)entries.nextElement();
					if (!nonInheritedData.containsKey(aclEntry.getPrincipal())) {
						deletionList.add(aclEntry);
						}
					}
		
				for (AclEntry deletionEntry : deletionList) {
					// Any ACL entry whose principal is not a key in nonInheritedData is deleted.
					// Inherited-only principals therefore have no entry of their own.
					this.acl.removeEntry(null, deletionEntry);
				}
		            
				//change Acl owner if changed
		        Principal oldAclOwner = aclBroker.getOwner();
		        // The owner is changed only when one is known and it differs from the owner
		        // currently stored.
		        if(aclOwner != null && !aclOwner.equals(oldAclOwner)){
		            acl.addOwner(null, aclOwner);
		        }
		            
				// checkin
				this.aclBroker.checkin(aclService, this.acl);
				this.aclBroker.load(this.aclBroker.getID());
				acl = this.aclBroker. checkout();
		        
				// The inherit flag is stored by a separate call after the ACL checkin. If this
				// call throws, the ACL changes are already stored.
				groupService.setInheritedACL(group.getId(), groupInherited);
				
				group.setInheritedACL(groupInherited);
				Tree tree = tabContext.getAppBusinessModel().getSite(
                   tabContext.getCurrentSite()).getTree();
	            Group cachedGroup = tree.get(group.getId());
				// The cached group is removed and added again around the change so the tree picks
				// up the new inherit state.
				tree.remove(cachedGroup);
				cachedGroup.setInheritedACL(groupInherited);
				tree.add(cachedGroup);
				
				changesSaved = true;
	            }else{
	            // user is not granted
	            tabContext.showAccessDenied(new AclPermission("Owner", 
	                        "allactions"));
	           }						
			} catch (StaleObjectStateException e) {
		       	// On a stale ACL, the edits are discarded and marked as saved, so the user is not
		       	// asked to save them again.
		       	JOptionPaneMultiLine.showMessageDialog(tabContext.getMainWindow(),  
		       			  I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.StateACLMessage"),
	            		  I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.StateACLTitle"),
	            		  JOptionPaneMultiLine.WARNING_MESSAGE,
	            		  null);
		       	changesSaved = true;
		    } catch (Exception e) {
				tabContext.showError(I18nCommon.ERROR.getString(), e);
			}
		}
	
	private boolean checkIfValid(DbPrincipal principal, String permissionType,
			 					 Map <DbPrincipal, ArrayList<String>> map) {
		return ((map != null) && map.containsKey(principal) && 
				(map.get(principal) != null) && 
				map.get(principal).contains(permissionType));
	}
	
	/**
	 * @param principal
	 * @param permissions
	 * @throws Exception
	 */
	private void addAclEntry(DbPrincipal principal,
			ArrayList<String> permissions) throws Exception {

		// null check; there is no entry to add
		if (permissions == null)
			return;

		AclEntry entry = AclEntryFactory.create(principal);

		// add the permissions to the new entry
		String key;
		for (Iterator<String> i = permissions.iterator(); i.hasNext();) {
			key = i.next();
			// Keys use "Target^Action", so "Group^Write" gives target "Group" and action "Write".
			// A key without "^" throws NoSuchElementException, and save() reports it as an error.
			StringTokenizer tokenizer = new StringTokenizer(key, "^");
			// note: 'target' here means the target name
			String target = tokenizer.nextToken();
			String action = tokenizer.nextToken();
			Permission addPermission = permissionsPropertySheetController
					.resolvePermission(target, action);
			// Keys that do not resolve to a permission are skipped without any message.
			if (addPermission != null) {
				entry.addPermission(addPermission);
			}
		}
		this.acl.addEntry(null, entry);
	}

	/**
	 * @param aclEntry
	 * @param permissions
	 * @throws Exception
	 */
	private void updateAclEntry(AclEntry aclEntry,
			ArrayList<String> permissions) throws Exception {

		boolean foundPermission = false;

		// add new permissions if the permission does not already exist
		for (String key : permissions) {
			foundPermission = false;

			// check if already exists
			Enumeration<Permission> aclEntryPermissions = aclEntry
					.permissions();
			while (aclEntryPermissions.hasMoreElements()) {
				DbPermission aclEntryPermission = (DbPermission) aclEntryPermissions
						.nextElement();
				String aclPermission = new StringBuffer(aclEntryPermission
						.getTarget().getName()).append("^").append(
						aclEntryPermission.getAction().getName()).toString();
				// Existing permissions are compared in the same "Target^Action" form, built from
				// the target and action names.
				if (aclPermission.equals(key)) {
					foundPermission = true;
				}
			}

			if (!foundPermission) {
				// if not already exists then add it
				StringTokenizer tokenizer = new StringTokenizer(key, "^");

				// note: 'target' here means the target name
				String target = tokenizer.nextToken();
				String action = tokenizer.nextToken();
				Permission addPermission = permissionsPropertySheetController
						.resolvePermission(target, action);
				if (addPermission != null) {
					aclEntry.addPermission(addPermission);
				}
			}
		}

		// remove old unused permissions
		ArrayList<Permission> deletionList = new ArrayList<Permission>();
		Enumeration<Permission> aclEntryPermissions = aclEntry.permissions();
		while (aclEntryPermissions.hasMoreElements()) {
			DbPermission aclEntryPermission = (DbPermission) aclEntryPermissions
					.nextElement();
			String aclPermission = new StringBuffer(aclEntryPermission
					.getTarget().getName()).append("^").append(
					aclEntryPermission.getAction().getName()).toString();
			// Removal only needs the entry's own permissions, so an unresolvable key in the list
			// does not protect or remove anything.
			if (!permissions.contains(aclPermission)) {
				deletionList.add(aclEntryPermission);
			}
		}

		for (Permission deletionEntry : deletionList) {
			aclEntry.removePermission(deletionEntry);
		}
	}

	private void listSelectionChanged(ListSelectionEvent lse) {
		if (!this.ignorePrincipalPanelListSelectionChange) {
			// Events fired while the selection is still adjusting are skipped, so the data is
			// switched once per final selection.
			if (!(lse.getValueIsAdjusting())) {
				refreshPrincipalButtonsAndPermissionsPanel();
			}
		}
	}
	

	private void refreshPrincipalButtonsAndPermissionsPanel() {
		// The Remove button state is updated later on the event thread, after
		// principalPanelSelectedPrincipal has been set below.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				enableDisableRemovePrincipalButton();
			}
		});
	
		if ((principalPanelList != null) && 
			(principalPanelList.getSelectedIndices().length != 0)) 
		{
			// save permissions changes for old princpal before switching to new principal
			savePermissionChangesToSelectedPrincipal();
			
			// now switch to new principal
			this.principalPanelSelectedPrincipal = (DbPrincipal)this.principalPanel.getListView().getSelectedValue();
			// Either map may have no entry for this principal, so setData can receive null for
			// either argument.
			this.permissionsPanel.
				setData(nonInheritedData.get(principalPanelSelectedPrincipal),
							  inheritedData.get(principalPanelSelectedPrincipal));
		}
		else {
			permissionsPanel.clearData();
		}
	}
			
	private void advancedButtonAction(ActionEvent ae){
		try{	
			// add check box for InheritFromParent
			JCheckBox inheritFromParentCheckBox = new JCheckBox(I18n.getInstance()
					.getI18n("GroupPrincipalsAndPermissionsPanel.inheritFromParentCheckBoxText"));
			// A group with no parent cannot inherit, so its checkbox is disabled and shown
			// unchecked.
			if (group.getParentId() == null) {
				inheritFromParentCheckBox.setEnabled(false); 
			}
			else
				inheritFromParentCheckBox.setEnabled(true);
			
			// set ischecked
			if (group.getParentId() == null)
				inheritFromParentCheckBox.setSelected(false);
			else
				inheritFromParentCheckBox.setSelected(groupInherited);
			
		    // setup panel inside tab
		    double[][] permissionLayoutSizes = {
	           	//Columns
	           	{ 
	           		TableLayout.PREFERRED,
	           		TableLayout.FILL
	           	},
	           	//Rows
	           	{ 
	           		TableLayout.PREFERRED,
	               	TableLayout.FILL
	            }
	        };
		     JPanel permissionsPanel = new JPanel(new TableLayout(permissionLayoutSizes));
		     permissionsPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		     permissionsPanel.add(inheritFromParentCheckBox, "0, 0, 0, 0");
		     
		     JTabbedPane tabbedPane = new JTabbedPane();	     
		     tabbedPane.add(I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.permissionsTabText"), permissionsPanel);   
		     
		     PermissionsOwnerPanel ownerPanel = new PermissionsOwnerPanel(aclOwner);	     
             JTextField changeOwnerTextField = ownerPanel.getOwnerTextField();
	         JButton checkNamesButton = ownerPanel.getCheckNameButton(); 
	         
	         tabbedPane.add(I18n.getInstance().getI18n("GroupPrincipalsAndPermissionsPanel.ownerTabText"), ownerPanel);
		
			 // show the dialog
			 // create OK/Cancel dialog as background for panel
			 Action helpAction = tabContext.getHelpAction(this.getClass(), "GroupPrincipalsAndPermissionsPanel");
			 AdvancedDialogInputVerifier inputVerifier = new AdvancedDialogInputVerifier(tabContext, changeOwnerTextField);
			 StandardDialog dialog = StandardDialog.createOkCancelHelp(tabContext.getMainWindow(),
					    	  tabbedPane, inputVerifier, helpAction);
			 dialog.setTitle(I18n.getInstance().getI18n(
					 "GroupPrincipalsAndPermissionsPanel.advancedDialogTitle", new Object[] {group.getName()}));
		
			// add listeners
			ChangeOwnerTextFieldKeyListener changeOwnerTextFieldKeyListener = new ChangeOwnerTextFieldKeyListener(changeOwnerTextField, checkNamesButton);
			changeOwnerTextField.addKeyListener(changeOwnerTextFieldKeyListener);
			
			CheckNamesButtonActionListener checkNamesButtonActionListener = new CheckNamesButtonActionListener(tabContext, dialog, changeOwnerTextField, inputVerifier);
			checkNamesButton.addActionListener(checkNamesButtonActionListener);
			
			InheritFromParentCheckBoxActionListener inheritFromParentCheckBoxActionListener 
								= new InheritFromParentCheckBoxActionListener(this,  dialog, 
															 inheritFromParentCheckBox);  
			inheritFromParentCheckBox.addActionListener(inheritFromParentCheckBoxActionListener);
			
			
			 // if user selects ok, apply the changes
			 if (dialog.showDialog() == StandardDialog.OK_OPTION){
		        
				 boolean principalListChanged = false;
		         
		         // refresh principal list, depending on state of chechbox;
				 ListDataModel principalPanelListDataModel = (ListDataModel)this.principalPanelList.getModel();
					
				 // Only a change of state acts here. Checking the box loads the parent's
				 // principals into both inheritedData and the list.
				 if (!groupInherited && inheritFromParentCheckBox.isSelected()) {
		        		// if inherit from parent is now checked, add principals from parent to the list
		        		GroupPermissionsHelper.populateInheritedPermissionData(tabContext, group, inheritedData, logger);
						for (DbPrincipal principal: inheritedData.keySet()) {
							if (!principalPanelListDataModel.contains(principal))
								principalPanelListDataModel.add(principal);
						}
						principalListChanged = true;
						changesSaved = false;
		         } else if (groupInherited && !inheritFromParentCheckBox.isSelected()) {
		        	// if inherit from parent is now unchecked, add inherited permissions to non-inherited permission set
		        	if (inheritFromParentCheckBoxActionListener.getDialogResponse() == DialogResponseEnum.COPY) {
						for (DbPrincipal principal: inheritedData.keySet()) {
						    if (!nonInheritedData.containsKey(principal) ||
						    		(nonInheritedData.get(principal) == null)) {
						        nonInheritedData.put(principal, inheritedData.get(principal));
						    }
						    else {
						        // need to add entry by entry to nonInheritedData here
						        for (String permission : inheritedData.get(principal)) {
						            if (!nonInheritedData.get(principal).contains(permission)) {
						                nonInheritedData.get(principal).add(permission);
						            }
						        }
						    }
						}
						inheritedData.clear();
						changesSaved = false;
		        	}
		        	else if((inheritFromParentCheckBoxActionListener.getDialogResponse() == DialogResponseEnum.REMOVE)) {
		        		// remove inherited principals from the list
		        		for (DbPrincipal principal: inheritedData.keySet()) {
		        			// only remove principals that have no entry in nonInheritedData
						    if (!nonInheritedData.containsKey(principal) ||
						    		(nonInheritedData.get(principal) == null)) {
						    	
								 ((ListDataModel)this.principalPanelList.getModel()).remove(principal);
								 // if principal being deleted is currently selected then de-select
								 if (principal.equals(principalPanelSelectedPrincipal)) {
									 principalPanelSelectedPrincipal = null;
								 }
						    }
						}
		        		inheritedData.clear();
		        		changesSaved = false;
		        	}
		        	principalListChanged = true;		           
		         }
		       
		        if (principalListChanged) {
		     	    // revise display of list
		            refreshPrincipalList();
		        }
		         
		        refreshPrincipalButtonsAndPermissionsPanel();
		       
		        // remember the new inherit state
		        this.groupInherited = inheritFromParentCheckBox.isSelected();
		        
		        // The owner changes only when the verifier accepted a new name through Check
		        // Names.
		        if(inputVerifier.getVerifiedNewOwner() != null){
		        	changesSaved = false;
		        	aclOwner = inputVerifier.getVerifiedNewOwner();
		        }
		        
			 }
			 
			changeOwnerTextField = null;
			dialog = null;
			
		} catch (Exception e) {
			tabContext.showError(I18nCommon.ERROR.getString(), e);
		}
	}// end advancedButtonAction()
	
	private void enableDisableRemovePrincipalButton() {
		// An inherited principal cannot be removed here. A principal with both inherited and
		// non-inherited data also counts as inherited.
		if (inheritedData.containsKey(principalPanelSelectedPrincipal)) {
			this.principalPanelRemoveAction.setEnabled(false);
			return;
		}

		this.principalPanelRemoveAction.setEnabled(
				this.principalPanelList.getModel().getSize() > 0);
	}
	
	/**
	 * Returns true if no unsaved changes made to groups security.   
	 * @return
	 */
	public boolean areChangesSaved() {
		return changesSaved;
	}

	public void setChangesSaved(boolean changesSaved) {
		this.changesSaved = changesSaved;
	}

	/**
	 * Inner class for rendering JList of users/groups in PrincipalSelectionPanel
	 */
	private class PrincipalListCellRenderer extends DefaultListCellRenderer {
        /**
         * The default foreground is captured at construction and restored for rows that are
         * neither selected nor inherited.
         */
        private Color foregroundColor = this.getForeground();

	    public PrincipalListCellRenderer() {
	        super();
	    }
	
	    public Component getListCellRendererComponent(JList list, Object value,
	    		int index, boolean isSelected, boolean hasFocus) {
	        // If we don't call super() this returns blank JLabel
	    	JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index,
	                isSelected, hasFocus);
	        DbPrincipal principal = (DbPrincipal)value;
	       
	        if (principal instanceof UserGroup) {
	        	setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_USER_GROUP_SP));
	        }
	        else {
	        	setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_USER));
	        }

	        // text color for selected, inherited and normal display
	        if (isSelected)
	            label.setForeground(list.getSelectionForeground());
	        else if ((inheritedData != null) && (inheritedData.containsKey(principal)))
	            label.setForeground(Color.GRAY);
	        else
	            label.setForeground(foregroundColor);
	        
	        return label;
	    }
	}// end class PrincipalListCellRenderer
	
	
	/**
	 * lookup principal in acl
	 * @param principal
	 * @return
	 */
	private AclEntry findEntry(DbPrincipal principal) {
		Enumeration en = acl.entries();
		AclEntry entry;
		AclEntry ret = null;
		for (; en.hasMoreElements() && ret == null;) {
			entry = (AclEntry) en.nextElement();
			// The first entry whose principal equals the given one is returned. Otherwise the
			// result is null.
			if (entry.getPrincipal().equals(principal)) ret = entry;
		}
		return ret;
	}



}// end class GroupPrincipalsAndPermissionsPanel
