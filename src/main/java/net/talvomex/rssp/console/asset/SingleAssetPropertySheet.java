/*
 * Shows and edits the properties of the first focused host, and saves edits through a remote group
 * broker. getView builds the panel once, and only when exactly one object is focused; it then
 * binds the host. The asset panel and header box exist only after that, so save, refresh and
 * bindHostToUI rely on getView coming first. refresh fills the owner cache and the list of
 * available functions into the panel. save checks permission and input, copies the UI into the
 * host, adds the owner to the cache, then runs the remote update off the UI thread and asks the
 * user to confirm when the OS change touches groups.
 */
package net.talvomex.rssp.console.asset;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.style.BoxHeaderPanel;
import net.talvomex.gui.style.GradientPainter;
import net.talvomex.gui.style.ImagePainter;
import net.talvomex.gui.style.WatermarkPanel;
import net.talvomex.rssp.console.AppAction;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.properties.PropertySheetContentController;
import net.talvomex.rssp.console.properties.SaveProhibitedException;
import net.talvomex.rssp.entity.AssetOwner;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.security.PermissionUtil;

import org.jdom.Element;

/**
 * 
 * Displays the properties of a single asset.
 *
 */

public class SingleAssetPropertySheet extends PropertySheetContentController {

	/**
	 * Built by getView and reused on later calls; stays null until one focused object lets it be
	 * built.
	 */
	private JScrollPane propertySheetView;
	/**
	 * Asset owners of the site that is current when the sheet is constructed; save adds to it and
	 * refresh loads it.
	 */
	private AssetOwnerCache cache;
	private AssetPanel assetPanel;
	/**
	 * Criticality values passed to the asset panel and carried into the navigation object so the
	 * view can be rebuilt.
	 */
	private Map criticalMap;
	/**
	 * Titled box whose title gets the host's best name on each bind.
	 */
	private BoxHeaderPanel headerBox;

	/**
	 * Public constructor.
	 * @param factoryName - The name of the factory who created this view.
	 * @param context - the application context we are running in.
	 * @param focusedObjects - the list of objects this View renders.
	 * @param propertyTabDef - the PropertyTabDef that is used to configure this View.
	 * @param criticality - the map of criticality values.
	 */
	public SingleAssetPropertySheet(String factoryName, TabContext context, List focusedObjects, Element propertyTabDef, Map criticality) {
		super(factoryName, context, focusedObjects, propertyTabDef);
		this.criticalMap = criticality;
		SiteMemento memento = context.getCurrentSite();
		// The cache is taken from the site current at construction, not the one current when the
		// sheet is later saved or shown.
		cache = context.getAppBusinessModel().getSite(memento).getAssetOwners();
	}
	
	/**
	 * Sets the title of the view.
	 */
	protected void initTitle() {
		title = I18n.getInstance().getI18n("iss.asset.properties.title");
	}
	
	/**
	 * Sets the icon of the view.
	 */
	protected void initIcon() {
		icon = ImageManager.getInstance().getLargeIcon(ImageManager.ICON_HOST);
	}
	
	public void save() throws SaveProhibitedException {
		final Host h = getHost();
		// Read before the UI is copied into the host, so it holds the previous OS and can be put
		// back if the user declines.
		final String osName = h.getHostOs();
		// Without WRITE_HOST on this host nothing is changed and an access-denied message is
		// shown; failed input verification below also saves nothing.
		if(context.isPermissionGranted(PermissionUtil.WRITE_HOST, h)) {
			if (assetPanel.getInputVerifier().verify(assetPanel)) {
				assetPanel.popluateHostFromUI(h);
				AssetOwner owner = h.getOwner();
				// The remote update starts only from the callback handed to cache.add, so it runs
				// only when the cache invokes it.
				cache.add(owner, new Runnable() {
					public void run() {
						h.setOwner(owner);
						AsynchronousCall call = new AsynchronousCall() {
							public Object execute() throws Exception {
								GroupBroker broker = (GroupBroker)context.getRemoteObject(GroupBroker.class, true);
								// A non-null result lists the groups tied to the OS change and
								// leads to a confirmation; null means the host is just written.
								List<String> associatedGroups = broker.updateAssetOS(h);
								String groupNames = "";
								if (associatedGroups != null) {
									// Joins the names with commas, leaving none after the last:
									// ["A","B","C"] gives "A, B, C".
									for (int i=0; i<associatedGroups.size()-1; i++)
										groupNames = groupNames + associatedGroups.get(i) + ", ";
									groupNames = groupNames + associatedGroups.get(associatedGroups.size()-1);
									// if confirmed, update the host with the active bit set, otherwise restore the previous OS
									final String names = groupNames;
									// A one-element array carries the answer out of the
									// event-thread runnable, since the inner class can only
									// capture final locals.
									final int[] answer = new int[1];
									// invokeAndWait blocks this background thread until the user
									// answers, so the check below reads a set answer.
									SwingUtilities.invokeAndWait(new Runnable() {
										public void run() {
											answer[0] = JOptionPaneMultiLine.showConfirmDialog(context.getMainWindow(), 
												I18n.getInstance().getI18n("iss.asset.properties.assetos.modifyordelete.warningMessage", 
														osName, names), I18nCommon.WARNING.getString(), 
														JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
										}
									});
									if(answer[0] == JOptionPane.YES_OPTION) {
										// On yes the host is written with its active bit at 1,
										// then reset to 0 locally so the returned object carries
										// 0.
										h.setActiveBit(1);
										broker.updateHost(h);
										h.setActiveBit(0);
									} else {
										// On no the OS captured before the edit is restored and
										// written, undoing the OS change while keeping the other
										// copied fields.
										h.setHostOs(osName); 
										broker.updateHost(h);
									}
									// The host is returned so that updateUI rebinds it, showing the
									// outcome, either the accepted OS or the restored one, and
									// clearing the dirty flag.
									return h;
								} else
									broker.updateHost(h);
								// Null tells updateUI not to rebind; the dirty flag is still
								// cleared there.
								return null;
							} 
							public void updateUI(Object result) {
								if (result != null)
									bindHostToUI((Host)result);
								assetPanel.clearDirtyFlag();
							}
							public void onException(Throwable e) {
								// Failures from the broker calls or the dialog are shown through
								// the context.
								context.showError(e);
							}
						};
						context.executeAsynchronous(call);
					}
				}); 
			} 
		}
		else
			context.showAccessDenied(PermissionUtil.WRITE_HOST);
	}
	
	/**
	 * @return false if changes exist that need to be saved, true otherwise.
	 */
	protected boolean areChangesSaved() {
		return !assetPanel.isDirty();
	}
	
	private Host getHost() {
		// Only the first focused object is used; it must be a Host or the cast fails.
		return (Host)getFocusedObjects().get(0);
	}

	/**
	 * @return the JComponent for this View.
	 */
	public JComponent getView() {
		// If more or fewer than one object is focused and nothing was built, this returns null.
		if (propertySheetView == null && getFocusedObjects().size() == 1) {
			createSingleView();
			bindHostToUI(getHost());
		}
		return propertySheetView;
	}
	
	/**
	 * Creates the view.
	 */
	private void createSingleView() {
		JButton saveButton = new JButton(new AppAction(I18n.getInstance().getI18n("iss.properties.save")) {
			public void actionPerformed(ActionEvent e) {
				try {
					// A SaveProhibitedException is caught and dropped, so this handler shows
					// nothing for it.
					save();
				} catch (SaveProhibitedException ex) {}
			}
		});
		// One gradient painter is shared by the asset panel and the button panel so both paint
		// alike.
		GradientPainter painter = new GradientPainter(Color.white, new Color(245,245,245));
		assetPanel = new AssetPanel(criticalMap);
		// Inventory tag editing needs ALL_ACCESS, checked once when the view is built.
		assetPanel.setAllowEditInventoryTag(context.isPermissionGranted(PermissionUtil.ALL_ACCESS));
		assetPanel.setPainter(painter);
		assetPanel.setContext(context);
		// One column and three rows: the asset panel, a 5-pixel gap, then the save button,
		// right-aligned in row 2.
		double[][] sizes =
			{{TableLayout.PREFERRED},
			 {TableLayout.PREFERRED,
			  5,
			  TableLayout.PREFERRED}};
		JPanel buttonPanel = new WatermarkPanel(new TableLayout(sizes), painter);
		buttonPanel.add(assetPanel, "0 0");
		buttonPanel.add(saveButton, "0 2 r c");
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(15,15,15,15));
		// The title gets the host name appended on each bind.
		headerBox = new BoxHeaderPanel(I18n.getInstance().getI18n("iss.asset.singleAssetsProperties.title"), buttonPanel);
		headerBox.setTitleIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HOST));
		double[][] propSizes = {{TableLayout.FILL}, {TableLayout.FILL}};
		// The header box is centred in a single fill cell over the embossed logo watermark.
		JPanel waterMarkPanel = new WatermarkPanel(new ImagePainter( ImageManager.getInstance().getImage("embossed_logo.png").getImage(), 1, 5 ));
		waterMarkPanel.setLayout(new TableLayout(propSizes));
		waterMarkPanel.setBackground(Color.WHITE);
		waterMarkPanel.add(headerBox,"0 0 c c");
		propertySheetView = new BorderlessScrollPane(waterMarkPanel);
		addHelpAction(propertySheetView, "Asset.EditSingle");
	}

	/**
	 * Bind the host to the view.
	 */
	public void bindHostToUI(Host h) {
		assetPanel.bindHostToUI(h);
		headerBox.setTitle(I18n.getInstance().getI18n("iss.asset.singleAssetsProperties.title")+" "+h.getBestHostName());
		// Cleared after binding so the freshly bound values count as saved.
		assetPanel.clearDirtyFlag();
	}
	
	/**
	 * Refreshes the data that this View renders.
	 */
	public void refresh() {
		// The owner load and the function fetch run independently; each clears the dirty flag so
		// filling lists does not mark the sheet unsaved.
		cache.load(new Runnable() {
			public void run() {
				assetPanel.setOwners(cache);
				// Selects the owner currently stored on the host.
				assetPanel.setOwner(getHost().getOwner());
				assetPanel.clearDirtyFlag();
			}
		});
		AsynchronousCall call = new AsynchronousCall() {
			public Object execute() throws Exception {
            	GroupBroker broker = (GroupBroker)context.getRemoteObject(GroupBroker.class, true);
				List functions = broker.getAllFunctions(); 
				return functions;
			} 
			public void updateUI(Object result) {
				assetPanel.setAvailableFunctions( (List)result );
				assetPanel.clearDirtyFlag();
			}
			public void onException(Throwable e) {
				context.showError(e.getMessage(), e);
			}
		};
		context.executeAsynchronous(call);
	}
	
	/**
	 * @return the Navigation Object for this View.
	 */
	public NavigationObject getCurrentViewOnScreen() {
		// Captures the factory name, sheet definition, focused objects and criticality map so this
		// view can be recreated.
		return new AssetPropertySheetNavObject(getFactoryName(), getPropertySheetDef(), getFocusedObjects(), criticalMap);
	}
}
