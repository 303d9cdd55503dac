/*
 * Shows license audit events as a bordered column of check boxes, and keeps each box in step with
 * one boolean property of the ConfigBundle passed in. The constructor builds and lays out the
 * boxes, runs the inherited initialize(), copies the stored values into the boxes, and then
 * registers the form as action listener on every box. The bundle is the state the form shares with
 * its caller: loadFromConfiguration reads from it, and saveToConfiguration writes "true" or
 * "false" back under the same AuditConstant path for each box. Each box is paired with its
 * constant in three places: load, save and listener registration.
 */
package net.talvomex.rssp.audit;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;

/**
 * Each of the twelve check box fields below stands for one audited license or token event, and is
 * paired with exactly one AuditConstant path.
 */
public class LicenseAuditForm extends AuditConfigurationForm implements ActionListener{
	private JCheckBox addLicense;
	private JCheckBox deleteLicense; 
	private JCheckBox addOneTrustToken;
	private JCheckBox deleteOneTrustToken;
	private JCheckBox updateOneTrustToken;
	private JCheckBox importOneTrustToken;
	private JCheckBox exportOneTrustToken;
	private JCheckBox importOneTrustEntitlement;
	private JCheckBox exportOneTrustEntitlement;
	private JCheckBox updateOneTrustEntitlement;
	private JCheckBox automaticDownloadFlagSetOneTrustEntitlement;
	private JCheckBox onDemandServicesLogin;
	
	/**
	 * The caller's bundle, kept as the same object, so values saved here are visible to whoever
	 * holds the bundle.
	 */
	private ConfigBundle bundle;
	/**
	 * Created when the field is initialised, so it already exists when init() sets its layout and
	 * adds the boxes.
	 */
	private JPanel panel = new JPanel();
	
	/**
	 * The call order matters: init() must create the boxes before loadFromConfiguration and
	 * settingsInitialize touch them, or those calls hit null fields.
	 */
	public LicenseAuditForm(WindowContext context, String aName, Icon aIcon, ConfigBundle bundle) {
		super(context.getAppContext(), aName, aIcon);
		this.bundle = bundle;
		init();
		initialize();
		loadFromConfiguration();
		settingsInitialize();
	}

	/**
	 * Returns the single panel filled by init(), the same instance on every call.
	 */
	@Override
	protected JPanel getPanel() {
		return this.panel;
	}

	/**
	 * Creates each box with its label from an audit.license.* I18n key, then places the boxes in
	 * one GridBag column, one row per box.
	 */
	private void init() {
		this.addLicense = new JCheckBox(I18n.getInstance().getI18n("audit.license.addLicense"));
		this.deleteLicense = new JCheckBox(I18n.getInstance().getI18n("audit.license.deleteLicense"));
		this.addOneTrustToken = new JCheckBox(I18n.getInstance().getI18n("audit.license.addOneTrustToken"));
		this.deleteOneTrustToken = new JCheckBox(I18n.getInstance().getI18n("audit.license.deleteOneTrustToken"));
		this.updateOneTrustToken = new JCheckBox(I18n.getInstance().getI18n("audit.license.updateOneTrustToken"));
		this.importOneTrustToken = new JCheckBox(I18n.getInstance().getI18n("audit.license.importOneTrustToken"));
		this.exportOneTrustToken = new JCheckBox(I18n.getInstance().getI18n("audit.license.exportOneTrustToken"));
		this.importOneTrustEntitlement = new JCheckBox(I18n.getInstance().getI18n("audit.license.importOneTrustEntitlement"));
		this.exportOneTrustEntitlement = new JCheckBox(I18n.getInstance().getI18n("audit.license.exportOneTrustEntitlement"));
		this.updateOneTrustEntitlement = new JCheckBox(I18n.getInstance().getI18n("audit.license.updateOneTrustEntitlement"));
		this.automaticDownloadFlagSetOneTrustEntitlement =  new JCheckBox(I18n.getInstance().getI18n("audit.license.automaticDownloadFlagSetOneTrustEntitlement"));
		this.onDemandServicesLogin = new JCheckBox(I18n.getInstance().getI18n("audit.license.onDemandServicesLogin"));

		this.panel.setLayout(new GridBagLayout());
		// Every box sits in column 0 with weightx 1.0, so it takes the full width; 12 and 2 are
		// the values of GridBagConstraints.NORTHEAST and HORIZONTAL, the constants ReportAuditForm
		// passes by name.
		SwingUtils.addUsingConstraints(this.addLicense, this.panel, 0, 0, 1, 1, 1.0, 0.0, 12, 2, 0, 0, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(this.deleteLicense, this.panel, 0, 1, 1, 1, 1.0, 0.0, 12, 2, 0, 0, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(this.addOneTrustToken, this.panel, 0, 2, 1, 1, 1.0, 0.0, 12, 2, 0, 0, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(this.deleteOneTrustToken, this.panel, 0, 3, 1, 1, 1.0, 0.0, 12, 2, 0, 0, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(this.updateOneTrustToken, this.panel, 0, 4, 1, 1, 1.0, 0.0, 12, 2, 0, 0, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(this.importOneTrustToken, this.panel, 0, 5, 1, 1, 1.0, 0.0, 12, 2, 0, 0, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(this.exportOneTrustToken, this.panel, 0, 6, 1, 1, 1.0, 0.0, 12, 2, 0, 0, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(this.importOneTrustEntitlement, this.panel, 0, 7, 1, 1, 1.0, 0.0, 12, 2, 0, 0, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(this.exportOneTrustEntitlement, this.panel, 0, 8, 1, 1, 1.0, 0.0, 12, 2, 0, 0, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(this.updateOneTrustEntitlement, this.panel, 0, 9, 1, 1, 1.0, 0.0, 12, 2, 0, 0, new Insets(0,0,0,0));
		SwingUtils.addUsingConstraints(this.automaticDownloadFlagSetOneTrustEntitlement, this.panel, 0, 10, 1, 1, 1.0, 0.0, 12, 2, 0, 0, new Insets(0,0,0,0));
		// The last box is placed at gridy 12, and no box occupies row 11. Its weighty of 1.0 makes
		// it the only row that takes the extra height, so the boxes above stay packed at the top
		// of the panel.
		SwingUtils.addUsingConstraints(this.onDemandServicesLogin, this.panel, 0, 12, 1, 1, 1.0, 1.0, 12, 2, 0, 0, new Insets(0,0,0,0));

		this.panel.setBorder(BorderFactory.createEtchedBorder());
		
	}
	
	/**
	 * Public, so it can be called again later to reset every box to what the bundle currently
	 * holds.
	 */
	public void loadFromConfiguration() {
		loadProperty(AuditConstant.LICENSE_ADD, this.addLicense);
		loadProperty(AuditConstant.LICENSE_DELETE, this.deleteLicense);
		loadProperty(AuditConstant.ONETRUST_TOKEN_ADD, this.addOneTrustToken);
		loadProperty(AuditConstant.ONETRUST_TOKEN_DELETE, this.deleteOneTrustToken);
		loadProperty(AuditConstant.ONETRUST_TOKEN_UPDATE, this.updateOneTrustToken);
		loadProperty(AuditConstant.ONETRUST_TOKENS_IMPORT, this.importOneTrustToken);
		loadProperty(AuditConstant.ONETRUST_TOKENS_EXPORT, this.exportOneTrustToken);
		loadProperty(AuditConstant.ONETRUST_ENTITLEMENT_IMPORT, this.importOneTrustEntitlement);
		loadProperty(AuditConstant.ONETRUST_ENTITLEMENT_EXPORT, this.exportOneTrustEntitlement);
		loadProperty(AuditConstant.ONETRUST_ENTITLEMENT_AUTOMATIC_DOCUMENT_UPDATE, this.updateOneTrustEntitlement);
		loadProperty(AuditConstant.ONETRUST_ENTITLEMENT_AUTOMATIC_DOWNLOAD_FLAG_SET, this.automaticDownloadFlagSetOneTrustEntitlement);
		loadProperty(AuditConstant.ONDEMAND_SERVICES_LOGIN, this.onDemandServicesLogin);
	}
	
	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case. For example, "TRUE" checks
	 * the box, while "yes", an empty string or null clears it.
	 */
	private void loadProperty (AuditConstant constant, JCheckBox comp){
		boolean prompt = Boolean.parseBoolean(this.bundle.getConfigProperty(constant.getPath()));
		comp.setSelected(prompt);
	}
	
	/**
	 * Writes each box back with Boolean.toString, so loadProperty reads it back to the same state.
	 * The keys must match loadFromConfiguration: for example, updateOneTrustEntitlement goes under
	 * ONETRUST_ENTITLEMENT_AUTOMATIC_DOCUMENT_UPDATE. Only the bundle object is changed here.
	 */
	public void saveToConfiguration() {
		this.bundle.setConfigProperty(AuditConstant.LICENSE_ADD.getPath(), Boolean.toString(this.addLicense.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.LICENSE_DELETE.getPath(), Boolean.toString(this.deleteLicense.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.ONETRUST_TOKEN_ADD.getPath(), Boolean.toString(this.addOneTrustToken.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.ONETRUST_TOKEN_DELETE.getPath(), Boolean.toString(this.deleteOneTrustToken.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.ONETRUST_TOKEN_UPDATE.getPath(), Boolean.toString(this.updateOneTrustToken.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.ONETRUST_TOKENS_IMPORT.getPath(), Boolean.toString(this.importOneTrustToken.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.ONETRUST_TOKENS_EXPORT.getPath(), Boolean.toString(this.exportOneTrustToken.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.ONETRUST_ENTITLEMENT_IMPORT.getPath(), Boolean.toString(this.importOneTrustEntitlement.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.ONETRUST_ENTITLEMENT_EXPORT.getPath(), Boolean.toString(this.exportOneTrustEntitlement.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.ONETRUST_ENTITLEMENT_AUTOMATIC_DOCUMENT_UPDATE.getPath(), Boolean.toString(this.updateOneTrustEntitlement.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.ONETRUST_ENTITLEMENT_AUTOMATIC_DOWNLOAD_FLAG_SET.getPath(), Boolean.toString(this.automaticDownloadFlagSetOneTrustEntitlement.isSelected()));
		this.bundle.setConfigProperty(AuditConstant.ONDEMAND_SERVICES_LOGIN.getPath(), Boolean.toString(this.onDemandServicesLogin.isSelected()));
	}
	
	/**
	 * Runs the superclass step first, then makes this form the action listener of all twelve
	 * boxes. A box added to the form must also be registered here, or its clicks will not reach
	 * the form.
	 */
	protected void settingsInitialize() {
		super.settingsInitialize();
        this.addLicense.addActionListener(this);
        this.deleteLicense.addActionListener(this);
        this.addOneTrustToken.addActionListener(this);
        this.deleteOneTrustToken.addActionListener(this);
        this.updateOneTrustToken.addActionListener(this);
        this.importOneTrustToken.addActionListener(this);
        this.exportOneTrustToken.addActionListener(this);
        this.importOneTrustEntitlement.addActionListener(this);
        this.exportOneTrustEntitlement.addActionListener(this);
        this.updateOneTrustEntitlement.addActionListener(this);
        this.automaticDownloadFlagSetOneTrustEntitlement.addActionListener(this);
        this.onDemandServicesLogin.addActionListener(this);
    }
}
