/*
 * Backs the VPN mesh screen with site operations. It reads and saves the shared mesh document
 * through the policy broker, and it resolves per-sensor document types. It creates, versions and
 * deploys firewall policies for mesh members, and it caches the site's agents and group
 * repositories. Each remote call looks up a PolicyBroker from the tab context, while writes and
 * deployments go through one lazily created SitePolicySession whose callbacks chain a successful
 * write into a deployment. The constructor starts an asynchronous group load, and
 * shouldAgentRefresh must have run before a deployment completes for that deployment to request an
 * agent heartbeat.
 */
package net.talvomex.rssp.console.command.vpn;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.document.SitePolicySession;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentDocumentTypeContainer;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyImpl;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.AsynchronousCallback;
import net.talvomex.rssp.utils.Pair;

public class SiteProtectorVPNmeshContext
    implements VPNMeshContext
{
	TabContext context;
  private SitePolicySession sitePolicySession;
	AgentDocumentTypeContainer container;
	Sensor agentType;
	/**
	 * Filled asynchronously by loadRepositoriesAndGroups, so it may be empty until the session's
	 * callback runs. It maps each group to a repository whose group equals it, and if several
	 * repositories share one group the last one listed wins.
	 */
	Map<Group, PolicyRepository> groups = new HashMap<Group, PolicyRepository>();

	/**
	 * Set only by shouldAgentRefresh and read in the deploy callback, so it stays false until
	 * shouldAgentRefresh has been called.
	 */
	private boolean forceAgentRefresh = false;

	/**
	 * Filled on the first getAllComponents call and never cleared, so later calls return the same
	 * map even if the site's agents change.
	 */
	private Map allComponents = null;
	private String meshPath;
	private String fixAllRulesPath;
	/**
	 * Appended as a raw string to the repository's absolute path, so it carries its own leading
	 * separator; it uses backslash separators.
	 */
	public final static String MESHFILEPATH = "\\cml\\NetworkProtector\\fwm\\mesh.xml";


	public SiteProtectorVPNmeshContext(TabContext aContext, Sensor agentType,
		AgentDocumentTypeContainer container,
		String aMeshPath,
		String aFixAllRulesPath)
	{
		context = aContext;
		this.agentType = agentType;
		this.container = container;
		meshPath = aMeshPath;
		fixAllRulesPath = aFixAllRulesPath;

		// Runs after context is assigned because the group load reads it; it only starts the load
		// and returns before groups is filled.
		loadRepositoriesAndGroups();
	}

	/**
	 * Created on first use for the site that is current at that moment and reused afterwards, so a
	 * later change of current site does not rebuild it.
	 */
	protected SitePolicySession getSitePolicySession() {
	  if (sitePolicySession == null) {
	    sitePolicySession = new SitePolicySession(context.getCurrentSite());
	  }
	  return sitePolicySession;
	}
	
public Source getMeshSource(){
	// meshPath is resolved against the repository directory, not the working directory.
	return new StreamSource(new File(getCmlRepositoryPath(), meshPath));
}

public Source getFixRulesSource(){
	return new StreamSource(new File(getCmlRepositoryPath(), fixAllRulesPath));
}

private String getCmlRepositoryPath() {
	File repository = context.getSiteProtectorRepository().getCmlRepository().getRepositoryPath();
	return repository.getAbsolutePath();
}

public BinaryData loadMesh() throws ServiceException{
	PolicyBroker broker = (PolicyBroker) context.getRemoteObject(PolicyBroker.class);
	// The mesh is stored as binary data keyed by id 1 and the name mesh.xml; saveMesh writes back
	// the BinaryData it receives, so a mesh loaded here is saved under the same key.
	BinaryData binaryData = broker.getBinaryData(1, "mesh.xml");
	
	// When nothing is stored yet, an empty vpnmesh document built from DEFAULT_MESH is returned
	// instead of null. It is encoded with the platform default charset because getBytes is given
	// no argument.
	if(binaryData == null){
		binaryData = new BinaryData(1, 
																"mesh.xml",
																DEFAULT_MESH.getBytes());
	}
	
	return binaryData;
}

public void saveMesh(BinaryData binaryData) throws ServiceException{
	PolicyBroker broker = (PolicyBroker) context.getRemoteObject(PolicyBroker.class);
	broker.saveBinaryData(binaryData);
}

public BinaryData loadVPNBinaryData(MeshMember member, String namespace) throws ServiceException {
	// The memento depends on both the sensor's version and the namespace, so two sensors of
	// different versions can resolve one namespace to different document types.
	DocumentTypeMemento memento = container.getDocumentTypeMemento(member.getSensor().getVersion(), namespace);
	PolicyBroker broker = (PolicyBroker) context.getRemoteObject(PolicyBroker.class);
	return broker.getDefaultBinaryData(member.getSensor(), memento);
}

public List<PolicyDeployment> loadPolicyDeployment(MeshMember member) throws ServiceException {
	PolicyBroker broker = (PolicyBroker) context.getRemoteObject(PolicyBroker.class);
	return broker.getPolicyDeployments(member.getSensor().getAgentVersionAndMode(), member.getSensor());
}

public Pair<PolicyRepository, List<PolicyDeployment>> loadPolicyDeployment(MeshMember member, String namespace) throws ServiceException {
  DocumentTypeMemento memento = container.getDocumentTypeMemento(member.getSensor().getVersion(), namespace);
  PolicyBroker broker = (PolicyBroker) context.getRemoteObject(PolicyBroker.class);
  // Unlike the single-argument overload, this one narrows the query to one document type and also
  // returns the repository the broker pairs with the deployments.
  return broker.getAllDeployedPolicies(member.getSensor(), memento);
}

private String getSchemaVersion(MeshMember member, String namespace) {
	return container.getDocumentTypeMemento(member.getSensor().getVersion(), namespace).getSchemaVersion();
}


public Map getAllComponents() throws ServiceException{
	if(allComponents == null){
		PolicyBroker broker = (PolicyBroker) context.getRemoteObject(PolicyBroker.class);
		// Each returned Agent is cast to SensorInfo and keyed by its component id. A duplicate id
		// keeps the later entry, and an empty result caches an empty map.
		List<Agent> matchingComponents = broker.loadAgentsByRoleId(agentType);
		Map allMatchingComponents = new HashMap(matchingComponents.size());
		
		Iterator compIt = matchingComponents.iterator();
		while(compIt.hasNext()){
			SensorInfo sensorInfo = (SensorInfo)compIt.next();
			allMatchingComponents.put(sensorInfo.getComponentId(), sensorInfo);
		}
		allComponents = allMatchingComponents;	
	}

	return allComponents;
}

public Policy createNewPolicy(MeshMember member, String namespace, PolicyRepository policyRepository)
			throws OperationFailedException
{
	
	// Any failure, from the document type lookup through content loading, is wrapped in an
	// OperationFailedException.
	try{
		DocumentType docType = context.getDocumentType(container.getDocumentTypeMemento(member.getSensor().getVersion(), namespace));

		String name = getRandomName(namespace, docType);

		// Only the first policy that generatePolicy returns is used. Its latest version takes the
		// sensor's default content when the broker supplies some; otherwise the generated content
		// is kept.
		Policy policy = docType.generatePolicy(name, policyRepository).get(0);
		BinaryData  binaryData = loadVPNBinaryData(member, namespace);
		if(binaryData != null){
			policy.getLatestVersion().setContent(binaryData.getContent());
		}
		return policy;
	}catch(Exception e){
		throw new OperationFailedException(e);
	}
}

private String getRandomName(String namespace, DocumentType docType)
{
		Random rand = new Random();
		String name = namespace.substring(namespace.lastIndexOf('/')+1,
				namespace.length()) + "_" + docType.getTypeMemento().getSchemaVersion()
					+ "_" + randomName(8);
		return name;
}

private byte[] getMeshContent(){
	CmlRepository cmlRepository = context.getSiteProtectorRepository().getCmlRepository();
	File file = new File(cmlRepository.getRepositoryPath().getAbsolutePath() + MESHFILEPATH);
	if(file.exists()){
		InputStream stream = null;
		try{
			stream = new BufferedInputStream(new FileInputStream(file));
			byte[] bytesRead = new byte[stream.available()];
			return bytesRead;
		}catch(FileNotFoundException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	return null;
}

private String randomName(int count){
   // Each of the count characters is drawn independently from 62 letters and digits, so eight
   // characters give 62^8 possible suffixes; the result is not checked for uniqueness.
   String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
   Random rnd = new Random();
   char[] pass = new char[count];
   for (int i=0; i<count; i++)   {
		pass[i] = chars.charAt(rnd.nextInt(chars.length()));
   }
   return new String(pass);
}

public void writeNewPolicy(final MeshMember member, PolicyVersion versionToSave){
  // The callback chains the write into deployment: once the session reports the saved version,
  // that version is deployed to the member's sensor, and any failure is only shown to the user.
  getSitePolicySession().writeNewPolicy(context, versionToSave, new AsynchronousCallback() {
    public void dataLoaded(Object data) {
      deploy(member, (PolicyVersion)data);
    }
    public void error(Throwable t) {
      context.showError(t);
    }
  });
}
	
public void writeNewVersion(final MeshMember member, PolicyVersion versionToSave){
	// A null id means the policy was never persisted, so this version replaces the policy's
	// current one and the whole policy is written instead of a new version.
	if(versionToSave.getPolicy().getId() == null){
		//policy was just created.
		versionToSave.getPolicy().replaceVersion(versionToSave);
		writeNewPolicy(member, versionToSave);
		return;
	}
	getSitePolicySession().writeNewVersion(context, null, versionToSave, new AsynchronousCallback() {
    
    public void dataLoaded(Object data) {
      deploy(member, (PolicyVersion)data);
    }
    
    public void error(Throwable t) {
      context.showError(t);
    }
  }, false);
}

/**
 * Deploy policy to sensor
 * @param member
 * @param policyVersion
 */
public void deploy(final MeshMember member, PolicyVersion policyVersion)
{
	// The job targets exactly one sensor and one policy version, using that sensor's own version
	// and mode.
	DeploymentJob deployJob = new DeploymentJob(new HashSet(Collections.singletonList(member.getSensor())), 
		new HashSet(Collections.singletonList(policyVersion)),
		member.getSensor().getAgentVersionAndMode());

	deployJob.setPolicyRepository(policyVersion.getPolicyRepository());
	deployJob.getJob().setCommand(deployJob);
	
  getSitePolicySession().deploy(context, deployJob, new AsynchronousCallback() {
    public void dataLoaded(Object data) {
      // forceAgentRefresh is read when this callback runs, not when deploy was called. When it is
      // set, the first version in the finished job is used to request an agent heartbeat.
      if(forceAgentRefresh){
        DeploymentJob job = (DeploymentJob)data;
        PolicyVersion policyVersion = (PolicyVersion)job.getPolicyVersions().toArray()[0];
        getSitePolicySession().agentsHeartbeatIn(context, policyVersion);
      }
    }
    
    public void error(Throwable t) {
      context.showError(t);
    }
  });
}

 /**
  * Load policy for the agent.
  * @param namespace
  */
 public Policy loadAgentPolicy(MeshMember member, String namespace)
				 throws ServiceException{
	 DocumentTypeMemento typeMemento= 
		 container.getDocumentTypeMemento(member.getSensor().getVersion(), namespace);
	 PolicyBroker broker = (PolicyBroker)context.getRemoteObject(PolicyBroker.class);
	 return broker.loadAgentPolicy(member.getSensor(), typeMemento, true);
 }
 
 /**
  * Save policy for the agent.
  * @param agentPolicy
  * @param namespace
  */
 public void saveAgentPolicy(Policy agentPolicy, byte[] contents, MeshMember member, String namespace)
			throws ServiceException{
	// Without an existing policy, a new one is created. The sensor's agent repository is reloaded
	// from the broker when its id is null, so the new policy attaches to a persisted repository.
	if(agentPolicy ==null){
		if(member.getSensor().getAgentRepository().getId() == null){
			PolicyBroker broker = (PolicyBroker)context.getRemoteObject(PolicyBroker.class);
			Agent agent = broker.loadAgentById(member.getSensor().getId());
			member.getSensor().setAgentRepository(agent.getAgentRepository());
		}

		// The document type is rebuilt from the namespace and the schema version registered for
		// this sensor's version.
		DocumentType docType =
			context.getDocumentType(new DocumentTypeMemento(namespace,
				getSchemaVersion(member, namespace)));

		agentPolicy = new PolicyImpl(member.getSensor().getAgentRepository(),
			getRandomName(namespace, docType), docType, contents);
	  // The session field is used directly; the constructor's group load has already created it.
	  // No callback is given, so unlike writeNewPolicy this save does not deploy.
	  sitePolicySession.writeNewPolicy(context, agentPolicy.getLatestVersion(), null);
		return;
	}

  // The latest version is copied before its content is replaced, which leaves the loaded policy's
  // own version untouched. The copy is saved as a new version, again without deployment.
  PolicyVersion versionToSave = agentPolicy.getLatestVersion().copy();
  versionToSave.setContent(contents);
  sitePolicySession.writeNewVersion(context, null, versionToSave, null, false);
}

 private void loadRepositoriesAndGroups()
 {
  getSitePolicySession().getRepositoriesAndGroups(context, new AsynchronousCallback() {
    public void dataLoaded(Object data) {
      Pair<List<PolicyRepository>, List<Group>> dataPair = (Pair<List<PolicyRepository>, List<Group>>)data;
      // Every group is compared with every repository, so the work grows with the product of their
      // counts.
      for(Group group: dataPair.getSecond()) {
          for(PolicyRepository repository: dataPair.getFirst()) {
            if(group.equals(repository.getGroup())) {
              groups.put(group, repository);
            }
          }
      }
    }
    
    public void error(Throwable t) {
      context.showError(t);
    }
  });
  }

	public Map<Group, PolicyRepository> getGroups(){
		return groups;
	}

	public String getI18nString(String i18nKey) {
		return I18n.getInstance().getI18n(i18nKey);
	}

	public Sensor getSensorRole() {
		return agentType;
	}

	public boolean shouldAgentRefresh() {
    // Stores the session's answer so that the next completed deployment knows whether to request
    // an agent heartbeat.
    forceAgentRefresh = getSitePolicySession().shouldAgentsHeartbeatIn(context);
    return forceAgentRefresh;
  }
}
