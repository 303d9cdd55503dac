/*
 * Persists analysis views through JPA. Saving stamps the current user and replaces the view's ACL
 * with the stored one. Deleting first removes the linked report template, then the ACL grants and
 * the ACL, and finally the view.
 */
package net.talvomex.rssp.db;

import java.util.List;

import javax.persistence.EntityManager;

import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.security.acl.AclValue;
import net.talvomex.rssp.security.acl.GrantValue;

public class AnalysisViewDAO extends JpaDaoImpl<AnalysisView> {
    public AnalysisViewDAO(EntityManager entityManager){
        super(AnalysisView.class);
        setEntityManager(entityManager);
    }

    public List<AnalysisView> getAllAnalysisViews(){
        // Returns all views sorted by name.
        return find(createQuickQuery().alias("av").orderBy("av.name"));
    }

    @Override
    public AnalysisView save(AnalysisView analysisView) {
        User user = User.getCurrentUser();
        analysisView.setUserId(user.getId());
        
        // Replaces the view's ACL reference with the AclValue loaded by that ACL's id before the
        // view is saved.
        final AclValue value = ACLDAO.get(analysisView.getAclId().getID());
        analysisView.setAclId(value);        
        analysisView = super.save(analysisView);
        entityManager.flush();

        return analysisView;
    }

    public void delete(AnalysisView analysisView) {
		ReportTemplateDao templateDao = new ReportTemplateDao(
				JpaSessionManager.getEntityManager());
		
		ReportTemplate template = templateDao.find(analysisView);
		if (template != null) {
			templateDao.delete(template, true);
		}
		
    	// The view is looked up again by id through the session's entity manager, so its ACL and
    	// grants are read from that context.
    	analysisView = JpaSessionManager.getEntityManager().getReference(AnalysisView.class,analysisView.getId());  
    	List<GrantValue> grants = (List) analysisView.getAclId().getGrants();
    	for (GrantValue grant : grants) {
    		GrantDAO.deleteByID(grant.getId());
    	}
    	
    	// Grant deletions are flushed before the ACL that owns them is deleted.
    	JpaSessionManager.flushEm();
    	
    	ACLDAO.deleteByID(analysisView.getAclId().getID());
    	
        this.remove(analysisView);
    }

}
