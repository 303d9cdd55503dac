/*
 * Builds a Swing panel that shows a source folder as a selectable tree and copies selected entries
 * into a target folder. The constructor reads the source listing, adds virtual entries for an
 * application-server log, agent-health files and a fixed list of database logs, then builds the
 * tree, a find bar, refresh and download buttons and a progress bar. Refresh and download each run
 * on their own thread. Download first writes the selected database logs, fetched through the log
 * broker, into a Database folder of the target, then hands the selection to FolderSyncToolPair.
 * The single progress bar carries all status text, selection details and progress.
 */
package net.talvomex.rssp.console;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.tree.TreePath;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.config.Property;
import net.talvomex.rssp.console.foldersync.FolderSyncToolTree;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.utils.foldersync.FolderSyncTool;
import net.talvomex.rssp.utils.foldersync.FolderSyncToolPair;

import org.apache.log4j.Logger;

/**
 * The Folder Sync Tool panel.
 * 
 */
public class FolderSyncToolPanel extends JPanel {
    
    /**
     * Used as both the minimum and the preferred size of the panel, in pixels.
     */
    public static final Dimension SIZE = new Dimension(600, 450);
    /**
     * Column count for the find text field. It sets the field's width only, not a limit on the
     * text length.
     */
    protected static final int MAX_FIND_STRING = 32;
    
    protected FolderSyncTool folderSource;
    protected FolderSyncTool folderTarget;
    protected String subfolder;
    /**
     * Maps each tree path key, such as "<ROOT>\\Database\\Assets", to a value string. Folders use
     * "" and files use "lastModified,size,..." as parsed by the tree listener.
     */
    protected Map mapSource;
    protected FolderSyncToolTree tree;
    public final String PROPERTIES_LOG_FILE = "config.properties";
    /**
     * Used only to fetch database logs during a download, so it must be set through setLogBroker
     * before a download that includes database entries.
     */
    protected CommandBroker logBroker;
	/**
	 * Display names of the database logs, filled by loadExternalLogSettings. It is null until that
	 * call, so construct runs it before adding the Database entries.
	 */
	protected ArrayList dbLogNames=null;
	private Properties properties=null;
    
    protected JScrollPane treeScrollPane;
    protected JButton refresh;
    protected JCheckBox getCrcs;
    protected JButton download;
    protected JCheckBox putInserts;
    protected JCheckBox putReplaces;
    protected JCheckBox putDeletes;
    protected JButton close;
    protected JTextField find;
    protected JProgressBar progress;  
    
    
    protected final static String KEY_DIALOG_STATE = "iss.console.serverlogsdialog.state";
    protected final static int VALUE_DIALOG_STATE_COUNT = 4;
    
    /**
     * Names of the virtual root folders and files. The same texts appear as literals in the
     * mapSource keys of construct and RefreshThread, so changing one requires changing the other.
     */
    public final static String ROOT_DATABASE = "Database";
    public final static String ROOT_APPSERVER = "AppServer";
    public final static  String ROOT_DATABASE_AGENTHEALTH = "Agent Health & Module Status";
    public final static String DBSI_AGENT_PROPERTIES = "AgentPropertiesModuleStatus.zip";
    public final static  String DBSI_AGENT_HEALTHDOC = "AgentHealthStatus.csv";
    public final static String APPSERVER_EVENT_LOG = "WindowsEventLog.log";
    
    
    /**
     * The ctor.
     * 
     * @param source Source to compare
     * @param target Target to compare
     * @param subfolder Subfolder of the source to show
     */
    public FolderSyncToolPanel(             
    		FolderSyncTool source, 
    		FolderSyncTool target, 
    		String subfolder
    		
    		) throws Exception 
	{
        super();
        
        // All set-up lives in construct, so the panel is complete once the constructor returns.
        construct(source, target, subfolder);
    }
    
    
    
    public CommandBroker getLogBroker() {
		return logBroker;
	}



	public void setLogBroker(CommandBroker logBroker) {
		this.logBroker = logBroker;
	}



	/**
     * Called by ctors.
     * 
     * @param source Source to compare
     * @param target Target to compare
     */
    private void construct(FolderSyncTool source, FolderSyncTool target, String subfolder) throws Exception {
        
        folderSource = source;
        folderTarget = target;
        this.subfolder = subfolder;
        
        // Must come before the loop below, which reads dbLogNames.
        loadExternalLogSettings();
        // Download compares this value with the same TEXT string to choose the ".log" extension,
        // so with this value every database log is written as a .log file.
        fileFormatSelected = I18n.getInstance().getI18n("TEXT");
        
        // Only the source listing is read here; it is the base the virtual entries are added to.
        mapSource = folderSource.getFolderInfo(false, subfolder);
        // virtual entries for the application server, agent health and database logs
        mapSource.put("<ROOT>\\AppServer", "");
        // Virtual files get the current time, size 0 and a third field, so the selection listener,
        // which needs at least three fields, can render them as "name, 0K, date".
        mapSource.put("<ROOT>\\AppServer\\WindowsEventLog.log", System.currentTimeMillis()+",0,0");        
        mapSource.put("<ROOT>\\Database","");
        mapSource.put("<ROOT>\\Agent Health & Module Status","");
        mapSource.put("<ROOT>\\Agent Health & Module Status\\AgentPropertiesModuleStatus.zip",System.currentTimeMillis()+",0,0");
        mapSource.put("<ROOT>\\Agent Health & Module Status\\AgentHealthStatus.csv",System.currentTimeMillis()+",0,0");
        // Each database log name becomes a virtual file under <ROOT>\\Database. Download later
        // maps that name back to a server-side log name through dbLogMap.
        for(int i=0;i<dbLogNames.size();i++)  
        {
           	mapSource.put("<ROOT>\\Database\\"+dbLogNames.get(i), System.currentTimeMillis()+",0,0");       	
           
        }
        
        tree = new FolderSyncToolTree(mapSource, true, subfolder);
        // This listener gives both the selection status text and the open-in-explorer behaviour on
        // invoke.
        tree.addPropertyChangeListener(createTreeInvokeListener());
        
        setLayout(new BorderLayout(5, 5));
        
        Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        setBorder(border);
        
        // Layout: find bar on top, tree in the center, refresh/download buttons on the left,
        // progress bar at the bottom. createProgressPanel reads folderTarget, so the target must
        // already be set.
        add(createTopPanel(), BorderLayout.NORTH);
        
        treeScrollPane = new JScrollPane(tree);
        add(treeScrollPane, BorderLayout.CENTER);
        add(createDownloadPanel(), BorderLayout.WEST);
        add(createProgressPanel(), BorderLayout.SOUTH);
        
        setMinimumSize(SIZE);
        setPreferredSize(SIZE);
    }
    
    /**
     * Returns the values of the given console-config property. It returns an empty list when the
     * console configuration cannot be found.
     */
    protected List deserializeState(String key) {
        ConfigBundle properties = getConsoleConfig();
        if (properties != null) {
            return (new Property(properties.getConfigProperty(key))).getValues();
        } else {
            return Collections.EMPTY_LIST;    
        }
    }
    
    /**
     * Returns console configuration file.
     * 
     * @return Configuration object
     */
    protected ConfigBundle getConsoleConfig() {
        // find properties
        String propertiesFile = 
            PropertyBundleConstants.getConsolePropertiesFileName();
        
        try {
            ConfigBundleFinder finder = 
                ConfigFinderFactory.getConfigFinder();
            
            // On ConfigBundleException the exception is dropped and the method returns null, which
            // callers such as deserializeState must check.
            ConfigBundle properties = finder.find(propertiesFile);
            
            return properties;
        } catch (ConfigBundleException e) {
        }
        return null;
    }
    
	/**
     * Add panel listeners to the tree.
     * 
     * @param tree which was created
     */
    protected void addListenersToTree(FolderSyncToolTree tree) {

        
        // invoke listener for the tree
        tree.addPropertyChangeListener(createTreeInvokeListener());  
    }   
    
    protected Action[] createActions() {
        // The OK action only hides the panel; it does not dispose of it or stop running threads.
        Action okAction = new AbstractAction(I18nCommon.OK.getString()) {
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        };
        
        return new Action[] {okAction};        
    }
    
    /**
     * Create listener for the tree. It shows the selection details
     * and opens explorer for the invoked file.
     * 
     * @return listener object
     */
    protected PropertyChangeListener createTreeInvokeListener() {
        // create listener which wraps events from the tree
        PropertyChangeListener listener = new PropertyChangeListener() {
           public void propertyChange(PropertyChangeEvent evt) {
                
                // Selection changes only update the status text. The name check further down then
                // returns, so a selection change never opens explorer.
                if (evt.getPropertyName().equals("leadSelectionPath")) {
                    TreePath treePath = (TreePath) evt.getNewValue();

                    if (treePath == null) {
                        return;
                    }
                    

                    String filename = treePath.getLastPathComponent().toString();

                    
                    Map selectionMap = tree.getSelectionMap();
                    
                    if (selectionMap != null) {
                        // With exactly one entry selected, its value is split into fields. For
                        // example "1700000000000,2048,0" gives a size of 2048 / 1024 = 2K and a
                        // date built from the first field. Values with fewer than three fields,
                        // such as the "" of folders, leave the text unchanged.
                        if (selectionMap.size() == 1) {
                            String value = 
                                (String) selectionMap.values().iterator().next();
                        
                            Property property = new Property(value);

                            if (property.size() >= 3) {
                                long lastModified = 
                                    Long.parseLong(property.get(0).toString());

                                long size = 
                                    Long.parseLong(property.get(1).toString());

                                Date lastModifiedRender = new Date(lastModified);
                                Long sizeRender = new Long(size / 1024);

                                progress.setString(MessageFormat.format(
                                        "{0}, {1}K, {2}",
                                        filename,
                                        sizeRender,
                                        lastModifiedRender));
                            }
                        } else {
                            // With several entries selected, only the count is shown, such as "3
                            // file(s) / folder(s) selected".
                            progress.setString(MessageFormat.format(
                                    "{0} file(s) / folder(s) selected", 
                                    new Integer(selectionMap.size())));
                        }
                    }
                }
                
                if (!evt.getPropertyName().equals("action.select")) {
                    return;
                }
                
                String path = (String) evt.getNewValue();
                
                if (path == null) {
                    return;
                }

                //get relative path
                path = path.substring("<ROOT>".length() + File.separator.length());
                File file = new File(folderTarget.getFileFolder(), path);
                
                DownloadThread thread = new DownloadThread();
                // run is called directly, so the whole download finishes on the calling thread
                // before explorer is started on the file.
                thread.run();
              
                
                // run the program
                try {
                    // The path is wrapped in quotes so that names with spaces, such as "Agent
                    // Health & Module Status", reach explorer as one argument.
                    Runtime.getRuntime().exec(
                            "explorer \"" + file.getAbsolutePath() + "\"");
                } catch (IOException e) {
                    // The message pattern receives the file path as {0} and the IOException as
                    // {1}.
                    String pattern = 
                        I18n.getInstance().getI18n("FolderSyncToolPanel.Action.Invoke.Err");
                    

                    JOptionPaneMultiLine.showMessageDialog(
                        FolderSyncToolPanel.this,
                        MessageFormat.format(
                            pattern,
                            file.getAbsolutePath(),
                            e));
                } 
            }
        };
        
        return listener;
    }
    
    /**
     * Returns the panel with download controls.
     * 
     * @return panel with download controls
     */
    protected JPanel createDownloadPanel() {
        
        String strGetCRCs = 
            I18n.getInstance().getI18n("FolderSyncToolPanel.Option.GetCRCs");
        
        String strPutInserts = 
            I18n.getInstance().getI18n("FolderSyncToolPanel.Option.PutInserts");
        
        String strPutReplaces = 
            I18n.getInstance().getI18n("FolderSyncToolPanel.Option.PutReplaces");
        
        String strPutDeletes = 
            I18n.getInstance().getI18n("FolderSyncToolPanel.Option.PutDeletes");
        
        // Defaults: CRCs, inserts and replaces on, deletes off. DownloadThread reads these states,
        // but only the button panel is placed in the returned panel.
        getCrcs = new JCheckBox(strGetCRCs, true);
        putInserts = new JCheckBox(strPutInserts, true);
        putReplaces = new JCheckBox(strPutReplaces, true);
        putDeletes = new JCheckBox(strPutDeletes, false);        
        
        JPanel panelButtons = createButtonPanel();  
        
        JPanel panelControls = new JPanel(new BorderLayout(0, 0));
        
        panelControls.add(panelButtons, BorderLayout.NORTH);

        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.add(panelControls,BorderLayout.NORTH);
  
        return panel;
    }
    
   
    
    
    /**
     * Creates panel containing command buttons. Is used by createDownloadPanel().
     * 
     * @return JPanel
     */
    protected JPanel createButtonPanel() {
        
        // Two rows and one column: refresh above download.
        JPanel panelButtons = new JPanel(new GridLayout(2, 1, 5, 5));
 
        refresh = new JButton(createRefreshAction());
        panelButtons.add(refresh);
        
        download = new JButton(createDownloadAction());
        panelButtons.add(download);        
        return panelButtons;
    }
    
    /**
     * Creates top panel.
     * 
     * @return panel containing the find field and button.
     */
    protected JPanel createTopPanel() {

        JPanel panel = new JPanel(new BorderLayout(5,5));

        find = new JTextField(MAX_FIND_STRING);
        panel.add(find, BorderLayout.CENTER);
        
        panel.add(new JButton(createFindAction()), BorderLayout.EAST);
        return panel;
    }
        
    /**
     * Create bottom progress panel.
     * 
     * @return JPanel progress panel
     */
    protected JPanel createProgressPanel() {
        JPanel panel = new JPanel(new BorderLayout(5,5));
        
        progress = new JProgressBar();
        // String painting must be on, or the status and file texts set elsewhere would not be
        // shown.
        progress.setStringPainted(true);
        progress.setValue(0);
        // Before any action runs, the bar shows the target folder path.
        progress.setString(folderTarget.getFileFolder().getAbsolutePath());
        
        panel.add(progress, BorderLayout.CENTER);
        
        return panel;
    }
    
    /**
     * Creates refresh action.
     * 
     * @return refresh folders action
     */
    protected Action createRefreshAction() {
        String strRefresh = 
            I18n.getInstance().getI18n("FolderSyncToolPanel.Action.Refresh");
        
        Action action = new AbstractAction(strRefresh) {
            public void actionPerformed(ActionEvent evt) {
                RefreshThread thread = new RefreshThread();
                // Starts a separate thread so the folder read does not block the caller while the
                // bar shows indeterminate progress.
                thread.start();
            }
        };
        
        return action;
    }
    
    /**
     * The obtaining of source folder triggered from the refresh button.
     *
     */
    public class RefreshThread extends Thread {
        
        public RefreshThread() {
            super(RefreshThread.class.getName());
        }
        
        /*
         * @see Runnable.run()
         */
        public void run() {
            
            String strStart = 
                I18n.getInstance().getI18n("FolderSyncToolPanel.Action.RefreshStart");
            
            String strFinish = 
                I18n.getInstance().getI18n("FolderSyncToolPanel.Action.RefreshFinish");
            
            // Both buttons are disabled while the tree is rebuilt.
            refresh.setEnabled(false);
            download.setEnabled(false);
            
            progress.setIndeterminate(true);
            progress.setString(strStart);
            
            try {                
                // The old scroll pane is removed before reading, so a new one can take the CENTER
                // slot.
                remove(treeScrollPane);
                
                mapSource = folderSource.getFolderInfo(false,subfolder);               
                
                // Unlike construct, virtual entries are added only when the source folder key
                // equals this value; other sources show just their real files.
                if(folderSource.getFolderKey().equals("iss.sync.root.temp"))
                 {
                // virtual entries for the database logs and agent health download
               
                mapSource.put("<ROOT>\\AppServer", "");
                mapSource.put("<ROOT>\\AppServer\\WindowsEventLog.log", System.currentTimeMillis()+",0,0");        
                mapSource.put("<ROOT>\\Agent Health & Module Status","");
                mapSource.put("<ROOT>\\Agent Health & Module Status\\AgentPropertiesModuleStatus.zip",System.currentTimeMillis()+",0,0");
                mapSource.put("<ROOT>\\Agent Health & Module Status\\AgentHealthStatus.csv",System.currentTimeMillis()+",0,0");
                mapSource.put("<ROOT>\\Database","");
                
                for(int i=0;i<dbLogNames.size();i++)  
                {
                   	mapSource.put("<ROOT>\\Database\\"+dbLogNames.get(i), System.currentTimeMillis()+",0,0");       	
                   
                }
                 }
       
                tree = new FolderSyncToolTree(mapSource, true, subfolder);
                // The new tree needs the invoke listener again; the old tree's listeners do not
                // carry over.
                addListenersToTree(tree);
        
                treeScrollPane = new JScrollPane(tree);
                        
                add(treeScrollPane, BorderLayout.CENTER);
                
                // Required after adding a component to a visible container so that the new scroll
                // pane is laid out and shown.
                validate();
            } catch (Exception e) {
                progress.setString(e.getMessage());
            } finally {
                resetButtons();
                 
            }            
            progress.setIndeterminate(false);
            progress.setString(strFinish);                       
        }                    
    }
    
    /**
     * Sets the enabling of buttons after read operation.
     * 
     */
    protected void resetButtons() {
    }
    
    /**
     * Creates download action.
     * 
     * @return download action which forks the job
     */
    protected Action createDownloadAction() {
        String strDownload = 
            I18n.getInstance().getI18n("FolderSyncToolPanel.Action.Download");
        
        // Download always runs on a new thread from the button. The tree listener instead calls
        // run directly.
        Action action = new AbstractAction(strDownload) {
            public void actionPerformed(ActionEvent evt) {
                
            	DownloadThread thread = new DownloadThread(); 
                
                thread.start();
            }
        };
        
        return action;
    }
    
    /**
     * This is the class to run the downloading in threads
     */
    
  public class DownloadThread extends Thread {
        
        public DownloadThread() {
            super(DownloadThread.class.getName());
        }
        
        /**
         * Create the property change listener.
         * 
         * @return listener object
         */
        protected PropertyChangeListener createPropertyChangeListener() {
            // create listener for the progress bar
            PropertyChangeListener listener = new PropertyChangeListener() {
                
                public void propertyChange(PropertyChangeEvent evt) {
                    // getClientProperty here resolves to the enclosing panel, because neither the
                    // thread nor the listener is a component.
                    Integer value = (Integer) 
                        getClientProperty("sync.progress.percent");
                    
                    String text = (String)
                        getClientProperty("sync.progress.text");
                    
                    progress.setValue(value != null ? value.intValue() : 0);
                    progress.setString(text);
                    progress.repaint();
                }
            };
            
            return listener;
        }
        
        
      /*
         * @see Runnable.run()
         */
        public void run() {       
            refresh.setEnabled(false);
            download.setEnabled(false);
            
            FolderSyncToolPair folderSynchronizer = 
                new FolderSyncToolPair(folderSource, folderTarget);
            
            progress.setString("");
            progress.setValue(0);
            PropertyChangeListener listener = createPropertyChangeListener();            
            // The listener is registered only for the text key. JComponent.putClientProperty fires
            // a property change, so each update of that key on this panel refreshes the bar.
            addPropertyChangeListener("sync.progress.text", listener);
            tree.setDownloadHit(true);
            
            
            // The selection is read once, before the database logs are written, and then passed
            // unchanged to syncFolders.
            Map selectionoverMap = tree.getSelectionMap();
            
            
            // Database logs come from the log broker, not from the source folder, so they are
            // handled here before the folder sync.
            if(tree.getDatabaseFiles()!=null)
            {
	            String filepath=folderTarget.getFileFolder().toString()+"\\"+ROOT_DATABASE;
	            File dbFile=new File(filepath);
	            // The Database subfolder of the target is created on first use; mkdir creates only
	            // this one level.
	            if(!dbFile.exists()){
	            	dbFile.mkdir();
	            }
	            
	            BufferedOutputStream buffOut = null;
	            ArrayList logValue=new ArrayList();
	            try{
	            	// Both counters are reset for each download, so the totals reported below
	            	// cover only this run.
	            	count=0;
            		dbSize=0;
            		folderSynchronizer.setDatabaseDateSyncBegin(new Date());
		            
	            	for(int i=0;i<tree.getDatabaseFiles().size();i++)
	            	{
	            		String value = 
	                        (String) tree.getDatabaseFiles().get(i);
	            		// Takes the text after the last backslash, so "<ROOT>\\Database\\Assets"
	            		// gives "Assets", which is the key into dbLogMap.
	            		String fileName=value.substring(value.lastIndexOf("\\")+1,value.length());
	            		progress.setString("DB Files downloading....");
		                // Entries without a mapping in dbLogMap are skipped and are neither
		                // written nor counted.
		                if(dbLogMap.containsKey(fileName)){	            		
		            		progress.setString("Downloading file: " + fileName);
		            		
		            		String fileFormat=fileFormatSelected;
		            		logValue=logBroker.downloadDatabaseLog(dbLogMap.get(fileName).toString(),fileFormat);	
		            		
			            	// With format "TEXT" the file becomes "Assets.log". Any other format
			            	// is lowercased into the extension, so "CSV" would give "Assets.csv".
			            	if(fileFormat.equalsIgnoreCase(I18n.getInstance().getI18n("TEXT"))){
		                    	fileName=fileName+".log"; 
		                    }else{
		                    	fileName=fileName+"."+fileFormat.toLowerCase();
		                    }
	            				            		
		            		buffOut=new BufferedOutputStream(new FileOutputStream(filepath+"\\"+fileName));
		            		for(int j = 0;j<logValue.size();j++ )
		            		{
		            			// Each returned entry is written as its string's default-charset
		            			// bytes. dbSize adds string lengths in characters, not bytes
		            			// written.
		            			buffOut.write(logValue.get(j).toString().getBytes());
		            			dbSize=dbSize+logValue.get(j).toString().length();
		            		}
			            	buffOut.close();
			            	count=count+1;
			            	
		                }      
			            
	            	}
	            	// The end date, elapsed time, size and count are set only if every database
	            	// log was written. The first exception skips the remaining files and these
	            	// totals, and is only logged.
	            	folderSynchronizer.setDatabaseDateSyncEnd(new Date());
	            	folderSynchronizer.dbTimeElapsed();
	            	folderSynchronizer.setDatabaseSize(dbSize);
	            	folderSynchronizer.setDatabaseInserts(count);
	            } catch (Exception e) {	            	
	            	Logger.getLogger(FolderSyncToolPanel.class.getName()).error(e);
	            }	            
            }
            
            try {
                // The target listing is read now, with CRCs if that option is selected, so it
                // reflects any database files written just above.
                folderSynchronizer.syncFolders(
                    FolderSyncToolPanel.this,
                    selectionoverMap,                                   
                    folderTarget.getFolderInfo(getCrcs.isSelected()),                                     
                    putInserts.isSelected(),
                    putReplaces.isSelected(),
                    putDeletes.isSelected());            
                
            } catch (Exception e) {
                progress.setString(e.getMessage());
            }
            
            // Errors are read from the progress bar's client property, not the panel's, and each
            // one is logged.
            List listError = (List) progress.getClientProperty(
                "sync.progress.error");
                
            if (listError != null) {
                Iterator iterator = listError.iterator();
                
                while (iterator.hasNext()) {
                    Logger.getLogger(getClass().getName()).error(iterator.next());
                }
            }
            
            // The listener is removed after each run so that repeated downloads do not stack
            // listeners on the panel.
            removePropertyChangeListener("sync.progress.text", listener);
            refresh.setEnabled(true);
            download.setEnabled(true);
        }
    }
    
    
    /**
     * Creates search action.
     * 
     * @return file or folder find action
     */
    protected Action createFindAction() {
        String strFind = 
            I18n.getInstance().getI18n("FolderSyncToolPanel.Action.Find");
        
        String strFound = 
            I18n.getInstance().getI18n("FolderSyncToolPanel.Action.Find.Found");
        
        String strNotFound = 
            I18n.getInstance().getI18n("FolderSyncToolPanel.Action.Find.NotFound");
        
        Action action = new AbstractAction(strFind) {
            
            public void actionPerformed(ActionEvent evt) {
                // The search starts from the tree's current match state, so pressing find again
                // moves to the next match. A null path means no further match was found.
                TreePath treePath = tree.findNextMatch(find.getText());
                
                if (treePath != null) {
                    // Selecting the path also fires the selection listener, which then sets the
                    // bar to the selection details; the found text is set last and replaces it.
                    tree.setSelectionPath(treePath);
                    tree.scrollPathToVisible(treePath);
                    progress.setString(strFound);                    
                } else {
                    progress.setString(strNotFound);
                }
            }
        };
        
        return action;
    }
    
    // Fills the database log names shown in the tree and maps them to the server-side log names
    private void loadExternalLogSettings(){   
    	// Both collections are rebuilt on each call. dbLogNames fixes which entries and in what
    	// order appear under Database, while dbLogMap turns each name into the log name passed to
    	// downloadDatabaseLog.
    	dbLogMap = new HashMap();
        dbLogNames = new ArrayList();
        
        dbLogNames.add("Assets");
        dbLogNames.add("Desktop");
        dbLogNames.add("EventSummary");
        dbLogNames.add("License");
        dbLogNames.add("Locks");
        dbLogNames.add("LoginsAndProcesses");
        dbLogNames.add("MainReport");
        dbLogNames.add("MaintenanceConfig");
        dbLogNames.add("MaintananceLog");
        dbLogNames.add("Permissions");
        dbLogNames.add("Policy");
        dbLogNames.add("Registry");
        dbLogNames.add("SQLAgent");
        dbLogNames.add("SQLDiagnostics");
        dbLogNames.add("Schedule");
        dbLogNames.add("SensorDetail");
    	dbLogNames.add("SensorGroup");
    	dbLogNames.add("SiteFilters");
    	dbLogNames.add("ProceduresCreated");
    	dbLogNames.add("Top25Events");
    	
    	// Every name added above has a mapping here. A name added without one would show in the
    	// tree but be skipped at download.
    	dbLogMap.put("Assets","iss_DBSI_Assets");
    	dbLogMap.put("Desktop","iss_DBSI_Desktop");
    	dbLogMap.put("EventSummary","iss_DBSI_EventSummary");
    	dbLogMap.put("License","iss_DBSI_Licence");
    	dbLogMap.put("Locks","iss_DBSI_Locks");
    	dbLogMap.put("LoginsAndProcesses","iss_DBSI_LoginSPID");
    	dbLogMap.put("MainReport","iss_DBSI_Main");
    	dbLogMap.put("MaintenanceConfig","iss_DBSI_Maintanance");
    	dbLogMap.put("MaintananceLog","iss_DBSI_MaintananceLog");
    	dbLogMap.put("Permissions","iss_DBSI_Permissions");
    	dbLogMap.put("Policy","iss_DBSI_Policy");
    	dbLogMap.put("Registry","iss_DBSI_Registry");
    	dbLogMap.put("SQLAgent","iss_DBSI_SQLAgent");
    	dbLogMap.put("SQLDiagnostics","iss_DBSI_SQLDiagUtility");
    	dbLogMap.put("Schedule","iss_DBSI_Schedule");
    	dbLogMap.put("SensorDetail","iss_DBSI_SensorDetail");
    	dbLogMap.put("SensorGroup","iss_DBSI_SensorGroup");
    	dbLogMap.put("SiteFilters","iss_DBSI_SiteFilters");
    	dbLogMap.put("ProceduresCreated","iss_DBSI_TSQLs");
    	dbLogMap.put("Top25Events","iss_DBSI_Top25");
    	
                	        	       
        
    }
    
		/**
		 * Keyed by display name, with the server-side log name as value. Also left
		 * package-visible.
		 */
		Map dbLogMap=null;
		/**
		 * Number of database log files written in the current download.
		 */
		private int count = 0;
	    /**
	     * Total characters written for database logs in the current download.
	     */
	    private int dbSize = 0;
	    /**
	     * Format requested from downloadDatabaseLog. Its value also chooses the file extension.
	     */
	    protected String fileFormatSelected;
		
}
