/*
 * Renders DocumentType values in both tables and lists. A standard delegate renderer first applies
 * selection and highlighting, and its text and icon are then overwritten with the type's label and
 * an icon resolved through the context's CML repository. Each delegate is created lazily on first
 * use and reused for every later cell.
 */
package net.talvomex.rssp.console.document;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.DocumentType;

/**
 * A DocumentTypeCellRenderer is responsible for displaying DocumentType
 * objects in both tables and lists with their label and icon.
 */
public class DocumentTypeCellRenderer implements TableCellRenderer, ListCellRenderer {

  TabContext context;

  RowHighlightCellRenderer tableCellRenderer;
  DefaultListCellRenderer listCellRenderer;

  public DocumentTypeCellRenderer(TabContext context) {
    this.context = context;
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {

    // The table delegate is created once and then reused, so every table cell rendered by this
    // object returns the same component.
    if (tableCellRenderer == null) {
      tableCellRenderer = new RowHighlightCellRenderer();
    }

    // The delegate is configured first so that its text and icon can be replaced afterwards.
    tableCellRenderer.getTableCellRendererComponent(table, value,
      isSelected, hasFocus, row, column);
    renderDocumentType(tableCellRenderer, value);
    return tableCellRenderer;
  }

  public Component getListCellRendererComponent(JList list, Object value,
      int index, boolean isSelected, boolean cellHasFocus) {
    if (listCellRenderer == null) {
      listCellRenderer = new DefaultListCellRenderer();
    }

    // DefaultListCellRenderer sets the text from the value's toString; renderDocumentType then
    // replaces that text.
    listCellRenderer.getListCellRendererComponent(list, value,
      index, isSelected, cellHasFocus);
    renderDocumentType(listCellRenderer, value);
    return listCellRenderer;
  }

  private void renderDocumentType(JLabel renderer, Object value) {
    // A non-null value that is not a DocumentType throws ClassCastException; a null value keeps
    // whatever the delegate set.
    DocumentType documentType = (DocumentType) value;
    if (documentType != null) {
      renderer.setText(documentType.getDocumentLabel());
      renderer.setIcon(documentType.getIcon(context.getCmlRepository()));
    }
  }
}
