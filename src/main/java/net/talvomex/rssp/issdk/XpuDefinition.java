/*
 * Holds the descriptive fields of one XPU update package together with two ordered lists that only
 * grow: XpuMessage entries built by AddMessage, and ReleaseNotes entries added through
 * addReleaseNotes and read back by index. The class and its nested ReleaseNotes are Serializable,
 * so a definition and both lists can be serialized as one object. XpuUpdateChoice indexes
 * instances by getID and filters them by description and version text. hasPostInstallMessage scans
 * the message list for a post-install entry.
 */
package net.talvomex.rssp.issdk;

import java.io.Serializable;
import java.util.Vector;

import net.talvomex.rssp.ccengine.applicationdata.XpuType;

/**
* XPU definition.
*
*/

public class XpuDefinition implements Serializable
{
	String m_strID = null;
	String m_strProduct = null;
	String m_strReleaseDate = null;
	String m_strFileName = null;
	String m_strDescription = null;
	String m_strTarget = null;
	String m_strVersion = null;
	String m_strReadmeFile = null;
	String m_strPreMessage = null;
	String m_strPostMessage = null;
	boolean m_bManualOnly = false;
	String m_strAuthentication = null;
	private Vector releaseNotesVector = null;

	public String getAuthentication()
	{
		return m_strAuthentication;
	}

	public void setAuthentication(String strAuthentication)
	{
		m_strAuthentication = strAuthentication;
	}

	public boolean isManualOnly()
	{
		return m_bManualOnly;
	}

	public void setManualOnley(boolean bManualOnly)
	{
		m_bManualOnly = bManualOnly;
	}

	/**
	 * Created when the field is initialized, so it is non-null unless replaced; AddMessage and
	 * hasPostInstallMessage still check for null before using it.
	 */
	Vector xpuMessageVector = new Vector();

	public boolean AddMessage(String  MessageText, String MessageType, String MessageArgs, String MessageOptions )
	{
		if ( null == xpuMessageVector)
		{
			xpuMessageVector = new Vector();
		}

		XpuMessage xpuMessage = new XpuMessage(  MessageText,  MessageType,  MessageArgs,  MessageOptions );
		// Wraps the four strings in an XpuMessage and appends it, so messages keep the order they
		// were added in; the result is Vector.add's return, true for a successful append.
		return 	(xpuMessageVector.add(xpuMessage));
	}

	public String toString()
	{
		// Returns the description unchanged, so it yields null when no description has been set.
		return this.m_strDescription;
	}

	/**
	 * Starts as NOT_SET so getXpuTypeString has a value to convert before any setXpuType call;
	 * after setXpuType(null), getXpuTypeString throws NullPointerException.
	 */
	private XpuType xpuType = XpuType.NOT_SET;

	public XpuType getXpuType()
	{
		return xpuType;
	}

	public void setXpuType(XpuType xpuType)
	{
		this.xpuType = xpuType;
	}

	public String getXpuTypeString()
	{
		return xpuType.toString();
	}

	public XpuDefinition()
	{
		super();

		releaseNotesVector = new Vector();
	}

	public String getID()
	{
		return m_strID;
	}

	public void setID(String strID)
	{
		m_strID = strID;
	}

	public String getProduct()
	{
		return m_strProduct;
	}

	public void setProduct(String strProduct)
	{
		m_strProduct = strProduct;
	}

	public String getReleaseDate()
	{
		return m_strReleaseDate;
	}

	public void setReleaseData(String strDate)
	{
		m_strReleaseDate = strDate;
	}

	public String getFileName()
	{
		return m_strFileName;
	}

	public void setFileName(String strFileName)
	{
		m_strFileName = strFileName;
	}

	public String getDescription()
	{
		return m_strDescription;
	}

	public void setDescription(String strDescription)
	{
		m_strDescription = strDescription;
	}

	public String getTarget()
	{
		return m_strTarget;
	}

	public void setTarget(String strTarget)
	{
		m_strTarget = strTarget;
	}

	public String getVersion()
	{
		return m_strVersion;
	}

	public void setVersion(String strVersion)
	{
		m_strVersion = strVersion;
	}

	public String getReadMeFileName()
	{
		return m_strReadmeFile;
	}

	public String getReleaseNotesText(int iIndex)
	{
		// Unlike getReleaseNotes there is no null check here; an index outside 0 to
		// getNumReleaseNotes()-1 makes Vector.get throw ArrayIndexOutOfBoundsException, and the
		// text is null unless setText was called on that entry.
		return ((ReleaseNotes)releaseNotesVector.get(iIndex)).getText();
	}

	public String getReleaseNotesDescription(int iIndex)
	{
		return ((ReleaseNotes)releaseNotesVector.get(iIndex)).getDescription();
	}

	public Vector getMessageVector()
	{
		return xpuMessageVector;
	}

	public void addReleaseNotes(ReleaseNotes releaseNotes)
	{
		if (releaseNotesVector == null)
		{
			releaseNotesVector = new Vector();
		}

		releaseNotesVector.add(releaseNotes);
	}

	public void addReleaseNotes(String description, String readmeFileName)
	{
		addReleaseNotes(new ReleaseNotes(description, readmeFileName));
	}

	public int getNumReleaseNotes()
	{
		if (releaseNotesVector == null)
		{
			return 0;
		}

		return releaseNotesVector.size();
	}

	public ReleaseNotes getReleaseNotes(int iIndex)
	{
		if (releaseNotesVector == null)
		{
			return null;
		}

		return (ReleaseNotes)releaseNotesVector.get(iIndex);
	}

	public static class ReleaseNotes implements Serializable
	{
		private String description = null;
		private String text = null;
		private String readmeFileName = null;

		/**
		 * Only the description and readme file name are set here; text stays null until setText is
		 * called.
		 */
		public ReleaseNotes(String description, String readmeFileName)
		{
			this.description = description;
			this.readmeFileName = readmeFileName;
		}

		public String getDescription()
		{
			return description;
		}

		public String getReadmeFileName()
		{
			return readmeFileName;
		}

		public String getText()
		{
			return text;
		}

		public void setText(String newText)
		{
			text = newText;
		}
	}

	public boolean hasPostInstallMessage()
	{
		boolean hasPostInstallMessage = false;

		// A null or empty list returns false at once; otherwise the loop stops at the first entry
		// whose type is exactly postinstall, so types [preinstall, postinstall] give true on the
		// second entry.
		if(this.xpuMessageVector == null || xpuMessageVector.isEmpty())
			return false;

		for(int j = 0; j < xpuMessageVector.size(); j++)
		{
			XpuMessage msg = (XpuMessage) xpuMessageVector.get(j);
			if(msg.isPostInstallMessage())
			{
				hasPostInstallMessage = true;
				break;
			}

		}
		return hasPostInstallMessage;

	}
}
