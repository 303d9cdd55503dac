/*
 * Builds a small form for a site filter's name and description: a one-line name field and a
 * word-wrapping description area inside a scroll pane, placed with a GridBagLayout. Getters return
 * the trimmed text, and setEditable switches both fields at once. addDocumentListener attaches one
 * listener to both documents, so an edit in either field reaches it.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.i18n.I18nCommon;

import org.apache.log4j.Logger;

/**
 * Panel with a name field and a description field used to enter a name and 
 * a description of a site filter. The fields are setup in a grid bag layout.
 * 
 */
public class ExceptionFilterNamePanel extends JPanel
{
	public JTextField nameField;
	public JTextArea  descArea;
	private static Logger trace = 
		Logger.getLogger(ExceptionFilterNamePanel.class);

    /**
     * Simple constructor creating this instance using the defaults.
     */
	public ExceptionFilterNamePanel() {
		// Null text leaves both fields empty.
		this(null,null);
	}
	
    /**
     * Constructor creating this instance using the given 
     * intial name and description.
     * @param name initial name
     * @param desc initial description
     */
	public ExceptionFilterNamePanel(String name, String desc) {
		
		if(trace.isDebugEnabled())
			trace.debug("ctor");

		nameField = new JTextField(name, 20);
		descArea  = new JTextArea (desc, 5, 20);

		descArea.setLineWrap(true);
		descArea.setWrapStyleWord(true);
		descArea.setFont(nameField.getFont());
		// This overrides the five rows given to the constructor, so the preferred height is four
		// lines.
		descArea.setRows(4);
		
		// The description area borrows the name field's font and border so the two inputs look
		// alike.
		descArea.setBorder(nameField.getBorder());
		
		JScrollPane descPane = new JScrollPane(descArea,
											   JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
											   JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		JLabel nameLabel = new JLabel(I18n.getInstance().getI18n("ExceptionTableModel.name"));
		nameLabel.setToolTipText(I18n.getInstance().getI18n("ExceptionTableModel.name.Tooltip"));

		JLabel descLabel = new JLabel(I18nCommon.DESCRIPTION.getString());
		descLabel.setToolTipText(I18n.getInstance().getI18n("ExceptionTableModel.description.Tooltip"));
		
		GridBagLayout      layout = new GridBagLayout();
		GridBagConstraints c      = new GridBagConstraints();
		
		setLayout(layout);

		c.insets = new Insets(5, 5, 5, 5);
		
		// One constraints object is reused for every component, and each setting carries over to
		// the next, so later blocks must reset weightx and fill.
		c.gridx=0; c.gridy=0;
		c.weightx = 0; 
		c.fill    = GridBagConstraints.NONE;
		c.anchor  = GridBagConstraints.NORTHWEST;
		layout.setConstraints(nameLabel, c);

		c.gridx=1; 
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(nameField, c);

		c.gridx=0; c.gridy=1; 
		c.weightx = 0;
		c.fill    = GridBagConstraints.NONE;
		layout.setConstraints(descLabel, c);

		// The description pane spans five grid rows and takes all the extra vertical space. These
		// settings come last so they do not leak onto earlier components.
		c.gridx=1; c.gridy=1; 
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridheight = 5;
		c.ipady = 5;
		c.fill = GridBagConstraints.BOTH;
		layout.setConstraints(descPane,  c);

		// The grid position comes from the constraints registered above, not from the order of
		// these add calls.
		add(nameLabel);
		add(descLabel);
		add(nameField);
		add(descPane );
		
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	} // end Constructor
	
	/**
	 * Only the name field is checked, which is enough while setEditable keeps both fields in step.
	 */
	public boolean isEditable() {
		return nameField.isEditable();
	}
	
	public void setEditable(boolean editable) {
		nameField.setEditable(editable);
		descArea.setEditable(editable);
	}
	
	/**
	 * This overrides Component.getName, so it returns the trimmed field text and not the
	 * component's name; setName likewise sets the text.
	 */
	public String getName() {
		if(nameField.getText() == null) {
			return "";
		}
		return nameField.getText().trim();
	}
	
	public void setName(String name) {
		nameField.setText(name);
	}
	
	public String getDescription() {
		if(descArea.getText() == null) {
			return "";
		}
		return descArea.getText().trim();
	}

	public void setDescription(String desc) {
		descArea.setText(desc);
		// Moving the caret to 0 scrolls the pane back to the start of long text.
		descArea.setCaretPosition(0);
	}
	
	public void addDocumentListener(DocumentListener l) {
		nameField.getDocument().addDocumentListener(l);
		descArea.getDocument().addDocumentListener(l);
	}
}
