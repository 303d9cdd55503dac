/*
 * Base TypeComponent for filter editors that pushes the current value into the related
 * TypeInstance and then refreshes an optional JTree. The tree is given through setTree and may be
 * null.
 */
package net.talvomex.rssp.console.analysis.cpe;

import javax.swing.JComponent;
import javax.swing.JTree;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;

public abstract class AbstractFilterTypeComponent  extends TypeComponent {
	private JTree tree;
	public AbstractFilterTypeComponent(TypeInstance relatedInstance) {
		super(relatedInstance);
	}
	public boolean isInitialized() {
		return super.isInitialized();
	}
	public void setTree (JTree tree) {
		this.tree = tree;
	}

	public void invalidateTree () {
		if (tree != null) {
            tree.invalidate();
            tree.repaint();
		}
	}

	protected void createPrimaryLabel() {
    }

	protected void setToolTip(JComponent component) {

    }

	/**
	 * A ValidationException from setValue ends the update, so the instance keeps its previous
	 * value and the tree is not refreshed.
	 */
	protected void updateTypeInstance() {
        try {
            relatedInstance.setValue (getValue());
			invalidateTree();
        } catch (ValidationException e) {
        }
    }

}
