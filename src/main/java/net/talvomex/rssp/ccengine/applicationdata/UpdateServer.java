/*
 * Specialises UncontrolledComponent without adding behaviour; each constructor passes its
 * argument, if any, straight to the matching superclass constructor.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;

public class UpdateServer extends UncontrolledComponent {

	public UpdateServer() throws DBSException {
		super();
	}

	public UpdateServer(int id) throws DBSException {
		super(id);
	}

	public UpdateServer(IssComponentDAO dao) throws DBSException {
		super(dao);
	}

}
