package net.talvomex.rssp.entity.report;

/**
 * A report of policies, made on demand from the policies' XML. It is shown, saved to a file or
 * e-mailed like any report, but it is not kept in the database, as no stored template stands
 * behind it.
 */
public class PolicyReport extends Report {

	private static final long serialVersionUID = 1L;

	public boolean canBeSavedToDatabase() {
		return false;
	}
}
