/*
 * Shows one property form for several selected hosts and writes chosen changes back to all of
 * them. getView builds the form once and fills each field with the value all hosts share, leaving
 * it blank when they differ; refresh loads owner suggestions and the function catalogue in the
 * background. A field can be edited only after its checkbox is ticked, and save copies only ticked
 * fields onto every host, hands the owner to the site cache, then sends each host to the server
 * asynchronously, asking the user to confirm OS changes that report associated groups. A
 * DirtyMonitor tracks edits and is cleared after binding, after the owner load and after a
 * completed save.
 */
package net.talvomex.rssp.console.asset;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.talvomex.gui.AutoCompletePopup;
import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.ComboDataModel;
import net.talvomex.gui.DirtyMonitor;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.SelectContentsFocusAdapter;
import net.talvomex.gui.style.BoxHeaderPanel;
import net.talvomex.gui.style.GradientPainter;
import net.talvomex.gui.style.ImagePainter;
import net.talvomex.gui.style.WatermarkPanel;
import net.talvomex.gui.table.FixedValueCellRenderer;
import net.talvomex.rssp.console.AppAction;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.properties.PropertySheetContentController;
import net.talvomex.rssp.console.properties.SaveProhibitedException;
import net.talvomex.rssp.entity.AssetFunction;
import net.talvomex.rssp.entity.AssetOwner;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.security.PermissionUtil;

import org.jdom.Element;

public class MultiAssetPropertySheet extends PropertySheetContentController {

    private JScrollPane assetScrollPane;
    private JPanel assetPropertiesPanel;
    private JTextField owner;
    private AutoCompletePopup ownerAutoComplete;
    private JCheckBox ownerCheckBox;
    private JComboBox criticality;
    private JCheckBox criticalityCheckBox;
    private AssetFunctionPanel functionPanel;
    private JCheckBox functionCheckBox;
    private JTextField netBiosDomain;
    private JCheckBox netBiosDomainCheckBox;
    private JTextField hostOS;
    private JCheckBox hostOSCheckBox;
    private JTextField hostOsVersion;
    private JCheckBox hostOsVersionCheckBox;
    
    /**
     * Owner cache of the site selected when the sheet was built; refresh loads it to feed the
     * owner autocomplete.
     */
    AssetOwnerCache assetOwners;
    
    /**
     * Maps each criticality key to its display value; keys become the combo items, and the map is
     * passed on again in the navigation object.
     */
    private Map criticalityMap;
    /**
     * Created only in createMultiView, so it is null until getView has run.
     */
    private DirtyMonitor monitor;


    public MultiAssetPropertySheet(String name, TabContext context, List focusedObjects, Element def, Map criticalityMap) {
        super(name, context, focusedObjects, def);
        this.criticalityMap = criticalityMap;
        // Resolved once through the currently selected site, so the sheet keeps this cache even if
        // the selection changes later.
        this.assetOwners = context.getAppBusinessModel().getSite(context.getCurrentSite()).getAssetOwners();
    }
    
    @Override
    protected void initTitle() {
        this.title = I18n.getInstance().getI18n("iss.asset.properties.title");
    }

    @Override
    protected void initIcon() {
        this.icon = ImageManager.getInstance().getLargeIcon(ImageManager.ICON_HOST);
    }
    
    /**
     * Accepts every focused selection.
     */
    public boolean canRenderForFocusedObjects() {
	return true;
    }

    /**
     * Runs in three stages: checks write permission on every host, copies each ticked field onto
     * all hosts in memory, then hands the owner to the site cache and, in its callback, sends the
     * hosts to the server asynchronously. Fields whose checkbox is not ticked stay untouched on
     * every host.
     */
    public void save() throws SaveProhibitedException {
    	
        // Records each host's OS before it is overwritten, in the same order as hosts, so the
        // server stage can name and restore the previous OS if the user declines the change.
        final List<String> selectedHostsNames = new ArrayList<String>();
        List hosts = getFocusedObjects();
        
        for(int i = 0; i < hosts.size();i++){
	        Host temphost = (Host)hosts.get(i);
	        selectedHostsNames.add(temphost.getHostOs());
        }	
    	
        // Stays false for an empty host list, so saving with no hosts shows access denied;
        // otherwise the loop stops at the first host without write permission, and that one
        // refusal blocks the whole save.
        boolean allowedWriteHost = false;
        
        for(int i = 0; i < hosts.size();i++){
        	allowedWriteHost = context.isPermissionGranted(PermissionUtil.WRITE_HOST, (Host)hosts.get(i));
        	if(!allowedWriteHost){
        		break;
        	}
        }
        
	    if(allowedWriteHost){
	    	
	        if (hostOSCheckBox.isSelected()) {
	            // The OS is trimmed, while version and domain are stored exactly as typed.
	            String os = hostOS.getText().trim();
	            Iterator i = hosts.iterator();
	            while(i.hasNext()) {
	                Host current = (Host)i.next();
	                current.setHostOs(os);
	            }
	        }
	        
	        if (hostOsVersionCheckBox.isSelected()) {
	            String osVersion = hostOsVersion.getText();
	            Iterator i = hosts.iterator();
	            while(i.hasNext()) {
	                Host current = (Host)i.next();
	                current.setHostOsVersion(osVersion);                
	            }
	        }
	        
	        if (netBiosDomainCheckBox.isSelected()) {
	            String os = netBiosDomain.getText();
	            Iterator i = hosts.iterator();
	            while(i.hasNext()) {
	                Host current = (Host)i.next();
	                current.setNetBiosDomain(os);
	            }
	        }
	        
	        // Stays null when the owner box is unticked; when ticked, blank text also gives null,
	        // which clears the owner on every host.
	        AssetOwner anOwner = null;
	        if (ownerCheckBox.isSelected()) {
	            anOwner = getOwner();
	            Iterator i = hosts.iterator();
	            while(i.hasNext()) {
	                Host current = (Host)i.next();
	                current.setOwner(anOwner);
	            }
	        }
	        
	        if (criticalityCheckBox.isSelected()) {
	            // The combo items are the criticality map keys; the selected key is cast to
	            // Integer and is null when nothing is selected.
	            Integer critical = (Integer)criticality.getSelectedItem();
	            Iterator i = hosts.iterator();
	            while(i.hasNext()) {
	                Host current = (Host)i.next();
	                current.setCriticality(critical);
	            }
	        }
	        
	            if (functionCheckBox.isSelected()) {
		            Iterator it = hosts.iterator();
		            while(it.hasNext()){
		                Host current = (Host)it.next();
		                // Adding then retaining the selected functions leaves each host holding
		                // the selected functions and no others. Example: a host with A and B, with
		                // B and C selected, ends with B and C.
		                current.getAssetFunctions().addAll(functionPanel.getSelectedFunctions());
		                current.getAssetFunctions().retainAll(functionPanel.getSelectedFunctions());
		            }
	        	}
            SiteMemento memento = context.getCurrentSite();
            AssetOwnerCache cache = context.getAppBusinessModel().getSite(memento).getAssetOwners();
			// The server stage runs in the callback given to cache.add, so hosts are sent only
			// after the owner has been handed to the cache; anOwner is null here when the owner
			// box was not ticked.
			cache.add(anOwner, new Runnable() {
			    public void run() {
			        AsynchronousCall call = new AsynchronousCall() {
		
			            public Object execute() throws Exception {
			                // Looked up inside execute, so the remote lookup is part of the
			                // asynchronous call.
			                GroupBroker broker = (GroupBroker)context.getRemoteObject(GroupBroker.class, true);
			                
			                // Only an OS change goes through updateAssetOS and the per-host
			                // confirmation; otherwise every host is simply sent with updateHost.
			                if(hostOSCheckBox.isSelected()){
			            	
				                Iterator i = hosts.iterator();
				                // Advances in step with i because selectedHostsNames was filled in
				                // host order, so each host is paired with its own previous OS.
				                Iterator hostNames = selectedHostsNames.iterator();
				                while(i.hasNext()){
				                	
				                	String selectedHostOSName = (String)hostNames.next();
				                	
				                	Host host = (Host)i.next();
				                    // A null result skips the prompt and sends the host directly
				                    // with updateHost.
				                    List<String> associatedGroups = broker.updateAssetOS(host);
			                        String groupNames = "";
			                            
			                    if(associatedGroups != null){
			                    	
			                        // Joins all but the last group with commas, then appends the
			                        // last one without a trailing separator. Example: G1, G2, G3
			                        // builds "G1, G2, " and then "G1, G2, G3".
			                        for(int associatedGroupLength = 0; associatedGroupLength < associatedGroups.size() - 1; associatedGroupLength++){
			                            groupNames += associatedGroups.get(associatedGroupLength) + ", ";
			                        }
			                        	
			                        groupNames += associatedGroups.get(associatedGroups.size() - 1);
			                        	
					                    final String names = groupNames;
					                    // A one-element array lets the dialog Runnable hand its
					                    // answer back, since a local captured by the inner class
					                    // cannot be reassigned.
					                    final int[] answer = new int[1];
					                    // invokeAndWait shows the dialog on the Swing event thread
					                    // and blocks here until the user answers, so this host is
					                    // updated only once the choice is known.
					                    SwingUtilities.invokeAndWait(new Runnable() {
					                        public void run() {
					                            answer[0] = JOptionPaneMultiLine.showConfirmDialog(context.getMainWindow(), I18n.getInstance().getI18n("iss.asset.properties.assetos.modifyordelete.warningMessage", selectedHostOSName, names), I18nCommon.WARNING.getString(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					                        }
					                    });
					                    // 0 is JOptionPane.YES_OPTION: the host is sent with its
					                    // active bit set to 1, and the bit is set back to 0 on the
					                    // local object after the update.
					                    if (answer[0] == 0) {
					                        host.setActiveBit(1);
					                        broker.updateHost(host);
					                        host.setActiveBit(0);
					                    }
					                    else{
					                        // not confirmed: restore the previous OS locally
					                        host.setHostOs(selectedHostOSName);
					                        // A declined change still sends the host, now carrying
					                        // its previous OS together with the other ticked
					                        // fields.
					                        broker.updateHost(host);
					                    }
		                            }
		                            else{
		                                broker.updateHost(host);
					                    }
						                  
					                } 
			                        }
			                        else{
			                        
				                Iterator i = hosts.iterator();
			                    while(i.hasNext()){
			                    
			                        Host host = (Host)i.next();
			                        broker.updateHost(host);
				                }        
			                }
			                    
			
			
			                return null;
			            }
		
			            public void updateUI(Object result) {
			                // Runs after every host has been sent, marking the form as saved.
			                monitor.clearDirtyFlag();
			            }
			
			            public void onException(Throwable e) {
			                context.showError(e);
			            }
			        };
			        context.executeAsynchronous(call);
			    }
			});
	    } 
	    else {
	    	context.showAccessDenied(PermissionUtil.WRITE_HOST);
	    }
	}
    	
    	
    /**
     * Get the selected owner. If the selected owner's text does not match anything in
     * the existing list, create a new owner
     */
    private AssetOwner getOwner() {
        String name = owner.getText();
        AssetOwner assetOwner = getAssetOwnerForName(name);
        // A name matching an existing owner case-insensitively reuses that owner; whitespace-only
        // text gives null instead of a new owner.
        if (assetOwner == null && name.trim().length() > 0) {
            assetOwner = new AssetOwner(name);
        }        
        return assetOwner;
    }

    private AssetOwner getAssetOwnerForName(String name) {
        // The list is empty until refresh's owner load completes, so before then every non-blank
        // name becomes a new AssetOwner.
        List owners = ownerAutoComplete.getAutoCompleteList();
        for (int i = 0; i < owners.size(); i++) {
            // The first case-insensitive match wins, so "admin" finds an owner stored as "Admin".
            if (((AssetOwner)owners.get(i)).getOwner().equalsIgnoreCase(name)) {
                return (AssetOwner)owners.get(i);
            }
        }

        return null;
    }

    protected boolean areChangesSaved() {
        // Unsaved means the DirtyMonitor has flagged a change since its flag was last cleared.
        return !monitor.isDirty();
    }

    public JComponent getView() {
        // Builds and binds the form only on the first call; later calls return the same scroll
        // pane without rebinding.
        if (assetScrollPane == null) {
            createMultiView();
            bindHostsToUI(getFocusedObjects());
            // Cleared after binding so values filled in from the hosts are not counted as edits.
            monitor.clearDirtyFlag();            
        }        
        return assetScrollPane;
    }



    /**
     * Each binder writes a separate field, so their order does not matter.
     */
    private void bindHostsToUI(List hosts) {
        bindHostOS(hosts);
        bindHostOsVersion(hosts);
        bindNetBiosDomain(hosts);
        bindOwner(hosts);
        bindCriticality(hosts);
        bindFunction(hosts);
    }

    /**
     * Finds the criticality shared by all hosts: the first host seeds the common value, each equal
     * value keeps it, and any mismatch or null sets it to null, after which it stays null because
     * the check needs a non-null common value. Example: 3, 3, 5 ends null; an empty list also
     * gives null, clearing the combo selection.
     */
    private void bindCriticality(List hosts) {
        boolean isFirst = true;
        Integer common = null;
        Iterator i = hosts.iterator();
        while(i.hasNext()) {
            Host h = (Host)i.next();
            Integer criticality = h.getCriticality();
            if (isFirst) {
                common = criticality;
                isFirst = false;
            }
            // normal compare
            if (common != null && criticality != null &&
                criticality.equals(common)) {
                common = criticality;
                continue;
            }

            // exception compare
            // this is the exceptional case, where difference may exist
            common = null;
            
        }
        this.criticality.setSelectedItem(common);                    
    }

    /**
     * Same common-value scan as the other binders, using equals on AssetOwner; unlike them, a null
     * result leaves the owner text as it was instead of clearing it.
     */
    private void bindOwner(List hosts) {
        boolean isFirst = true;
        AssetOwner common = null;
        Iterator i = hosts.iterator();
        while(i.hasNext()) {
            Host h = (Host)i.next();
            AssetOwner owner = h.getOwner();
            if (isFirst) {
                common = owner;
                isFirst = false;
            }
            // normal compare
            if (common != null && owner != null &&
                owner.equals(common)) {
                common = owner;
                continue;
            }

            // exception compare
            // this is the exceptional case, where difference may exist
            common = null;
            
        }
        if (common != null) { 
            this.owner.setText(common.getOwner());
        }
    }

    /**
     * Case-insensitive common-value scan that keeps the last host's spelling. Example: "CORP" then
     * "corp" shows "corp"; any differing or null domain leaves the field empty.
     */
    private void bindNetBiosDomain(List hosts) {
        boolean isFirst = true;
        String common = null;
        Iterator i = hosts.iterator();
        while(i.hasNext()) {
            Host h = (Host)i.next();
            String domain = h.getNetBiosDomain();
            if (isFirst) {
                common = domain;
                isFirst = false;
            }
            // normal compare
            if (common != null && domain != null &&
                domain.equalsIgnoreCase(common)) {
                common = domain;
                continue;
            }

            // exception compare
            // this is the exceptional case, where difference may exist
            common = null;
            
        }
        netBiosDomain.setText(common);        
    }

    /**
     * Same case-insensitive scan as bindNetBiosDomain, applied to the OS version.
     */
    private void bindHostOsVersion(List hosts) {
        boolean isFirst = true;
        String common = null;
        Iterator i = hosts.iterator();
        while(i.hasNext()) {
            Host h = (Host)i.next();
            String osVersion = h.getHostOsVersion();
            if (isFirst) {
                common = osVersion;
                isFirst = false;
            }
            // normal compare
            if (common != null && osVersion != null &&
                osVersion.equalsIgnoreCase(common)) {
                common = osVersion;
                continue;
            }

            // exception compare
            // this is the exceptional case, where difference may exist
            common = null;
            
        }
        hostOsVersion.setText(common);        
    }

    /**
     * Same scan for the OS; an empty field means the hosts disagree or one has no OS, and saving
     * with the box ticked then writes an empty OS to every host.
     */
    private void bindHostOS(List hosts) {
        boolean isFirst = true;
        String common = null;
        Iterator i = hosts.iterator();
        while(i.hasNext()) {
            Host h = (Host)i.next();
            String os = h.getHostOs();
            if (isFirst) {
                common = os;
                isFirst = false;
            }
            // normal compare
            if (common != null && os != null &&
                os.equalsIgnoreCase(common)) {
                common = os;
                continue;
            }

            // exception compare
            // this is the exceptional case, where difference may exist
            common = null;
            
        }
        hostOS.setText(common);
    }

    
    /**
     * Keeps only the first host's functions that every host also has, removing through the
     * iterator so the list can shrink during the loop. Example: hosts with A, B and with B, C
     * select only B; an empty host list selects nothing.
     */
    private void bindFunction(List hosts) {
        
        List functions = new ArrayList();
        
        // Only functions present in ALL hosts will be shown as selected functions
        if (hosts.size() > 0) {
            Host first = (Host)hosts.get(0);
            functions.addAll(first.getAssetFunctions());
            Iterator fi = functions.iterator();
            while(fi.hasNext()) {
                AssetFunction f = (AssetFunction)fi.next();
                Iterator it = hosts.iterator();
                while(it.hasNext()) { 
                    Host host = (Host)it.next();
                    if (!host.getAssetFunctions().contains(f)) {
                        fi.remove();
                        break;
                    }
                }
            }
        }
        
        functionPanel.selectFunctions(functions);
    }

    /**
     * Each field is created together with a checkbox that keeps it disabled until ticked; the six
     * rows are then placed in a table layout inside a header box, centred on a watermarked
     * background and wrapped in a scroll pane.
     */
    private void createMultiView() {        
        hostOS = createTextField(30); 
        hostOSCheckBox = createCheckBox(hostOS);

        hostOsVersion = createTextField(10); 
        hostOsVersionCheckBox = createCheckBox(hostOsVersion);

        netBiosDomain = createTextField(30);
        netBiosDomainCheckBox = createCheckBox(netBiosDomain);

        owner = new JTextField();
        // Starts with no suggestions; refresh installs the site's owners once they load.
        ownerAutoComplete = new AutoCompletePopup(owner, Collections.EMPTY_LIST);
        ownerCheckBox = createCheckBox(owner);
        
        criticality = createCriticalityCombo();
        criticalityCheckBox = createCheckBox(criticality);

        buildFunctionPanel();        
        // Columns alternate content and 5-pixel gaps for checkbox, label and field; the 11 rows
        // alternate content and gaps for the six properties, with a 10-pixel gap after the second
        // property.
        double[][] sizes = { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
                              { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, 
                                TableLayout.PREFERRED, 5, TableLayout.PREFERRED
                                 } };
        GradientPainter painter = new GradientPainter(Color.white, new Color(245,245,245));
        assetPropertiesPanel = new WatermarkPanel(painter);
        assetPropertiesPanel.setLayout(new TableLayout(sizes));
        assetPropertiesPanel.setBackground(Color.white);
        // Built on the form panel before the rows are added; getView and refresh clear its flag so
        // filled-in values do not count as edits.
        monitor = new DirtyMonitor(assetPropertiesPanel, false, true);
        // addLabelRow doubles each row number to skip the gap rows.
        int row = 0;
        addLabelRow(I18n.getInstance().getI18n("iss.asset.column.OS"), hostOS, hostOSCheckBox, row++);
        addLabelRow(I18n.getInstance().getI18n("iss.asset.osVersion"), hostOsVersion, hostOsVersionCheckBox, row++);
        addLabelRow(I18n.getInstance().getI18n("iss.asset.column.NetBIOSDomain"), netBiosDomain, netBiosDomainCheckBox, row++);
        addLabelRow(I18n.getInstance().getI18n("iss.asset.column.Owner"), owner, ownerCheckBox, row++);
        addLabelRow(I18n.getInstance().getI18n("iss.asset.column.Criticality"), criticality, criticalityCheckBox, row++);
        addLabelRow(I18n.getInstance().getI18n("iss.asset.column.Function"), functionPanel, functionCheckBox, row++);
        
        JButton saveButton = new JButton( new AppAction(I18n.getInstance().getI18n("iss.properties.save")) {
            public void actionPerformed(ActionEvent e) {
				try{
					// Any SaveProhibitedException from the button press is dropped without
					// feedback.
					save();
				} catch (SaveProhibitedException e1) {
					// ignored
				}
            }
        });
        // One column: the form in row 0, a 5-pixel gap, and the save button right-aligned in row
        // 2.
        double[][] dsizes = { { TableLayout.PREFERRED }, 
                             { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
        JPanel buttonPanel = new WatermarkPanel(new TableLayout(dsizes), painter);
        buttonPanel.add(assetPropertiesPanel, "0 0");
        buttonPanel.add(saveButton,"0 2 r c");
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(15,15,15,15));
        BoxHeaderPanel box = new BoxHeaderPanel(I18n.getInstance().getI18n("iss.asset.multiAssetsProperties"), buttonPanel);
        box.setTitleIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HOST));

        double[][] propSizes = { { TableLayout.FILL }, { TableLayout.FILL } };
        WatermarkPanel propertySheet = new WatermarkPanel(
                                                    new ImagePainter(ImageManager.getInstance().getImage("embossed_logo.png").getImage(), 
                                                    1, 5));
        propertySheet.setLayout(new TableLayout(propSizes));
        propertySheet.setBackground(Color.white);
        propertySheet.add(box, "0 0 c c"); 


        assetScrollPane = new BorderlessScrollPane(propertySheet);
        // Registers the help topic on the outer scroll pane.
        addHelpAction(assetScrollPane, "Asset.EditMultiple");
        
    }
    

    private void buildFunctionPanel() {
        functionPanel = new AssetFunctionPanel();                
        functionPanel.setContext(context);
        // The checkbox enables or disables the whole function panel, like the other fields.
        functionCheckBox = createCheckBox(functionPanel);
    }
    
    /**
     * Each map key becomes a combo item and the renderer shows the map's value for it, so items
     * appear in the map's key iteration order.
     */
    private JComboBox createCriticalityCombo() {
        FixedValueCellRenderer criticalityRenderer = new FixedValueCellRenderer();
        ComboDataModel criticalityData = new ComboDataModel();
        Iterator i = criticalityMap.keySet().iterator();
        while(i.hasNext()) {
            Object key = i.next();
            criticalityData.add(key);
            criticalityRenderer.addDisplayValue(key, criticalityMap.get(key), null);
        }
        JComboBox box = new JComboBox(criticalityData);
        box.setRenderer(criticalityRenderer);
        return box;
    }

    private void addLabelRow(String text, JComponent jcomp, JCheckBox checkBox, int row) {
        JLabel label = new JLabel(text);
        label.setLabelFor(jcomp);
        // Doubling skips the gap rows and columns: row 3 (owner) lands in layout row 6, with
        // checkbox, label and field in columns 0, 2 and 4.
        int actualRow = row * 2;
        assetPropertiesPanel.add(checkBox, "0 " + actualRow + " l t");
        assetPropertiesPanel.add(label, "2 " + actualRow + " l t");
        assetPropertiesPanel.add(jcomp, "4 " + actualRow);
    }

    /**
     * Returns a checkbox that enables its component only while ticked; a new checkbox is unticked,
     * so the component starts disabled and save leaves that field alone until the box is ticked.
     */
    private JCheckBox createCheckBox(final JComponent owner) {
        JCheckBox box = new JCheckBox(new AbstractAction(null) {
            public void actionPerformed(ActionEvent e) {
                JCheckBox box = (JCheckBox)e.getSource();
                owner.setEnabled(box.isSelected());
            }            
        });
        box.setOpaque(false);
        owner.setEnabled(box.isSelected());
        return box;
    }

    private JTextField createTextField(int columns) {
        JTextField field = new JTextField(columns);
        field.addFocusListener(new SelectContentsFocusAdapter());
        return field;
    }

	/**
	 * Starts two independent background loads: the owner cache, whose callback installs
	 * suggestions and rebinds the owner field, and the full function list fetched from the server
	 * for the function panel.
	 */
	public void refresh() {
		// Load properties for autocompletion
        assetOwners.load(new Runnable() {
            public void run() {
                ownerAutoComplete.setAutoCompleteList(assetOwners.getListModel());
                // Rebinding after the load shows the common owner, and clearing the flag keeps
                // that fill from counting as an edit.
                bindOwner(getFocusedObjects());
                monitor.clearDirtyFlag();
            }            
        });
        
        
        // Load the list of functions
        AsynchronousCall call = new AsynchronousCall() {

            public Object execute() throws Exception {
                GroupBroker broker = (GroupBroker)context.getRemoteObject(GroupBroker.class, true);
                List functions = broker.getAllFunctions();
                return functions;
            }

            public void updateUI(Object result) {
                // Only sets the choices; which functions are ticked comes from bindFunction.
                functionPanel.setAvailableFunctions((List)result);
            }

            public void onException(Throwable e) {
                context.showError(e.getMessage(), e);
            }
        };
        this.context.executeAsynchronous(call);
	}

    /**
     * Carries the values the constructor takes apart from the context: factory name, sheet
     * definition, focused hosts and criticality map.
     */
    public NavigationObject getCurrentViewOnScreen() {
        return new AssetPropertySheetNavObject(getFactoryName(), 
                                               getPropertySheetDef(),
                                               getFocusedObjects(),
                                               criticalityMap);
    }
}
