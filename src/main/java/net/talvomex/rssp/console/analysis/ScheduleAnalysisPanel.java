/*
 * Builds a Swing panel for editing an analysis data export schedule. It stacks an
 * ExportParametersPanel, a time filter panel for the view's "Time" column, and a parameters box
 * with a view list, a vulnerability-info checkbox and a filter button. One constructor starts from
 * a bare view. The other unpacks an existing schedule and writes a view that has no file to a temp
 * file first. The view list and the filter dialog can each replace persistenceView.
 * updateExportCommand then packs the time filter, form fields and current view into the schedule,
 * and cleanupTempFile removes any temp file afterwards.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.filters.ClientFilterBuilderStrategy;
import net.talvomex.rssp.console.analysis.filters.Factory;
import net.talvomex.rssp.console.analysis.filters.FilterEditorPanel;
import net.talvomex.rssp.console.analysis.filters.FilterFactoryInterface;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.analysis.io.XMLPersistenceViewWriter;
import net.talvomex.rssp.console.export.AnalysisExportParameters;
import net.talvomex.rssp.console.export.ExportParametersPanel;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class ScheduleAnalysisPanel extends JPanel {

	/**
	 * The view being scheduled; replaced when another view is chosen in the list or the filter
	 * dialog is confirmed, and read again by updateExportCommand.
	 */
	private PersistenceView persistenceView;

	private ExportParametersPanel parametersPanel;
	
	// temp file for our originally scheduled analysis
	private String scheduledAnalysisTempFile;
	
	private static final I18n i18n = I18n.getInstance();

	/**
	 * Stays null unless the panel was built from an existing schedule; its null state picks which
	 * AnalysisExportParameters constructor updateExportCommand uses.
	 */
	private String userIdList = null;

	private JCheckBox checkBox;

	private TabContext context;

	private Factory factory;

	/**
	 * Filter editor for the "Time" column, shown inline in this panel and applied to the view only
	 * in updateExportCommand.
	 */
	private FilterFactoryInterface timeFilter;

	/**
	 * Used for a new schedule: no temp file is made and userIdList stays null, so the view must
	 * already have a file for the view list in initialize.
	 */
	public ScheduleAnalysisPanel(TabContext context, PersistenceView persistenceView) {
		this.context = context;
		checkBox = new JCheckBox(i18n
				.getI18n("ScheduleAnalysisPanel.DisplayVulnHelpLabel")); //$NON-NLS-1$

		TimeZone timeZone = context.getCurrentTimeZone();

		initialize(persistenceView, context, new AnalysisExportScheduleStrategy(timeZone));
	}

	/**
	 * The checkbox is created before setViewVulnInfo runs, so the stored flag can be applied
	 * before initialize builds the layout.
	 */
	public ScheduleAnalysisPanel(AnalysisDataExportSchedule exportSchedule,
			TabContext context) {
		try {
			this.context = context;
			checkBox = new JCheckBox(i18n
					.getI18n("ScheduleAnalysisPanel.DisplayVulnHelpLabel")); //$NON-NLS-1$

			AnalysisExportParameters analysisExportParameters = exportSchedule
					.getAnalysisExportParameters(context);

			PersistenceView persistenceView = analysisExportParameters.getPersistenceView();
			userIdList = analysisExportParameters.getUserIdList();
			
			TimeZone timeZone = context.getCurrentTimeZone();

			// A view without a backing file is written to a temp file so it can be listed
			if (persistenceView.getFile() == null) {
				setTempFile();
				persistenceView.setFile(new File(scheduledAnalysisTempFile));
				// Writing the view means the list built in initialize finds a real file at this
				// path.
				new XMLPersistenceViewWriter().write(persistenceView, persistenceView.getFile());
			}

			AnalysisExportScheduleStrategy strategy = new AnalysisExportScheduleStrategy(
					timeZone, exportSchedule, context);

			this.setViewVulnInfo(analysisExportParameters.getViewVulnInfo());

			initialize(persistenceView, context, strategy);
			
		} catch (PersistenceViewTranslationException pvte) {
			// If translation fails, the error is shown and initialize never runs, so the panel
			// stays empty and parametersPanel and timeFilter remain null.
			context.showError(pvte);
		}
	}
	
	/**
	 * The path is the JVM temp directory plus a localized name and the view extension, for example
	 * tmpdir "/tmp" gives "/tmp/<name>.<extension>"; the name is fixed, so every call yields the
	 * same path.
	 */
	private void setTempFile() {
		scheduledAnalysisTempFile = System.getProperty("java.io.tmpdir") + File.separator +
			i18n.getI18n("ScheduleAnalysisPanel.OriginallyScheduledAnalysis") + "." +
				PersistenceViewDefaults.getExtension();
	}
	
	/**
	 * Only valid once setTempFile has set the path, which happens only in the schedule constructor
	 * for a view without a file.
	 */
	public File getTempFile() {
		return (new File(scheduledAnalysisTempFile));
	}
	
	/**
	 * Must call upon cancellation or OK.
	 */
	public void cleanupTempFile() {
		// Only valid after setTempFile has run; with no temp file there is nothing to delete.
		if (scheduledAnalysisTempFile == null) {
			return;
		}
		File file = new File(scheduledAnalysisTempFile);
	
		file.delete();
	}
	
	/**
	 * Builds all child components from the given view; persistenceView must have a non-null file,
	 * because the view list is seeded with its absolute path.
	 */
	private void initialize(PersistenceView persistenceView, TabContext context,
			AnalysisExportScheduleStrategy strategy) {

		this.persistenceView = persistenceView;

		// Filter Panel
		
		if (factory == null) {
			factory = new Factory(new ClientFilterBuilderStrategy(context));
		}
		
		// The time filter comes from the view's "Time" column and is loaded with the view's
		// current filter settings.
		timeFilter = factory.getFilter(persistenceView.getAllColumnsMap().get("Time"));
		timeFilter.load(persistenceView);

		parametersPanel = new ExportParametersPanel(strategy);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(parametersPanel);
			
		JPanel analysisTimeFilterPanel = new JPanel(new GridBagLayout());

		SwingUtils.addUsingConstraints(
				timeFilter.getPanel(),
				analysisTimeFilterPanel, 
				0,
				0,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.NORTHWEST, 
				GridBagConstraints.BOTH, 
				0, 
				0,
				new Insets(3, 9, 9, 9));
		
		add(analysisTimeFilterPanel);
		
		// Parameters Panel
		
		Action startAnalysisFilterViewAction = new AbstractAction(i18n
				.getI18n("Filter.Filter")) {
			// Each press builds a fresh Factory and editor over the view as it is now, so edits
			// from earlier dialogs or list selections carry over.
			public void actionPerformed(ActionEvent event) {
				Factory factory = new Factory(new ClientFilterBuilderStrategy(context));
				FilterEditorPanel panel = new FilterEditorPanel(ScheduleAnalysisPanel.this.persistenceView, context, factory, true);
				
				ObservanceColumn timeColumn = ScheduleAnalysisPanel.this.persistenceView.getAllColumnsMap().get("Time");
				// The time column is hidden in the dialog because this panel already edits it
				// through timeFilter.
				panel.hideFilterFactory(timeColumn);

				int result;
				StandardDialog dialog = StandardDialog.createOkCancel(ScheduleAnalysisPanel.this, panel, null);
				dialog.setTitle(I18n.getInstance().getI18n("iss.analysis.filter.edit"));

				result = dialog.showDialog();

				// On cancel the view is left untouched; on OK it is replaced by the editor's saved
				// copy.
				if (result == StandardDialog.OK_OPTION) {
					ScheduleAnalysisPanel.this.persistenceView = panel.save();
				}
			}
		};

		JButton filterButton = new JButton(startAnalysisFilterViewAction);
		JPanel analysisParametersPanel = new JPanel(new GridBagLayout());

		Border titled = BorderFactory.createTitledBorder(i18n
				.getI18n("ScheduleAnalysisPanel.Parameters")); //$NON-NLS-1$
		analysisParametersPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 10,
				10, 10), titled)); //$NON-NLS-1$

		// Declared final so the anonymous listener below can read the selected item.
		final AnalysisViewListbox analysisViewListbox = new AnalysisViewListbox(this.persistenceView.getFile()
				.getAbsoluteFile(), context);
		analysisViewListbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File file = ((AnalysisViewListboxModelItem) analysisViewListbox.getSelectedItem()).getFile();
				// Selecting another view replaces persistenceView; if loading fails, the error has
				// already been shown and the current view is kept.
				PersistenceView loaded = forceLoad(file.getAbsolutePath());
				if (loaded != null) {
					ScheduleAnalysisPanel.this.persistenceView = loaded;
				}
			}
		});

		JLabel analysisViewLabel = new JLabel(i18n
				.getI18n("ScheduleAnalysisPanel.AnalysisViewLabel")); //$NON-NLS-1$
		
		// Re-applies the checkbox's own state, so a value set earlier by setViewVulnInfo is kept.
		checkBox.setSelected(getViewVulnInfo());
		
		Insets insets = new Insets(5, 5, 5, 5);
		// Grid layout: label and list share row 0, the checkbox spans both columns in row 1, and
		// the filter button spans row 2 aligned to the right.
		SwingUtils.addUsingConstraints(analysisViewLabel, analysisParametersPanel, 0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, insets); //$NON-NLS-1$
		SwingUtils.addUsingConstraints(analysisViewListbox, analysisParametersPanel, 1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, insets); //$NON-NLS-1$
		SwingUtils.addUsingConstraints(checkBox, analysisParametersPanel, 0, 1, 2, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, insets); //$NON-NLS-1$
		SwingUtils.addUsingConstraints(filterButton, analysisParametersPanel, 0, 2, 2, 1, 1.0, 0.0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 0, 0, insets);

		add(analysisParametersPanel);

		// Focus cannot leave the panel while the output file name is invalid; an error dialog
		// explains why.
		setInputVerifier(new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
				if (parametersPanel.isFileNameValid()) {
					return true;
				}
				JOptionPaneMultiLine.showMessageDialog(parametersPanel
						.getTopLevelAncestor(), i18n
						.getI18n("ScheduleReport.invalidFilename"), //$NON-NLS-1$
						i18n.getI18n("ScheduleReport.badInputTitle"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		});
	}

	/**
	 * Catches any exception from loading, shows a localized error and returns null so the caller
	 * keeps its current view.
	 */
	private PersistenceView forceLoad(String filename) {
		try {
			return AnalysisViewLoadWorker.forceLoad(filename, context.getObservanceColumns());
		} catch (Exception pvtE) {
			context.showError(
					I18n.getInstance().getI18n("LoadAnalysisViewDialog.IOException.Message"), //$NON-NLS-1$
					I18n.getInstance().getI18n("LoadAnalysisViewDialog.IOException.Title"), //$NON-NLS-1$
					pvtE);
		}

		return null;
	}

	/**
	 * Call after initialize has run. The view's filter is set from the time filter first, so the
	 * stored parameters include the chosen time range.
	 */
	public void updateExportCommand(AnalysisDataExportSchedule command) {
		persistenceView.setFilter(timeFilter.getFilter(persistenceView));
		
		String outFilePathName = parametersPanel.getFileNameField().getText();
		Integer outType = new Integer(parametersPanel.getSelectedOutputFileType());
		Integer sourceType = new Integer(parametersPanel.getSelectedViewType());
		String vulnGenLocation = getVulnGenLocation();
		AnalysisExportParameters analysisExportParameters;
		
		// Schedules built from scratch have no user id list, so the shorter constructor is used.
		if (userIdList == null) {
			analysisExportParameters = new AnalysisExportParameters(
				persistenceView, outType, sourceType,
				outFilePathName, vulnGenLocation, checkBox.isSelected(), 
				parametersPanel.shouldOverwriteFile());
		} else {
			analysisExportParameters = new AnalysisExportParameters(
					persistenceView, outType, sourceType, outFilePathName,
						userIdList, vulnGenLocation, checkBox.isSelected(), 
					parametersPanel.shouldOverwriteFile());
		}

		command.setAnalysisExportParameters(analysisExportParameters);
	}

	/**
	 * Only the exact, case-sensitive string "TRUE" checks the box; any other non-null value clears
	 * it, and flag must not be null.
	 */
	public void setViewVulnInfo(String flag) {
		if (flag.equals("TRUE")) { //$NON-NLS-1$
			checkBox.setSelected(true);
		} else {
			checkBox.setSelected(false);
		}
	}

	public boolean getViewVulnInfo() {
		return checkBox.isSelected();
	}

	/**
	 * Chooses between the remote and local security-info config values; the remote one is used
	 * only when the selector equals "remote" exactly.
	 */
	private String getVulnGenLocation() {
		if (context.getConfig("/iss/console/help/security-info/@selector").equals("remote")) { //$NON-NLS-1$ //$NON-NLS-2$
			return context.getConfig("/iss/console/help/security-info/remote/@value"); //$NON-NLS-1$
		} else {
			return context.getConfig("/iss/console/help/security-info/local/@value"); //$NON-NLS-1$
		}
	}
}
