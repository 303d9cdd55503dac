/*
 * Shows one text field inside an etched border titled with a localized label. Callers can attach
 * key and focus listeners, check whether the field holds text, and validate it before use.
 * Listener registration goes to the field rather than the panel, so events fire while the user
 * types in the field or moves focus to or from it. Validation refuses a lone wildcard and any text
 * containing quote, double-hyphen or hash sequences, and getInvalidInputMessage supplies the
 * localized text to show when it fails.
 */
package net.talvomex.rssp.console.analysis.filters;

import info.clearthought.layout.TableLayout;

import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.PersistenceView;

public class AnalysisFilterObjectPanel extends JPanel
{
    public JTextField objectField;
    private String columnName;
    
    public AnalysisFilterObjectPanel(String columnName)
    {
        this.columnName = columnName;
        initPanel();
    }
    
    private void initPanel()
    {
        objectField = new JTextField();
        
        double border = 5.0;
        // Three columns and three rows: 5-pixel margins surround cell (1,1), which stretches
        // horizontally and takes the field's preferred height.
        double size[][] =
        {
            {border, TableLayout.FILL, border},
            {border, TableLayout.PREFERRED, border}
        };
        
        setLayout(new TableLayout(size));
        
        String label = I18n.getInstance().getI18n("AnalysisPanelFilterView.ObjectLabel");
        
        add(objectField, "1,1");
        
        Border etchedBorder = BorderFactory.createEtchedBorder();
        Border titledBorder = BorderFactory.createTitledBorder(etchedBorder, label);
        
        // Add a titled border to the panel.
        setBorder(titledBorder);
    }
    
    @Override
    public void addKeyListener(KeyListener keyListener)
    {
        objectField.addKeyListener(keyListener);
    }
    
    @Override
    public synchronized void addFocusListener(FocusListener focusListener)
    {
        objectField.addFocusListener(focusListener);
    }
    
    public JTextField getObjectField()
    {
        return objectField;
    }
    
    public boolean isInputValid()
    {
        String theText = objectField.getText();
        
        // This is an exact match only, so "*" or "%" alone is refused while "a*" passes this
        // check.
        if (theText.equals("*") || theText.equals("%"))
        {
            return false;
        }

        Pattern pattern = Pattern.compile("(\\%27)|(\\')|(\\-\\-)|(\\%23)|(#)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(theText);

        if (matcher.find())
        {
            return false;
        }

        return true;
    }
    
    public String getInvalidInputMessage()
    {
        return I18n.getInstance().getI18n("AnalysisPanelFilterView.InvalidObjectName");
    }
    
    public boolean hasInput()
    {
        return (objectField.getText().trim().length() > 0);
    }
    
    public void loadData(PersistenceView view)
    {
    }

}
