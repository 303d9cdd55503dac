/*
 * Drives three chained combo boxes (sensor type, then version, then mode), where each one below is
 * rebuilt from the selection above it. Sensor types come from the site's role cache, filtered to
 * hierarchical-policy sensors and sorted. Versions come from the selected sensor's document type
 * container. Modes come from the device descriptor for the selected version, with a shared "all"
 * mode put first. Every reload or programmatic selection first suspends the panel's own action
 * listening and restores it afterwards, so model swaps do not re-enter actionPerformed. The
 * listener supplies the session and site memento and is notified of user changes.
 */
package net.talvomex.rssp.console.document;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.gui.ComboDataModel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.SortedComboBoxModel;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.renderers.RoleListCellRenderer;
import net.talvomex.rssp.entity.AllSensorMode;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.RoleCache;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorMode;

import org.jdom.Element;

/**
 * Panel for selecting different Sensor entities (Sensor/version/mode)
 */
public class SensorDocumentSelectionPanel extends JPanel implements ActionListener
{
	protected TabContext tabContext;
	protected SensorDocumentSelectionListener listener;
	/**
	 * Holds the three combos in the order type, version, mode; listening enable/suspend and the
	 * source check in actionPerformed all iterate it.
	 */
	protected java.util.List<JComboBox> jcomboBoxList;
	protected JComboBox sensorTypeCombo;
	protected JComboBox versionCombo;
	protected JComboBox modeCombo;
	protected JLabel versionLabel;
	protected JLabel modeLabel;
	protected JLabel typeLabel;
	/**
	 * Built once in the constructor and reused by every mode reload as the first entry of the mode
	 * model.
	 */
	protected SensorMode allMode;

	/**
	 * The sensor type of a navigation object that selects no agent type.
	 */
	public static final Sensor UNSELECTED = null;
	
    /**
     * Resolved once from I18n with a trailing colon; getLabel falls back to these when a sensor
     * supplies no label of its own.
     */
    private static final String DEFAULT_VERSION_LABEL = I18n.getInstance().getI18n("DocumentInventoryTableModel.AgentVersion") + ":"; //$NON-NLS-1$;
    private static final String DEFAULT_MODE_LABEL = I18n.getInstance().getI18n("DocumentInventoryTableModel.AgentMode") + ":"; //$NON-NLS-1$;
    private static final String DEFAULT_TYPE_LABEL = I18n.getInstance().getI18n("DocumentInventoryTableModel.AgentType") + ":"; //$NON-NLS-1$;
    
    /**
     * Resource keys passed to Sensor.getI18nProperty; getLabel treats a result equal to the key
     * itself as "no label".
     */
    private static final String VERSION_LABEL_KEY = "versionLabel"; //$NON-NLS-1$
    private static final String MODE_LABEL_KEY = "modeLabel"; //$NON-NLS-1$

	public SensorDocumentSelectionPanel( TabContext tabContext, SensorDocumentSelectionListener listener )
	{
		this.tabContext = tabContext;
		this.listener = listener;
		
		allMode = createAllMode();
		
		createView();
	}
	
	protected void createView()
	{
		// The combos start with nothing selected and disabled, so the panel shows no choice until
		// reloadComboModels or setComboStateFromNavObject fills it.
		sensorTypeCombo = new JComboBox( getSensorTypes( tabContext.getCurrentSite() ) );
		sensorTypeCombo.setRenderer( new RoleListCellRenderer() );
        sensorTypeCombo.setSelectedItem( null );
        sensorTypeCombo.setEnabled( false );
        // The size helpers read the combo's current preferred size, so they can only run after the
        // combo is assigned.
        sensorTypeCombo.setPreferredSize( getDefaultSensorTypeSize() );
		
		versionCombo = new JComboBox();
		versionCombo.setEnabled( false );
		versionCombo.setPreferredSize( getDefaultVersionSize() );
		
		modeCombo = new JComboBox();
		modeCombo.setEnabled( false );
		modeCombo.setPreferredSize( getDefaultModeSize() );
		
		jcomboBoxList = new ArrayList<JComboBox>( 3 );
		jcomboBoxList.add( sensorTypeCombo );
		jcomboBoxList.add( versionCombo );
		jcomboBoxList.add( modeCombo );
		
		modeLabel = new JLabel( DEFAULT_MODE_LABEL );
		versionLabel = new JLabel( DEFAULT_VERSION_LABEL );
		typeLabel = new JLabel( DEFAULT_TYPE_LABEL );
		
		// Listening starts only after all three combos are in jcomboBoxList, because
		// enableComboListening walks that list.
		enableComboListening(this);
		
		doComponentLayout();
	}
	
	protected void doComponentLayout()
	{
		// Lays out label/combo pairs left to right, with a 5-pixel strut between pairs.
		setLayout( new FlowLayout(FlowLayout.LEFT) );
		
		add( typeLabel );
		add( sensorTypeCombo );
		add( Box.createHorizontalStrut( 5 ) );
		
		add( versionLabel );
		add( versionCombo );
		add( Box.createHorizontalStrut( 5 ) );
		
		add( modeLabel );
		add( modeCombo );
	}
    /**
     * Reconfigure the sensor type combo for as specified by site memento
     */
	public void setSenorTypeCombo( SiteMemento siteMemento, Sensor sensor )
	{
		// Selects the requested sensor if it is in the new model, otherwise the first element; the
		// combo is enabled only if something ended up selected.
		ComboBoxModel sensorTypes = getSensorTypes( siteMemento );
		setSelectedItem( sensorTypes, sensor, sensorTypes.getElementAt( 0 ));
		
		sensorTypeCombo.setModel( sensorTypes );
		sensorTypeCombo.setEnabled( sensorTypes.getSelectedItem() != null );
		sensorTypeCombo.setPreferredSize( getDefaultSensorTypeSize() );
	}

	public void setVerionCombo( SiteMemento siteMemento, String version )
	{
	}
    /**
     * Reconfigure the sensor type, version and mode combos as specified by the site memento
     */
	public void reloadComboModels( SiteMemento siteMemento )
	{
		// Suspended so that selection changes made while rebuilding the models do not fire
		// actionPerformed and start a nested reload.
		suspendComboListening(this);

		// Order matters: the version reload reads the sensor combo's new selection, and the mode
		// reload reads both the sensor and version selections.
		reloadSensorTypeModel( listener.getSitePolicySession( siteMemento ), siteMemento );
		reloadVersionModel( listener.getSitePolicySession( siteMemento ), siteMemento );
		reloadModeModel( listener.getSitePolicySession( siteMemento ), siteMemento );
		
		enableComboListening(this);
	}
	
	public void reloadSensorTypeModel( SitePolicySession sitePolicySession, SiteMemento siteMemento )
	{
		// Without a session the requested sensor stays null, so setSelectedItem falls back to the
		// model's first element.
		Sensor currentSensor = null;
		if( sitePolicySession != null )
		{
			currentSensor = sitePolicySession.getCurrentSensorType();
		}
		
		ComboBoxModel sensorTypes = getSensorTypes( siteMemento );
		setSelectedItem( sensorTypes, currentSensor, sensorTypes.getElementAt(0) );
        sensorTypeCombo.setModel(sensorTypes);
        
        // An empty sensor list leaves no selection, so the combo stays disabled.
        sensorTypeCombo.setEnabled( sensorTypes.getSelectedItem() != null );
        sensorTypeCombo.setPreferredSize( getDefaultSensorTypeSize() );
	}

	public void reloadVersionModel( SitePolicySession sitePolicySession, SiteMemento siteMemento )
	{
		// Relies on the sensor combo having been reloaded or set just before this call.
		Sensor selectedSensorType = (Sensor) sensorTypeCombo.getSelectedItem();

		if ( selectedSensorType == null )
		{
			versionLabel.setText( DEFAULT_VERSION_LABEL );
			versionCombo.setModel( new DefaultComboBoxModel() );
			versionCombo.setEnabled( false );
		}
	    else
	    {
	        // Set it to the appropriate language
			versionLabel.setText( getLabel( selectedSensorType, VERSION_LABEL_KEY, DEFAULT_VERSION_LABEL ) );
			// Retrieve the corresponding version list
	        versionCombo.setModel( new DefaultComboBoxModel( selectedSensorType.getDocumentTypeContainer().getRecentSensorVersionsFirst() ) );

			// The session's version is kept if it is in the list. Otherwise the container's latest
			// version is used; for example, a session version "2.1" with list ["3.0","2.5"] falls
			// back to the latest.
			String currentVersion = null;
			if( sitePolicySession != null )
			{
				currentVersion = sitePolicySession.getCurrentVersion();
			}
	        setSelectedItem( versionCombo.getModel(), currentVersion, selectedSensorType.getDocumentTypeContainer().getLatestSensorVersion() );
				        
	        versionCombo.setEnabled( true );
	    }
		// Runs in both branches and keeps the width at no less than 50 pixels.
		versionCombo.setPreferredSize( getDefaultVersionSize() );
	}
	
	public void reloadModeModel( SitePolicySession sitePolicySession, SiteMemento siteMemento )
	{
		// Get the sensor
        Sensor selectedSensorType = (Sensor) sensorTypeCombo.getSelectedItem();
        // Modes need both a sensor and a version; if either is missing, the mode combo is emptied
        // and disabled.
        if ( selectedSensorType == null || versionCombo.getSelectedItem() == null )
        {
			modeCombo.setModel( new DefaultComboBoxModel() );
			modeCombo.setEnabled( false );
        }
        else
        {
        	// Get the version
            String version = versionCombo.getSelectedItem().toString();

            // The version combo's selected item is turned into a string with toString and used to
            // look up the device descriptor whose modes are listed.
            List modes = selectedSensorType.getDocumentTypeContainer().getDeviceDescriptor( version ).getModes();
            // With modes [A, B] the model becomes [all, A, B]. A session mode B is selected; a
            // null or unknown session mode selects index 0, the "all" mode.
            if ( modes.size() > 0 )
            {
                modeLabel.setText( getLabel( selectedSensorType, MODE_LABEL_KEY, DEFAULT_MODE_LABEL ) );
                ComboDataModel model = new ComboDataModel( modes );
                if( !model.contains( allMode ) )
                {
                	model.add( 0, allMode );
                }
                modeCombo.setModel( model );
                
				SensorMode currentMode = null;
				if( sitePolicySession != null )
				{
					currentMode = sitePolicySession.getCurrentMode();
				}
                setSelectedItem( model, currentMode, model.getElementAt( 0 ) );
                
                modeCombo.setEnabled( true );
            }
            else
            {
				// With no modes for this version, the label returns to the default and the combo
				// is emptied and disabled.
				modeLabel.setText( DEFAULT_MODE_LABEL );
                modeCombo.setModel( new ComboDataModel() );
                modeCombo.setEnabled( false );
            }
			modeCombo.setPreferredSize( getDefaultModeSize() );
        } 
	}
	
	/**
	 * Returns a combo model of Sensor roles that is sorted by name.
	 */
	private ComboBoxModel getSensorTypes( SiteMemento siteMemento )
	{
		//get all the roles in the site
		RoleCache roleCache = tabContext.getAppBusinessModel().getRoleCache(siteMemento);
		// A missing role cache yields an empty list, so the loop below does nothing and an empty
		// sorted model is returned.
		List allRoles = roleCache != null ?  roleCache.getRoles() :  Collections.EMPTY_LIST;
		
		//from those roles, remove all the non-sensor entities, and the ones that
		//do not have hierarchical support
		Iterator it = allRoles.iterator();
		while( it.hasNext())
		{
			Role role = (Role)it.next();
			// Keeps only roles that are sensors and report hierarchical policy support for this
			// cache; short-circuiting means the Sensor cast only runs when isSensor is true.
			if ( !role.isSensor() || !((Sensor)role).supportsHierarchicalPolicy( roleCache ) )
			{
				it.remove();
			}
		}

		//return the alphabetically sorted role
		return new SortedComboBoxModel( allRoles.toArray() );
	}
	
	private Dimension getDefaultSensorTypeSize()
	{
		// Enforces a minimum width of 210 while keeping the natural height: 150×22 becomes 210×22,
		// and 260×22 is unchanged.
		return new Dimension( Math.max( 210, (int)sensorTypeCombo.getPreferredSize().getWidth() ), (int) sensorTypeCombo.getPreferredSize().getHeight() );
	}
	
	private Dimension getDefaultVersionSize()
	{
		return new Dimension( Math.max( 50, (int)versionCombo.getPreferredSize().getWidth() ), (int) versionCombo.getPreferredSize().getHeight() );
	}

	private Dimension getDefaultModeSize()
	{
		return new Dimension( Math.max( 200, (int)modeCombo.getPreferredSize().getWidth() ), (int) modeCombo.getPreferredSize().getHeight() );
	}

	
	private void addActionListener( JComboBox comboBox, ActionListener listener )
	{
		// Returns early if this exact listener instance is already registered, so repeated
		// enableComboListening calls never register it twice.
		for( int i = 0; i < comboBox.getActionListeners().length; i++ )
		{
			ActionListener actionListener = comboBox.getActionListeners()[i];
			
			if( actionListener == listener )
			{
				return;
			}
		}
		
		comboBox.addActionListener( listener );		
	}
	
	public void enableComboListening(ActionListener listener)
	{
		for( JComboBox jcomboBox : jcomboBoxList )
		{
			addActionListener( jcomboBox, listener );
		}
	}
	
	/**
	 * Pairs with enableComboListening; removing a listener that is not registered does nothing in
	 * Swing, so calling this twice is harmless.
	 */
	public void suspendComboListening( ActionListener listener )
	{
		for( JComboBox jcomboBox : jcomboBoxList )
		{			
			jcomboBox.removeActionListener( listener );
		}
	}
	
	public List<JComboBox> getJComboBoxes()
	{
		return jcomboBoxList;
	}
	
	/**
	 * Matches the event source against the three combos only.
	 */
	public boolean isComboBoxFromHere(Object source)
	{
		for( JComboBox jcomboBox : jcomboBoxList )
		{
			if( jcomboBox.equals( source ) )
			{
				return true;
			}
		}
		return false;
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		// Events from any other component are ignored and do not reach the listener.
		if( !isComboBoxFromHere( e.getSource() ))
		{
			return;
		}
		
		suspendComboListening(this);
		
		// A type change reloads both version and mode, and a version change reloads only the mode.
		// A mode change takes neither branch and only re-enables listening and sends the final
		// callback.
		if( e.getSource().equals( sensorTypeCombo ) )
		{					
			listener.actionPerformedOnSensorTypeCombo();
			
			reloadVersionModel( listener.getSitePolicySession(), listener.getSiteMemnto() );
			reloadModeModel( listener.getSitePolicySession(), listener.getSiteMemnto() );
		}
		
		else if( e.getSource().equals( versionCombo ) )
		{	
			listener.actionPerformedOnSensorVersionCombo();
			
			reloadModeModel( listener.getSitePolicySession(), listener.getSiteMemnto() );
		}
		
		enableComboListening(this);
		
		// Sent after listening is back on, for every event from these combos, including mode
		// changes.
		listener.actionPerformedPostComboListenEnabled();
	}
	
	/**
     * Helper method to set the currently slectected items. If the specified item <code>itemToSelect</code>
     * is not part of the combo model then the default item <code>defaultSelection</code> will be used.
     */
	private void setSelectedItem( ComboBoxModel model, Object itemToSelect, Object defaultSelection )
	{
		// A null item skips the search. Items are matched with equals, and when none matches,
		// defaultSelection is used, which may itself be null.
		if( itemToSelect != null )
		{
			for( int i = 0; i < model.getSize(); i++ )
			{
				Object item = model.getElementAt( i );
				if( item.equals( itemToSelect ) )
				{
					model.setSelectedItem( itemToSelect );
		    	
					return;
				}
			}
		}
    	
		model.setSelectedItem( defaultSelection );
	}

    /**
     * Method to retrieve labels from the device labels according
     * to the language.
     * The default label will be taken if none can be found
     */
    private String getLabel( Sensor selectedSensorType, String resourceKey, String defaultLabel )
    {      
        // Set it to the appropriate language
        String label = selectedSensorType.getI18nProperty( resourceKey );            
        // A returned value equal to the key means no entry was found for this sensor, so the
        // default label is used.
        if ( label.equals( resourceKey ) )            
        {
        	return defaultLabel;
        }
        return label;
    }
    
    private SensorMode createAllMode()
    {
    	// Builds the synthetic mode from a "Mode" element with id "all" and a localized display
    	// text stored under the same "all" key.
    	Element modeElement = new Element( "Mode" ); //$NON-NLS-1$
    	modeElement.setAttribute( "id", "all" ); //$NON-NLS-1$ //$NON-NLS-2$
    	
		Properties properties = new Properties();
		properties.put( "all", I18n.getInstance().getI18n( "iss.document.compatibleModes.all" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    	
    	return new AllSensorMode( modeElement, properties );
    }

    public SensorMode getAllMode()
    {
    	return allMode;
    }
    
    public Sensor getSelectedSensor()
    {
    	return (Sensor) sensorTypeCombo.getSelectedItem();
    }

    public String getCurrentVersion()
    {
    	// Returns null when nothing is selected, otherwise the selected item's toString value.
    	return versionCombo.getSelectedItem() == null ? null : versionCombo.getSelectedItem().toString();
    }

    public SensorMode getCurrentMode()
    {
    	return (SensorMode) ( modeCombo.getSelectedItem() == null ? null : modeCombo.getSelectedItem() );
    }
    
    /**
     * Selects the first non-null value, or the first item of the combo if both are null.
     */
    public void setComboFromNavObject( JComboBox box, Object first, Object second )
    {
    	// The first argument wins over the second. If both are null, index 0 is selected when the
    	// model is non-empty; otherwise the selection is left as it is.
    	if( first != null )
    	{
    		box.setSelectedItem( first );
    	}
    	else
    	if( second != null )
    	{
    		box.setSelectedItem( second );
    	}
    	else if( box.getModel().getSize() > 0 )
    	{
    		box.setSelectedIndex( 0 );
    	}
    }

    /**
     * Set the combo box states, where the initial states will be figured by known
     * values from a given NavObj. The old NavObj values will be used if a desired value
     * is missing.
     * 
     * @param navObj
     */
    public void setComboStateFromNavObject( DocumentNavObject navObj, DocumentNavObject oldNavObj )
    {
    	// Selection goes in dependency order: type, then reload versions for that type, select the
    	// version, reload modes, select the mode, so each reload sees the value set just before
    	// it.
    	suspendComboListening( this );

    	setComboFromNavObject( sensorTypeCombo, navObj.getSensorType(), oldNavObj != null ? oldNavObj.getSensorType() : null );
    	
    	// Uses the listener's current session but the new nav object's memento.
    	reloadVersionModel( listener.getSitePolicySession(), navObj.getSiteMemento() );
    	setComboFromNavObject( versionCombo, navObj.getVersion(), oldNavObj != null ? oldNavObj.getVersion() : null );
    	
    	// NOTE: reloadMode also selects the first combo item
    	reloadModeModel( listener.getSitePolicySession(), navObj.getSiteMemento() );
    	SensorMode daMode = null;
    	// When modes exist and the nav object has none, "all" is chosen, so the old nav object's
    	// mode is not used. With no modes, the new mode (possibly null) is tried, then the old
    	// one.
    	if( modeCombo.getModel().getSize() > 0 && navObj.getMode() == null )
    	{
    		daMode = getAllMode();
    	}
    	else
    	{
    		daMode = navObj.getMode();
    	}
    	setComboFromNavObject( modeCombo, daMode, oldNavObj != null ? oldNavObj.getMode() : null );
    	
    	enableComboListening( this );
    }
    
    /**
     * Only disables the combos; their models and selections stay unchanged.
     */
    public void disableCombos()
    {
    	sensorTypeCombo.setEnabled( false );
    	versionCombo.setEnabled( false );
    	modeCombo.setEnabled( false );
    }
}
