/*
 * Holds the event filters, global responses and network objects policies, each built with a
 * back-reference to this container, and writes them out as one CAPolicy XML file. A static live
 * instance serves lookups. loadAndTranslateToTemp loads a second instance from a new policy file
 * and translates it. swapWithTemp then moves the translated file to the live location and makes
 * the copy the live instance, after which notifyObserversNewPolicy has the processor refresh rule
 * response status.
 */
package net.talvomex.rssp.cas;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class CASPolicyContainer
{
    /**
     * Checksum value used when no policy file exists.
     */
    public static final String NO_CA_POLICY = "no_file";
    public static final String _Policy_Tag_CAInfo_Tag = "<CAInfo>";
	public static final String _Policy_Tag_CAInfo_EndTag = "</CAInfo>";

    /**
     * Lock object handed out through getPolicyFileMutex to callers that coordinate access to the
     * policy file.
     */
    private static Object s_securityPolicyFileMutex = new Object();
    private static CASPolicyContainer s_instance = null;
    /**
     * Container built from a new policy file; set by loadAndTranslateToTemp and cleared by a swap
     * that finds its file.
     */
    private static CASPolicyContainer s_instance_copy = null;
    private static String s_instance_copy_file_name;

	protected EventFiltersPolicy m_eventFiltersPolicy;
	protected GlobalResponsesPolicy m_globalResponsesPolicy;
	protected NetworkObjectsPolicy m_networkObjectsPolicy;
	protected List<DeploymentJob> policyDeploymentJobs;
	protected String m_crPolicyFileChecksum;
    protected String m_containerFileName;
	protected transient Logger trace = Logger.getLogger("net.talvomex.rssp.cas");

	/**
	 * Created on the first call, with CAPolicy.xml under the processor's temp path;
	 * releaseInstance resets and clears it, so the next call builds a fresh one.
	 */
	public static CASPolicyContainer getInstance()
	{
		if (s_instance == null)
		{
            s_instance = new CASPolicyContainer(CASProcessor.getInstance().getTempAbsolutePath()+"CAPolicy.xml");
        }
		return s_instance;
	}

    public static Object getPolicyFileMutex()
    {
        return s_securityPolicyFileMutex;
    }

    public static void releaseInstance()
    {
        s_instance.reset();
        s_instance = null;
    }

    /**
     * Loads global responses and network objects before event filters, since rules keep only
     * response names already present in the container. Event-driven deployment jobs are then read
     * into the copy; any failure there becomes a PolicyFileAccessException before anything is
     * written. Last, the copy writes its translated output to the file name it was given.
     */
    public static void loadAndTranslateToTemp(String policyFileName) throws PolicyFileAccessException
    {
        s_instance_copy_file_name = policyFileName;
        s_instance_copy = new CASPolicyContainer(s_instance_copy_file_name);
        s_instance_copy.m_globalResponsesPolicy.loadPolicy();
        s_instance_copy.m_networkObjectsPolicy.loadPolicy();
        s_instance_copy.m_eventFiltersPolicy.loadPolicy();
        try {
            CASDbPollThread.getInstance().getEventDrivenDeployments(s_instance_copy);
        } catch (Exception e) {
            throw new PolicyFileAccessException(e.getMessage());
        }
        s_instance_copy.translate();
    }

    /**
     * Returns true with nothing changed when the copy's file does not exist. Otherwise the live
     * file must be deleted first, and if that fails false is returned with nothing swapped. The
     * copy's file is then renamed onto the live path, the old instance is reset, and the copy is
     * installed and repointed at the live path, so its file and checksum checks follow the renamed
     * file.
     */
    public static boolean swapWithTemp() {
        boolean isSwapWithTempSuccessful = true;
        File newCAPolicyFile = new File(s_instance_copy_file_name);
        if (newCAPolicyFile.exists())
        {
            isSwapWithTempSuccessful = getInstance().deleteIfExists();
            if (!isSwapWithTempSuccessful)
            {
                return false;
            }
            newCAPolicyFile.renameTo(new File(CASProcessor.getInstance().getTempAbsolutePath()+"CAPolicy.xml"));
            s_instance.reset();
            s_instance = s_instance_copy;
            s_instance.setContainerFileName(CASProcessor.getInstance().getTempAbsolutePath()+"CAPolicy.xml");
            s_instance_copy = null;
        }
        return isSwapWithTempSuccessful;
    }

    public static void notifyObserversNewPolicy()
    {
        CASProcessor.getInstance().updateAllRuleResponseStatus();
    }

    /**
     * The checksum is NO_CA_POLICY until setChecksum or getChecksumFromFile reads a file.
     */
    protected CASPolicyContainer(String policyContainerName)
	{
		m_crPolicyFileChecksum = NO_CA_POLICY;
        setContainerFileName(policyContainerName);

		m_globalResponsesPolicy = new GlobalResponsesPolicy(this);
		m_networkObjectsPolicy = new NetworkObjectsPolicy(this);
        m_eventFiltersPolicy = new EventFiltersPolicy(this);
	}

    public void setContainerFileName(String policyContainerName)
	{
		m_containerFileName = policyContainerName;
	}

	public GlobalResponsesPolicy getGlobalResponsesPolicy()
	{
		return m_globalResponsesPolicy;
	}

	public EventFiltersPolicy getEventFiltersPolicy()
	{
		return m_eventFiltersPolicy;
	}

	public NetworkObjectsPolicy getNetworkObjectsPolicy()
	{
		return m_networkObjectsPolicy;
	}

	public boolean doesPathExist(String path)
	{
		boolean exists = false;

		PolicyElement parent = m_eventFiltersPolicy.getPolicyElementFromPath(path);
		if (parent == null)
			exists = false;
		else
			exists = true;

		return exists;
	}

	/**
	 * Returns false when the path resolves to no element.
	 */
	public boolean getBooleanValue(String path, String valueName)
	{
		PolicyElement parent = m_eventFiltersPolicy.getPolicyElementFromPath(path);
		if (parent != null)
			return PolicyElementAttribute.getBooleanValue(parent, valueName);
		return false;
	}

	public void createCAEventFilter(PolicyElement pe)
	{
		m_eventFiltersPolicy.createCAFilter(pe);
	}

	public CARule getFilter(String name)
	{
		return m_eventFiltersPolicy.getFilter(name);
	}

	public int getGlobalResponseType(String name)
	{
		return m_globalResponsesPolicy.getGlobalResponseType(name);
	}

	public GlobalResponseEmail getGlobalResponseEmail(String name)
	{
		return m_globalResponsesPolicy.getGlobalResponseEmail(name);
	}

	public GlobalResponseSNMP getGlobalResponseSNMP(String name)
	{
		return m_globalResponsesPolicy.getGlobalResponseSNMP(name);
	}

	public GlobalResponseUserSpecified getGlobalResponseUserSpecified(String name)
	{
		return m_globalResponsesPolicy.getGlobalResponseUserSpecified(name);
	}

	public void reset()
	{
		m_eventFiltersPolicy.reset();
		m_globalResponsesPolicy.reset();
		m_networkObjectsPolicy.reset();
	}

	public CASPolicyContainer getCurrentContainer()
	{
		return this;
	}

	public boolean exists()
	{
        File caPolicyFile = new File(m_containerFileName);
        return caPolicyFile.exists();
	}

	public boolean deleteIfExists()
	{
        boolean isSuccessful = true;
        File caPolicyFile = new File(m_containerFileName);
        if (caPolicyFile.exists())
        {
            isSuccessful = caPolicyFile.delete();
        }
        return isSuccessful;
	}

	/**
	 * Takes the checksum from the FilterSetID attribute of the file's root element. A load failure
	 * is logged, and if no root element results, the previous checksum is kept; a missing file
	 * resets it to NO_CA_POLICY.
	 */
	public String setChecksum()
	{
        File caPolicyFile = new File(m_containerFileName);
        if (caPolicyFile.exists())
        {
			PolicyLoader caPolicy = new PolicyLoader();
            try {
                caPolicy.loadPolicy(m_containerFileName);
            } catch (Exception e) { Object[] args = {m_containerFileName}; LocalizedMessage msg = new LocalizedMessage("CAS.LoadXMLException",args); trace.error(msg,e); }

			PolicyElement pe = caPolicy.getRootElement();
			if (pe != null)
			{
				m_crPolicyFileChecksum = pe.getAttributeValue("FilterSetID");
			}
		}
		else
		{
			m_crPolicyFileChecksum = NO_CA_POLICY;
		}
		return m_crPolicyFileChecksum;
	}

	/**
	 * Uses the file's last-modified time in milliseconds, as a decimal string, as the checksum.
	 */
	public String getChecksumFromFile()
	{
        File caPolicyFile = new File(m_containerFileName);
        if (caPolicyFile.exists())
        {
			long checksum = caPolicyFile.lastModified();
			m_crPolicyFileChecksum = new Long(checksum).toString();
		}
		else
		{
			m_crPolicyFileChecksum = NO_CA_POLICY;
		}
		return m_crPolicyFileChecksum;
	}

	public String getChecksum()
	{
		return m_crPolicyFileChecksum;
	}

	public void initEventFilterStrings()
	{
		m_eventFiltersPolicy.initEventFilterStrings();
	}

	/**
	 * If an existing file cannot be deleted, nothing is written. Opening the stream creates the
	 * file, so getChecksumFromFile then returns that new file's modification time, which becomes
	 * the FilterSetID.
	 */
	public void translate()
	{
		if (!deleteIfExists())
			return;

		FileOutputStream caPolicyOutputStream = null;
		try
		{
			caPolicyOutputStream = new FileOutputStream(m_containerFileName);
			String outputString = new String("<CAPolicy FilterSetID='");
			outputString += getChecksumFromFile()+"'>\n";
			String filtersString = m_eventFiltersPolicy.translate();
			outputString += filtersString;
			outputString+= "</CAPolicy>\n";

			// The text is parsed before it is written, so malformed filter output raises a
			// JDOMException and the file is removed, and pretty printing fixes the layout.
			SAXBuilder builder = new SAXBuilder();
			Document caPolicyDoc = null;
			StringReader stringReader = new StringReader(outputString);
			caPolicyDoc = builder.build(stringReader);

			XMLOutputter writer = new XMLOutputter(Format.getPrettyFormat());
			writer.output(caPolicyDoc, caPolicyOutputStream);
			caPolicyOutputStream.flush();
			caPolicyOutputStream.close();
		}
		catch (FileNotFoundException e) { trace.error(e); discardPartialFile(caPolicyOutputStream);}
        catch (IOException e) { trace.error(e); discardPartialFile(caPolicyOutputStream);}
        catch (JDOMException e) { trace.error(e); discardPartialFile(caPolicyOutputStream);}
    }

	/**
	 * Closes the stream first and then deletes the file, so no partly written policy is left
	 * behind; a failed delete is only logged.
	 */
	private void discardPartialFile(FileOutputStream out)
	{
		if (out != null)
		{
			try { out.close(); } catch (IOException e) { trace.error(e); }
		}
		if (!deleteIfExists())
			trace.error("Could not delete " + m_containerFileName);
	}

	public List<DeploymentJob> getPolicyDeploymentJobs() {
		return policyDeploymentJobs;
	}

	public void setPolicyDeploymentJobs(List<DeploymentJob> policyDeploymentJobs) {
		this.policyDeploymentJobs = policyDeploymentJobs;
	}

	/**
	 * Searches the list in order, comparing job IDs with equals; returns null when no list is set
	 * or no job matches.
	 */
	public DeploymentJob getPolicyDeploymentJob(Integer id) {
		if (this.policyDeploymentJobs != null) {
			for (DeploymentJob job: this.policyDeploymentJobs) {
				if (job.getId().equals(id)) {
					return job;
				}
			}
		}
		return null;
	}
}
