/*
 * Base for rule elements: it keeps only the path of its policy element and looks the element up
 * again in the container's event filters policy on each access, so it always reflects the tree
 * currently loaded. It also offers two static helpers that cut text out from between separators.
 */
package net.talvomex.rssp.cas;

import org.apache.log4j.Logger;

public abstract class CARuleElement
{
	protected CASPolicyContainer m_policyContainer;
	/**
	 * Copied from the element at construction; getName and getPolicyElement both resolve through
	 * it.
	 */
	protected String m_policyElementPath;
	protected transient Logger trace = Logger.getLogger("net.talvomex.rssp.cas");

	public CARuleElement(PolicyElement pePath, CASPolicyContainer policyContainer)
	{
		m_policyContainer = policyContainer;
		m_policyElementPath = pePath.getPath();
	}

	public String getName()
	{
		return getPolicyElement().getName();
	}

	public String getPolicyElementPath()
	{
		return m_policyElementPath;
	}

	public PolicyElement getPolicyElement()
	{
		return m_policyContainer.getEventFiltersPolicy().getPolicyElementFromPath(getPolicyElementPath());
	}

	public abstract void reset();

	/**
	 * Finds the first leftSep at or after startPos and the next rightSep after it, stores the
	 * trimmed text between them in tokenContainer[0], and returns the index just past rightSep, or
	 * -1. Null separators default to "<" and ">". Example: "a <b> c" from 0 stores "b" and returns
	 * 5.
	 */
	public static int getTokenFromString(String source, int startPos, String[] tokenContainer, String leftSep, String rightSep) {
	    if (tokenContainer == null || tokenContainer.length < 1)
	      return -1;
	    if (leftSep == null)
	      leftSep = "<";
	    if (rightSep == null)
	      rightSep = ">";

	    int endIndex = -1;
	    int index = source.indexOf(leftSep,startPos);
	    if (index > -1) {
	      endIndex = source.indexOf(rightSep,index+leftSep.length());
	      if ((index > -1) && (endIndex > -1)) {
		String token = source.substring(index+leftSep.length(),endIndex).trim();
		tokenContainer[0] = token;
		return (endIndex+rightSep.length());
	      }
	    }
	    return -1;
	  }

    /**
     * Keeps the text after the last leftSep, then cuts it at the first rightSep in what remains;
     * "x<y<z>w" with "<" and ">" gives "z".
     */
    public static String trimLeftAndRightSep(String source, String leftSep, String rightSep) {
      	int index = -1;
	    String token = source;
	    index = source.lastIndexOf(leftSep);
	    if (index > -1) {
	      token = source.substring(index+leftSep.length());
	    }
	    index = token.indexOf(rightSep);
	    if (index > -1) {
	      token = token.substring(0,index);
	    }
	    return token;
  	}
}
