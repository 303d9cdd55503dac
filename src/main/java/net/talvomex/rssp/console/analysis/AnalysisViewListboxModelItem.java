package net.talvomex.rssp.console.analysis;

import java.io.File;

import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.analysis.io.XMLPersistenceViewDescReader;

/**
 * A data-structure that represents a persistence view in the list of available
 * persistence views
 */

public class AnalysisViewListboxModelItem {
  /**
   * Model entry for one view file; the display name comes from the file contents, or from the file
   * name.
   */
  private File file;
  private String name = "";

  public AnalysisViewListboxModelItem(File file, XMLPersistenceViewDescReader reader) {
    this.file = file;
    try {
      name = reader.read(file);
      // A null or empty name read from the file falls back to the file name.
      if (name == null) {
        setNameFromFilename();
      }
    } catch (PersistenceViewTranslationException pvtE) {
      // There was some type of problem reading the name from the XML file, so set it to the name of the file
      setNameFromFilename();
    }
    if (name.equals("")) {
      setNameFromFilename();
    }
  }

  public File getFile() {
    return file;
  }

  public String getName() {
    return name;
  }

  private void setNameFromFilename() {
    // Drops the extension and the one character before it, e.g. "a.xml" becomes "a" if the
    // extension is "xml". Throws if the extension is missing from the name.
    name = file.getName().substring(0, file.getName().indexOf(PersistenceViewDefaults.getExtension()) - 1);
  }

  /**
   * Equality is by absolute path only, so two items for the same file with different names are
   * equal; hashCode is not overridden.
   */
  public boolean equals(Object o) {
    if (o instanceof AnalysisViewListboxModelItem) {
      if (getFile().getAbsolutePath().equals(((AnalysisViewListboxModelItem) o).getFile().getAbsolutePath())) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }
}
