/*
 * Reads and writes BinaryData entities through the EntityManager given at construction. It picks
 * the newest matching record by highest id, and finds a default by going through PolicyDao and
 * PolicyVersionDao to the first version of a policy.
 */
package net.talvomex.rssp.db;

import java.util.List;

import javax.persistence.EntityManager;

import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyVersion;

public class JpaBinaryDataDao extends JpaDaoImpl<BinaryData> {
	public JpaBinaryDataDao(EntityManager entityManager) {
		super(BinaryData.class);
		setEntityManager(entityManager);
	}
	
	/**
	 * Find latest binary
	 */
	public BinaryData getBinaryData(Integer binaryDataType, String fileName) {
		List<BinaryData> records = find(createQuickQuery().alias("b ").where(
		"b.fileName = ? AND b.binaryDataType = ?", fileName,binaryDataType));
		BinaryData latest = null;
		for (BinaryData binaryData : records) {
			// Keeps the record with the largest id. For example, ids 4, 9 and 7 give 9. With no
			// records, latest stays null.
			if (latest == null || binaryData.getBinaryDataId().intValue() > latest.getBinaryDataId().intValue()) {
				latest = binaryData;
			}
		}
		//preload the content
		if (latest != null) {
			latest.getContent();
		}
		return latest;
	}


	public BinaryData saveOrCreate(BinaryData binaryData) {
		// A null id marks an unsaved entity, which is persisted. Otherwise merge copies its state
		// into the managed instance, but the argument itself, not the merged instance, is
		// returned.
		if (binaryData.getBinaryDataId() == null) {
			return create(binaryData);
		} else {
			entityManager.merge(binaryData);
		}
		return binaryData;
	}
	
	
	/**
	 * Returns the binary data of the first version of the default policy for the deployment target and
	 * docTypeMemento combination, if one exists.
	 */
	public BinaryData getDefaultBinaryData(DeploymentTarget target, DocumentTypeMemento docTypeMemento) {
		PolicyDao policyDao = new PolicyDao(entityManager);
		PolicyVersionDao versionDao = new PolicyVersionDao(entityManager);

		Policy policy = policyDao.getPolicy(target, docTypeMemento);
		if (policy != null) {
			PolicyVersion policyVersion = versionDao.getFirstVersion(policy);
			// Yields null unless the first version reports its binary data as loaded.
			return policyVersion.isBinaryDataLoaded() ? policyVersion.getBinaryData() : null;
		}
		return null;
	}
	
}
