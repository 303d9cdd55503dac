/*
 * Data access for Report entities. Writes are flushed at once, and finders build QuickQuery
 * conditions over the alias "report", following paths through the report's template, settings and
 * fired trigger record. Several finders merge the entities passed in first, so the bound parameter
 * is a managed instance. Lookups by job take two queries: the first loads the fired records, the
 * second the reports whose record is among them.
 */
package net.talvomex.rssp.db;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Id;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportCategory;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.server.commands.QuartzJob;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;

public class ReportDao
       extends JpaDaoImpl<Report>
{    
    public ReportDao(EntityManager entityManager)
    {
        super(Report.class);
        setEntityManager(entityManager);
    }
    
    @Override
    public Report save(Report report)
    {
        report = super.save(report);
        
        // Flushing writes the change now, so later queries in the same persistence context see it
        // and any error arises here.
        entityManager.flush();
        
        return report;
    }
    
    @Override
    public Report create(Report report) {
        // This merges instead of calling the inherited create. The returned instance is the
        // managed one, and callers must keep it in place of the argument.
        report = entityManager.merge(report);
        entityManager.flush();
        return report;
    }
    
    public void delete(Report report)
    {
        super.remove(report);
        
        // Flushing issues the delete now rather than at commit.
        entityManager.flush();
    }
    
    @Override
    public QuickQuery createQuickQuery() {
        return super.createQuickQuery().alias("report");
    }
    
    @Override
    public List<Report> findAll()
    {
        return super.findAll();
    }
    
    public List<Report> findReportsForCategory(ReportCategory category)
    {
        return find(createQuickQuery()
            .where("report.reportTemplate.category = ?", category)
        );
    }
    
    public List<Report> findReportsForTemplate(ReportTemplate template)
    {
        // Merging gives a managed template to bind as ?1, even when the caller holds a detached
        // copy.
        template = entityManager.merge(template);
        return find(createQuickQuery()
            .where("report.reportTemplate = ?", template)
        );
    }
    
    public List<Report> findReportsCreatedByUser(User user)
    {
        return find(createQuickQuery()
            .where("report.createdBy = ?", user)
        );
    }
    
    public List<Report> findReportsByLastModifiedTime(Date date)
    {
        // Matches on createdOn, so every report created at or after date is returned.
        return find(createQuickQuery()
            .where("report.createdOn >= ?", date)
        );
    }
    
    public Report findByName(String name)
    {
        return findSingle(createQuickQuery()
            .where("report.reportSettings.reportName = ?", name)
        );
    }
    
    public Report findReportForRecord(QuartzTriggerFiredRecord record) {
        // Compares by the record's id, so the record itself need not be managed here.
        return findSingle(createQuickQuery()
            .where("report.record.id = ?", record.getId())
        );
    }
     
    public List<Report> findReportForRecords(List<QuartzTriggerFiredRecord> records) {
        List<QuartzTriggerFiredRecord> mergedRecords = new ArrayList<QuartzTriggerFiredRecord>();
        for (QuartzTriggerFiredRecord record: records) {
            mergedRecords.add(entityManager.merge(record));
        }
        // With an empty list, whereIn adds "1 = 0", so no records give an empty result instead of
        // an empty IN clause.
        return createQuickQuery().alias("report")
            .whereIn("report.record", mergedRecords)
            .toQuery(entityManager).getResultList();
    }    
    
    public List<Report> findReportsForJob(QuartzJob job) {
        // First step: load the fired records of this job, using a builder that targets
        // QuartzTriggerFiredRecord under the alias "record".
        QuickQuery query = new QuickQuery(QuartzTriggerFiredRecord.class)
            .alias("record")
            .where("record.job = ? ", job);
    
        List<QuartzTriggerFiredRecord> records = query.toQuery(entityManager).getResultList();
        // Second step: load the reports whose record is among those found. If none were found, the
        // 1 = 0 condition returns no reports.
        return createQuickQuery()
            .alias("report")
            .whereIn("report.record", records)
            .toQuery(entityManager).getResultList();
        
    }
    
    public Report getLatestReport(ReportTemplate template) {
        template = entityManager.merge(template);
        // Newest first. page(1,1) sets limit 1 and offset (1-1)*1 = 0, so only the most recently
        // created report for the template is fetched.
        return findSingle(createQuickQuery()
            .where("report.reportTemplate = ?", template)
            .orderBy("report.createdOn DESC")
            .page(1,1)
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
