package net.talvomex.rssp.console.analysis;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import net.talvomex.rssp.console.SiteProtectorRepository;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.io.XMLPersistenceViewDescReader;
import net.talvomex.rssp.console.renderers.AnalysisListCellRenderer;
import net.talvomex.util.CustomFilenameFilter;

/**
 * The dropdown listbox that contains the known persistence views. This makes most
 * navigation completely transparent to the user. The advanced wizards no longer
 * exist.
 */

public class AnalysisViewListbox extends JComboBox {
  private DefaultComboBoxModel fileListModel;
  private XMLPersistenceViewDescReader reader;
  /**
   * Index saved by setIndex so a cancelled change can go back with restoreCurrentSelection.
   */
  private int currentIndex; // used to track selections for cancels, etc.
  private TabContext context;

  public AnalysisViewListbox(File file, TabContext context) {
    this(context);
    setSelectedFile(file);
  }

  public AnalysisViewListbox(TabContext context) {
    super();
    fileListModel = new DefaultComboBoxModel();
    reader = new XMLPersistenceViewDescReader();
    currentIndex = 0;
    this.context = context;
    loadFileList();
  }

  private void loadFileList() {
    // get the list of files
    ArrayList fileList = getAnalysisFiles(new File(getLoadDir()));
    for (int i = 0; i < fileList.size(); i++) {
      AnalysisViewListboxModelItem item
          = new AnalysisViewListboxModelItem((File) fileList.get(i)
          , reader);
      fileListModel.addElement(item);
    }
    setModel(fileListModel);
    // Roughly six pixels per character plus eight, so a 20 character name gives 128, capped at
    // 350.
    int width = 6 * largestString(fileListModel) + 8; // rough pixel width of the longest name plus padding
    if (width > 350) { width = 350; }    // placeholder to control the max size growth
    setMaximumSize(new Dimension(width, 20));
    setRenderer(new AnalysisListCellRenderer());
  }


  public List getAllDisplayNames() {
    ArrayList outList = new ArrayList();
    for (int i = 0; i < fileListModel.getSize(); i++) {
      outList.add(((AnalysisViewListboxModelItem) fileListModel.getElementAt(i)).getName());
    }
    return outList;
  }

  /**
   * Set the current file displayed into the model.
   *
   * @param file
   */
  public void setSelectedFile(File file) {
    // Items compare by absolute path, so this finds an existing entry for the same file.
    AnalysisViewListboxModelItem item = new AnalysisViewListboxModelItem(file, reader);
    int searchIndex = fileListModel.getIndexOf(item);
    if (searchIndex == -1) {
      fileListModel.addElement(item);
    } else {
      // Update the model, since the name might have changed
      AnalysisViewListboxModelItem presentItem
          = (AnalysisViewListboxModelItem) fileListModel.getElementAt(searchIndex);
      // A renamed view is moved to the end of the list instead of being updated in place.
      if (!presentItem.getName().equals(item.getName())) {
        fileListModel.removeElementAt(searchIndex);
        fileListModel.addElement(item);
      }
    }
    // Selects the new item, which equals the stored one by path.
    setSelectedItem(item);
  }

  private ArrayList getAnalysisFiles(File currentDir) {
    ArrayList fileList = new ArrayList();
    CustomFilenameFilter filter = new CustomFilenameFilter(
    		PersistenceViewDefaults.getSeperator() + PersistenceViewDefaults.getExtension());
    File[] files = currentDir.listFiles(filter);
    // listFiles returns null when the directory is missing or unreadable
    if (files == null) {
      return fileList;
    }
    for (int i = 0; i < files.length; i++) {
      fileList.add(files[i]);
    }
    return fileList;
  }

  private String getLoadDir() {
  	SiteProtectorRepository repository = context.getSiteProtectorRepository();
    return repository.getAnalysisDirectory().getAbsolutePath();
  }

  private int largestString(DefaultComboBoxModel model) {
    int size = 0;
    if (model != null) {
      for (int i = 0; i < model.getSize(); i++) {
        int currentSize
            = (((AnalysisViewListboxModelItem) model.getElementAt(i)).getName()).length();
        if (currentSize > size) {
          size = currentSize;
        }
      }
    }
    return size;
  }

  /**
   * Call before a change that might be cancelled.
   */
  public void setIndex() {
    this.currentIndex = this.getSelectedIndex();
  }

  public void restoreCurrentSelection() {
    this.setSelectedIndex(currentIndex);
  }
}
