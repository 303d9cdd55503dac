/*
 * Describes an agent as a deployment target, through accessors for its role, identity, version,
 * status, network interface, host and policy repository, and for sandboxed policy entries looked
 * up by document type. Most values have a getter and a matching setter. Some are only read here,
 * such as the heartbeat time, the component id and the role id. The repository getter carries the
 * CachableProperty marker.
 */
package net.talvomex.rssp.entity;

import java.util.Date;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.utils.CachableProperty;

public interface Agent extends DeploymentTarget {

    Role getRole();

    void setRole(Role role);

    AgentVersionAndMode getAgentVersionAndMode();

    String getSensorName();

	public void setSensorName(String name);

    @CachableProperty
    PolicyRepository getAgentRepository();

    void setAgentRepository(PolicyRepository agentRepository);

    Integer getId();

    void setId(Integer agentID);

    String getVersion();

	public void setVersion(String version);

	public String getGuid();

    public void setGuid(String guid);

    public void setPolicyGroupId(Integer id);

    Integer getStatus();

    void setStatus(Integer status);

    String getFullSoftwareName();

    void setName(String name);

    String getModelDescription();

    public void setModelDescription(String modelDescription);

    NetworkInterface getNic();

	public void setNic(NetworkInterface nic);

    Boolean isSandbox();

	public void setSandbox(Boolean sandbox);

    public boolean hasValidPolicyGroup();

    List getPropertySheetElements();

    public Host getHost();

    public void setHost(Host host);

    String getBestHostName();

    public String getStatusString();

    public String getDisplayStatus(TabContext tabCtx);

    public DeviceDescriptor getDeviceDescriptor();

    /**
     * Takes a resolver that decides which sandboxed policies are visible, and returns them as a
     * typed list, unlike the raw list from getPropertySheetElements.
     */
    public List<net.talvomex.rssp.entity.policy.Policy> getVisibleSandboxedPolicies(DocumentTypeResolver resolver);

    public net.talvomex.rssp.entity.policy.Policy getSandboxEntryForDocType(DocumentTypeMemento memento);

    public boolean wasSandboxEntriesInitialized();

    public Date getLastHeartbeat();

    public Integer getComponentId();

    public Integer getRoleId();

    public Date getLastModifiedAt();

    public void setLastModifiedAt(Date lastModifiedAt);

    public Date getLastInstalledXPUDate();

    public void setLastInstalledXPUDate(Date lastInstalledXPUDate);

    public void removeSandboxEntry(DocumentType documentType);

    public void changeEntryRepository(net.talvomex.rssp.entity.policy.Policy policy, PolicyRepository repository);

}
