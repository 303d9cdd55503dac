/*
 * Adds to the folder synchronization panel a chooser between the two server roots keyed by
 * LOGFILE_ROOT_KEY and CONFIG_ROOT_KEY, a chooser for the format of database logs, and a compress
 * action that packs selected local files into a zip archive. Tree selection decides which buttons
 * and whether the format chooser are enabled, and the source chooser swaps the server folder key
 * and local directory and then triggers a refresh. The compress action maps selected tree keys to
 * paths relative to the current local directory through buildFileList and includeFilePath, then
 * builds the archive through JarFileUtil inside a foxtrot Worker. Downloads run in DownloadThread,
 * which fetches special logs and database logs through logBroker, writes the database logs in the
 * selected format, runs the folder sync, and re-enables the buttons. fileFormatSelected is shared
 * by the format chooser, the list builder, the open-on-select handler and the download thread.
 */
package net.talvomex.rssp.console;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.config.Property;
import net.talvomex.rssp.console.command.DownloadServerFilesAction;
import net.talvomex.rssp.console.foldersync.FolderSyncToolTree;
import net.talvomex.rssp.utils.JarFileUtil;
import net.talvomex.rssp.utils.foldersync.FolderSyncTool;
import net.talvomex.rssp.utils.foldersync.FolderSyncToolPair;

import org.apache.log4j.Logger;

/** Displays Folder Synchronization functions. */
public class FolderSyncToolPanelWithZip extends FolderSyncToolPanel implements TreeSelectionListener, ActionListener{

  /**
   * Compress button; turned on and off together with download by setActionButtonEnabled, and
   * disabled by resetButtons.
   */
  protected JButton zipButton;
  private TabContext context;  
  private JComboBox sourceChooser;
  private JComboBox fileChooser;
  /**
   * Positions in DISPLAYS: index 0 is the log root and index 1 the config root;
   * getNewServerFolderKey and getNewClientDir map combo indexes through these.
   */
  private static int LOG_INDEX = 0;
  private static int CONFIG_INDEX = 1;
  /**
   * Last source index applied; starts at 0, matching LOG_INDEX and the log directory set in the
   * constructor, so choosing the log entry first triggers no reload.
   */
  private int selection;
  private static String []  DISPLAYS ={I18n.getInstance().getI18n(DownloadServerFilesAction.LOGFILE_ROOT_KEY), 
                               I18n.getInstance().getI18n(DownloadServerFilesAction.CONFIG_ROOT_KEY)};  
  /**
   * Order must match the switch in actionPerformed: 0 is TEXT, 1 HTML, 2 CSV.
   */
  private static String [] FileTypes ={I18n.getInstance().getI18n("TEXT"), 
                                      I18n.getInstance().getI18n("HTML"), 
                                      I18n.getInstance().getI18n("CSV")};

  /**
   * Local directory that the compress action and buildFileList resolve relative paths against;
   * replaced when the source chooser changes.
   */
  private File currentSourceDir; 
  /**
   * Number of database log files written in the last download pass; reset at the start of each
   * database pass.
   */
  private int count=0;
  /**
   * Sum of the character counts of all database log entries written in the last pass.
   */
  private int dbSize = 0;
  /**
   * Path prefixes that get no format extension and keep the format chooser disabled; filled once
   * by loadFileExclusionList.
   */
  private ArrayList fileFormatExclusionList = new ArrayList();
  
  public FolderSyncToolPanelWithZip(FolderSyncTool source, FolderSyncTool target,
      String subfolder, TabContext context) throws Exception {
    super(source,target,subfolder);
    tree.addTreeSelectionListener(this);
    this.context=context;
    // Starts on the log destination directory, matching the initial selection of 0.
    currentSourceDir=DownloadServerFilesAction.getDefaultServerLogFileDestDir(context);    
    loadFileExclusionList();
  }
  
  protected JPanel createButtonPanel(){
        // Three rows: refresh, download and compress; download and compress start disabled and are
        // turned on by valueChanged once something is selected.
        JPanel panelButtons = new JPanel(new GridLayout(3,1,5,5));
        refresh=new JButton(createRefreshAction());
        panelButtons.add(refresh);
        download=new JButton(createDownloadAction());
        panelButtons.add(download);
        download.setEnabled(false);
        
        zipButton=new JButton(createZipFilesAction());        
        panelButtons.add(zipButton);
        zipButton.setEnabled(false);
        
        return panelButtons;
  }
  
  /**
   * Back to the no-selection state, where only refresh is enabled.
   */
  protected void resetButtons(){
        refresh.setEnabled(true);
        download.setEnabled(false);
        zipButton.setEnabled(false);
  }
  
  /**
   * Besides the base class listeners, registers this panel's valueChanged on the tree.
   */
  protected void addListenersToTree(FolderSyncToolTree tree){
    super.addListenersToTree(tree);
    tree.addTreeSelectionListener(this);
  }
  
  protected JPanel createTopPanel(){
        JPanel top = new JPanel(new BorderLayout(5,5));       
        sourceChooser = new JComboBox(DISPLAYS);
        // Minimum width is the preferred width plus 5 pixels, so the combo does not shrink below
        // its content.
        int w = (int)(sourceChooser.getPreferredSize().getWidth() + 5);
        int h = (int)sourceChooser.getPreferredSize().getHeight();
        // actionPerformed tells this combo apart from the format combo by this name, since both
        // report to the same listener.
        sourceChooser.setName("SourceChooser");
        sourceChooser.setMinimumSize(new Dimension(w,h));
        JLabel chooserLabel = new JLabel(I18n.getInstance().getI18n("FolderSyncToolPanelWithZip.ChooseSourceLabel"));
        chooserLabel.setLabelFor(sourceChooser);
        JPanel east = new JPanel();
        east.add(chooserLabel);
        east.add(sourceChooser);
        top.add(Box.createHorizontalStrut(20), BorderLayout.CENTER);
        top.add(east, BorderLayout.EAST);
        sourceChooser.addActionListener(this);  
        
      fileChooser = new JComboBox(FileTypes);
      int w1 = (int)(fileChooser.getPreferredSize().getWidth() + 5);
      int h1 = (int)fileChooser.getPreferredSize().getHeight();
      fileChooser.setName("FileChooser");
      // Stays disabled until valueChanged sees a selection made only of non-excluded database
      // paths.
      fileChooser.setEnabled(false);
      fileChooser.setMinimumSize(new Dimension(w1,h1));
      JLabel fileChooserLabel = new JLabel(I18n.getInstance().getI18n("FileType"));
      fileChooserLabel.setLabelFor(fileChooser);
      JPanel west = new JPanel();
      west.add(fileChooserLabel);
      west.add(fileChooser);
      top.add(west, BorderLayout.WEST);
      fileChooser.addActionListener(this);  
      
        return top;
  }
  
  /**
   * Compress flow: selection, then relative file list, then a destination chosen by the user, then
   * the archive built through the Worker.
   */
  private Action createZipFilesAction(){    
    String strZip =I18n.getInstance().getI18n("FolderSyncToolPanel.Action.Compress");
    return new AbstractAction(strZip) {
        
        public void  actionPerformed(ActionEvent evt){
          
          // With nothing selected there is nothing to compress, so the action returns before any
          // dialog.
          final Map selectedFileMap = tree.getSelectionMap();
          if(selectedFileMap == null || selectedFileMap.size()== 0)
            return;
          final List fileList;
          try{
            // The file list is built before the dialog, so a selection that was never downloaded
            // is reported on the progress bar without asking for a destination.
            fileList =buildFileList(currentSourceDir,selectedFileMap);
          }catch(IOException e){
            progress.setString(e.getMessage());
            return ;
          }
          
          final JFileChooser chooser=new JFileChooser();          
          // Shows directories and .zip or .rar files; the check is a case-sensitive name suffix
          // only.
          chooser.addChoosableFileFilter(new FileFilter(){
            public boolean accept(File f){
              
              if (f.getName().endsWith(".zip"))
                return true;
              
              if (f.getName().endsWith(".rar"))
                return true;
              
              if (f.isDirectory())
                return true;
              
              return false;
            }
            public String getDescription(){
              return I18n.getInstance().getI18n("FolderSyncToolPanel.ChooseZipFile.Decription");
            }
          });
          
          if(chooser.showSaveDialog(FolderSyncToolPanelWithZip.this)==JFileChooser.APPROVE_OPTION){
            final File destFile;
            
            File choosedFile =chooser.getSelectedFile();
            // A name without .zip or .rar gets .zip appended, e.g. choosing logs gives logs.zip; a
            // name ending in .rar is kept as it is.
            if(choosedFile.getName().endsWith(".zip") || choosedFile.getName().endsWith(".rar"))
              destFile= choosedFile;
            else
              destFile=new File (choosedFile.getAbsolutePath()+".zip");
            
            // testFileExists returns true only when the file exists and the user declined to
            // overwrite, and in that case nothing is written.
            if(!testFileExists(destFile.getAbsolutePath())){
              try{
                // Worker.post runs the task off the event thread while still dispatching events,
                // and returns only when buildJar finishes, so the lines after it see the finished
                // archive or catch its exception.
                Worker.post(new Task(){
                  public Object run() throws Exception {
                    // Entries are the relative paths from buildFileList, read under
                    // currentSourceDir with a 4096 byte buffer, with progress reported to the bar.
                    JarFileUtil.buildJar(destFile,currentSourceDir,fileList,4096, progress,0);
                    return null;
                  }
                });
                progress.setValue(100);
                progress.setString(I18n.getInstance().getI18n("FolderSyncToolPanel.Files.Compressed"));
              }catch(Exception e){
                progress.setString(e.getMessage());
              }
              // Runs after both success and failure, so the bar stops its indeterminate animation.
              progress.setIndeterminate(false);
              
             }
          }
        }
    };
  }

  /**
   * Returns false when the file does not exist; otherwise asks the user and returns true unless
   * they chose Yes, so true means do not write.
   */
  private boolean testFileExists(String filename){
    File file = new File(filename);
    if(!file.exists())
      return false;
    //overwrite ?
    String message =net.talvomex.gui.i18n.I18n.getInstance().getString(
        "export.file.exists.message",
        new Object[] { filename }
    );
    String title =I18n.getInstance().getI18n("OverwriteDialog.title");
    return JOptionPane.showConfirmDialog(
        SwingUtilities.getWindowAncestor(this),
        message,
        title,
        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION;
  }
  
  /**
   * Turns selected tree keys into paths relative to sourceDir, e.g. <ROOT>\Game Server Log\x.log
   * becomes Game Server Log\x.log, and folders get a trailing separator. Database files sit on
   * disk with a format extension, so their keys get one appended before the lookup. Any key that
   * resolves to no existing file throws IOException with the not-downloaded message, and no list
   * is returned.
   */
  private List buildFileList(File sourceDir, Map selectedFileMap) throws IOException{
    ArrayList files=new ArrayList();
    // Supported .log, .csv and .html file extensions
    String[] FileTypesSupported ={"log", "csv", "html"};
    String text;
    
    for (Iterator iterator=selectedFileMap.keySet().iterator(); iterator.hasNext();){
      String filePath = (String)iterator.next();
      // if root folder selected then we need to include listed files in here.
      // e.g <ROOT>\Game Server Log\Blackjack server 1\server_events.log
      //    <ROOT>\Game Server Log\Blackjack server 1\server_events.log.jrn
      if(filePath.startsWith("<ROOT>\\Database") && fileFormatSupported(filePath)){
    	// Selecting the Database folder itself adds the whole folder when it exists; otherwise the
    	// key falls through to the extension handling below.
    	if(filePath.equalsIgnoreCase("<ROOT>\\Database")){
    		 String genFilePath =includeFilePath(sourceDir, filePath);
	         if(genFilePath != null && !genFilePath.equalsIgnoreCase("<ROOT>")){
	        	 files.add(genFilePath);
	        	 continue;
	         }
    	}
    	
    	// A disabled format chooser means the selection includes non-database or excluded paths,
    	// so no single format applies. Each of .log, .csv and .html is tried and every one that
    	// exists is added; only when none exists does the method throw.
    	if(!fileChooser.isEnabled()){
    		boolean isFilePresent = false;
    		for(int i = 0; i < FileTypesSupported.length; i++){
    			String newFilePath = filePath+"."+FileTypesSupported[i];
    			String genFilePath =includeFilePath(sourceDir, newFilePath);
    	    	if(genFilePath != null && !genFilePath.equalsIgnoreCase("<ROOT>")){
    	    		files.add(genFilePath);
    	    		isFilePresent = true;
    	    	}
    		}
    		if(isFilePresent == false){
    			text = I18n.getInstance().getI18n("FolderSyncToolPanel.Message.FileNotDownloaded");
    	            throw new IOException(text);
    		}
    		continue;
    	}
    	  
    	// Append the extension of the selected file format
    	if(fileFormatSelected.equalsIgnoreCase(I18n.getInstance().getI18n("TEXT"))){
    		filePath = filePath+".log";
    	} else {
    		filePath = filePath+"."+(fileFormatSelected.toLowerCase());
        }
    	String genFilePath =includeFilePath(sourceDir, filePath);
    	
    	// A missing file stops the whole list, so no archive is built for this selection.
    	if(genFilePath == null){
    		text = I18n.getInstance().getI18n("FolderSyncToolPanel.Message.FileNotDownloaded");
            throw new IOException(text);
    	}        	
    	if(genFilePath != null && !genFilePath.equalsIgnoreCase("<ROOT>"))
    		files.add(genFilePath);
      } else {
    	    // Non-database and excluded keys are looked up unchanged; a folder key comes back with
    	    // a trailing separator.
    	    String genFilePath =includeFilePath(sourceDir, filePath);
    	    if(genFilePath == null){
    	    	text = I18n.getInstance().getI18n("FolderSyncToolPanel.Message.FileNotDownloaded");
    	        throw new IOException(text);
    	    }    	     
    	    if(genFilePath != null && !genFilePath.equalsIgnoreCase("<ROOT>"))
    	    	files.add(genFilePath);
      }
    }        
    return files;   
    
  }

  protected Action createDownloadAction(){
    String strDownload =I18n.getInstance().getI18n("FolderSyncToolPanel.Action.Download");
    Action action=new AbstractAction(strDownload) {
        public void  actionPerformed(ActionEvent evt){
          // The download runs on its own thread, and DownloadThread disables refresh and download
          // while it runs.
          DownloadThread thread=new DownloadThread();
          thread.start();
         }
    };
    return action;
  }

  private void loadFileExclusionList(){
  	  // The single entry is the agent health folder under Database, whose files are used without a
  	  // format extension.
  	  fileFormatExclusionList.add("<ROOT>\\Database\\Agent Health & Module Status");
  }
  
  /**
   * Prefix match, so the excluded folder and everything under it give false, e.g.
   * <ROOT>\Database\Agent Health & Module Status\a.log.
   */
  private boolean fileFormatSupported(String filePath){
  	Iterator fileExclusionListIterator = fileFormatExclusionList.iterator();
  	while(fileExclusionListIterator.hasNext()){
  		String fileExcluded = (String)fileExclusionListIterator.next();
  		/* Any path under an excluded folder is not supported,
  		 * e.g. <ROOT>\\Database\\Agent Health & Module Status */
		if(filePath.startsWith(fileExcluded))
			return false;
  	}
  	return true;
  }
  
  /**
   * Keeps the action buttons and the format chooser in step with the tree selection.
   */
  public void valueChanged(TreeSelectionEvent e){
    Map selectionoverMap = tree.getSelectionMap();
   
    /*
     * Enable the action buttons when something is selected
     */
    if (selectionoverMap != null) {
      // An empty non-null map leaves the buttons as they were; only a null map disables them.
      if (selectionoverMap.size() > 0) {
        setActionButtonEnabled(true);
      }
    } else {
      setActionButtonEnabled(false);
    }
    // The format chooser is enabled first, then reset to the first format (TEXT) and disabled if
    // any selected key lies outside Database or under an excluded path.
    fileChooser.setEnabled(true);
    if (selectionoverMap == null)
      return;
    String strPathsSelected;
	for(Iterator iteratorPresent = selectionoverMap.keySet().iterator(); iteratorPresent.hasNext();){
		 strPathsSelected = (String) iteratorPresent.next();
		 if(!strPathsSelected.startsWith("<ROOT>\\Database")){
			 fileChooser.setSelectedIndex(0);
			 fileChooser.setEnabled(false);
			 break;
		 } else if(!fileFormatSupported(strPathsSelected)){
			 fileChooser.setSelectedIndex(0);
			 fileChooser.setEnabled(false);
			 break;
		 }
	}
  }

  /**
   * Compress and download are switched together here.
   */
  private void setActionButtonEnabled(boolean value) {
    zipButton.setEnabled(value);
    download.setEnabled(value);
  }
  
  /**
   * Handles both combos, which are told apart by their names.
   */
  public void actionPerformed( ActionEvent e){
    Object item = e.getSource();
     
    if(item instanceof JComboBox){
      JComboBox comboBox = (JComboBox)item;
      if(comboBox.getName().equalsIgnoreCase("SourceChooser")){
         
        /*
         * Changing the file destination directory based on the source selected
         */
         int index = sourceChooser.getSelectedIndex();
         // Choosing the source that is already active does nothing.
         if(selection != index){
            selection = index;
            // Local directory and server key both change before refresh, so the refresh runs
            // against the new server folder and the new local folder.
            currentSourceDir = getNewClientDir(index);
            String serverKey = getNewServerFolderKey(index);
            try{            
              folderSource.setNewFolderKey(serverKey);
              folderSource.getFolderKey();
              folderSource.addFilter(new FilterOnConfigSourceImpl());
              folderTarget.setNewFolder(currentSourceDir);
              refresh.getAction().actionPerformed(e);
            }catch(IOException ioe){
              // Errors are shown through the tab context; selection and currentSourceDir keep the
              // new value.
              context.showError(ioe.getMessage(), ioe);
            }
          }
        
      }else if(comboBox.getName().equalsIgnoreCase("FileChooser")){
    	  /*
           * Changing the file format based on the format selected
           */
           int fileSelectionIndex = fileChooser.getSelectedIndex();
           // Index -1, meaning no selection, leaves fileFormatSelected unchanged; the cases follow
           // the FileTypes order.
           if(fileSelectionIndex >= 0){
	           switch(fileSelectionIndex){
	              case 0 :
	            	 fileFormatSelected = I18n.getInstance().getI18n("TEXT");  
	                 break;
	              case 1 :
	            	 fileFormatSelected = I18n.getInstance().getI18n("HTML");
	            	 break;
	              case 2 : 
	            	 fileFormatSelected = I18n.getInstance().getI18n("CSV");
	                 break;
	           }
           }
      }
    }
    
  }
  
  /**
   * Any index other than LOG_INDEX or CONFIG_INDEX throws; the source combo holds only those two
   * entries.
   */
  private String getNewServerFolderKey(int index){
    if(index == LOG_INDEX){
      return DownloadServerFilesAction.LOGFILE_ROOT_KEY;
    }else if(index == CONFIG_INDEX){
      return DownloadServerFilesAction.CONFIG_ROOT_KEY;
    }
    else
      throw new NullPointerException("Null server folder key");
  }
  
  /**
   * Returns null for an index other than the two known sources.
   */
  private File getNewClientDir(int index){
    
    if(index == LOG_INDEX){
        return DownloadServerFilesAction.getDefaultServerLogFileDestDir(context);
      }else if(index == CONFIG_INDEX){
        return DownloadServerFilesAction.getDefaultServerConfigFileDestDir(context);
      }
    
    return null;
  }
  
  protected PropertyChangeListener createTreeInvokeListener(){
    PropertyChangeListener listener=new PropertyChangeListener(){
        public void propertyChange(PropertyChangeEvent evt){
          String value=null;
          
          // On a new lead selection the progress bar shows details. For one selected item its map
          // value is parsed as a Property whose first two entries are the last-modified
          // milliseconds and the size in bytes, e.g. 5000 bytes shows as 4K because the division
          // is integer; for several items it shows the count.
          if(evt.getPropertyName().equals("leadSelectionPath")){
            TreePath treePath=(TreePath)evt.getNewValue();
            if(treePath == null) return;
            String filename = treePath.getLastPathComponent().toString();
            Map selectionMap = tree.getSelectionMap();
            if ( selectionMap != null ){
              if (selectionMap.size() == 1) {
                value=(String)selectionMap.values().iterator().next();
                Property property=new Property(value);
                if (property.size()>=3){
                  long lastModified=Long.parseLong(property.get(0).toString());
                  long size=Long.parseLong(property.get(1).toString());
                  Date lastModifiedRender = new Date(lastModified);
                  Long sizeRender = new Long(size/1024);
                  progress.setString(MessageFormat.format("{0}, {1}K, {2}"
                            , filename
                            , sizeRender
                            , lastModifiedRender));
                }
              } else {
                progress.setString(MessageFormat.format("{0} file(s) / folder(s) selected"
                          , new Integer(selectionMap.size())));
              }
            }
          }
          
          // The rest handles the tree's action.select event, which downloads and then opens the
          // chosen item.
          if(!evt.getPropertyName().equals("action.select")) return;
          String OrigPath=(String)evt.getNewValue();
          if(OrigPath==null)return;
          // Strips <ROOT> plus one separator, e.g. <ROOT>\Database\x becomes Database\x, giving a
          // path relative to the target folder.
          String path=OrigPath.substring("<ROOT>".length()+File.separator.length());
          File file=new File(folderTarget.getFileFolder(),path);
          DownloadThread thread=new DownloadThread();
          // run is called directly, so the download finishes on this thread before explorer is
          // launched.
          thread.run();
          String fileExt = ".log";
          if(fileFormatSelected.equalsIgnoreCase(I18n.getInstance().getI18n("TEXT"))){
        	  fileExt = ".log";
          } else {
        	  fileExt = "."+(fileFormatSelected.toLowerCase());
          }        
          try{
            // Database files are opened with the format extension added, except under the agent
            // health folder, where the path is opened as it is.
            if(OrigPath != null && OrigPath.startsWith("<ROOT>\\Database")){
            	if(OrigPath != null && OrigPath.startsWith("<ROOT>\\Database\\Agent Health & Module Status"))  
            		Runtime.getRuntime().exec("explorer \"" + file.getAbsolutePath() + "\"");
            	else  
            		Runtime.getRuntime().exec("explorer \"" + file.getAbsolutePath() + fileExt + "\"");
            } else {            	
            Runtime.getRuntime().exec("explorer \"" + file.getAbsolutePath() + "\"");
            }
          }catch(IOException e){
            // A failure to start explorer is shown in a dialog with the file path and the
            // exception.
            String pattern=I18n.getInstance().getI18n("FolderSyncToolPanel.Action.Invoke.Err");
            JOptionPaneMultiLine.showMessageDialog(
                FolderSyncToolPanelWithZip.this,
                MessageFormat.format(pattern,file.getAbsolutePath(),e)
            );
          }
        }
    };
    return listener;
  }
  
  
  /**
   * One download pass: special server logs, database logs written in the selected format, then the
   * folder sync of the current selection, with the progress bar updated throughout.
   */
  public class DownloadThread extends Thread{
 
    public DownloadThread(){
      super(DownloadThread.class.getName());
    }
    protected PropertyChangeListener createPropertyChangeListener(){
      
      PropertyChangeListener listener= new PropertyChangeListener(){
          public void propertyChange(PropertyChangeEvent evt){
            
            // Reads the panel's client properties sync.progress.percent and sync.progress.text; a
            // missing percent shows as 0.
            Integer value=(Integer)getClientProperty("sync.progress.percent");
            
            String text=(String)getClientProperty("sync.progress.text");
        
            progress.setValue( value != null ? value.intValue() : 0);
            
            progress.setString(text);
            
            progress.repaint();
          }
      };
      return listener;
    }
    
    public void run(){
      // Refresh and download stay disabled for the whole pass and are enabled again at its end.
      refresh.setEnabled(false);
      download.setEnabled(false);
      FolderSyncToolPair folderSynchronizer = new FolderSyncToolPair(folderSource,folderTarget);
      progress.setString("");
      progress.setValue(0);
      PropertyChangeListener listener = createPropertyChangeListener();
      // Registered on the panel for sync.progress.text and removed after the sync, so progress
      // reaches the bar only during this pass.
      addPropertyChangeListener("sync.progress.text", listener);
      tree.setDownloadHit(true);
      Map selectionoverMap = tree.getSelectionMap();

      
      //download agent property file
      if(tree.getAgentPropertiesLog() != null){
        String value = tree.getAgentPropertiesLog();
        // The file name is the part after the last backslash; with no backslash, lastIndexOf gives
        // -1 and the whole value is used.
        String fileName =  value.substring(value.lastIndexOf("\\")+1, value.length());
        progress.setString("Downloading file: "+fileName);
        try{
          // Failures of these single downloads are logged and do not stop the rest of the pass.
          logBroker.downloadAgentPropertiesLog();
        }catch(Exception e){
          Logger.getLogger(FolderSyncToolPanel.class.getName()).error(e);
        }
      }
      
      //download components health log file
      if(tree.getComponentHealthLog() != null){
        String value = tree.getComponentHealthLog();
        String fileName =  value.substring(value.lastIndexOf("\\")+1, value.length());
        progress.setString("Downloading file: "+fileName);
        try{
          logBroker.downloadComponentHealthLog();
        }catch(Exception e){
          Logger.getLogger(FolderSyncToolPanel.class.getName()).error(e);
        }
      }
      
      //download appserver events log file
      if(tree.getAppServerEventLog() != null){
        String value = tree.getAppServerEventLog();
        String fileName =  value.substring(value.lastIndexOf("\\")+1, value.length());
        progress.setString("Downloading file: "+fileName);
        try{
          logBroker.downloadAppServerWindowsEventLog();
        }catch(Exception e){
          Logger.getLogger(FolderSyncToolPanel.class.getName()).error(e);
        }
      }
      
      //Download DB files
      if(tree.getDatabaseFiles() != null && tree.getDatabaseFiles().size() > 0){
        // Database logs go into a Database folder under the local target, created when missing.
        String filepath = folderTarget.getFileFolder().toString() + "\\" + "Database";
          
        if(!new File(filepath).exists())
          new File(filepath).mkdir();
          
        try{
          BufferedOutputStream buffOut = null;
          ArrayList logValue = new ArrayList();
          count=0;
          dbSize=0;
          
          // Setting database sync begin date
          folderSynchronizer.setDatabaseDateSyncBegin(new Date());
          
          // Only entries whose file name is a key of dbLogMap are fetched, each in
          // fileFormatSelected, and the file is written with the format extension, e.g. Events in
          // TEXT becomes Events.log.
          for(int fileIndex = 0; fileIndex < tree.getDatabaseFiles().size(); ++fileIndex){
            String value = (String)tree.getDatabaseFiles().get(fileIndex);
            String fileName = value.substring(value.lastIndexOf("\\")+ 1, value.length());
            progress.setString("DB Files downloading....");
            if(dbLogMap.containsKey(fileName)){
              progress.setString("Downloading file: "+ fileName);
              String fileFormat = fileFormatSelected;
              logValue = logBroker.downloadDatabaseLog(dbLogMap.get(fileName).toString(), fileFormat);
              if(fileFormat.equalsIgnoreCase(I18n.getInstance().getI18n("TEXT"))){
            	  fileName = fileName+".log";
              } else {
            	  fileName = fileName+"."+(fileFormat.toLowerCase());
              }
              buffOut = new BufferedOutputStream(new FileOutputStream(filepath + "\\" + fileName));
              
              for(int j = 0; j < logValue.size();++j){
                // Each entry is written as the bytes of its toString, and dbSize adds that
                // string's character count.
                buffOut.write(logValue.get(j).toString().getBytes());
                dbSize = dbSize + logValue.get(j).toString().length();
              }
              buffOut.close();
              // count ends as the number of database files written.
              count++;
            }  
          } 
          
          // Setting database sync end date
          folderSynchronizer.setDatabaseDateSyncEnd(new Date());
                    
          //calculate the sync time for the database logs
          folderSynchronizer.dbTimeElapsed();
          // Setting database sync count and size
          folderSynchronizer.setDatabaseSize(dbSize);
          // An exception anywhere in the database pass is logged and skips the remaining files and
          // statistics, but the folder sync below still runs.
          folderSynchronizer.setDatabaseInserts(count);
        }catch(Exception e){
          Logger.getLogger(FolderSyncToolPanel.class.getName()).error(e);
        }
      }

      try{
        // Syncs the selected entries against the local folder info, read with getCrcs checked or
        // not, using the insert, replace and delete choices from the checkboxes.
        folderSynchronizer.syncFolders(FolderSyncToolPanelWithZip.this,selectionoverMap,folderTarget.getFolderInfo(getCrcs.isSelected())
            ,putInserts.isSelected()
            ,putReplaces.isSelected()
            ,putDeletes.isSelected());
      }catch(Exception e){
        progress.setString(e.getMessage());
        // On failure the message goes to the progress bar, and deleteDBSIFilesOnServer is called
        // here as well as at the end.
        logBroker.deleteDBSIFilesOnServer();
      }
      // Errors that the sync left in the bar's sync.progress.error property are logged one by one.
      List listError=(List)progress.getClientProperty("sync.progress.error");
      if(listError!= null){
        for(Iterator iterator=listError.iterator();iterator.hasNext();){
          Logger.getLogger(this.getClass().getName()).error(iterator.next());
        }
      }
      
      removePropertyChangeListener("sync.progress.text"
              , listener );
      refresh.setEnabled(true);
      download.setEnabled(true);
      // deleteDBSIFilesOnServer runs at the end of every pass, after the buttons are enabled
      // again.
      logBroker.deleteDBSIFilesOnServer();
    }
  }
  
  /**
   * Drops everything up to and including the first separator, checks the rest under sourceDir, and
   * returns it as a relative path with a trailing separator for a folder, or null when it does not
   * exist. A key with no separator, such as <ROOT> itself, keeps its full text because indexOf
   * gives -1 and the increment gives 0, and <ROOT> is returned as a marker that callers skip.
   */
  private String includeFilePath(File sourceDir, String filePath){
	    int index = filePath.indexOf(File.separator);
	    	++index;
	    filePath = filePath.substring(index);
	    
	    if(filePath.equalsIgnoreCase("<ROOT>"))
	      return "<ROOT>";
	    
	    File file = new File(sourceDir, filePath);
	    if(file.exists()== false)
	      return null;
	    if(file.isDirectory())
	      return filePath + File.separator;
	    return filePath;
  }  
  
}
