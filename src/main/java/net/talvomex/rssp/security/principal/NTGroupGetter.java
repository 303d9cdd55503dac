/*
 * Supplies the groups of a SID-identified principal on demand. get() first resolves the SID to a
 * user. Only when that succeeds does it fetch the user's group SIDs and map them to stored groups
 * through the DAO; otherwise it returns an empty list.
 */
package net.talvomex.rssp.security.principal;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;

import net.talvomex.rssp.db.NTGroupDAO;
import net.talvomex.rssp.security.server.NTPrincipalModule;
import net.talvomex.rssp.security.server.NTUser;
import net.talvomex.rssp.utils.LazyProxiedObjectGetter;

public class NTGroupGetter implements LazyProxiedObjectGetter, Serializable {
	private SIDPrincipal principal;
	
	public NTGroupGetter(SIDPrincipal principal) {
		this.principal = principal;
	}

	public Object get() throws Throwable {
		// A single SID is passed in, so only the first result is read; null means the SID did not
		// resolve to a user.
		NTUser ntu = NTPrincipalModule.resolveSIDs(
				new String[]{this.principal.getSID()})[0];
		
		if(ntu!=null) {
			return NTGroupDAO.resolveSIDs(
					Arrays.asList(NTPrincipalModule.getUserGroupMembership(
							this.principal.getSID())));
		}
		else {
			return Collections.emptyList();
		}
	}
}
