package net.talvomex.rssp.console.analysis;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import net.talvomex.gui.MimeTypeTransferable;
import net.talvomex.rssp.console.TabContext;

/**
 * The transfer handler that does utilizes the grid table to handler getting the
 * data. Right now, this is only the copy functionality, though it can easily
 * be expanded to include other features.
 */

public class AnalysisTransferHandler extends TransferHandler {

  private AnalysisContentController controller;

  public AnalysisTransferHandler(AnalysisContentController controller) {
    super();
    this.controller = controller;
  }

  /**
   * Copy only; nothing can be dropped or pasted into the table.
   */
  public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
    return false;
  }

  public int getSourceActions(JComponent c) {
    return TransferHandler.COPY;
  }

  protected Transferable createTransferable(JComponent c) {
    TabContext context = controller.getContext();
    // Delimiters and header inclusion come from the console config, defaulting to tab, newline and
    // no headers.
    String columnDelimeter = context.getConfig("/iss/console/advanced/copy/@column-delimeter", "\t");
    String newlineDelimeter = context.getConfig("/iss/console/advanced/copy/@row-delimeter", "\n");
    // we'll allow the caller to skip printing the names.
    boolean includeColumnHeaders = Boolean.parseBoolean(context.getConfig("/iss/console/advanced/copy/@column-headers", "false"));
    
    String copyText = controller.getGridTable().getCopyText(columnDelimeter, newlineDelimeter, includeColumnHeaders);

    MimeTypeTransferable transferable = new MimeTypeTransferable();
    transferable.addDataFlavor(DataFlavor.stringFlavor, copyText);
    // also offer the text as plain Unicode bytes in the flavor's charset
    try {
      DataFlavor unicode = DataFlavor.getTextPlainUnicodeFlavor();
      // The bytes are encoded in the charset named by the flavor so receivers decode them
      // consistently.
      transferable.addDataFlavor(unicode, new ByteArrayInputStream(copyText.getBytes(unicode.getParameter("charset"))));
    } catch (UnsupportedEncodingException e) {
      // We don't care if we can't do it; the plain string flavor is still offered
    }
    return transferable;
  }
}
