/*
 * Three check boxes toggle auditing of asset add, update and delete, stored in a ConfigBundle
 * under the HOST_ADD, HOST_UPDATE and HOST_DELETE paths as "true"/"false" strings. It follows the
 * same build, wrap, load, then listen sequence as the other audit forms, and saveToConfiguration
 * writes all three back.
 */
package net.talvomex.rssp.audit;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;

public class AssetAuditForm extends AuditConfigurationForm{
	
	private JCheckBox add;
	private JCheckBox delete;
	private JCheckBox update;
	private ConfigBundle bundle;
	private JPanel panel = new JPanel();
	
	public AssetAuditForm(WindowContext context, String aName, Icon aIcon, ConfigBundle bundle){
		super(context.getAppContext(), aName, aIcon);
		this.bundle = bundle;
		init();
		initialize();
		loadFromConfiguration();
		settingsInitialize();
	}
	
	protected JPanel getPanel(){
		return panel;
	}
	
	/**
	 * Rows are laid out as add, update, delete, which differs from field order; the last row alone
	 * gets vertical weight 1.0 to keep the boxes at the top.
	 */
	private void init(){
		add 					= new JCheckBox(I18n.getInstance().getI18n("audit.asset.addAsset"));
		delete					= new JCheckBox(I18n.getInstance().getI18n("audit.asset.deleteAsset"));
		update 					= new JCheckBox(I18n.getInstance().getI18n("audit.asset.modifyAsset"));
		
		panel.setLayout(new GridBagLayout());
		
		SwingUtils.addUsingConstraints(add,						panel, 0, 0,  1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(update,				panel, 0, 1,  1, 1, 1.0, 0.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		SwingUtils.addUsingConstraints(delete,					panel, 0, 2,  1, 1, 1.0, 1.0,   GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, 2, 2, new Insets(0, 0, 0, 0));
		
		panel.setBorder(BorderFactory.createEtchedBorder());
	}
	
	public void loadFromConfiguration(){
		loadProperty(AuditConstant.HOST_ADD,	add);
		loadProperty(AuditConstant.HOST_DELETE,	delete);
		loadProperty(AuditConstant.HOST_UPDATE, update);
	}
	
	/**
	 * A missing key or any text other than "true" (ignoring case) yields an unticked box.
	 */
	private void loadProperty(AuditConstant constant, JCheckBox comp){
		boolean prompt = Boolean.parseBoolean(bundle.getConfigProperty(constant.getPath()));
		comp.setSelected(prompt);
	}
	
	public void saveToConfiguration(){
		bundle.setConfigProperty(AuditConstant.HOST_ADD.getPath(),Boolean.toString(add.isSelected()));
		bundle.setConfigProperty(AuditConstant.HOST_DELETE.getPath(),Boolean.toString(delete.isSelected()));
		bundle.setConfigProperty(AuditConstant.HOST_UPDATE.getPath(),Boolean.toString(update.isSelected()));
	}
	
	/**
	 * this is accepted as a listener because the base class implements ActionListener, which also
	 * handles select-all.
	 */
	protected void settingsInitialize(){
		super.settingsInitialize();
		add.addActionListener(this);
		delete.addActionListener(this);
		update.addActionListener(this);
	}
}
