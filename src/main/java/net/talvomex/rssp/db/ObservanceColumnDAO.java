/*
 * Reads ObservanceColumn entities through the entity manager given to the constructor. It can
 * return all columns, only those flagged displayable, or the single column whose filter category
 * is EventDetails.
 */
package net.talvomex.rssp.db;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import net.talvomex.rssp.entity.analysis.FilterCategory;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class ObservanceColumnDAO extends JpaDaoImpl<ObservanceColumn> {

    
    
    public ObservanceColumnDAO(EntityManager entityManager) {
        super(ObservanceColumn.class);
        setEntityManager(entityManager);
    }
    
    @Override
    public List<ObservanceColumn> findAll() {
        /* Return the result as a plain ArrayList copy. */
        return new ArrayList<ObservanceColumn>(super.findAll());
    }
    
    public List<ObservanceColumn> getDisplayableObservanceColumns() {
        
        return find(createQuickQuery()
            .alias("ob")
            .where("ob.displayable = true")
        );
    }
    
    /**
     * When a column is found, setAvpColumn(true) is called on it before it is returned. When none
     * matches, null is passed through unchanged.
     */
    public ObservanceColumn getEventDetailsObservanceColumn() {
        ObservanceColumn oc =  findSingle(createQuickQuery()
            .alias("ob")
            .where("ob.filterCategory = ?", FilterCategory.EventDetails)
        );
        
        if (oc != null)
            oc.setAvpColumn(true);
        
        return oc;
    }
    

}
