/*
 * Indexes XpuDefinition objects by ID in a Hashtable and picks one by matching text: a full
 * upgrade by its description, a service release or micro update by its version. setXpuList adds to
 * what is already stored, and a later definition with the same ID replaces the earlier one.
 */
package net.talvomex.rssp.issdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class XpuUpdateChoice implements Serializable
{
	Hashtable htAllXPUs = new Hashtable();

	public XpuUpdateChoice()
	{
	}

	public void setXpuList(List xpuDefinitionList)
	{
		for (Iterator iterator = xpuDefinitionList.iterator(); iterator
				.hasNext();)
		{
			XpuDefinition xpuDefinition = (XpuDefinition) iterator.next();
			// Hashtable rejects null keys, so a definition whose getID is null makes this throw
			// NullPointerException.
			htAllXPUs.put(xpuDefinition.getID(), xpuDefinition);
		}
	}

	public XpuUpdateChoice(List xpuDefinitionList)
	{
		setXpuList(xpuDefinitionList);
	}

	public XpuDefinition getFullUpgrade()
	{
		List versionList = new ArrayList();
		Enumeration testEnum = htAllXPUs.keys();
		while (testEnum.hasMoreElements())
		{
			XpuDefinition basicXPU = (XpuDefinition) htAllXPUs.get(testEnum.nextElement());
			// Case-insensitive substring test: a description such as Full Upgrade matches, and a
			// null description throws NullPointerException.
			if(-1 < basicXPU.getDescription().toLowerCase().indexOf("full"))
			{
				versionList.add(basicXPU);
			}
		}

		if(versionList.size() > 0)
		{
			// When several definitions match, the one returned depends on Hashtable enumeration
			// order, not on the order of the list passed in.
			return (XpuDefinition)(versionList.get(0));
		}
		else
		{
			return null;
		}
	}

	public XpuDefinition getServiceRelease()
	{
		List versionList = new ArrayList();
		Enumeration testEnum = htAllXPUs.keys();
		while (testEnum.hasMoreElements())
		{
			XpuDefinition basicXPU = (XpuDefinition) htAllXPUs.get(testEnum.nextElement());
			// A version of 7.0 sr2 uppercases to 7.0 SR2 and matches; getMicroUpdate applies the
			// same test with MU.
			if(-1 < basicXPU.getVersion().toUpperCase().indexOf("SR"))
			{
				versionList.add(basicXPU);
			}
		}

		if(versionList.size() > 0)
		{
			return (XpuDefinition)(versionList.get(0));
		}
		else
		{
			return null;
		}
	}

	public XpuDefinition getMicroUpdate()
	{
		List versionList = new ArrayList();
		Enumeration testEnum = htAllXPUs.keys();
		while (testEnum.hasMoreElements())
		{
			XpuDefinition basicXPU = (XpuDefinition) htAllXPUs.get(testEnum.nextElement());
			if(-1 < basicXPU.getVersion().toUpperCase().indexOf("MU"))
			{
				versionList.add(basicXPU);
			}
		}

		if(versionList.size() > 0)
		{
			return (XpuDefinition)(versionList.get(0));
		}
		else
		{
			return null;
		}
	}

}
