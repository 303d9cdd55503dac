package net.talvomex.rssp.console.agent;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;

import net.talvomex.rssp.entity.Role;

/**
 * This class compares one Role to another by name, using the collator of the
 * default locale.
 */
public class RoleComparator implements Comparator, Serializable {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object aOneObj, Object aTheOtherObj) {
		// Non-Role objects compare equal to each other and sort before any Role, so mixed lists
		// still sort without a ClassCastException.
		if (!(aOneObj instanceof Role) && !(aTheOtherObj instanceof Role)) {
			return 0;
		} else if (aOneObj instanceof Role && !(aTheOtherObj instanceof Role)) {
			return 1;
		} else if (aTheOtherObj instanceof Role && !(aOneObj instanceof Role)) {
			return -1;
		}

		Role one = (Role) aOneObj;
		Role theOther = (Role) aTheOtherObj;

		// A collator is fetched for the default locale on each call, so the order follows that
		// locale's rules for the names.
		return Collator.getInstance().compare(one.getName(), theOther.getName());
	}
}
