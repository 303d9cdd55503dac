/*
 * Persists ReportSettings through the generic JPA DAO, flushing after every save and create so
 * pending SQL runs at once and errors surface within the call. Query conditions have to use the
 * "settings" alias from createQuickQuery.
 */
package net.talvomex.rssp.db;

import java.util.List;

import javax.persistence.EntityManager;

import net.talvomex.rssp.entity.report.ReportSettings;

public class ReportSettingsDao extends JpaDaoImpl<ReportSettings> {

	@SuppressWarnings("unchecked")
	public ReportSettingsDao(EntityManager entityManager) {
		super(ReportSettings.class);
		setEntityManager(entityManager);
	}
	
	@Override
	public ReportSettings save(ReportSettings reportSettings) {
		reportSettings = super.save(reportSettings);
		entityManager.flush();
		return reportSettings;
	}

	@Override
	public ReportSettings create(ReportSettings reportSettings) {
		reportSettings = super.create(reportSettings);
		entityManager.flush();
		return reportSettings;
	}

	@Override
	public QuickQuery createQuickQuery() {
		QuickQuery query = super.createQuickQuery();
		query = query.alias("settings");
		return query;
	}

	 public List<ReportSettings> findAllReportSettings() {
		 return findAll();
	 }
}
