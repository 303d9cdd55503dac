package net.talvomex.rssp.console.repository;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;

import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.properties.PropertySheetContentController;
import net.talvomex.rssp.console.properties.SaveProhibitedException;
import net.talvomex.rssp.entity.SensorInfo;

import org.jdom.Element;

/**
 * Content Controller that manages the common operations applied against all
 * repository items.
 * 
 */
public class RepositoryContentController extends PropertySheetContentController {
	private RepositoryItemStrategy strategy;
	private RepositoryItemTable table;

	/**
	 * Construct the controller.
	 * 
	 * @param factoryName
	 *            The name of the RepositoryItemViewFactory that creates this
	 *            content controller.
	 * @param context
	 *            The Tab Context.
	 * @param focusedObjects
	 *            The list of focused objects.
	 * @param propertyTabDef
	 *            The property tab definitions that this controller shall
	 *            display.
	 * @param strategy
	 *            The RepositoryItemStrategy.
	 */
	public RepositoryContentController(String factoryName, TabContext context, List focusedObjects,
			Element propertyTabDef, RepositoryItemStrategy strategy) {
		super(factoryName, context, focusedObjects, propertyTabDef);
		// Only fills title and icon when the superclass left them null. The strategy field is set
		// here and may be replaced later by setViewStateFrom.
		lateInitTitleAndIcon(strategy);
		this.strategy = strategy;
	}

	/**
	 * Uses the strategy parameter because the field is still unassigned at this point.
	 */
	private void lateInitTitleAndIcon(RepositoryItemStrategy strategy) {
		if (title == null)
			title = strategy.getTitle();

		if (icon == null)
			icon = strategy.getLargeIcon();
	}

	@Override
	public JComponent getView() {
		initGui();
		return table;
	} // end getView()

	private void initGui() {
		// Creates the table once; later calls keep the existing table, even if the strategy has
		// changed since.
		if (table == null) {
			table = new RepositoryItemTable(context, strategy);

			// add the help action to the table
			addHelpAction(table, strategy.getHelpTopic());
		} // end if view has not been instantiated
	} // end initGUI()

	@Override
	public void refresh() {
		context.executeAsynchronous(new AsynchronousCall() {
			public Object execute() throws Exception
			{
				// Runs asynchronously and assumes getView has already created the table; the
				// result is applied in updateUI.
				return table.getStrategy().getTableData( context );
			}
			public void updateUI( Object result )
			{
				table.updateModel( (List) result );
			}

			public void onException( Throwable e )
			{
				context.showError( e );
			}
		} );
	} // end refresh()

	@Override
	public NavigationObject getCurrentViewOnScreen() {
		try {
			// If no property sheed def then ok to use repository strategy
			if (propertySheetDef == null) {
				return new RepositoryNavObject(getFactoryName(), strategy, focusedObjects); 
			}
			// create a navigation object based on the property sheet def
			return new RepositoryNavObject(getFactoryName(), propertySheetDef, (SensorInfo) focusedObjects.get(0));
		} catch (Exception e) {
			context.showError(e);
		} // end try/catch

		// Returned only after an error has been shown.
		return null;
	} // end getCurrentViewOnScreen()

	@Override
	public void setViewStateFrom(NavigationObject obj) {
		RepositoryNavObject navObj = (RepositoryNavObject) obj;

		try {
			// The strategy has to be set before initGui, which builds the table from it.
			strategy = navObj.getStrategy();

			initGui();
		} catch (Exception ex) {
			context.showError(ex);
		} // end try/catch
	} // end setViewStateFrom( NavigationObject )

	@Override
	protected void createActions() {
		// Do nothing
	} // end createActions()

	@Override
	public void save() throws SaveProhibitedException {
		// Do nothing
	} // end save()

	@Override
	protected boolean areChangesSaved() {
		return true; // Never need to prompt to save
	} // end areChangesSaved()

	@Override
	public boolean populateActionMenu(JMenu actionMenu) {
		// Both menu and toolbar use the table's action map, so the table must exist first.
		initGui();
		return strategy.populateMenu(actionMenu, table.getActionMap());
	} // end populateActionMenu( JMenu )

	@Override
	public void populateToolbar(ViewToolBar viewSpecificToolbar) {
		initGui();
		strategy.populateToolbar(context, viewSpecificToolbar, table.getActionMap());
	} // end populateToolbar( ViewToolBar )


}
