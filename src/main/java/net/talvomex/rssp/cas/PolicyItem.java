/*
 * Base for named nodes in the policy tree: it holds a name and a parent link, which
 * PolicyElement.getPath follows up to the root. It also has a helper that reverses the parts of a
 * file-system path.
 */
package net.talvomex.rssp.cas;

import java.util.StringTokenizer;
import java.util.Vector;

public class PolicyItem
{
	protected PolicyItem m_parent = null;
	protected String m_sectionOrParameterName = null;

	public String getName()
	{
		return m_sectionOrParameterName;
	}
	public String getParentName(){
		if(m_parent == null)
			return null;
		return m_parent.getName();
	}

	public void setName(String newName)
	{
		m_sectionOrParameterName = newName;
	}

	public PolicyItem getParent()
	{
		return m_parent;
	}

	/**
	 * Only a PolicyElement can be set as parent, though the field holds any PolicyItem.
	 */
	public void setParent(PolicyElement parent)
	{
		m_parent = parent;
	}
	// returns the path's components in reverse order, each followed by the file separator
	protected static String structurePath(String pathName){
		Vector stringCollector = new Vector();
		StringTokenizer stk = new StringTokenizer(pathName, System.getProperty("file.separator"), false);
		// Counted before any token is consumed. Example with "/": "a/b/c" gives tokens a, b, c and
		// then "c/b/a/"; empty parts between separators are skipped.
		int lastIndex = stk.countTokens()-1;
		while (stk.hasMoreElements()){
			String token = stk.nextToken();
			stringCollector.add(token);
		}
		StringBuffer structuredPath = new StringBuffer();
		for(;lastIndex>-1; lastIndex--){
			structuredPath.append((String)(stringCollector.get(lastIndex)));
			structuredPath.append(System.getProperty("file.separator"));
		}
		return structuredPath.toString();
	}
}
