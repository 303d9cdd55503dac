/*
 * Builds a Swing form for creating or editing one site filter, marked as an incident or an
 * exception, and saves it through the remote AnalysisBroker. Both constructors clone the
 * controller's PersistenceView, point it at the filter's collection and then call setupPanel,
 * which fills each field panel from siteFilter. An existing filter whose creator is not "RSSP"
 * opens in fusion mode, where only type, name, description and dates are shown. Callers reach
 * validateInput through getInputVerifier; handleOk then writes the form back into siteFilter and
 * picks the add or update broker call. Observance types come from a static map on SiteFilter that
 * every instance shares.
 */
package net.talvomex.rssp.console.analysis.incident;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.AnalysisContentController;
import net.talvomex.rssp.console.analysis.ExceptionFilterNamePanel;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.SiteFilter;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.GMTTimestamp;
import net.talvomex.util.IPUtils;
import net.talvomex.util.IpConversion;
import net.talvomex.util.StringUtil;

/**
 * Registered only on the exception radio button, so the fusion-ignore checkbox follows that
 * button's state.
 */
public class IncidentExceptionEditPanel extends JPanel implements ChangeListener {

	/**
	 * A clone with its filters replaced by the edited collection; the IP, tag, object and
	 * observance panels get it, and handleOk copies its filters back into siteFilter.
	 */
	private PersistenceView persistenceView = null;
	private AnalysisContentController analysisController = null;

	private SiteFilter siteFilter = null;
	/**
	 * Snapshot taken before any edits; handleOk passes it to simpleUpdateCompare to choose the
	 * update path.
	 */
	private SiteFilter originalSiteFilter = null;
	private JRadioButton incidentButton;
	private JRadioButton exceptionButton;
	private JCheckBox fusionIgnore;
	private ExceptionFilterNamePanel namePanel;

	/**
	 * True only from the collection constructor; it makes handleOk add rather than update, and
	 * setupPanel skips the fusion check.
	 */
	private boolean creatingNewRecord = false;
	/**
	 * When true, sourceIPPanel, targetIPPanel, tagPanel, objectPanel and observancePanel are never
	 * created, so any code that touches them must stay behind this flag, as validateInput and
	 * handleOk do.
	 */
	private boolean bFusionMode = false;

	private IncidentDatePanel datePanel;

	private IncidentIPPanel sourceIPPanel;
	private IncidentIPPanel targetIPPanel;

	private IncidentTextFieldPanel tagPanel;
	private IncidentTextFieldPanel objectPanel;

	private IncidentObservancePanel observancePanel;

	/**
	 * Set only by the collection constructor; it adds a red warning row under the fields, and only
	 * outside fusion mode.
	 */
	private boolean showWarning = false;

	/**
	 * Edits an existing filter. The observance map is loaded before setupPanel because
	 * createObservancePanel reads it. Name and description are set last because namePanel only
	 * exists once setupPanel has run.
	 */
	public IncidentExceptionEditPanel(PersistenceView view,
									  AnalysisContentController analysisController, SiteFilter sf) {
		this.analysisController = analysisController;
		this.persistenceView = (PersistenceView) view.clone();
		// Pointing the cloned view at this filter's collection lets the field panels work on the
		// filter's values, not the controller's.
		this.persistenceView.setFilters(sf.getFilterCollection());
		siteFilter = sf;

		setObservanceTypeFilterByID();

		originalSiteFilter = (SiteFilter) sf.clone();

		setupPanel();
		namePanel.setName(siteFilter.getSiteFilterName());
		namePanel.setDescription(siteFilter.getSiteFilterDesc());
	}

	/**
	 * Creates a new record from a filter collection. wasFilterRemoved only decides whether the
	 * clear-filter warning is shown.
	 */
	public IncidentExceptionEditPanel(
			AnalysisContentController analysisController, FilterCollection fc, boolean wasFilterRemoved) {
		this.showWarning = wasFilterRemoved;
		this.analysisController = analysisController;
		this.persistenceView = (PersistenceView) analysisController
				.getPersistenceView().clone();
		this.persistenceView.setFilters(fc);
		// The new filter is built from the collection plus the observance columns of the
		// controller's analysis cache.
		siteFilter = new SiteFilter(fc, analysisController.getAnalysisCache(
				false).getObservanceColumns());
		originalSiteFilter = (SiteFilter) siteFilter.clone();

		setObservanceTypeFilterByID();
		// This must be set before setupPanel, which reads it to skip the creator check and to stay
		// out of fusion mode.
		creatingNewRecord = true;
		setupPanel();
	}

	/**
	 * Lays out a single grid: type buttons, then name and description, then date with source and
	 * target IP, then the wildcard hint, then tag, object and observance type, then the optional
	 * warning.
	 */
	private void setupPanel() {
		Insets insets = new Insets(0, 0, 3, 0);

		JPanel panel = new JPanel(new GridBagLayout());

		createNameDescPanel();

		if (!this.creatingNewRecord) {
			// A filter that already exists and was made by any creator other than "RSSP" can only
			// have its type, name, description and dates changed.
			if (!this.siteFilter.getCreatedBy().equals("RSSP")) {
				bFusionMode = true;
			}
		}

		// Created in both modes and given bFusionMode, so it must come after the flag is settled.
		createDatePanel();

		if (!bFusionMode) {

			ObservanceColumn column = analysisController
					.getAnalysisCache(false).getDatabaseNameMap().get(
							"Source IP");

			sourceIPPanel = new IncidentIPPanel(column, persistenceView);

			ObservanceColumn columnTarget = analysisController
					.getAnalysisCache(false).getDatabaseNameMap().get(
							"Target IP");

			targetIPPanel = new IncidentIPPanel(columnTarget, persistenceView);

			// Needs both IP panels to exist, because each of its branches fills source and target
			// alike.
			setIPButtonSelected();

			createTagPanel();

			createObjectPanel();

			createObservancePanel();
		}

		SwingUtils.addUsingConstraints(createRadioButtonPanel(), panel, 0, 0, 6, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, 1, 0, insets);

		SwingUtils.addUsingConstraints(this.namePanel, panel, 0, 1, 6, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, 1, 0, insets);

		SwingUtils.addUsingConstraints(this.datePanel, panel, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, 1, 0, insets);

		if (!bFusionMode) {

			SwingUtils.addUsingConstraints(this.sourceIPPanel, panel, 1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, 1, 0, insets);

			SwingUtils.addUsingConstraints(this.targetIPPanel, panel, 2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, 0, 0, insets);

			JLabel wildCardLabel = new JLabel(" " + I18n.getInstance().getI18n("WildCardWarning.Msg") + " ");
			wildCardLabel.setForeground(Color.BLUE);

			SwingUtils.addUsingConstraints(wildCardLabel, panel, 0, 3, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, 0, 0, insets);

			SwingUtils.addUsingConstraints(this.tagPanel, panel, 0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, 0, 0, insets);

			SwingUtils.addUsingConstraints(this.objectPanel, panel, 1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, 0, 0, insets);

			SwingUtils.addUsingConstraints(this.observancePanel, panel, 2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, 0, 0, insets);

			if (this.showWarning) {
				JLabel warningLabel = new JLabel(" " + I18n.getInstance().getI18n("ClearFilterWarning.Msg") + " ");
				warningLabel.setForeground(Color.RED);
				warningLabel.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_WARNING));

				SwingUtils.addUsingConstraints(warningLabel, panel, 0, 5, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, 0, 0, insets);
			}
		}

		// The whole form is one child grid added to this panel.
		add(panel);

	}

	/**
	 * The initial selection mirrors the filter type. If the type is neither incident nor
	 * exception, no button is selected, and validateRadioButtons rejects the form until one is
	 * picked. The listener is added after the initial selection, so the checkbox's starting
	 * enabled state is set here by hand.
	 */
	private JPanel createRadioButtonPanel() {
		Insets insets = new Insets(0, 4, 0, 0);
		JPanel radioButtonPanel = new JPanel(new GridBagLayout());
		JLabel title = new JLabel(analysisController
				.getI18nString("ExceptionDetails.type"));
		radioButtonPanel.setBorder(new EtchedBorder());

		fusionIgnore = new JCheckBox(analysisController
				.getI18nString("ExceptionDetails.FusionIgnore"));

		incidentButton = new JRadioButton(analysisController
				.getI18nString("ExceptionDetails.Incident"));
		exceptionButton = new JRadioButton(analysisController
				.getI18nString("ExceptionDetails.Exception"));
		ButtonGroup group = new ButtonGroup();
		group.add(incidentButton);
		group.add(exceptionButton);
		if (siteFilter.getFilterType() == SiteFilter.TYPE_EXCEPTION) {
			exceptionButton.setSelected(true);
			// Only an exception keeps its stored fusion-ignore value; an incident is forced to
			// false and disabled.
			fusionIgnore.setSelected(siteFilter.getFusionIgnore());
		} else if (siteFilter.getFilterType() == SiteFilter.TYPE_INCIDENT) {
			incidentButton.setSelected(true);
			fusionIgnore.setSelected(false);
			fusionIgnore.setEnabled(false);
		} else {
			fusionIgnore.setEnabled(false);
		}
		exceptionButton.addChangeListener(this);
		SwingUtils.addUsingConstraints(title, radioButtonPanel, 0, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10,
				5, insets);
		SwingUtils.addUsingConstraints(exceptionButton, radioButtonPanel, 1, 0,
				1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, 0, 0, insets);

		// In fusion mode the checkbox is never added, yet handleOk still writes its selected state
		// back, so the stored value passes through unchanged. The incident button gets a 200-pixel
		// right inset in its place.
		if (bFusionMode) {
			Insets extra = new Insets(0, 4, 0, 200);
			SwingUtils
					.addUsingConstraints(incidentButton, radioButtonPanel, 2,
							0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
							GridBagConstraints.BOTH, 0, 0, extra);

		} else {
			SwingUtils
					.addUsingConstraints(incidentButton, radioButtonPanel, 2,
							0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
							GridBagConstraints.BOTH, 0, 0, insets);

			SwingUtils.addUsingConstraints(fusionIgnore, radioButtonPanel, 3,
					0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
					GridBagConstraints.BOTH, 0, 0, insets);
		}

		return radioButtonPanel;
	}

	/**
	 * A panel goes to IPv6 as soon as either stored end of its range is in IPv6 format. Each
	 * branch fills both panels' fields of its kind. With an IPv4 source and an IPv6 target, the
	 * IPv4 fields and the CIDR fields of both panels all get filled. The radio selection decides
	 * which set is shown and later read.
	 */
	private void setIPButtonSelected() {
		String beginSourceIP = siteFilter.getSourceStartIp();
		String endSourceIP = siteFilter.getSourceEndIp();

		String beginTargetIP = siteFilter.getTargetStartIp();
		String endTargetIP = siteFilter.getTargetEndIp();

		if (!IPUtils.isValidIPv6Format(beginSourceIP)
				&& !IPUtils.isValidIPv6Format(endSourceIP)) {
			// Set IPv4
			sourceIPPanel.getIPv4RadioButton().setSelected(true);
			sourceIPPanel.showIPv4Panel(true);
			this.populateSourceIPPanel();
			this.populateTargetIPPanel();
		} else {
			// Set IPv6
			sourceIPPanel.getIPv6RadioButton().setSelected(true);
			sourceIPPanel.showIPv4Panel(false);
			this.populateSourceIPv6Panel();
			this.populateTargetIPv6Panel();
		}

		if (!IPUtils.isValidIPv6Format(beginTargetIP)
				&& !IPUtils.isValidIPv6Format(endTargetIP)) {
			// Set IPv4
			targetIPPanel.getIPv4RadioButton().setSelected(true);
			targetIPPanel.showIPv4Panel(true);
			this.populateSourceIPPanel();
			this.populateTargetIPPanel();
		} else {
			// Set IPv6
			targetIPPanel.getIPv6RadioButton().setSelected(true);
			targetIPPanel.showIPv4Panel(false);
			this.populateSourceIPv6Panel();
			this.populateTargetIPv6Panel();
		}
	}

	/**
	 * This runs on every change event of the exception button, not only on selection, and simply
	 * copies its selected state onto the checkbox.
	 */
	public void stateChanged(ChangeEvent e) {
		if (exceptionButton.isSelected()) {
			fusionIgnore.setEnabled(true);
		} else {
			fusionIgnore.setEnabled(false);
		}
	}

	private void createNameDescPanel() {

		namePanel = new ExceptionFilterNamePanel();
		namePanel.setBorder(BorderFactory.createEtchedBorder());
	}

	private void createDatePanel() {
		ObservanceColumn timeCol = analysisController
				.getAnalysisCache(false).getDatabaseNameMap().get("Time");

		datePanel = new IncidentDatePanel(timeCol, analysisController,
				siteFilter.getSiteFilterStartDate(), siteFilter
						.getSiteFilterEndDate(), bFusionMode);
	}

	private void populateSourceIPPanel() {
		sourceIPPanel.getStartField().setText(
				getIp(minIpToBlanks(siteFilter.getSourceStartIp())));
		sourceIPPanel.getEndField().setText(
				getIp(maxIpToBlanks(siteFilter.getSourceEndIp())));
	}

	private void populateTargetIPPanel() {
		targetIPPanel.getStartField().setText(
				getIp(minIpToBlanks(siteFilter.getTargetStartIp())));
		targetIPPanel.getEndField().setText(
				getIp(maxIpToBlanks(siteFilter.getTargetEndIp())));
	}

	/**
	 * A stored CIDR is shown as is. Without one, only a single address whose start equals its end,
	 * compared case-insensitively because of hex digits, is shown. A start and end that differ
	 * leave the field empty.
	 */
	private void populateSourceIPv6Panel() {
		// Check if cidr is null or not
		if (siteFilter.getSourceCIDR() == null) {
			// Check if start IP address is the same as end IP address
			if (siteFilter.getSourceStartIp() != null
					&& siteFilter.getSourceEndIp() != null) {
				if (siteFilter.getSourceStartIp().equalsIgnoreCase(
						siteFilter.getSourceEndIp())) {
					sourceIPPanel.getCidrField().setText(
							siteFilter.getSourceStartIp());
				}
			}
		} else {
			sourceIPPanel.getCidrField().setText(siteFilter.getSourceCIDR());
		}
	}

	/**
	 * The target-side twin of populateSourceIPv6Panel, with the same CIDR, single-address and
	 * empty-field rules.
	 */
	private void populateTargetIPv6Panel() {
		// Check if cidr is null or not
		if (siteFilter.getTargetCIDR() == null) {
			// Check if start IP address is the same as end IP address
			if (siteFilter.getTargetStartIp() != null
					&& siteFilter.getTargetEndIp() != null) {
				if (siteFilter.getTargetStartIp().equalsIgnoreCase(
						siteFilter.getTargetEndIp())) {
					targetIPPanel.getCidrField().setText(
							siteFilter.getTargetStartIp());
				}
			}
		} else {
			targetIPPanel.getCidrField().setText(siteFilter.getTargetCIDR());
		}
	}

	/**
	 * The start-bound partner of maxIpToBlanks; only the IPv4 open start is blanked.
	 */
	private String minIpToBlanks(String ipString) {
		return (((ipString == null) || (ipString.equals("0.0.0.0"))) ? ""
				: ipString);
	}

	private String maxIpToBlanks(String ipString) {
		return (((ipString == null) || (ipString.equals("255.255.255.255"))) ? ""
				: ipString);
	}

	private String getIp(String ip) {
		if (StringUtil.isNullOrEmpty(ip)) {
			return "";
		} else {
			return ip;
		}
	}

	private void createTagPanel() {
		ObservanceColumn column = analysisController
				.getAnalysisCache(false).getDatabaseNameMap().get("Tag Name");

		tagPanel = new IncidentTextFieldPanel(column, persistenceView);

		// The value is looked up by column name; when null, the field stays empty.
		String tagName = this.siteFilter.getDisplayName("Tag Name");
		if (tagName != null) {
			tagPanel.getTextField().setText(tagName);
		}
	}

	public void createObjectPanel() {
		ObservanceColumn column = analysisController
				.getAnalysisCache(false).getDatabaseNameMap()
				.get("Object Name");

		objectPanel = new IncidentTextFieldPanel(column, persistenceView);

		String objectName = this.siteFilter.getDisplayName("Object Name");
		if (objectName != null) {
			objectPanel.getTextField().setText(objectName);
		}
	}

	/**
	 * Item 0 of the model is the blank entry with id 99, so a stored type is shown at its index
	 * plus one. For example, type 3 selects item 4. A negative type, or 99 itself, selects the
	 * blank.
	 */
	public void createObservancePanel() {
		ObservanceColumn column = analysisController
				.getAnalysisCache(false).getDatabaseNameMap().get(
						"Observance Type");

		observancePanel = new IncidentObservancePanel(column, persistenceView);

		observancePanel.getObservanceField().setModel(getObservanceTypeModel());

		int index = this.siteFilter.getObservanceType();

		if ((index < 0) || (index == 99)) {
			observancePanel.getObservanceField().setSelectedIndex(0);
		} else {
			observancePanel.getObservanceField().setSelectedIndex(index + 1);
		}
	}

	/**
	 * Carries a localized message, which validateInput shows in an error dialog.
	 */
	private class InvalidInputException extends Exception {
		public InvalidInputException(String msg) {
			super(msg);
		}
	}

	/**
	 * Fails only when neither type is chosen, which can happen when the stored type is neither
	 * incident nor exception.
	 */
	private void validateRadioButtons() throws InvalidInputException {
		if (!(incidentButton.isSelected()) && !(exceptionButton.isSelected())) {
			throw new InvalidInputException(
					analysisController
							.getI18nString("IncidentExceptionEditPanel.typeNotSelected"));
		}
	}

	/**
	 * The name is required. A single quote is rejected in both name and description, and both
	 * cases use the same illegal-name message.
	 */
	private void validateNameDescription() throws InvalidInputException {
		String name = namePanel.getName();
		if (StringUtil.isNullOrEmpty(name)) {
			throw new InvalidInputException(
					analysisController
							.getI18nString("IncidentExceptionEditPanel.nameNotSpecified"));
		}

		if (name.indexOf("'") != -1) {
			throw new InvalidInputException(
					analysisController
							.getI18nString("IncidentExceptionEditPanel.illegalNameSpecified"));
		}

		if (!StringUtil.isNullOrEmpty(namePanel.getDescription())) {
			if (namePanel.getDescription().indexOf("'") != -1) {
				throw new InvalidInputException(
						analysisController
								.getI18nString("IncidentExceptionEditPanel.illegalNameSpecified"));
			}
		}
	}

	/**
	 * The checks run in the order date, source IP, target IP, tag, object, and the first failure's
	 * message is the one shown. At least one of object name, target IP or source IP must be filled
	 * in, so a tag on its own does not satisfy the last check.
	 */
	private void validateFilters() throws InvalidInputException {
		if (!this.datePanel.isInputValid()) {
			throw new InvalidInputException(this.datePanel
					.getInvalidInputMessage());
		}

		// Validate source IP address
		if (sourceIPPanel.getIPv4RadioButton().isSelected()) {
			// IPv4
			if (!sourceIPPanel.isIPv4InputValid()) {
				throw new InvalidInputException(sourceIPPanel
						.getInvalidInputMessage());
			}
		} else {
			// IPv6
			if (!sourceIPPanel.isIPv6InputValid()) {
				throw new InvalidInputException(sourceIPPanel
						.getInvalidInputMessage());
			}
		}

		// Validate target IP address
		if (targetIPPanel.getIPv4RadioButton().isSelected()) {
			// IPv4
			if (!targetIPPanel.isIPv4InputValid()) {
				throw new InvalidInputException(targetIPPanel
						.getInvalidInputMessage());
			}
		} else {
			// IPv6
			if (!targetIPPanel.isIPv6InputValid()) {
				throw new InvalidInputException(targetIPPanel
						.getInvalidInputMessage());
			}
		}

		if (!this.tagPanel.isInputValid()) {
			throw new InvalidInputException(this.tagPanel
					.getInvalidInputMessage());
		}

		if (!this.objectPanel.isInputValid()) {
			throw new InvalidInputException(this.objectPanel
					.getInvalidInputMessage());
		}

		if (!this.objectPanel.hasInput() && !this.targetIPPanel.hasInput() && !this.sourceIPPanel.hasInput()) {
			throw new InvalidInputException(analysisController
					.getI18nString("IncidentExceptionEditPanel.inputRequired"));
		}

	}

	/**
	 * Returns true only when every check passes and the filter is not advanced. An advanced filter
	 * gets its own error dialog and false. The field checks are skipped in fusion mode because
	 * those panels do not exist.
	 */
	private boolean validateInput() {
		try {
			validateRadioButtons();
			validateNameDescription();
			if (!this.bFusionMode) {
				validateFilters();
			}
			if (!siteFilter.isAdvanced()) {
				return true;
			}
			JOptionPane
					.showMessageDialog(
							this,
							I18n
									.getInstance()
									.getI18n(
											"IncidentExceptionEditPanel.filtersTooAdvancedMsg"),
							I18n
									.getInstance()
									.getI18n(
											"IncidentExceptionEditPanel.filtersTooAdvancedTitle"),
							JOptionPane.ERROR_MESSAGE);

		} catch (InvalidInputException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), I18n
							.getInstance().getI18n(
									"ExceptionFilterValuesPanel.badInputTitle"),
					JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}

	/**
	 * The form is written into siteFilter before the broker call is chosen. New records are added.
	 * Fusion mode always takes the simple update. Otherwise, simpleUpdateCompare against the
	 * snapshot picks simpleUpdateSiteRule, and a mismatch goes to addEditSiteRule with
	 * creatingNewRecord false. Both paths end in updateExceptionFilter. The refresh runs even if
	 * the broker call failed, because errors are only displayed.
	 */
	public void handleOk(boolean update) {

		// The cloned view's filters are copied back first so the saved filter carries the
		// collection the panels worked on.
		siteFilter.setFilterCollection(this.persistenceView.getFilters());

		if (incidentButton.isSelected()) {
			siteFilter.setFilterType(SiteFilter.TYPE_INCIDENT);
		} else {
			siteFilter.setFilterType(SiteFilter.TYPE_EXCEPTION);
		}

		siteFilter.setFusionIgnore(fusionIgnore.isSelected());

		siteFilter.setSiteFilterName(namePanel.getName());
		siteFilter.setSiteFilterDesc(namePanel.getDescription());

		if (!bFusionMode) {
			setFieldFilterValues();
		}

		if (creatingNewRecord) {
			addEditSiteRule(siteFilter, this.creatingNewRecord);
		} else {
			if (bFusionMode) {
				simpleUpdateSiteRule(siteFilter);
			} else {

				if (originalSiteFilter != null) {
					if ((siteFilter
							.simpleUpdateCompare(originalSiteFilter))) {
						simpleUpdateSiteRule(siteFilter);
					} else {
						addEditSiteRule(siteFilter, this.creatingNewRecord);
					}
				} else {
					addEditSiteRule(siteFilter, this.creatingNewRecord);
				}
			}
		}
		if (update) {
			analysisController.refresh();
		}
	}

	/**
	 * Any failure is passed to showError and not rethrown. If getAnalysisBroker returned null, the
	 * resulting NullPointerException is caught here too.
	 */
	private void simpleUpdateSiteRule(SiteFilter siteFilter) {
		try {
			getAnalysisBroker().updateExceptionFilter(siteFilter);
		} catch (Exception e) {
			analysisController.getContext().showError(e);
		}
	}

	/**
	 * createNewRecord picks the add or update broker call; failures are only shown, as in
	 * simpleUpdateSiteRule.
	 */
	private void addEditSiteRule(SiteFilter siteFilter, boolean createNewRecord) {
		try {
			if (createNewRecord) {
				getAnalysisBroker().addExceptionFilter(siteFilter);
			} else {
				getAnalysisBroker().updateExceptionFilter(siteFilter);
			}
		} catch (Exception e) {
			analysisController.getContext().showError(e);
		}
	}

	/**
	 * Nothing needs undoing, because siteFilter is only written in handleOk.
	 */
	public boolean handleCancel() {
		return true;
	}

	public GMTTimestamp getStartDate() {
		return datePanel.getStartDate();
	}

	public GMTTimestamp getEndDate() {
		return datePanel.getEndDate();
	}

	/**
	 * The map is static on SiteFilter and shared by every panel. A size of exactly 1 means the
	 * single "Observance Type" entry is already loaded. If no broker is available, the map is left
	 * as it was, and getObservanceTypeModel will call this again.
	 */
	public void setObservanceTypeFilterByID() {

		// already populated
		if (SiteFilter.getDimensionMap().size() == 1) {
			return;
		}

		try {

			HashMap map = new HashMap();
			AnalysisBroker broker = getAnalysisBroker();
			if (broker == null) {
				return;
			}
			ArrayList obsTypeList = broker.readValuesByDimension(
					"Observance Type", 100);

			map.put("Observance Type", obsTypeList);
			// The whole map is replaced by a new map that holds only this entry.
			SiteFilter.setMap(map);
		} catch (ServiceException adse) {
			analysisController.getContext().showError(adse);
		}

	}

	/**
	 * Returns null after showing the error, so callers must allow for a null broker.
	 */
	private AnalysisBroker getAnalysisBroker() {
		try {
			return (AnalysisBroker) analysisController.getContext()
					.getRemoteObject(AnalysisBroker.class, true);
		} catch (RemoteSiteException e) {
			analysisController.getContext().showError(e);
			return null;
		}
	}

	private void setFieldFilterValues() {
		siteFilter.setSiteFilterStartDate(getStartDate());
		siteFilter.setSiteFilterEndDate(getEndDate());

		if (sourceIPPanel.getIPv4RadioButton().isSelected()) {
			siteFilter.setBeginSourceIp(sourceIPPanel.getStartField().getText());
			siteFilter.setEndSourceIp(sourceIPPanel.getEndField().getText());
		} else {
			String sourceCIDR = sourceIPPanel.getCidrField().getText().trim();
			try {
				InetAddress[] sourceRange = IpConversion
						.getIPAddressRange(sourceCIDR);
				if (sourceRange != null) {
					siteFilter.setBeginSourceIPv6(sourceRange[0]
							.getHostAddress());
					siteFilter
							.setEndSourceIPv6(sourceRange[1].getHostAddress());
					siteFilter.setSourceCIDR(sourceCIDR);
				} else {
					siteFilter.setBeginSourceIPv6(null);
					siteFilter.setEndSourceIPv6(null);
					siteFilter.setSourceCIDR(null);
				}
			} catch (Exception e) {
			}
		}

		if (targetIPPanel.getIPv4RadioButton().isSelected()) {
			siteFilter.setBeginTargetIp(targetIPPanel.getStartField().getText());
			siteFilter.setEndTargetIp(targetIPPanel.getEndField().getText());
		} else {
			String targetCIDR = targetIPPanel.getCidrField().getText().trim();
			try {
				InetAddress[] targetRange = IpConversion
						.getIPAddressRange(targetCIDR);
				if (targetRange != null) {
					siteFilter.setBeginTargetIPv6(targetRange[0]
							.getHostAddress());
					siteFilter
							.setEndTargetIPv6(targetRange[1].getHostAddress());
					siteFilter.setTargetCIDR(targetCIDR);
				} else {
					siteFilter.setBeginTargetIPv6(null);
					siteFilter.setEndTargetIPv6(null);
					siteFilter.setTargetCIDR(null);
				}
			} catch (Exception e) {
			}
		}

		siteFilter.setTagNameLikeValue(tagPanel.getTextField().getText());
		siteFilter.setTargetObjectNameLikeValue(objectPanel.getTextField()
				.getText());

		// Assumes every combo item is an AnalysisDimensionInfo. The blank entry yields 99, which
		// createObservancePanel maps back to the blank.
		int id = ((AnalysisDimensionInfo) observancePanel.getObservanceField()
				.getSelectedItem()).getId();
		siteFilter.setObservanceType(id);

	}

	/**
	 * One shared verifier; verify simply runs validateInput, dialogs included.
	 */
	private IncidentExceptionInputVerifier incidentExceptionInputVerifier = new IncidentExceptionInputVerifier();

	private class IncidentExceptionInputVerifier extends InputVerifier {
		@Override
		public boolean verify(JComponent input) {
			return validateInput();
		}
	}

	/**
	 * Overridden so callers always get the verifier that runs validateInput; the covariant return
	 * type narrows JComponent's.
	 */
	@Override
	public IncidentExceptionInputVerifier getInputVerifier() {
		return incidentExceptionInputVerifier;
	}

	/**
	 * The map is reloaded first if it is not yet populated. The model holds the blank id-99 entry
	 * first, then the cached observance values in list order. If loading still fails, only the
	 * blank entry remains.
	 */
	public ComboBoxModel getObservanceTypeModel() {
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		if (SiteFilter.getDimensionMap().size() != 1) {
			setObservanceTypeFilterByID();
		}
		ArrayList values = (ArrayList) SiteFilter.getDimensionMap().get(
				"Observance Type");
		model.addElement(new AnalysisDimensionInfo(99, " "));

		if (values != null) {
			for (int i = 0; i < values.size(); i++) {
				AnalysisDimensionInfo adi = (AnalysisDimensionInfo) values.get(i);
				model.addElement(adi);
			}
		}
		return model;
	}

}
