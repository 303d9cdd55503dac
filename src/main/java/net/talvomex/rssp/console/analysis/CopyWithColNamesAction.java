package net.talvomex.rssp.console.analysis;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import javax.swing.Action;
import javax.swing.JComponent;

import net.talvomex.gui.MimeTypeTransferable;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;

import sun.awt.AppContext;
import sun.swing.SwingUtilities2;

public class CopyWithColNamesAction extends BlockableTabAppAction {
	private AnalysisContentController controller = null;

	/**
	 * Create an instance of an action that copies the selected table cells to clipboard, and includes column names in the process.
	 * @param name the resource key name that is the title for the action
	 * @param analysisController the content controller for the Analysis panel
	 */
	public CopyWithColNamesAction(String name, AnalysisContentController analysisController) {
		super(I18n.getInstance().getI18n(name), analysisController.getContext());
		controller = analysisController;
		init(name);
	}

	private void init(String name) {
		putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(
				ImageManager.ICON_COPY));
		putValue(Action.SHORT_DESCRIPTION, I18n.getInstance().getI18n(
				name + ".description"));
		putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(
				name + ".description"));
	}

	public void actionPerformed(ActionEvent evt) {
		copyCellWithColNames(controller.getContext());
	}

	/** performs the copy to the systems clipboard, under the advanced properties so that users can configure how the copy is performed
	 */
	private void copyCellWithColNames(TabContext context) {
		String columnDelimeter = context.getConfig(
				"/iss/console/advanced/copy/@column-delimeter", "\t");
		String newlineDelimeter = context.getConfig(
				"/iss/console/advanced/copy/@row-delimeter", "\n");

		// copy cells with column names
		boolean includeColumnHeaders = true;

		// The delimiters come from config and default to tab and newline; column headers are
		// always included here.
		String copyText = controller.getGridTable().getCopyText(columnDelimeter, newlineDelimeter,
				includeColumnHeaders);

		MimeTypeTransferable transferable = new MimeTypeTransferable();
		DataFlavor stringFlavor = DataFlavor.stringFlavor;
        transferable.addDataFlavor(stringFlavor, copyText);
        try {
            DataFlavor unicode = DataFlavor.getTextPlainUnicodeFlavor();
            // A plain-text Unicode flavour is added in that flavour's charset; if the charset is
            // unsupported, only the string flavour is offered.
            transferable.addDataFlavor(unicode, new ByteArrayInputStream(copyText.getBytes(unicode.getParameter("charset"))));
        } catch (UnsupportedEncodingException ex) {}
		Clipboard clipboard = getClipboard(controller.getGridTable());
		if (transferable != null) {
			clipboard.setContents(transferable, null);
		}
	}

	// uses the system clipboard when it can be accessed, otherwise a
	// private clipboard kept in the application context
    private static Object SandboxClipboardKey = new Object();

    /**
     * When the system clipboard cannot be accessed, one Clipboard per AppContext is created lazily
     * and reused.
     */
    private Clipboard getClipboard(JComponent c) {
        if (SwingUtilities2.canAccessSystemClipboard()) {
            return c.getToolkit().getSystemClipboard();
        }
        Clipboard clipboard = (Clipboard)AppContext.getAppContext().
            get(SandboxClipboardKey);

        if (clipboard == null) {
            clipboard = new Clipboard("Sandboxed Component Clipboard");
            AppContext.getAppContext().put(SandboxClipboardKey, clipboard);
        }
        return clipboard;
    }
    
    @Override
    public void setEnabled(boolean newValue) {
    	String includeColumnHeadersString = context.getConfig(
		"/iss/console/analysis/copy/@column-headers", "false");
		boolean includeColumnHeaders = Boolean.parseBoolean(includeColumnHeadersString);
    	boolean enableMenuItem = false;
    	// This stays disabled when headers are already included by the normal copy, when there is
    	// no table, or when no row is selected.
    	if (newValue && includeColumnHeaders == false && controller.getGridTable() != null) {
    		enableMenuItem = controller.getGridTable().getSelectedRowCount() > 0;
    	}
    	super.setEnabled(enableMenuItem);
    }
    

}
