/*
 * Builds a configuration panel with two radio-button choices and maps them to configuration keys
 * under /iss/console/help. The first choice is where security information comes from: a local
 * directory with a browse button, or a remote URL. The second is where documentation lives: a
 * server path, or the option behind documentationOnIssDotNotButton. The constructor lays out the
 * widgets and then loads stored values into them, and saveToConfiguration writes them back.
 * Selecting a radio button fires an item event, which is routed through actionPerformed to enable
 * only the fields that belong to the chosen option.
 */
package net.talvomex.rssp.console;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.talvomex.gui.TitledSeperator;

/**
 * The {@link ConfigurationForm} for all documentation related configurations.
 */
public class DocumentationConfigForm
    extends ConfigurationForm
    implements ActionListener, ItemListener
{

    private JRadioButton localSecurityInfoDirectoryButton;
    private JTextField localSecurityInfoDirectoryField;
    private JButton browseButton;
    private JRadioButton remoteSecurityInfoURLButton;
    private JTextField remoteSecurityInfoURLField;
    
    private JRadioButton documentationOnServerButton;
    private JTextField documentationOnServerField;
    private JRadioButton documentationOnIssDotNotButton;
  
    /**
     * Platform path separator, e.g. "\" on Windows or "/" on Unix, appended to the local directory
     * on save.
     */
    private String FILE_SEPARATOR = System.getProperty("file.separator");
    
    public DocumentationConfigForm(AppContext context, String name, Icon icon)
    {
        super(context, name, icon);
        
        // init must run first because it creates the widgets and registers this form as their item
        // listener, so selecting buttons while loading also triggers the enable/disable logic.
        init();
        loadFromConfiguration();
    }
    
    private void init()
    {                
        // security information
        localSecurityInfoDirectoryButton = new JRadioButton(I18n.getInstance().getI18n("iss.config.documentation.securityInfo.localDir"));
        localSecurityInfoDirectoryButton.addItemListener(this);
        localSecurityInfoDirectoryField = new JTextField(30);
        browseButton = new JButton(createBrowseAction());
        remoteSecurityInfoURLButton = new JRadioButton(I18n.getInstance().getI18n("iss.config.documentation.securityInfo.remoteURL"));
        remoteSecurityInfoURLButton.addItemListener(this);
        // Grouping makes the two security-info buttons mutually exclusive, so each change of
        // choice yields a SELECTED event for the newly chosen button.
        ButtonGroup localSecurityInfoGroup = new ButtonGroup();
        localSecurityInfoGroup.add(localSecurityInfoDirectoryButton);
        localSecurityInfoGroup.add(remoteSecurityInfoURLButton);
        remoteSecurityInfoURLField = new JTextField(30);
        
        // documentation location
        documentationOnServerButton = new JRadioButton(I18n.getInstance().getI18n("iss.config.documentation.location.server"));
        documentationOnServerButton.addItemListener(this);
        documentationOnServerField = new JTextField(30);
        documentationOnIssDotNotButton = new JRadioButton(I18n.getInstance().getI18n("iss.config.documentation.location.issDotNet"));
        documentationOnIssDotNotButton.addItemListener(this);
        ButtonGroup documentationGroup = new ButtonGroup();
        documentationGroup.add(documentationOnServerButton);
        documentationGroup.add(documentationOnIssDotNotButton);
        
        // finally layout
        JPanel mainPanel = getMainPanel();
        // Columns 0, 2 and 4 hold widgets, with 5-pixel gaps at 1 and 3; rows 0 and 6 carry the
        // section separators, rows 2, 4, 8 and 10 the controls, and the 10-pixel row 5 separates
        // the two sections.
        double[][] sizes = { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }, 
                             { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }; 
        mainPanel.setLayout(new TableLayout(sizes));
        mainPanel.add(new TitledSeperator(I18n.getInstance().getI18n("iss.config.documentation.securityInfo.title")), "0,0,4,0");
        mainPanel.add(localSecurityInfoDirectoryButton, "0,2");
        mainPanel.add(localSecurityInfoDirectoryField, "2,2");
        mainPanel.add(browseButton, "4,2");
        mainPanel.add(remoteSecurityInfoURLButton, "0,4");
        mainPanel.add(remoteSecurityInfoURLField, "2,4");
        mainPanel.add(new TitledSeperator(I18n.getInstance().getI18n("iss.config.documentation.location.title")), "0,6,4,0");
        mainPanel.add(documentationOnServerButton, "0,8");
        mainPanel.add(documentationOnServerField, "2,8");
        mainPanel.add(documentationOnIssDotNotButton, "0,10");
    }
    
    public void loadFromConfiguration()
    {
        // security information
        if (context.getConfig("/iss/console/help/security-info/@selector").equalsIgnoreCase("local")) {
            localSecurityInfoDirectoryButton.setSelected(true);
            remoteSecurityInfoURLField.setEnabled(false);
        } else {
            remoteSecurityInfoURLButton.setSelected(true);
            localSecurityInfoDirectoryField.setEnabled(false);
            browseButton.setEnabled(false);
        }
        localSecurityInfoDirectoryField.setText(context.getConfig("/iss/console/help/security-info/local/@value"));
        // Caret at 0 so a long path or URL shows its beginning rather than its end.
        localSecurityInfoDirectoryField.setCaretPosition(0);
        remoteSecurityInfoURLField.setText(context.getConfig("/iss/console/help/security-info/remote/@value"));
        remoteSecurityInfoURLField.setCaretPosition(0);
        
        // documentation location
        if (context.getConfig("/iss/console/help/docs/@selector").equalsIgnoreCase("local")) {
            documentationOnServerButton.setSelected(true);
        } else {
            documentationOnIssDotNotButton.setSelected(true);
            documentationOnServerField.setEnabled(false);
        }
        documentationOnServerField.setText(context.getConfig("/iss/console/help/docs/local/@value"));
        documentationOnServerField.setCaretPosition(0);
    }
    
    public void saveToConfiguration()
    {
        // security information
        if (localSecurityInfoDirectoryButton.isSelected()) {
            context.setConfig("/iss/console/help/security-info/@selector", "local");
        } else {
            context.setConfig("/iss/console/help/security-info/@selector", "remote");
        }
        
        // The directory is made to end with a separator, e.g. "C:\docs" becomes "C:\docs\" on
        // Windows. The field itself is updated, so the form shows the saved value, and an empty
        // field is saved as the separator alone.
        if (!localSecurityInfoDirectoryField.getText().endsWith(FILE_SEPARATOR)) {
            localSecurityInfoDirectoryField.setText(localSecurityInfoDirectoryField.getText() + FILE_SEPARATOR);
        }
        context.setConfig("/iss/console/help/security-info/local/@value", localSecurityInfoDirectoryField.getText());
        context.setConfig("/iss/console/help/security-info/remote/@value", remoteSecurityInfoURLField.getText());
        
        // documentation location
        if (documentationOnServerButton.isSelected()) {
            context.setConfig("/iss/console/help/docs/@selector", "local");
        } else {
            context.setConfig("/iss/console/help/docs/@selector", "remote");
        }
        context.setConfig("/iss/console/help/docs/local/@value", documentationOnServerField.getText());
    }
    
    private Action createBrowseAction()
    {
        Action browseAction = new AbstractAction(I18n.getInstance().getI18n("iss.config.logging.browse"))
        {
            public void actionPerformed(ActionEvent e)
            {
                // The chooser opens in the working directory and accepts only directories;
                // cancelling leaves the field unchanged, and an accepted choice replaces it with
                // the absolute path.
                String baseDir = System.getProperty("user.dir");
                JFileChooser fileDialog = new JFileChooser(baseDir);
                fileDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                fileDialog.setDialogTitle(I18n.getInstance().getI18n("iss.config.documentation.securityInfo.browse.title"));

                int result = fileDialog.showOpenDialog(DocumentationConfigForm.this);

                if (result == JFileChooser.APPROVE_OPTION)
                {
                    String filename = fileDialog.getSelectedFile().getAbsolutePath();
                    localSecurityInfoDirectoryField.setText(filename);
                }
            }
        };
        
        return browseAction;        
    }
    
    /**
     * Reached through itemStateChanged with the newly selected radio button as source. It enables
     * the widgets of that option and disables those of its sibling; any other source is ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == localSecurityInfoDirectoryButton) {
            localSecurityInfoDirectoryField.setEnabled(true);
            browseButton.setEnabled(true);
            remoteSecurityInfoURLField.setEnabled(false);
        } else if (e.getSource() == remoteSecurityInfoURLButton) {
            localSecurityInfoDirectoryField.setEnabled(false);
            browseButton.setEnabled(false);
            remoteSecurityInfoURLField.setEnabled(true);
        } else if (e.getSource() == documentationOnServerButton) {
            documentationOnServerField.setEnabled(true);
        } else if (e.getSource() == documentationOnIssDotNotButton) {
            documentationOnServerField.setEnabled(false);
        }
    }   
    
    public void itemStateChanged(ItemEvent e)
    {
        // Deselection events are dropped because the sibling in the same ButtonGroup reports its
        // own SELECTED event, which is enough to set every field's state.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            actionPerformed(new ActionEvent(e.getSource(), e.getID(), e.paramString()));
        }
    }
}
