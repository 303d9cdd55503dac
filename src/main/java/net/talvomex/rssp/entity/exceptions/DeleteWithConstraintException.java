/*
 * Refuses a deletion blocked by dependent objects, carrying those objects and the kind of
 * dependency instead of a message.
 */
package net.talvomex.rssp.entity.exceptions;

import java.util.List;

import net.talvomex.rssp.remote.interfaces.ServiceException;

public class DeleteWithConstraintException extends ServiceException {
	
	/**
	 * A separate enum from DeletePolicyWithConstraintException.ConstraintType; their constants
	 * share names but are not interchangeable.
	 */
	public enum ConstraintType {
		DEPLOYMENT_HISTORY,
		DEPLOYMENT};
	
	private ConstraintType constraintType;
	private List offendingObjects;
	
	public DeleteWithConstraintException(
			List objectsWithHistory, ConstraintType constraintType) {
		
		super("");
		
		// The list reference is kept as given, not copied.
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
