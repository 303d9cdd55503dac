package net.talvomex.rssp.console.analysis.cpe;

import javax.swing.JTextField;

import net.talvomex.cpe.model.TypeInstance;

/**
 * <p>Title:        RSSP</p>
 * <p>Description:  <p>The UI component for a target object type that uses text fields.</p></p>
 */

public class TargetObjectTypeTypeComponent extends AbstractFilterListTypeComponent {

    /**
     * String constructor
     *
     * @param relatedInstance The type instance that this component represents
     */
    public TargetObjectTypeTypeComponent(TypeInstance relatedInstance) {
        super(relatedInstance);
    }

    /**
     * Creates both the start and end fields
     */
    protected void createTextFields() {
        // Both fields are 10 columns wide. The end field holds the second bound and may stay
        // empty.
        startField = new JTextField(10);
        endField = new JTextField(10);
    }

    /**
     * Determine if the current filter is valid
     *
     * @return True if the filter is valid
     */

    protected boolean isFilterValid() {
        // Every start/end pair is accepted, including empty text.
        return true;
    }
}
