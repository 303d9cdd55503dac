/*
 * Builds a small OK/Cancel prompt for a column name with a help link, and acts as the
 * InputVerifier it hands to the dialog. The constructor lays out the panel once, show wraps it in
 * a StandardDialog on each call, and getAVPColumnName reads the typed name afterwards.
 */
package net.talvomex.rssp.console.analysis.filters;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.MultiLineLabel;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;

public class AddAVPFilterDialog extends InputVerifier {
	
	private JTextField textField;
	private JPanel mainPanel;
	
	public AddAVPFilterDialog(TabContext context){
		
		// One column filling the width. Rows are label, 5-pixel gap, text field, 20-pixel gap, and
		// the help link taking the remaining height.
		double[][] sizes = {
				{TableLayout.FILL},
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 
                	20, TableLayout.FILL}
		};
		
		mainPanel = new JPanel();
		mainPanel.setLayout(new TableLayout(sizes));
		
		textField = new JTextField(25);
		MultiLineLabel multiLineLabel = new MultiLineLabel(I18n.getInstance().getI18n("net.talvomex.rssp.console.analysis.filters.AddAVPFilterDialog.contextHelp"));
		multiLineLabel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(
						I18n.getInstance().getI18n("net.talvomex.rssp.console.analysis.filters.AddAVPFilterDialog.contextHelp.title")),
				BorderFactory.createEmptyBorder(5,5,5,5)));
		
		String helpLabel = I18n.getInstance().getI18n("net.talvomex.rssp.console.analysis.filters.AddAVPFilterDialog.contextHelp.title");
		// The help action is looked up through the tab context by this class and a topic key, and
		// opened from the hyperlink label.
		Action helpAction = context.getHelpAction(getClass(), "AddAVPFilterDialog.addAvpFilter");
		HyperlinkLabel hyperlink = new HyperlinkLabel(helpLabel, helpAction);
		
		mainPanel.add(new JLabel(I18n.getInstance().getI18n("net.talvomex.rssp.console.analysis.filters.AddAVPFilterDialog.label")), " 0,0");
		mainPanel.add(textField, "0 2");
		mainPanel.add(hyperlink, "0,4");
		
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
	}
	
	public String getAVPColumnName(){
		return textField.getText();
	}
	
	public int show(Component parent){
		// Passes this object as the dialog's verifier and returns whatever showDialog returns.
		StandardDialog dialog = StandardDialog.createOkCancel(parent, mainPanel, this);
		dialog.setTitle(I18n.getInstance().getI18n("net.talvomex.rssp.console.analysis.filters.AddAVPFilterDialog.title"));
		dialog.setSize(370, 180);
		return dialog.showDialog(false);
	}

	@Override
	public boolean verify(JComponent input) {
		return !getAVPColumnName().equals("");
	}

}
