/*
 * Prints the analysis table once the user has the export-analysis-data permission, and otherwise
 * shows an access-denied message. The data source is built from the controller's table,
 * persistence view and location string, then handed to a PrinterExporter. A cancelled job is
 * ignored, index errors and printer errors each become a dialog, and any other exception goes to
 * the context's error display. Dialogs are shown on the Swing event thread, either directly or
 * queued.
 */
package net.talvomex.rssp.console.analysis;

import com.klg.jclass.page.awt.JCAWTPrinter;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.export.AnalysisDataExportSourceServerImpl;
import net.talvomex.rssp.console.export.DataExportSource;
import net.talvomex.rssp.console.export.PrinterExporter;
import net.talvomex.rssp.console.grouping.SiteNodeDescendentActionEnabler;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.security.PermissionUtil;

public class AnalysisPrintAction extends BlockableTabAppAction {
	private AnalysisContentController controller;

	public AnalysisPrintAction(String name, AnalysisContentController controller) {
		super(I18n.getInstance().getI18n(name), controller.getContext());
		this.controller = controller;
		// Starts disabled; the SiteNodeDescendentActionEnabler added at the end decides when the
		// action can be used.
		setEnabled(false);
		putValue(SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_PRINT));
		putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
    String key = I18n.getInstance().getI18n("NewPolicyAction.Policy.getKeyStroke");
		// The accelerator is Ctrl plus the first character of a localized string.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(key.charAt(0), ActionEvent.CTRL_MASK));

    addActionEnabler(new SiteNodeDescendentActionEnabler(controller.getContext()));
  }

	public void actionPerformed(ActionEvent evt) {
		// The permission is checked on every invocation, so no printing starts without it.
		if (context.isPermissionGranted(PermissionUtil.EXPORT_ANALYSIS_DATA)) {
			print();
		} else {
			context.showAccessDenied(PermissionUtil.EXPORT_ANALYSIS_DATA);
		}
	}

	private void print() {
		String vulnGenLocation = controller.getVulnGenLocation();

		DataExportSource dataSource = new AnalysisDataExportSourceServerImpl(controller.getTable(), controller.getPersistenceView(), vulnGenLocation, false);
		// Declared outside the try so the index-error handler can cancel a print job that was
		// already created.
		PrinterExporter printer = null;
		try {
			printer = new PrinterExporter(dataSource);
			printer.print();
		}
		catch (JCAWTPrinter.PrinterJobCancelledException pe) {
			// user cancelled
		}
		catch (IndexOutOfBoundsException re) {
			// printer is still null if the PrinterExporter constructor threw, and then there is
			// nothing to cancel.
			if (printer != null) {
				printer.cancelPrint();
			}
			// Only an exception whose message is exactly "500" becomes a warning dialog; any
			// other index error is rethrown after the print job is cancelled.
			if (!"500".equals(re.getMessage()))
			{
				throw re;
			}
			Runnable runner = new Runnable() {
				public void run() {
					JOptionPaneMultiLine.showMessageDialog(controller.getContext().getMainWindow()
							, I18n.getInstance().getI18n("iss.analysis.AnalysisPrintAction.warning.dialong.message")
							, I18n.getInstance().getI18n("iss.analysis.AnalysisPrintAction.warning.dialong.title")
							, JOptionPane.WARNING_MESSAGE );
				}
			};
			
			// Swing dialogs must run on the event dispatch thread, so the dialog runs at once
			// there and is queued from any other thread.
			if (SwingUtilities.isEventDispatchThread()) {
				runner.run();
			}
			else {
				SwingUtilities.invokeLater(runner);
			}
		}
		catch (PrinterException pe) {
			// A PrinterException is shown as the no-printer error dialog, using the same
			// event-thread handling as the warning above.
			Runnable runner = new Runnable() {
				public void run() {
					JOptionPaneMultiLine.showMessageDialog(controller.getContext().getMainWindow()
							, I18n.getInstance().getI18n("PrinterExporter.NoPrinterDetail")
							, I18n.getInstance().getI18n("PrinterExporter.NoPrinter")
							, JOptionPane.ERROR_MESSAGE);
				}
			};
			
			if (SwingUtilities.isEventDispatchThread()) {
				runner.run();
			}
			else {
				SwingUtilities.invokeLater(runner);
			}			
		}
		catch (Exception e) {
			String title= "";
			// Exceptions not caught above reach here, shown with an empty title and the
			// exception's own message.
			controller.getContext().showError(e.getMessage(), title, e);
		}
		
	}
}
