/*
 * Adds an upper limit of 10 to the decimal range checks and pads a whole number with a zero
 * fractional digit, so "7" is rewritten as "7.0" in its field.
 */
package net.talvomex.rssp.console.analysis.cpe;

import net.talvomex.cpe.model.TypeInstance;

public class CvssTypeComponent
extends DecimalTypeComponent{

    public CvssTypeComponent(TypeInstance relatedInstance){
        super(relatedInstance);
    }

    protected boolean isFilterValid(){
        String start = startField.getText();
        String end = endField.getText();
        
        //if the start or end exceed 10 don't allow
        if(!super.isFilterValid())
            return false;
        // The base check has already rejected an empty start; the end is checked only for BETWEEN.
        if(new Float(start.replace(String.valueOf(dfs), ".")).floatValue() > 10)
            return false;
        if(getOperation().equals("BETWEEN") && new Float(end.replace(String.valueOf(dfs), ".")).floatValue() > 10)
            return false;
        if(start.indexOf(dfs) == -1)
            startField.setText(start + dfs + '0');
        if(getOperation().equals("BETWEEN") && end.indexOf(dfs) == -1)
            endField.setText(end + dfs + '0');
        return true;
    }
}
