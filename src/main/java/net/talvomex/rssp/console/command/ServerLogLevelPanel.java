package net.talvomex.rssp.console.command;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.SPCoreEnum;
import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * This class displays combo boxes to select trace level [None, Fatal, Error, Warn, Info, Debug, All] and preselects the saved default trace levels. 
 *
 */
public class ServerLogLevelPanel extends JPanel {
	
	private JComboBox traceLevel;
	private JComboBox sensorTraceLevel;
	protected DefaultServerLogLevelAction defaultServerLogLevelAction;

	public ServerLogLevelPanel(TabContext activeTabContext){
		traceLevel = new JComboBox();
		sensorTraceLevel = new JComboBox();
		
		JLabel appServerLogLabel = new JLabel(new LocalizedMessage(ServerLogLevelPanel.class, "appServerLogLabel.text").renderMessage());
		JLabel sensorControllerLable = new JLabel(new LocalizedMessage(ServerLogLevelPanel.class, "sensorControllerLabel.text").renderMessage());

		double[][] sizes = { {5, TableLayout.PREFERRED,10, TableLayout.PREFERRED}, //Columns
							 {TableLayout.PREFERRED, 20, TableLayout.PREFERRED} //Rows
		};
		
		setLayout(new TableLayout(sizes));
		
		// The blank first entry means no level is chosen, so combo index N maps to
		// SPLogLevel.toLogLevel(N - 1).
		traceLevel.addItem("   ");
		traceLevel.addItem(SPLogLevel.FATAL);
		traceLevel.addItem(SPLogLevel.ERROR);
		traceLevel.addItem(SPLogLevel.WARN);
		traceLevel.addItem(SPLogLevel.INFO);
		traceLevel.addItem(SPLogLevel.DEBUG);
		traceLevel.addItem(SPLogLevel.ALL);
	
		sensorTraceLevel.addItem("   ");
		sensorTraceLevel.addItem(SPLogLevel.FATAL);
		sensorTraceLevel.addItem(SPLogLevel.ERROR);
		sensorTraceLevel.addItem(SPLogLevel.WARN);
		sensorTraceLevel.addItem(SPLogLevel.INFO);
		sensorTraceLevel.addItem(SPLogLevel.DEBUG);
		sensorTraceLevel.addItem(SPLogLevel.ALL);
		
		// Must run after the items are added, because it selects by index.
		loadDefaultLogLevels(activeTabContext);
		
		double[][] lsizes = { {TableLayout.PREFERRED,10, TableLayout.PREFERRED,10, TableLayout.PREFERRED}, //Columns
				 			 {TableLayout.PREFERRED, 10, TableLayout.PREFERRED} //Rows
		};
		
		JPanel lowerPanel = new JPanel(new TableLayout(lsizes));

		lowerPanel.add(appServerLogLabel, "2, 0");
		lowerPanel.add(traceLevel, "4, 0");
		lowerPanel.add(sensorControllerLable, "2, 2");
		lowerPanel.add(sensorTraceLevel, "4, 2");
		lowerPanel.setBorder(BorderFactory.createEtchedBorder());	
		// Spans columns 1 to 3 in row 2 of the outer layout.
		add(lowerPanel, "1, 2, 3, 1");
	}
	
	/**
	 * gets trace level from dropdown box
	 */
	public int getSelectedAppServerLevelIndex() {
		return traceLevel.getSelectedIndex();
	}
	
	/**
	 * gets Sensor Trace level from dropdown box
	 */
	public int getSelectedSCLogLevelIndex() { 
		return sensorTraceLevel.getSelectedIndex();
	}
	
	// Gets the selected level for the app server (true) or the sensor controller (false)
	public SPLogLevel getLogLevel(boolean value) {
		
		int index;
		if (value) {
			index = getSelectedAppServerLevelIndex();
		} else {
			index = getSelectedSCLogLevelIndex();
		}
		
		if ( index >= 1 ) {
			// For example, combo index 3 gives toLogLevel(2), which is WARN.
			return SPLogLevel.toLogLevel( index - 1 );	// the minus 1 is there because of the added empty item box at the top of comboBox in the ServerLogLevelpanel
		}
		else {
			// Null when the blank entry is selected or nothing is selected.
			return null;
		}
	}
	
	public SPCoreEnum getSelectedSPCoreProcess() {
		// Always BOTH; this panel offers no process choice.
		return SPCoreEnum.BOTH;
	}


	public static void main(String[] args) {
		// A null context is passed, so this relies on DefaultServerLogLevelAction accepting null.
		StandardDialog dlg = StandardDialog.createOkCancelHelp(null, new ServerLogLevelPanel(null), null, 
			new AbstractAction("HelpNotMapped") {
				public void actionPerformed(ActionEvent e) {}
		});
		dlg.showDialog(true);
		
	}
	
	/**
	 * Returns the selected trace level index (without the empty entry) for either the app server or the sensor controller based on whether or not value is true/false.
	 * @param value
	 * @return Integer
	 */
	public Integer getLogLevelInt(boolean value) {
		if (value) {
			// The blank entry gives -1, and no selection gives -2.
			return getSelectedAppServerLevelIndex() - 1;
		} else {
			return getSelectedSCLogLevelIndex() - 1;
		}
	}
	
	/**
	 * Loads last saved default trace or Log levels to the combo boxes.
	 * @param activeTabContext
	 */
	private void loadDefaultLogLevels(TabContext activeTabContext){
		defaultServerLogLevelAction = new DefaultServerLogLevelAction(activeTabContext);
		
		// The saved defaults are applied only when both are non-zero; if either is blank, both
		// combos stay on the blank entry.
		if (defaultServerLogLevelAction.getDefaultAppLogLevelIndex() != 0 
				&& defaultServerLogLevelAction.getDefaultScLogLevelIndex() != 0){
			traceLevel.setSelectedIndex(defaultServerLogLevelAction.getDefaultAppLogLevelIndex());
			sensorTraceLevel.setSelectedIndex(defaultServerLogLevelAction.getDefaultScLogLevelIndex());
		}
	}
}
