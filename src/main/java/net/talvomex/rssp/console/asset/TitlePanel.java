/*
 * Builds a header row for a table view: an icon, a bold title, load and save view links, and a
 * toolbar of the table's sort, group-by and column actions, above a separator. The links take
 * their actions from the controller's action map and the toolbar from the table's map, so those
 * keys must be present when the panel is built. setTitle turns a view file name into the shown
 * title and, by comparing its pixel width to the space left, gives spare width either to the title
 * column or to the toolbar column.
 */
package net.talvomex.rssp.console.asset;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.TitledSeperator;
import net.talvomex.gui.table.filter.AbstractFilterTable;
import net.talvomex.gui.table.filter.FilterGridTable;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.RightHandEntityContentController;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;

public class TitlePanel extends JPanel{

	/**
	 * Supplies the load and save actions and the view width used in setTitle.
	 */
	private RightHandEntityContentController controller;
	private JLabel titleLabel;
	/**
	 * File name without ".xml", or the localized default title; null until setTitle gets a
	 * non-null name.
	 */
	private String viewTitle;
	private JPanel loadSavePanel;
	/**
	 * Held as FilterGridTable; the constructor cast fails for any other table type.
	 */
	private FilterGridTable table;
	private String titlePrefix;
	private Icon viewIcon;
	private JToolBar tableToolbar;
	
	/**
	 * Class constructor
	 * @param controller - parent view
	 * @param table - table whose sort/group by/column actions are shown
	 * @param titlePrefix - prefix placed before the view title
	 * @param viewIcon - icon for view
	 */
	public TitlePanel(RightHandEntityContentController controller, AbstractFilterTable table, String titlePrefix, Icon viewIcon){
		this.controller = controller;
		this.table = (FilterGridTable)table;
		this.titleLabel = new JLabel();
		this.titlePrefix = titlePrefix;
		this.viewIcon = viewIcon;
		// Bold, 13 point.
		this.titleLabel.setFont(this.titleLabel.getFont().deriveFont(Font.BOLD, 13));
		loadSavePanel = buildLoadSavePanel();
		// Columns: 4-pixel gaps around icon (1), title (3) and the load/save panel (5, fixed to
		// its width now), then the toolbar (6, FILL) and a 4-pixel margin. The separator sits in
		// row 5, spanning columns 1 to 6.
		double[][] sizes = 
		{{4, TableLayout.PREFERRED, 4, TableLayout.PREFERRED, 4, loadSavePanel.getPreferredSize().width, TableLayout.FILL, 4},
		{3, TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 1, 4, 2}};
		TableLayout layout = new TableLayout(sizes);
		setLayout(layout);
		add(new JLabel(this.viewIcon), "1,1");
		add(titleLabel,"3,1");
		add(loadSavePanel, "5,1,r,c");
		tableToolbar = getTableToolbar();
		add(tableToolbar,"6,1,r,c");
		add(new TitledSeperator(""),"1,5,6,5");
	}
	
	/**
	 * @return save/load panel
	 */
	private JPanel buildLoadSavePanel(){
		// Load link in column 1 and save link in column 3, each after a 6-pixel gap.
		double[][] sizes = 
		{{6, TableLayout.PREFERRED, 6, TableLayout.PREFERRED},
		{TableLayout.PREFERRED}};
		TableLayout layout = new TableLayout(sizes);
		JPanel panel = new JPanel(layout);
		panel.add(getLoadHyperlink(),"1,0,r,c");
		panel.add(getSaveHyperlink(), "3,0,r,c");
		return panel;
	}
	
	/**
	 * @return table tool bar for sort/group by
	 */
	private JToolBar getTableToolbar(){
		JToolBar toolbar = new JToolBar();
		toolbar.setRollover(true);
		toolbar.setFloatable(false);
		toolbar.setFocusable(false);
		// The actions are the table's own objects, so the description and icon set here show
		// wherever they are used.
		Action sortAction = this.table.getActionMap().get("iss.menu.view.sort");
		sortAction.putValue(Action.SHORT_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.view.sort.description"));
		sortAction.putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SORT));
		Action selectColumnAction = this.table.getActionMap().get("addRemoveColumn");
		selectColumnAction.putValue(Action.SHORT_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.view.addRemoveColumns.description"));
		selectColumnAction.putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_ADD_REMOVE_COLUMNS));	
		toolbar.add(sortAction);
		toolbar.add(this.table.getActionMap().get("iss.menu.view.groupBy"));
		toolbar.add(selectColumnAction);
		// A 6-pixel empty margin on the right outside a gray line border.
		toolbar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0,0,0,6),
				BorderFactory.createLineBorder(Color.GRAY)));
		return toolbar;
	}
	
	/**
	 * @return a save view hyperlink
	 */
	private HyperlinkLabel getSaveHyperlink(){
		Action saveAction = controller.getActionMap().get("iss.menu.view.saveView");
		return new HyperlinkLabel(I18nCommon.getString(I18nCommon.SAVE_VIEW), saveAction);
	}
	
	/**
	 * @return a load view hyperlink
	 */
	private HyperlinkLabel getLoadHyperlink(){
		Action loadAction = controller.getActionMap().get("iss.menu.view.loadView");
		return new HyperlinkLabel(I18nCommon.getString(I18nCommon.LOAD), loadAction);
	}
	
	/**
	 * Sets file for title of this panel
	 * @param file - file to display
	 */
	public void setTitle(String file){
		// A null name leaves the current title untouched.
		if(file == null)
			return;
		// Every ".xml" is removed, so "Sales.xml" becomes "Sales"; "factory-default.xml" becomes
		// the localized default title.
		viewTitle = file.replace(".xml",""); //$NON-NLS-1$ //$NON-NLS-2$
		if(viewTitle.equals("factory-default"))
			viewTitle = I18n.getInstance().getI18n("iss.console.view.defaultTitle"); //$NON-NLS-1$
		// A prefix "Assets" with "Sales.xml" gives "Assets - Sales".
		String title = this.titlePrefix + " - " + viewTitle; //$NON-NLS-1$
		// Available width is the controller view's preferred width minus the link panel, toolbar
		// and icon; margins are not subtracted. Example: 800 - 120 - 90 - 32 = 558.
		int total = this.controller.getView().getPreferredSize().width;
		int loadViewPanelSize = this.loadSavePanel.getPreferredSize().width;
		// A fresh toolbar is built only to measure its width; it is not added.
		int toolBarSize = getTableToolbar().getPreferredSize().width;
		int icon = new JLabel(viewIcon).getPreferredSize().width;
		int avilable = total - loadViewPanelSize - toolBarSize - icon;
		int pixelWidth = this.titleLabel.getFontMetrics(this.titleLabel.getFont()).stringWidth(title);
		// Using the example width, a 600-pixel title takes this branch: the title column fills the
		// spare space and the toolbar column shrinks to its preferred width.
		if(pixelWidth > avilable){
			TableLayout layout = (TableLayout)this.getLayout();
			layout.deleteColumn(3);
			layout.insertColumn(3, TableLayout.FILL);
			add(this.titleLabel, "3,1"); //$NON-NLS-1$
			layout.deleteColumn(6);
			layout.insertColumn(6, TableLayout.PREFERRED);
			// The same toolbar is added again at its cell on each call.
			add(this.tableToolbar,"6,1,r,c"); //$NON-NLS-1$
			// The full title becomes the tooltip only here; the other branch leaves any earlier
			// tooltip in place.
			this.titleLabel.setToolTipText(title);
			// Validation re-runs the layout with the changed column sizes.
			this.validate();
		}else{
			TableLayout layout = (TableLayout)this.getLayout();
			layout.deleteColumn(3);
			// When the title fits, it keeps its own width and the toolbar column takes the spare
			// space.
			layout.insertColumn(3, TableLayout.PREFERRED);
			add(this.titleLabel, "3,1"); //$NON-NLS-1$
			layout.deleteColumn(6);
			layout.insertColumn(6, TableLayout.FILL);
			add(this.tableToolbar,"6,1,r,c"); //$NON-NLS-1$
			this.validate();
		}
		// The text is set in both branches, after the layout has been adjusted.
		this.titleLabel.setText(title);
	}
	
	/**
	 * Returns the processed title, not the display text with its prefix.
	 */
	public String getViewTitle(){
		return viewTitle;
	}
}
