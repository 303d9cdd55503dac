/*
 * Supplies the start and end number fields for a filter list entry and checks whether an entry may
 * be added. A start value is always required, and a BETWEEN range also needs an end no smaller
 * than the start.
 */
package net.talvomex.rssp.console.analysis.cpe;

import java.text.DecimalFormatSymbols;

import javax.swing.JTextField;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.util.NumberFieldDocument;

public class DecimalTypeComponent extends AbstractFilterListTypeComponent {
    
    protected static final char dfs = new DecimalFormatSymbols().getDecimalSeparator();
    
    public DecimalTypeComponent(TypeInstance relatedInstance){
        super(relatedInstance);
        
    }
    
    protected void createTextFields(){
        startField = new JTextField(10);
        startField.setDocument(new NumberFieldDocument(1,false));
        endField = new JTextField(10);
        endField.setDocument(new NumberFieldDocument(1,false));
    }
        
    protected boolean isFilterValid(){
        String startFilter = startField.getText();
        if(startFilter.length() == 0)
            return false;
        if(getOperation().equals("BETWEEN")){
            String endFilter = endField.getText();
            if(endFilter.length() == 0)
                return false;
            // The locale separator is swapped for '.' before parsing, so "2,5" under a comma
            // separator reads as 2.5, and a start of 5.0 with an end of 2.5 is rejected.
            Float start = new Float(startFilter.replace(String.valueOf(dfs), "."));
            Float end = new Float(endFilter.replace(String.valueOf(dfs), "."));
            if(start.compareTo(end) > 0) 
                return false;
        }
        return true;
    }
    
}
