/*
 * Persists report templates and removes them together with what depends on them. save replaces the
 * template's ACL with the value ACLDAO returns for its id, and the finders build conditions on the
 * "template" alias from createQuickQuery. delete tears down schedules, then reports, then either
 * the ACL with its grants or only the links to them, and finally the template. The two update
 * methods write running statistics with bulk JPQL updates.
 */
package net.talvomex.rssp.db;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportCategory;
import net.talvomex.rssp.entity.report.ReportSchedule;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.security.acl.AclValue;
import net.talvomex.rssp.security.acl.GrantValue;

public class ReportTemplateDao extends JpaDaoImpl<ReportTemplate> {

	@SuppressWarnings("unchecked")
	public ReportTemplateDao(EntityManager entityManager) {
		super(ReportTemplate.class);
		setEntityManager(entityManager);
	}
	
	@Override
	public ReportTemplate save(ReportTemplate reportTemplate) {
		// The ACL is fetched again by its id, so the template is saved with the value ACLDAO.get
		// returns rather than the one the caller set.
		final AclValue value = ACLDAO.get(reportTemplate.getAclId().getID());
		reportTemplate.setAclId(value);
		reportTemplate = super.save(reportTemplate);
		entityManager.flush();
		return reportTemplate;
	}

	@Override
	public ReportTemplate create(ReportTemplate template) {
		template = super.create(template);
		entityManager.flush();
		return template;
	}

	@Override
	public QuickQuery createQuickQuery() {
		QuickQuery query = super.createQuickQuery();
		query = query.alias("template");
		return query;
	}

	 public List<ReportTemplate> findAllReportTemplates() {
		 return findAll();
	 }

	 public List<ReportTemplate> findReportTemplatesForCategory(ReportCategory category) {
		 return find(createQuickQuery().where("template.category = ?", category));
	 }
	 
	 public List<ReportTemplate> findReportTemplatesModifiedByUser(User user) {
		 return find(createQuickQuery().where("template.modifiedBy = ?", user));
	 }
	 
	 public List<ReportTemplate> findReportTemplatesByLastModifiedTime(Date modificationDate) {
		 return find(createQuickQuery().where("template.modificationDate >= ?", modificationDate));
	 }

	 public ReportTemplate findByName(String name) {
		 return findSingle(createQuickQuery().where("template.templateName = ?", name));
	 }

	 /**
	  * The view is merged first and its id used for a single-result lookup on analysisView.id.
	  */
	 public ReportTemplate find(AnalysisView analysisView) {
		 analysisView = entityManager.merge(analysisView);
		 return findSingle(createQuickQuery().where("template.analysisView.id = ?", analysisView.getId()));
	 }

    /**
     * Schedules go through ReportScheduleDao.delete, which also removes their jobs and triggers,
     * and reports through ReportDao.delete, before the template itself. With analysis false the
     * grants are deleted one by one and the session flushed so those deletes run before the ACL
     * row is deleted; with analysis true the view and ACL are only detached from the template so
     * they remain.
     */
    public void delete(ReportTemplate template, boolean analysis) {
        ReportScheduleDao schDao = new ReportScheduleDao(JpaSessionManager.getEntityManager());
        List<ReportSchedule> schedules =schDao.findByTemplate(template);
        for(ReportSchedule schedule : schedules){
            schDao.delete(schedule);
        }

        ReportDao reportDao = new ReportDao(JpaSessionManager.getEntityManager());
        List<Report> reports = reportDao.findReportsForTemplate(template);
        for(Report report:reports){
            reportDao.delete(report);
        }
        // Reloaded as a reference by id so the removal below works on an instance of this entity
        // manager rather than the caller's object.
        template = entityManager.getReference(ReportTemplate.class, template.getId());
        if(!analysis){
            List<GrantValue> grants = (List) template.getAclId().getGrants();
            for(GrantValue grant:grants){
                GrantDAO.deleteByID(grant.getId());
            }
            JpaSessionManager.flushEm();
            ACLDAO.deleteByID(template.getAclId().getID());
        }else{
            template.setAnalysisView(null);
            template.setAclId(null);
        }
        remove(template);
    }

	/**
	 * Bulk JPQL update that writes only averageRunTime and runCount from the given object; other
	 * columns are untouched and, as with any JPA bulk update, entities already loaded are not
	 * refreshed.
	 */
	public void updateAverageRunTimes(ReportTemplate template) {
		Query query = entityManager.createQuery(
		"UPDATE ReportTemplate rt SET rt.averageRunTime = :avRunTime, rt.runCount = :runCount " +
		"WHERE rt.id = :templateId");
		query.setParameter("avRunTime", template.getAverageRunTime());
		query.setParameter("runCount", template.getRunCount());
		query.setParameter("templateId", template.getId());
		query.executeUpdate();
	}
	
	/**
	 * Same bulk update as updateAverageRunTimes, for averageRenderTime and renderCount.
	 */
	public void updateAverageRenderTimes(ReportTemplate template) {
		Query query = entityManager.createQuery(
		"UPDATE ReportTemplate rt SET rt.averageRenderTime = :avRenderTime, rt.renderCount = :renderCount " +
		"WHERE rt.id = :templateId");
		query.setParameter("avRenderTime", template.getAverageRenderTime());
		query.setParameter("renderCount", template.getRenderCount());
		query.setParameter("templateId", template.getId());
		query.executeUpdate();
	}
}
