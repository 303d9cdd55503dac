/*
 * Persists the email recipients of report settings, flushing after each save and create.
 * updateReportEmailUsers brings the stored recipient rows in line with the settings' current set,
 * and ReportScheduleDao.save calls it after merging the settings.
 */
package net.talvomex.rssp.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;

import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportSettingsEmailUser;

public class ReportSettingsEmailUserDao extends JpaDaoImpl<ReportSettingsEmailUser> {

	@SuppressWarnings("unchecked")
	public ReportSettingsEmailUserDao(EntityManager entityManager) {
		super(ReportSettingsEmailUser.class);
		setEntityManager(entityManager);
	}
	
	@Override
	public ReportSettingsEmailUser save(ReportSettingsEmailUser reportSettingsEmailUser) {
		reportSettingsEmailUser = super.save(reportSettingsEmailUser);
		entityManager.flush();
		return reportSettingsEmailUser;
	}

	@Override
	public ReportSettingsEmailUser create(ReportSettingsEmailUser reportSettingsEmailUser) {
		reportSettingsEmailUser = super.create(reportSettingsEmailUser);
		entityManager.flush();
		return reportSettingsEmailUser;
	}

	@Override
	public QuickQuery createQuickQuery() {
		QuickQuery query = super.createQuickQuery();
		query = query.alias("emailUser");
		return query;
	}

	 public List<ReportSettingsEmailUser> findAllReportSettingsEmailUser() {
		 return findAll();
	 }


	 /**
	  * Compares the stored rows for this settings id with the settings' set by id: stored rows
	  * with no match are removed, set members with a null id are created, and members that already
	  * have an id are left as they are. Example: stored ids {3, 4} and set {4, new} remove 3,
	  * insert the new one and keep 4. The base create and remove are used so only the final flush
	  * runs, and the settings need an id for the lookup.
	  */
	 public void updateReportEmailUsers(ReportSettings settings) {
		Set<ReportSettingsEmailUser> newList = settings.getEmailUsers();
		QuickQuery query = new QuickQuery(ReportSettingsEmailUser.class)
							.alias("emailUser")
							.where("emailUser.reportSettings.id = ?" , settings.getId());
		List<ReportSettingsEmailUser> oldList = query.toQuery(entityManager).getResultList();

		List<ReportSettingsEmailUser> removeList = new ArrayList<ReportSettingsEmailUser>();
		boolean found=false;
		for (ReportSettingsEmailUser emailUser:oldList){
			found=false;
			for (ReportSettingsEmailUser emailUser1:newList){
				if (emailUser.getId().equals(emailUser1.getId())){
					found=true;
					break;
				}	
			}
			if (!found){
				removeList.add(emailUser);
			}
		}

		for (ReportSettingsEmailUser emailUser: newList){
			if (emailUser.getId() == null) super.create(emailUser);
		}
		for (ReportSettingsEmailUser emailUser: removeList){
			super.remove(emailUser);
		}
		entityManager.flush();
	}
}
