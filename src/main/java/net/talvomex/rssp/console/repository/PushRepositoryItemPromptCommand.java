package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.command.CommandTemplate;
import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.DialogActionSpec;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.RemoteSiteException;

/**
 * Command to display a prompt before pushing a Repository Item to any relevant sensor.
 */
public class PushRepositoryItemPromptCommand extends CommandTemplate
{
	/**
	 * Session key under which the item-to-sensor-set map is stored; it is written only when the
	 * outcome is Apply.
	 */
	public static final String OUTKEY_ITEM_SENSOR_MAP = "PushRepositoryItemPromptCommand.ItemSensorMap";
	/**
	 * Session key for the user's choice, always one of the three option constants below.
	 */
	public static final String OUTKEY_USER_CHOICE ="PushRepositoryItemPromptCommand.UserChoice";
	
	/**
	 * These values double as the dialog return values set in createActions, so
	 * showApplySaveAsDialog's result can be compared against them.
	 */
	public static final Integer APPLY_OPTION = new Integer(0);
	public static final Integer SAVE_AS_OPTION = new Integer(1);
	public static final Integer CANCEL_OPTION = new Integer(2);
	
	private BlockableWindow parent;
	private RepositoryController controller;
	private SensorInfo targetSensor;
	private RepositoryItem item;
	private TabContext context;
	
	/**
	 * Construct the command. If this overload of the constructor used, then the user will be given
	 * the opportunity to put the Repository Item into play with any other relevant Sensors. A single
	 * target sensor will not be included in that list.
	 * 
	 * @param parent The parent window.
	 * @param controller The repository controller.
	 * @param theItem The relevant repository item.
	 * @param theSensor The Sensor included in the state of the controller.
	 */
	public PushRepositoryItemPromptCommand( TabContext context, BlockableWindow parent, RepositoryController controller, RepositoryItem theItem, 
			                                SensorInfo theSensor )
	{
		// The shorter constructor runs first, so this overload only adds the target sensor on top
		// of it.
		this( context, parent, controller, theItem );
		this.context = context;
		targetSensor = theSensor;
	}
	
	/**
	 * Construct the command. If this overload of the constructor is used, then the Repository Item
	 * will always be pushed to all relevant Sensors.
	 * 
	 * @param parent The parent window.
	 * @param controller The repository controller.
	 * @param theItem The relevant repository item.
	 */
	public PushRepositoryItemPromptCommand( TabContext context, BlockableWindow parent, RepositoryController controller, RepositoryItem theItem )
	{
		this.context = context;
		this.parent = parent;
		this.controller = controller;
		item = theItem;
	}
	
	@Override
	protected boolean requiresAwtThread()
	{
		return true;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void execute( Map session ) throws Exception
	{
		// Holds the single target sensor, if any; it stays out of the proposed set so the user is
		// never asked about it.
		Set targetSensors = new HashSet();
		if( targetSensor != null )
			targetSensors.add( targetSensor );
		
		Set proposedTargetSensors = new HashSet();
		// Copied into a new set, so removeAll below does not alter whatever collection the
		// controller returned.
		proposedTargetSensors.addAll( controller.getRelevantSensors( item ) );
		proposedTargetSensors.removeAll( targetSensors );
		
		List allItemUsages = controller.getRelevantRepositoryItemUsers( item );
		// Mutates the list returned by the controller; only the usages beyond the target sensor
		// are shown in the dialog.
		allItemUsages.removeAll( targetSensors );
		
		//Prompt only if there are other relevant sensors and the role transfers usages
		if( !proposedTargetSensors.isEmpty() && ((Sensor) item.getRole()).doPolicyTransferUsages() )
			handleApplySaveAs( allItemUsages, session, targetSensors, proposedTargetSensors );
		else
		{
			// No prompt means Apply to just the target sensor; with none, the map becomes empty.
			session.put( PushRepositoryItemPromptCommand.OUTKEY_USER_CHOICE, APPLY_OPTION );
			populateItemSensorMap( targetSensors, session );
		} //end if/else should we prompt?
	} //end execute( Map )
	
	/**
	 * Re-shows the dialog recursively each time the user declines to confirm a cancel, so it only
	 * returns on Apply or Save As, or throws on a confirmed cancel.
	 */
	@SuppressWarnings("unchecked")
	private void handleApplySaveAs( List allItemUsages, Map session, Set targetSensors, Set proposedTargetSensors ) 
		                            throws RemoteSiteException, CommandAbortedException
	{
		// Any result other than Apply or Save As, including closing the window, is handled as
		// Cancel.
		int selectedOption = showApplySaveAsDialog( allItemUsages );
		
		if( selectedOption == APPLY_OPTION.intValue() )
		{
			session.put( PushRepositoryItemPromptCommand.OUTKEY_USER_CHOICE, APPLY_OPTION );
			// Merges the proposed sensors in, so the item is pushed to the target sensor and every
			// other relevant sensor.
			targetSensors.addAll(proposedTargetSensors); //set it to everything currently running on.
			populateItemSensorMap( targetSensors, session );
		} //end if user chose to 'apply' to all relevant sensors
		else if( selectedOption == SAVE_AS_OPTION.intValue() )
			session.put( PushRepositoryItemPromptCommand.OUTKEY_USER_CHOICE, SAVE_AS_OPTION );
		else
		{
			int cancelConfirmation = JOptionPaneMultiLine.showConfirmDialog( 
					     (Component) parent,
					     I18n.getInstance().getI18n("PushRepositoryItemPromptCommand.confirmCancel.message" ),
					     I18n.getInstance().getI18n("PushRepositoryItemPromptCommand.confirmCancel.title" ),
					     JOptionPane.YES_NO_OPTION,
					     JOptionPane.WARNING_MESSAGE
					                               );
			// Only an explicit No returns to the dialog; Yes or closing the confirmation aborts
			// the command.
			if( cancelConfirmation == JOptionPane.NO_OPTION )
				handleApplySaveAs( allItemUsages, session, targetSensors, proposedTargetSensors );
			else
				throw new CommandAbortedException();
		} //end if/else what option was selected
	} //end handleApplySaveAs( List, Map, Set, Set )
	
	private int showApplySaveAsDialog( Collection itemUsages )
	{
		Object[] formatArgs = { item.getName() };
		RepositoryItemUsageListPanel panel = 
			new RepositoryItemUsageListPanel( 
												context,
											    itemUsages, 
											    MessageFormat.format( I18n.getInstance().getI18n("PushRepositoryItemPromptCommand.infoMessage"),
											    					  formatArgs
					                                                ),
											    I18n.getInstance().getI18n("PushRepositoryItemPromptCommand.confirmMessage" )
										    );
		
		//Find the window that owns the parent
		Window win = parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor( (Component) parent );
		// Creates new actions for each display, so no action state is shared between dialogs.
		List<DialogActionSpec> dlgActions = createActions();
		StandardDialog dlg = StandardDialog.createCustomDialog(
																win, 
																panel, 
																null, 
																null, 
																dlgActions,
															    context.getHelpAction(getClass(), "PushRepositoryItemPromptCommand")
		                                                      );
		
		dlg.setTitle( I18n.getInstance().getI18n( "PushRepositoryItemPromptCommand.displayDialogTitle" ) );
		
		return dlg.showDialog( true );
	} //end showApplySaveAsDialog( Collection )
	
	/**
	 * Builds Apply, Save As and Cancel in that order, each returning its option constant from the
	 * dialog.
	 */
	public static ArrayList<DialogActionSpec> createActions() 
	{
		ArrayList<DialogActionSpec> dlgActions = new ArrayList<DialogActionSpec>();
		Action applyAction = new
		AbstractAction( I18n.getInstance().getI18n("PushRepositoryItemPromptCommand.applyOption")) {
			// Left empty because the dialog closes itself and reports the return value set below.
			public void actionPerformed( ActionEvent e ) {}
		};
		DialogActionSpec dlgApply = 
			new DialogActionSpec(
								 applyAction, 
								 true, 
								 "apply", 
								 KeyStroke.getKeyStroke(I18n.getInstance().getI18n("StandardDialog.Apply.getKeyStroke").charAt(0), 
										 				InputEvent.ALT_DOWN_MASK)
									    	);
		dlgApply.setReturnValue( APPLY_OPTION );
		dlgActions.add(dlgApply);
			
		Action saveAsAction = new
		AbstractAction( I18n.getInstance().getI18n("PushRepositoryItemPromptCommand.saveAsOption")) {
			public void actionPerformed(ActionEvent e) {}
		};
		DialogActionSpec dlgSaveAs = 
		new DialogActionSpec( 
		                     saveAsAction,
					         true,
						     "saveas",
						     null
						   );
		dlgSaveAs.setReturnValue(SAVE_AS_OPTION);
		dlgActions.add(dlgSaveAs);
		
		
		Action cancelAction = new
		AbstractAction( I18nCommon.CANCEL.getString()) {
			public void actionPerformed(ActionEvent e) {}
		};
		// Escape is bound to Cancel, so pressing it leads to the cancel confirmation.
		DialogActionSpec dlgCancel = new DialogActionSpec( 
				cancelAction,
				true,
				"cancel",
				KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 )
			      );
		dlgCancel.setReturnValue(CANCEL_OPTION);
		dlgActions.add(dlgCancel);
		return dlgActions;
	}
	
	@SuppressWarnings("unchecked")
	private void populateItemSensorMap( Set targetSensors, Map session )
	{
		Map itemSensorMap = null;
		// An empty target set yields the shared immutable empty map, which callers must not
		// modify.
		if( targetSensors.isEmpty() )
			itemSensorMap = Collections.EMPTY_MAP;
		else
		{
			// Only one entry is ever stored: the item mapped to its sensor set.
			itemSensorMap = new HashMap( 1 );
			itemSensorMap.put( item, targetSensors );
		} //end if/else are there any target sensors
		
		session.put( OUTKEY_ITEM_SENSOR_MAP, itemSensorMap );
	} //end populateItemSensorMap( Set, Map )
	
	/**
	 * Standalone entry point that shows the three-button dialog with a placeholder label.
	 */
	public static void main( String[] args )//TEST
	{
		JFrame frame = new JFrame();
		
		JComponent message = new JLabel( "TEST ME" );
		
		JPanel display = new JPanel();
		display.add( message );
		display.setBorder( null );
		
		ArrayList<DialogActionSpec> rightActions = createActions();
		
		StandardDialog stdDlg = StandardDialog.createCustomDialog(
																  frame, 
																  display, 
																  null, 
																  null, 
																  rightActions, 
																  null
				                                                 );
		stdDlg.showDialog( true );
	} //end main( String[] )
	
} //end class PushRepositoryItemPromptCommand
