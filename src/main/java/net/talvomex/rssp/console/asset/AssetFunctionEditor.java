/*
 * A combo box editor for an asset's function. It shows an AssetFunction by its name and turns the
 * typed text back into one: the combo model's entry whose name matches exactly, or a new
 * AssetFunction built from the text when none does.
 */
package net.talvomex.rssp.console.asset;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import net.talvomex.rssp.entity.AssetFunction;

/**
 * This class supplies an editor for editing the Function field of an Asset.
 */
public class AssetFunctionEditor extends BasicComboBoxEditor {
    
    JComboBox comboBox;
    AssetFunction oldFunction;
    
    public AssetFunctionEditor( JComboBox comboModel ) {
        this.comboBox = comboModel;
    }
    
    /**
     * A null item is ignored, so the editor keeps its previous text and oldFunction.
     */
    public void setItem(Object anObject) {
        AssetFunction function = (AssetFunction)anObject;
        if ( function != null) {
            this.oldFunction = function;
            editor.setText( function.getFunctionName() );
        }
    }
    
    public Object getItem() {
        String function = editor.getText();
        return getAssetFunctionForText( function );
    }
    
    private AssetFunction getAssetFunctionForText( String function ) {
        // Matching is exact and case-sensitive, and the first match in model order wins. For
        // example, "web" does not match an entry named "Web", so a new object is returned.
        for ( int i = 0; i < comboBox.getModel().getSize(); i++ ) {
            AssetFunction current = (AssetFunction)comboBox.getModel().getElementAt(i);
            if ( current.getFunctionName().equals( function ) ) return current;
        }
        
        return new AssetFunction( function );
    }
    
    
}
