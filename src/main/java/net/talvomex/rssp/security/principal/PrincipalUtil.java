/*
 * Tests recursively, depth first, whether a principal equals the criterion or appears anywhere
 * among its groups and their groups.
 */
package net.talvomex.rssp.security.principal;

public class PrincipalUtil {
	public static boolean findIn(DbPrincipal data, DbPrincipal criterion) {
		if(data.equals(criterion))
			return true;
		else
			for(DbPrincipal p : data.getGroups())
				if(findIn(p, criterion))
					return true;
		return false;
	}
}
