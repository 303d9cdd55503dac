package net.talvomex.rssp.console.analysis.cpe;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.talvomex.cpe.model.TypeInstance;

/**
 * <p/>
 * A implementation of the TypeComponent class for an analysis
 * Tag Name or Name TypeComponent for Analysis and Summary.
 */
public class TagNameTypeComponent extends DBTypeComponent {

    /**
     * Default constructor
     */
    public TagNameTypeComponent(TypeInstance relatedInstance, String columnName) {
        super(relatedInstance, columnName);
    }

    /**
     * Sets up the componet
     */
    protected void createComponent() {
        // The list takes the centre and the buttons sit on the right, with 5-pixel gaps.
        getPanel().setLayout(new BorderLayout(5, 5));
        getPanel().add(listPanel, BorderLayout.CENTER);

        getPanel().add(buttonPanel, BorderLayout.EAST);
    }

    /**
     * Populates the listMode object from the typeInstance.
     */
    protected void populateListModel() {
        String filter = relatedInstance.getValue().toString();

        // The stored value is a flat run of triples, "op~!id~!value" repeated. The index is
        // advanced three times per loop pass.
        Pattern pattern = Pattern.compile("~!");
        List list = Arrays.asList(pattern.split(filter));

        try {
            for (int i = 0; i < list.size(); i++) {
                String operator = list.get(i).toString();
                // If the id is not an integer, a NumberFormatException is thrown; it is not caught
                // here.
                int key = new Integer((String)list.get(++i)).intValue();
                String value = (String)list.get(++i);

                TagNameDimensionInfo dimensionInfo = new TagNameDimensionInfo(key, value, operator);
                listModel.addElement(dimensionInfo);
            }
            updateTypeInstance();
        } catch (IndexOutOfBoundsException e) {
            listModel.removeAllElements();
            updateTypeInstance();
        }
    }

    /**
     * SetCellRenderer to a specific one TagNameListCellRenderer.
     */
    protected void setListCellRenderer() {
        activeValuesList.setCellRenderer(new TagNameListCellRenderer());
    }
}
