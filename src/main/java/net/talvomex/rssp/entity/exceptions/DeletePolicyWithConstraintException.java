/*
 * Refuses deletion of a policy that other objects still depend on, carrying the blocking objects
 * and the kind of dependency instead of a message.
 */
package net.talvomex.rssp.entity.exceptions;

import java.util.List;

import net.talvomex.rssp.remote.interfaces.ServiceException;

public class DeletePolicyWithConstraintException extends ServiceException {
	
	public enum ConstraintType {
		DEPLOYMENT_HISTORY,
		DEPLOYMENT};
	
	private ConstraintType constraintType;
	private List offendingObjects;
	
	public DeletePolicyWithConstraintException(
			List objectsWithHistory, ConstraintType constraintType) {
		
		// The message is empty; callers must read getConstraintType and getOffendingObjects for
		// the details.
		super("");
		
		// The caller's list reference is kept, not copied, so later changes to that list show
		// through getOffendingObjects.
		offendingObjects = objectsWithHistory;
		this.constraintType = constraintType;
	}
	
	public ConstraintType getConstraintType() {
		return constraintType;
	}
	
	public List getOffendingObjects() {
		return offendingObjects;
	}
}
