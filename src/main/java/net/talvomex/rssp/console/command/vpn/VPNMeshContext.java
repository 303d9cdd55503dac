/*
 * Declares the operations a VPN mesh screen needs from its host: mesh document sources and
 * persistence, plus policy lookup, creation, versioning and deployment for individual mesh
 * members. It also gives access to site components, group repositories, localized strings and the
 * sensor role. SiteProtectorVPNmeshContext is the implementation shown.
 */
package net.talvomex.rssp.console.command.vpn;

import java.util.List;
import java.util.Map;

import javax.xml.transform.Source;

import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.Pair;

public interface VPNMeshContext
{
	/**
	 * Minimal mesh document with an empty vpnmesh root, returned by loadMesh when no stored mesh
	 * exists.
	 */
	public final static String DEFAULT_MESH =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
		"<vpnmesh version=\"1.0\"></vpnmesh>";
	
	public Source getMeshSource();
	public Source getFixRulesSource();
	
	public void saveMesh(BinaryData meshBinaryData) throws ServiceException;
	
  /**
   * The overload without a namespace queries by the sensor's version and mode alone; the
   * namespaced one also yields a policy repository.
   */
  public List<PolicyDeployment> loadPolicyDeployment(MeshMember member) throws ServiceException;

  public Pair<PolicyRepository, List<PolicyDeployment>> loadPolicyDeployment(MeshMember member, String namespace)
      throws ServiceException;
  
	public BinaryData loadMesh() throws ServiceException;
	
	public Map getAllComponents() throws ServiceException;
	
	public Policy createNewPolicy(MeshMember member, String namespace, PolicyRepository repo) throws OperationFailedException;

	public void writeNewPolicy(MeshMember member, PolicyVersion version);
 
	public void writeNewVersion(MeshMember member, PolicyVersion version);
 
	/**
	 * Declared with throws Exception, while the shown implementation reports failures through the
	 * session callback instead.
	 */
	public void deploy(MeshMember member, PolicyVersion policyVersion)
		throws Exception;
 
	public Policy loadAgentPolicy(MeshMember member, String namespace)
		throws ServiceException;
 
	public void saveAgentPolicy(Policy agentPolicy, byte[] contents, MeshMember member, String namespace)
		throws ServiceException;
	
	public Map<Group, PolicyRepository> getGroups();

	public String getI18nString(String i18nKey);

	public Sensor getSensorRole();

	/**
	 * In the shown implementation, this must be called before a deployment finishes for that
	 * deployment to request an agent heartbeat.
	 */
	public boolean shouldAgentRefresh();

} // VPNMeshContext
