package net.talvomex.rssp.console.renderers;

import java.awt.Component;

import javax.swing.JList;

import net.talvomex.gui.ImprovedListCellRenderer;
import net.talvomex.rssp.console.analysis.AnalysisViewListboxModelItem;

/**
 * This class is responsible for rendering various views in the analysis page.
 */
public class AnalysisListCellRenderer extends ImprovedListCellRenderer {

  public AnalysisListCellRenderer() {
  }

  /**
   * This is the only method defined by ListCellRenderer. We just reconfigure the Jlabel each
   * time we're called.
   */
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
      boolean cellHasFocus) {
    // Display the name of the view
    setText(((AnalysisViewListboxModelItem) value).getName());

    // The cast assumes every list element is an AnalysisViewListboxModelItem; any other value
    // throws ClassCastException. Selection colours are applied after the text is set.
    setupRendering(isSelected);

    return this;
  }
}
