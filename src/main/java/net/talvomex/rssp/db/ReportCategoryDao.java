/*
 * Data access for ReportCategory entities built on the generic JPA DAO. Saves and creates are
 * flushed to the database at once, and lookups use QuickQuery with the alias "category", which the
 * JPQL conditions here depend on.
 */
package net.talvomex.rssp.db;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Id;

import net.talvomex.rssp.entity.report.ReportCategory;

public class ReportCategoryDao
       extends JpaDaoImpl<ReportCategory>
{
    public ReportCategoryDao(EntityManager entityManager)
    {
        super(ReportCategory.class);
        setEntityManager(entityManager);
    }
    
    @Override
    public ReportCategory save(ReportCategory reportCategory)
    {
        reportCategory = super.save(reportCategory);
        
        // Flushing sends the pending insert or update to the database now, so constraint errors
        // surface in this call rather than at commit.
        entityManager.flush();
        
        return reportCategory;
    }
    
    @Override
    public ReportCategory create(ReportCategory category) {
        category = super.create(category);
        entityManager.flush();
        return category;
    }
    
    /**
     * Every query from this DAO names the ReportCategory "category", so conditions written against
     * any other alias would not resolve.
     */
    @Override
    public QuickQuery createQuickQuery() {
        return super.createQuickQuery().alias("category");
    }
    
    public List<ReportCategory> findAllReportCategories()
    {
        return findAll();
    }
    
    public ReportCategory findByName(String name) throws DBSException
    {
        // QuickQuery renumbers the single ? to ?1 when it formats the condition, and name is bound
        // to that position.
        return findSingle(createQuickQuery()
            .where("category.name = ?", name)
        );
    }

    private String getId(Class commandClass) {
        try {
            BeanInfo info = Introspector.getBeanInfo(commandClass);
            PropertyDescriptor[] props = info.getPropertyDescriptors();
            for (PropertyDescriptor prop: props) {
                Method method = prop.getReadMethod();
                if (method != null && method.getAnnotation(Id.class) != null) {
                    return prop.getName();
                }
                try {
                    Field field = commandClass.getField(prop.getName());
                    if (field.getAnnotation(Id.class) != null) {
                        return prop.getName();
                    }
                } catch (NoSuchFieldException nsfe) {
                    //field not present
                }
            }
            return "id";
        } catch (IntrospectionException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }
}
