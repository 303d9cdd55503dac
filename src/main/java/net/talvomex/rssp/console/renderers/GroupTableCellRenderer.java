package net.talvomex.rssp.console.renderers;

import javax.swing.JTable;
import javax.swing.UIManager;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.TextAreaRenderer;
import net.talvomex.rssp.entity.Group;

public class GroupTableCellRenderer extends TextAreaRenderer {
  
  /** The TabContext that should be used to refer to the model, etc */
  private TabContext context;
  
  /**
   * Creates a new <code>GroupTableCellRenderer</code> object.
   * 
   * @param context The TabContext that should be used to refer to the model, etc.
   */
  public GroupTableCellRenderer(TabContext context) {
    super();
    this.context = context;
  }
  
  /**
   * Sets the value of this cell renderer.
   *
   * @param table the <code>JTable</code>
   * @param value the value to assign to the cell at
   *     <code>[row, column]</code> 
   * @param isSelected true if cell is selected
   * @param row the row of the cell to render
   * @param column the column of the cell to render
   */
  public void configureComponent(JTable table, Object value, boolean isSelected,
                                 boolean hasFocus, int row, int column) {
    
    // A non-Group value returns early, leaving the text from the previous render.
    if (!(value instanceof Group)) {
      // Defend against invalid table model, should not happen
      return;
    }
    Group group = (Group)value;
    String text = context.getAppBusinessModel().getGroupPath(context.getCurrentSite(), group);

    setText(text);
    setFont(UIManager.getFont("Label.font"));
  }
}
