/*
 * Builds a row with a severity icon, a 5-pixel gap and the inherited check box, then loads the
 * instance's stored value into the check box. The icon depends on the instance name.
 */
package net.talvomex.rssp.console.analysis.cpe;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.rssp.entity.ImageManager;

/**
 * A implementation of the TypeComponent class for an analysis Severity TypeComponent for Analysis and Summary.
 */

public class SeverityTypeComponent extends BooleanTypeComponent {

    /**
     * Constructor
     */
    public SeverityTypeComponent(TypeInstance relatedInstance) {
        super(relatedInstance);
    }

    /**
     * Sets up the componet
     */
    protected void createComponent() {
        String severity = relatedInstance.getName();

        // Stays null for any name other than "High", "Medium" or "Low", so the label added below
        // is empty but still takes its place before the gap.
        ImageIcon icon = null;
        if (severity.equals("High")) {
            icon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HIGH_SEVERITY);
        } else if (severity.equals("Medium")) {
            icon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_MEDIUM_SEVERITY);
        } else if (severity.equals("Low")) {
            icon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_LOW_SEVERITY);
        }
        JLabel label = new JLabel(icon);
        getPanel().add(label);
        getPanel().add(Box.createHorizontalStrut(5));

        // The inherited check box is added last, after the icon and the gap.
        getPanel().add(checkBox);

        // Runs only after the check box is on the panel, so the stored value shows as soon as the
        // component is built.
        setValue(relatedInstance.getValue());
    }
}
