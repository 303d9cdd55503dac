/*
 * A combo box editor for asset owners. It shows an AssetOwner by its owner name and maps typed
 * text back to the combo entry with that exact name, or to a new AssetOwner built from the text.
 * When focus leaves the editor, the resolved owner becomes the combo's selection.
 */
package net.talvomex.rssp.console.asset;

import java.awt.event.FocusEvent;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import net.talvomex.rssp.entity.AssetOwner;

public class AssetOwnerEditor extends BasicComboBoxEditor {

    JComboBox comboBox;

    public AssetOwnerEditor( JComboBox comboModel ) {
        comboBox = comboModel;
        // BasicComboBoxEditor is a FocusListener, so registering this editor lets the focusLost
        // override below run.
        getEditorComponent().addFocusListener(this);		
    }

    public void setItem(Object anObject) {
        AssetOwner owner = (AssetOwner)anObject;
        if ( owner != null ) {
            editor.setText( owner.getOwner() );
        }
    }

    public Object getItem() {
        String owner = editor.getText();
        return getAssetOwnerForText( owner );
    }

    /**
     * The match is exact and case-sensitive, and the first one in model order wins.
     */
    private AssetOwner getAssetOwnerForText( String ownerName ) {
        for ( int i = 0; i < comboBox.getModel().getSize(); i++ ) {
            AssetOwner current = (AssetOwner)comboBox.getModel().getElementAt(i);
            if (current.getOwner().equals( ownerName ) ) return current;
        }

        return new AssetOwner( ownerName );
    }

	
	// When focus is lost update the combobox selection mirroring the current editor text
	public void focusLost(FocusEvent e) { 
		// Text that matches no entry selects a newly built AssetOwner rather than an existing one.
		comboBox.setSelectedItem(getItem());
	}

}
