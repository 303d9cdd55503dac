/*
 * Builds the white, watermarked card shown while a report is generated or opened: a title, a
 * progress panel with Cancel, a tip area, and Cancel and Schedule where the report loader allows
 * scheduling. startProgressBar rebuilds the card through buildUI, fills the title and notes from
 * the controller's ReportLoader, and starts the progress panel with the template's average times
 * as the expected duration. setProgress and stopProgressBar then drive that same panel. Cancelling
 * stops the bar and cancels the current tab, and the schedule action sets isScheduleAction before
 * doing so. A counter of disable and enable calls decides whether the tab counts as blocked.
 */
package net.talvomex.rssp.console.report;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.gui.style.ImagePainter;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.gui.style.WatermarkPanel;
import net.talvomex.rssp.console.Cancellable;
import net.talvomex.rssp.console.GenericBlockingWindow;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.util.Guid;

import org.apache.log4j.Logger;

/**
 * Blocking window that shows the progress while a report is run or opened.
 * buildUI rebuilds the title, progress and tip panels each time the progress bar is started.
 */
public class ReportViewerBlockableWindow extends GenericBlockingWindow implements Cancellable {

	private ReportViewerContentController controller;
	private ReportProgressPanel progressPanel;
	private boolean isScheduleAction = false; // set when the running report was cancelled in favour of a schedule

	private JLabel reportTitle;
	private WatermarkPanel watermarkPanel;
	private JLabel tipNote;
	private JLabel progressNote;
	private int refreshCount = 0; // each time we disable or enabled the root pane for this window keep count

	public ReportViewerBlockableWindow(ReportViewerContentController controller) {
		super(controller.getContext());
		this.watermarkPanel = new WatermarkPanel(new ImagePainter(ImageManager.getInstance().getImage( "WM_reporting.png" ).getImage(), 1, 5));
		this.controller = controller;
		watermarkPanel.setBackground(Color.white);
		watermarkPanel.setBorder(new ShadowBorder());
		// Five columns and eight rows; buildUI places components across columns 2 to 5 at rows 2,
		// 4 and 6 to 7, leaving the other rows and columns as spacing.
		FormLayout layout = new FormLayout("3dlu, left:pref:grow, 3dlu, left:pref:grow, 3dlu", "15dlu, pref, 150dlu, pref, 20dlu, pref, 50dlu, 15dlu");
		watermarkPanel.setLayout(layout);
	}

	private Component getTipPanel() {
		FormLayout layout = new FormLayout("3dlu, fill:max(275dlu;pref), 3dlu", "3dlu, fill:pref, 3dlu, fill:pref, 3dlu");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		// New labels replace the fields on every build, so startProgressBar only updates the
		// labels from the latest buildUI.
		progressNote = new JLabel("");
		builder.add(progressNote              	, cc.xy(2,2));
		tipNote            = new JLabel("");
		builder.add(tipNote                  	, cc.xy(2,4));
		JPanel tipPanel = builder.getPanel();
		tipPanel.setBackground(Color.white);
		return tipPanel;
	}
	
	private Component getProgressPanel() {
		Action cancelAction = new AbstractAction(I18nCommon.CANCEL.getString(), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_CANCEL)) {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		};
		
		CancelAndScheduleAction scheduleAction = new CancelAndScheduleAction(controller, controller.getContext());
		Action[] actions;
		// The schedule button is offered only when the loader can schedule this report.
		if (controller.getReportLoader().canSchedule()) {
			actions = new Action[] { cancelAction, scheduleAction };
		} else {
			actions = new Action[] { cancelAction };
		}
		// Range 0 to 100; the field is replaced on each build, so later progress calls act on the
		// newest panel.
		progressPanel = new ReportProgressPanel(0,100, actions);
		return progressPanel;
	}
	
	private Component getTitlePanel() {
		FormLayout layout = new FormLayout("3dlu, left:pref:grow, 3dlu", "3dlu, pref, 3dlu");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		reportTitle = new JLabel("");
		builder.add(reportTitle              	, cc.xy(2,2));
		JPanel titlePanel = builder.getPanel();
		titlePanel.setBackground(Color.white);
		return titlePanel;
	}

	/**
	 * Get the main component/panel for display on this card.
	 * @return the main component
	 */
	public Component getView() {
		return watermarkPanel;
	}
	
	public void buildUI() {
		// Clears the previous children so repeated builds don't stack panels.
		watermarkPanel.removeAll();
		CellConstraints cc = new CellConstraints();
		watermarkPanel.add(getTitlePanel()   , cc.xyw(2, 2 , 4));
		watermarkPanel.add(getProgressPanel(), cc.xyw(2, 4, 4));
		watermarkPanel.add(getTipPanel (), cc.xywh(2, 6, 4, 2));
	}
	
	private void updateTitle() {
		// No report yet means it is still being run; otherwise an existing report is being opened.
		if (controller.getReportLoader().getReport() == null) {
			reportTitle.setText(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportViewerBlockableWindow.runningReportTitle", new Object[] { controller.getReportLoader().getReportTitle() }));
		} else {
			reportTitle.setText(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportViewerBlockableWindow.openingReportTitle", new Object[] { controller.getReportLoader().getReportTitle() }));
		}
	}

	public void startProgressBar() {
		buildUI();
		ReportLoader reportLoader = controller.getReportLoader();
		// The scheduling tip is shown only while running a new report that can be scheduled.
		if (reportLoader.getReport() == null && reportLoader.canSchedule()) {
			tipNote.setText(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportViewerBlockableWindow.tipNote"));		
		} else {
			tipNote.setText("");		
		}
		updateTitle();
		
		// Run time counts only when no report exists yet, while render time always counts. E.g.
		// average run 40 and render 5 give 45 when running but 5 when opening; null averages count
		// as 0, and a missing template leaves 0.
		long avTime = 0; // defaults to the average render time if the report is already created
		if (controller.getReportLoader().getReportTemplate() != null) {
			if (controller.getReportLoader().getReport() == null) {
				avTime = (controller.getReportLoader().getReportTemplate().getAverageRunTime() == null ? 0 : controller.getReportLoader().getReportTemplate().getAverageRunTime().longValue());
			} 
			avTime += (controller.getReportLoader().getReportTemplate().getAverageRenderTime() == null ? 0 : controller.getReportLoader().getReportTemplate().getAverageRenderTime().longValue());
		}
		// A total of 0 shows the unknown-average text instead of a formatted time.
		String avTimeformattedString  = (avTime > 0 ? ReportViewerContentController.getFormattedTime(avTime) : 
			I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportViewerBlockableWindow.unknownAverage"));
		// For policy reports the progress note stays the empty label created by buildUI.
		if (!controller.isRunningPolicyReport()) {
			progressNote.setText(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportViewerBlockableWindow.progressNote", new Object[] { avTimeformattedString }));		
		}
		progressPanel.startProgress(avTime);
	}

	/**
	 * progressPanel is only created by buildUI, so startProgressBar must have run before this or
	 * stopProgressBar.
	 */
	public void setProgress(long value) {
		progressPanel.setValue(value);
	}

	public void stopProgressBar() {
		Logger.getLogger(ReportViewerBlockableWindow.class).debug("stop progressBar called");
		progressPanel.close();
	}
	
	private void cancel() {
		try {
			// Stops the bar before cancelling the tab; any failure is shown to the user instead of
			// thrown.
			stopProgressBar();
			controller.getContext().getWindowContext().cancelCurrentTab();
		} catch (Exception exc) {
			controller.getContext().showError(exc);
		}
	}
	
	/**
	 * Schedules the report and, only if the user confirmed the schedule, cancels the one being
	 * run; the controller serves as the template selection.
	 */
	public class CancelAndScheduleAction extends ScheduleReportAction {

		public CancelAndScheduleAction(
				ReportTemplateSelection	templateSelection, 
				TabContext 			context) {
			super(templateSelection, context);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				boolean okSelected = super.createSchedule(); // if the schedule was created, cancel the running report
				if (okSelected == true) {
					// Set before cancel so the flag is already true when the tab is cancelled.
					isScheduleAction = true;
					cancel();
				}
			} 
			catch (PermissionSecurityException pse) {
				// The exception's "target" argument carries the template whose permission was
				// denied, used to name it in the message.
				ReportTemplate template = (ReportTemplate)pse.getArgument("target");
				context.showAccessDenied(getTemplateName(template), pse.getPermission());	
			} catch (Exception ex) {
				context.showError(ex);
			}
		}
	} 

	public boolean isScheduleAction() {
		return isScheduleAction;
	}
	
    /**
     * Gets a unique query id using the GUID generator 
     */		
	public String getUniqueQueryId() {
		// Each call creates a new Guid and returns its string form.
		Guid guid = new Guid();
		return guid.toString(); 
	}

	@Override
	public boolean isBlocked() {
		// Blocked while disables outnumber enables: two disables and one enable leave the count at
		// 1, still blocked.
		return (refreshCount > 0);
	} 
	
	@Override
	public void enableRootPane(boolean registerListeners) {
		--refreshCount;
		// After an enable, the tab stays marked blocked while the report is still running.
		fireTabBlocked(controller.isReportRunning());
	}
	
	@Override
	public void disableRootPane(boolean unregisterListeners) {
		++refreshCount;
		// Every disable marks the tab blocked, whatever the count was.
		fireTabBlocked(true);
	}

	public TabContext getTabContext() {
		return context; // inherited from parent
	}
}
