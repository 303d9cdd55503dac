package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * A description of a specific agent configuration.
 */
public class AgentVersionAndMode implements Serializable
{
  /**
   * Holds no agent type, which makes getDeviceDescriptor return null and every document-type query
   * return an empty list.
   */
  public static final AgentVersionAndMode EMPTY_INST = new AgentVersionAndMode(null, "", "");

  private MajorMinorStringVersion version;
  private Sensor agentType;
  private String modeKey;

  public AgentVersionAndMode(Sensor agentType, String versionString, String modeKey)
  {
    version = new MajorMinorStringVersion(versionString);
    this.agentType = agentType;
    this.modeKey = modeKey;
  }

  public String getVersion()
  {
    return version.toString();
  }

  public String getAgentNamespace()
  {
    return agentType != null ? agentType.getNamespace() : "";
  }

  public Sensor getAgentType()
  {
    return agentType;
  }

  public String getModeKey()
  {
    return modeKey;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof AgentVersionAndMode)) return false;
    
    AgentVersionAndMode agentVersionAndMode = (AgentVersionAndMode) o;

    // Compares every field strictly; matches() treats null fields as wildcards.
    if (agentType != null ? !agentType.equals(agentVersionAndMode.agentType) : agentVersionAndMode.agentType != null) {return false;}
    if (modeKey != null ? !modeKey.equals(agentVersionAndMode.modeKey) : agentVersionAndMode.modeKey != null) {return false;}
    if (version != null ? !version.equals(agentVersionAndMode.version) : agentVersionAndMode.version != null) {return false;}

    return true;
  }

  @Override
  public int hashCode()
  {
    int result;
    result = (version != null ? version.hashCode() : 0);
    result = 29 * result + (agentType != null ? agentType.hashCode() : 0);
    result = 29 * result + (modeKey != null ? modeKey.hashCode() : 0);
    return result;
  }

  /**
   * Determines if this version and mode "match" another.  If getAgentType(), getVersion(), or getModeKey()
   * returns null, then that part is not compared and is considered to match.
   *
   * @param other The other AgentVersionAndMode object to do a comparison on.
   * @return True if the AgentVersionAndMode "matches" a given AgentVersionAndMode.
   */
  public boolean matches(AgentVersionAndMode other)
  {
    if (other == null){return false;}
    boolean compareAgentType = getAgentType() != null;
    // getVersion() returns the version's string form, so whether this check can be false depends
    // on MajorMinorStringVersion.toString.
    boolean compareVersion   = getVersion()   != null;
    boolean compareMode      = getModeKey()   != null;

    if (compareAgentType && !getAgentType().equals(other.getAgentType())){return false;}
    if (compareVersion   && !getVersion()  .equals(other.getVersion()))  {return false;}
    if (compareMode      && !getModeKey()  .equals(other.getModeKey()))  {return false;}

    return true;
  }

  public boolean matches(Agent agent)
  {
    return matches(agent.getAgentVersionAndMode());
  }
  public boolean matchesAny(String... routingModes)
	{
		for (int i = 0; i < routingModes.length; i++)
		{
			// Compared ignoring case; a null routingModes entry throws.
			if (routingModes[i].equalsIgnoreCase(getModeKey())){return true;}
		}
		return false;
	}
  /**
   * Checks whether this configuration supports any document type with usage scope AGENT.
   *
   * @param resolver A store that can look up document types so that they can be used "from the loaded DB values."
   * @return True If and only if the AgentVersionAndMode "configuration" can accept any document
   */
  public boolean canReceiveDeployments(DocumentTypeResolver resolver)
  {
    return !getDocumentTypes(resolver, UsageScope.AGENT).isEmpty();
  }

  /**
   * Gets all of the visible document types supported by this version/mode pair.
   *
   * @param resolver A store that can look up document types so that they can be used "from the loaded DB values."
   * @param usageScopes The visibilities to include in this search.
   * @return A list of all the visible document types supported.
   */
  public List<DocumentType> getVisibleDocumentTypes(DocumentTypeResolver resolver, UsageScope... usageScopes)
  {
    DeviceDescriptor deviceDesc = getDeviceDescriptor();
    return deviceDesc != null ? deviceDesc.getVisibleDocumentTypes(resolver, getModeKey(), usageScopes) : Collections.<DocumentType>emptyList();
  }

  /**
   * Gets all of the document types supported by this version/mode pair.
   *
   * @param resolver A store that can look up document types so that they can be used "from the loaded DB values."
   * @param usageScopes The visibilities to include in this search.
   * @return A list of all the document types supported.
   */
  public List<DocumentType> getDocumentTypes(DocumentTypeResolver resolver, UsageScope... usageScopes)
  {
    DeviceDescriptor deviceDesc = getDeviceDescriptor();
    return deviceDesc != null ? getDeviceDescriptor().getDocumentTypes(resolver, getModeKey(), usageScopes) : Collections.<DocumentType>emptyList();
  }

  /**
   *
   * @return A list DocumentTypeMemento values from the DeviceDescriptor that matches this version and mode.
   */
  public List<DocumentTypeMemento> getTypeMementos()
  {
    DeviceDescriptor deviceDesc = getDeviceDescriptor();
    return deviceDesc != null ? getDeviceDescriptor().getTypeMementos(getModeKey()) : Collections.<DocumentTypeMemento>emptyList();
  }

  public DeviceDescriptor getDeviceDescriptor()
  {
    if (getAgentType() == null) {return null;}
    // The version is looked up through the container's fallback chain, so an unknown version
    // resolves to the latest known descriptor.
    return getAgentType().getDocumentTypeContainer().getDeviceDescriptor(getVersion());
  }
}
