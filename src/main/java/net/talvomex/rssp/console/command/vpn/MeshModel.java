package net.talvomex.rssp.console.command.vpn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.talvomex.gui.ProgressMeter;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.util.GuidParseException;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;

public class MeshModel {

	private BinaryData	binaryData;
	private VPNMeshContext context;
	private DefaultMutableTreeNode root;
	private DefaultTreeModel meshTreeModel;
	private List removedMeshes = new ArrayList();
	private Map masterRuleSet;
	
	/**
     * The XML content namespace for vpn meshes.
     */
	public static final String MESH_NAMESPACE = "http://www.talvomex.net/cml/NetworkProtector/fwm";
	
	public static final String ROUTING_MODE = "ROUTING"; 
	public static final String ROUTING_HA_MODE = "ROUTINGHA";
	
	/**
	 * The <code>Logger</code> for this class.
	 */
	public static final Logger log = Logger.getLogger(MeshModel.class);

	/**
	 * Create a new MeshModel based on the given context.  This parses
	 * the binary data of the mesh from the repository.
	 * @param aContext The MeshContext used to load this model's data.
	 * @throws ServiceException If there is a problem loading the model.
	 * @throws IOException If there is a problem parsing the model.
	 * @throws JDOMException If there is a problem parsing the model.
	 */
	public MeshModel(VPNMeshContext aContext) throws ServiceException, IOException, JDOMException{
		context = aContext;
		// The root overrides isLeaf so the tree shows it as an expandable folder even when no
		// meshes have been loaded.
		root = new DefaultMutableTreeNode("Mesh", true) {
			public boolean isLeaf() {
				return false;
			}
		};
		binaryData = context.loadMesh();
		
		if(binaryData != null) {
			InputStream stream = new ByteArrayInputStream(binaryData.getContent());
			Element topNode = XmlUtil.parse(stream).getRootElement();
			// Documents without a version attribute are treated as version 1.1, the same version
			// writeMeshTo stamps on output.
			String version = topNode.getAttributeValue("version", "1.1");
			
			List meshList = topNode.getChildren("mesh", topNode.getNamespace());
			Iterator it = meshList.iterator();
			while(it.hasNext()) {
				Element meshElement = (Element)it.next();
				try {
					// Meshes carrying any "removed" attribute are skipped, so they never reach the
					// tree or the next save.
					if(meshElement.getAttributeValue("removed") == null) {
						root.add(new VPNMeshNode(meshElement, context.getAllComponents(), context.getSensorRole(), version));
					}
				} catch(GuidParseException e) {
					// Log and skip the unparsable mesh instead of failing the whole model.
					log.error(e.toString() + " received while parsing mesh " + meshElement.getAttributeValue("name"), e);
				}
			}
		}
		// The tree model is built after all parsed meshes are added, so no insert events are fired
		// for the initial contents.
		meshTreeModel = new DefaultTreeModel(getRoot());
	}

	/**
	 * This returns the root node of the tree view of the meshes.
	 * @return A root tree node of the meshes.
	 */
	public DefaultMutableTreeNode getRoot() {
		return root;
	}
	
	/**
	 * Save the mesh to the repository.
	 * @return A descriptor of the saved mesh.
	 * @throws IOException If there is a problem writing the mesh.
	 * @throws ServiceException If there is a problem writing the mesh.
	 */
	public BinaryData saveMesh() throws IOException, ServiceException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The rule set is kept in a field because meshAll returns it after saving; it holds the
		// result of the last save.
		masterRuleSet = writeMeshTo(baos);
		// binaryData comes from the constructor; if loadMesh returned null, saving fails here with
		// a NullPointerException.
		binaryData.setContent(baos.toByteArray());
		context.saveMesh(binaryData);
		return binaryData;
	}
	
	
	/**
	 * Write the mesh as an XML document to the provided output stream.
	 * @param os The output stream to write the output to.
	 * @return A copy of the generated master rule set for this
	 * mesh.
	 * @throws IOException If there is a problem writing the mesh.
	 */
	public Map writeMeshTo(OutputStream os) throws IOException {
		// Build the Rule Set and write it to the mesh RuleSet XML spot
		Map masterRuleSet = generateRuleSet();
		Element topElement = new Element("vpnmesh");
		topElement.setAttribute("version", "1.1");
        // Removed meshes are written as well as active ones, because the iterator returns both.
        Iterator meshIt = getAllMeshIterator();
        while(meshIt.hasNext()) {
        	VPNMeshNode current = (VPNMeshNode)meshIt.next();
        	Element meshElem = current.toElement(topElement.getNamespace());
            topElement.addContent(meshElem);
        }
        // The rulesets element always follows every mesh element in the written document.
        topElement.addContent(toRuleSet(masterRuleSet));
        Document doc = new Document(topElement);
        XMLOutputter outputter = new XMLOutputter();
        outputter.output(doc, os);
        return masterRuleSet;
	}

	/**
	 * Retrieve an XML blob of the ruleset as an {@link Element}.
	 * @return An Element containing the mesh data.
	 * @see {@link Element}
	 */
	public Element toRuleSet(Map masterRuleSet) {
		Element rulesetElement = new Element("rulesets");
        addRulesToElement(rulesetElement, masterRuleSet);
        return rulesetElement;
	}

	private void addRulesToElement(Element rulesetElement, Map masterRuleSet) {
		Iterator rulesetIterator = masterRuleSet.values().iterator();
		while(rulesetIterator.hasNext()) {
			rulesetElement.addContent(((RuleSet)rulesetIterator.next()).toElement());
		}
	}

	/**
	 * Get a map populated by agent ids as keys and the accompanying changes for
	 * that agent as the values.
	 * @return A map of agent ids to {@link RuleSet}s.
	 */
	public Map generateRuleSet() {
		Map masterRuleSet = new HashMap();
		Iterator meshIt = getAllMeshIterator();
		while(meshIt.hasNext()) {
			VPNMeshNode current = (VPNMeshNode)meshIt.next();
			mergeIntoMaster(current.mesh(), masterRuleSet);
		}
		
		return masterRuleSet;
	}

	/**
	 * The first rule set seen for an agent is cloned before it goes into the master map, so later
	 * merges never change the mesh's own rule set. For example, if two meshes both give agent 7 a
	 * rule set, the master entry is a clone of the first, merged with the second.
	 */
	private void mergeIntoMaster(Map meshesMap, Map masterRuleSet) {
		try {
			Iterator agentIdIt = meshesMap.keySet().iterator();
			while(agentIdIt.hasNext()) {
				Integer agentId = (Integer)agentIdIt.next();
				RuleSet ruleSet = (RuleSet)meshesMap.get(agentId);
				if(masterRuleSet.containsKey(agentId)) {
					RuleSet previousRuleSet = (RuleSet)masterRuleSet.get(agentId);
					previousRuleSet.merge(ruleSet);
				}
				else {
					masterRuleSet.put(agentId, ruleSet.clone());
				}
			}
		} catch (CloneNotSupportedException e) {
			// A rule set that cannot be cloned is treated as a programming error, not a
			// recoverable condition.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	
	/**
	 * Retrieve an XML blob of the ruleset as a String.
	 * @return An String containing the mesh data.
	 * @throws IOException Problem generating the mesh.
	 */
	public String getOutput() throws IOException{
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
		writeMeshTo(stream);
		// Uses the platform default charset to turn the bytes into text.
		return stream.toString();
	}
	
	
	/**
	 * Get an iterator over all the meshes in this model.
	 * @return An iterator of VPNMeshNodes of all active and 
	 * removed meshes.
	 */
	public Iterator getAllMeshIterator() {
		return new AllMeshesIterator();
	}
	
	/**
	 * Mesh all the meshes in this model and write the values
	 * to the server.
	 * @param meter The progress meter for the operation.
	 * @return A map of the {@link RuleSet}'s which can be used
	 * to fix the mesh associations.
	 * @throws TransformerException Error transforming the mesh 
	 * to an agent's firewall.
	 * @throws ServiceException Error loading an agent's firewall.
	 * @throws IOException Error writing the agent's firewall.
	 */
	public Map meshAll(ProgressMeter meter) 
			throws TransformerException, ServiceException, IOException {
		// Members are collected before saving; saveMesh also stores the rule set that is returned
		// at the end.
		Map sensorsToMesh = getMembersToMesh();
		try {
			if (meter != null) {
				meter.setMaximum(sensorsToMesh.size());
			}
			// The mesh is saved once, before any agent is transformed, and every agent reads that
			// same saved document.
			byte[] meshOutput = saveMesh().getContent();
			String namespace = MESH_NAMESPACE;
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
	
			// use the transformer factory to make a stylesheet
			SAXTransformerFactory stf = (SAXTransformerFactory) TransformerFactory
					.newInstance();
	
			if (log.isDebugEnabled()) {
				log.debug("Transformer implementation: "
						+ stf.getClass().toString());
			}
			// The progress counter is incremented before each member is processed, so it runs from
			// 0 to size - 1.
			int i=0;
			for (Iterator keyIterator = sensorsToMesh.keySet().iterator(); keyIterator.hasNext();) {
				MeshMember member = (MeshMember) sensorsToMesh.get(keyIterator.next());
				
				if (meter != null) {
					String msg = MessageFormat.format(
							context.getI18nString("VPNMesh.progress.loadFirewall"),
				            member.getSensorName());
					meter.setNote(msg);
					meter.setProgress(i++);
				}
				// The refresh request is made before the last member is transformed, not after it.
				if ( !keyIterator.hasNext() ) {
					// the last member: request an agent refresh
					context.shouldAgentRefresh();
				}
				if (member.getSensor().isSandbox()) {
					transformSandboxAgentPolicy(member, stf, meshOutput, namespace);
				} else {
					transformAgentPolicy(member, stf, meshOutput, namespace);
				}
				
				if (meter != null) {
					String msg = MessageFormat.format(
							context.getI18nString("VPNMesh.progress.saveFirewall"),
							member.getSensorName());
					meter.setNote(msg);
				}
			}
			// masterRuleSet was set by the saveMesh call above.
			return masterRuleSet;
		} finally {
			if (meter != null) {
				meter.close();
			}
		}
	}

	/**
	 * Transform and re-deploy the policy for the provided mesh member
	 * @param member The agent whose policy is about to be transformed
	 * @param stf The transformer factory for the transformation process
	 * @param meshOutput The generated and optimized main mesh document
	 * @param namespace The document namespace
	 * @throws ServiceException
	 * @throws TransformerException
	 */
	private void transformAgentPolicy(MeshMember member,
			SAXTransformerFactory stf, byte[] meshOutput, String namespace)
			throws ServiceException, TransformerException {
		// Since it is possible that deployment, in addition to the inheritance 
		// doesn't bring the policy on the agent, it may not exist
		// In that case, we have to create a policy.
		// First, try to find the inheritable policy
		byte[] contents = null;
		PolicyVersion version = null; 
		
		Pair<PolicyRepository, List<PolicyDeployment> > pair = context.loadPolicyDeployment(member, namespace);
		PolicyRepository repository = pair.getFirst();
		List<PolicyDeployment> deployments = pair.getSecond();
		
		// With no deployments at all, the lookup is skipped and a new policy is created below.
		if ( deployments.size() > 0) {
			
			for(PolicyDeployment deployment : deployments) {
				if(deployment.getTargetSensor() != null
						&& deployment.getTargetSensor().equals(member.getSensor()) ) {
					// The version is copied so that setting its content below does not change the
					// deployment's own version.
					version = deployment.getPolicyVersion().copy();
					contents = deployment.getPolicyVersion().getBinaryData().getContent();
					break;
				}
			}

			// didn't find it in the list of the deployments
			// need to find from one of the next level ancestors
			if ( version == null) {
				// This cast assumes every mesh member's sensor is also a DeploymentTarget.
				Integer parentId = ((DeploymentTarget)member.getSensor()).getDeploymentParentID();
				
				// Look at all the levels until either you run out of groups
				Iterator<Map.Entry<Group, PolicyRepository> > iterator = context.getGroups().entrySet().iterator();
				
				// The group entries are scanned again from the start each time parentId moves up
				// the hierarchy, so an ancestor is found whatever the iteration order.
				while (iterator.hasNext() ) {
					Map.Entry<Group, PolicyRepository> entry = iterator.next();
					
					Group group = entry.getKey();
					if (entry.getValue().equals(repository) 
						&& group.getId().equals(parentId) ) {
						
						version = getDeployedPolicyForGroup(deployments, group);
						if (version != null) {
							contents = version.getBinaryData().getContent();
							break;
						} else {
							// this sub-group is not deployed.
							// Look for the parent
							parentId = group.getParentId();
							iterator = context.getGroups().entrySet().iterator();
						}
					}
				}
			}
		} 
		
		// couldn't find the policy inherited or 
		// the agent and the policy was never deployed
		// need to create a new policy on the agent
		if (version == null) {
			// Reached when the agent, and every ancestor group found, has no deployed policy.
			Policy policy = context.createNewPolicy(member, namespace, repository);
			version = policy.getLatestVersion();
			contents = version.getBinaryData().getContent();
		}
		
		// deploy the updated policy
		contents = transformContents(member, stf, meshOutput, contents, namespace);
		
		log.debug("Saving the resulting firewall.");
		version.setContent(contents);
		version.setUserComment(I18n.getInstance().getI18n("iss.document.vpn.createNew.comment"));
		context.writeNewVersion(member, version);

	}
	
	/**
	 * Transform and re-deploy the policy for the provided SandBox agent.
	 * <ul>
	 * 	<li>First, load the policy on the sandbox first from the last time the policy was deployed</li>
	 *  <li>If the policy is is null (which means the sandbox does not have one), create one</li>
	 * </ul>
	 * @param member The agent whose policy is about to be transformed
	 * @param stf The transformer factory for the transformation process
	 * @param meshOutput The generated and optimized main mesh document
	 * @param namespace The document namespace
	 * @throws ServiceException
	 * @throws TransformerException
	 */
	private void transformSandboxAgentPolicy(MeshMember member,
			SAXTransformerFactory stf, byte[] meshOutput, String namespace)
					throws ServiceException, TransformerException {
		byte[] contents = null;
		
		// Try to load from the sandbox
		Policy agentPolicy = context.loadAgentPolicy(member, namespace);
		// agentPolicy may stay null; it is still passed to saveAgentPolicy, which must handle the
		// no-existing-policy case.
		if (agentPolicy != null) {
			contents = agentPolicy.getLatestVersion().getBinaryData().getContent();
		}
		
		// No policy found on the sandbox, so create a new one
		if (contents == null) {
			// Only the repository of the deployment lookup is used, to create the new policy.
			Pair<PolicyRepository, List<PolicyDeployment> > pair = context.loadPolicyDeployment(member, namespace);
			PolicyRepository repository = pair.getFirst();
			Policy policy = context.createNewPolicy(member, namespace, repository);
			contents = policy.getLatestVersion().getBinaryData().getContent();
		}
		
		// deploy the updated policy
		contents = transformContents(member, stf, meshOutput, contents, namespace);
		
		log.debug("Saving the resulting firewall.");
		context.saveAgentPolicy(agentPolicy, contents, member, namespace);
	}

	
	private byte[] transformContents(MeshMember member,
			SAXTransformerFactory stf, byte[] meshOutput, byte[] contents, String namespace)
					throws ServiceException, TransformerException {
		// form a transform from the mesh
		Transformer transformer = stf.newTransformer(context.getMeshSource());
		// pass the sensor Id into the XSL stylesheet
		transformer.setParameter("meshxml", "meshxml");
		transformer.setParameter("localComponent", member.getSensor().getComponentId());
		transformer.setURIResolver(new MeshURIResolver("meshxml", meshOutput));
	
		// perform the transformation
		log.debug("Meshing the firewall.");
		DOMResult domResult = new DOMResult();
		transformer.transform(new StreamSource(new ByteArrayInputStream(contents)), domResult);
	
		// Do the transformation specifically to fix up the rule ids
		log.debug("Fixing up the firewall rules.");
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		
		Transformer fixRuleIdTransform = stf.newTransformer(context.getFixRulesSource()); 
		// The second pass reads the DOM result of the first directly, so no serialisation happens
		// between the two stylesheets.
		fixRuleIdTransform.transform(new DOMSource(domResult.getNode()), new StreamResult(output));
		
		return output.toByteArray();
	}
	
	/**
	 * Check if the provided Policy is deployed on the specified agent
	 * @param deployments provided list of all the deployment in the group being checked
	 * @param group the group being checked
	 * @return the policy which is deployed on the specified agent in the specified group
	 */
	private PolicyVersion getDeployedPolicyForGroup(List<PolicyDeployment> deployments, Group group) {
		// find the deployment for the agent's parent
		for (PolicyDeployment deployment : deployments) {
			// Matches on the parent ID of each deployment's target, not on the target itself; the
			// first match wins.
			if (deployment.getDeploymentTarget().getDeploymentParentID()
					.equals(group.getId()) ) {
				PolicyVersion version = deployment.getPolicyVersion()
						.copy();
				return version;
			}
		}
		return null;
	}
	
	/**
	 * Get all of the members of the mesh on a by-agent basis.
	 * @return A map keyed by component id of all of the mesh members.
	 */
	private Map getMembersToMesh() {
		Map sensorsToMesh = new HashMap();
		Iterator meshIt = getAllMeshIterator();
		while(meshIt.hasNext()) {
			VPNMeshNode current = (VPNMeshNode)meshIt.next();
			Iterator memberIt = current.allMembersIterator();
			
			while(memberIt.hasNext()) {
				MeshMember member = (MeshMember)memberIt.next();
	
				// An agent in several meshes is kept only once, with the member from the first
				// mesh it appears in; later duplicates are ignored.
				if(!sensorsToMesh.containsKey(member.getSensor().getComponentId())) {
					sensorsToMesh.put(member.getSensor().getComponentId(), member);
				}
			}
		}
		return sensorsToMesh;
	}
	
	/**
	 * Get all the deployable components list. this returns a snapshot
	 * of all of the components that exist at time of execution that
	 * can be added to this mesh.
	 * @param current The mesh from which to retrieve the remaining agents.
	 * @return A list of all the agents that can be meshed. 
	 * @throws ServiceException If there is a problem retrieving the agents.
	 */
	public List getAllComponents(VPNMeshNode current) throws ServiceException {
		Map allComponents = context.getAllComponents();
		// The capacity is only a size hint and is zero if the mesh has more members than there
		// are components.
		List data = new ArrayList(Math.max(0, allComponents.size() - current.size()));
		
		String version = null;
		// The first member sets the version filter; with an empty mesh every version is accepted.
		if(current.size() > 0) {
			MeshMember member = current.getDefinition(0);
			version = getCompatibleSensorVersions(member);
		}
		for(Iterator it = allComponents.values().iterator(); it.hasNext();) {
			SensorInfo sensorInfo = (SensorInfo)it.next();
			AgentVersionAndMode mode = sensorInfo.getAgentVersionAndMode();
			if(!current.isMember(sensorInfo)) {
				// Compatibility is a substring test of the sensor version within the versions
				// string.
				if(version == null 
						|| version.indexOf(sensorInfo.getVersion()) >= 0) {
					// Only agents in routing or routing HA mode can be offered.
					if(mode != null && mode.getModeKey() != null && mode.matchesAny(ROUTING_MODE, ROUTING_HA_MODE)){
						data.add(sensorInfo);
					}
				}
			}
		}
		return data;
	}
	
	/**
	 * Get the versions for a given agent.
	 * @param member The member who's version information is to be retrieved.
	 * @return A String of the versions.
	 */
	public String getCompatibleSensorVersions(MeshMember member) {
		SensorInfo sensorInfo = member.getSensor();
		DocumentTypeMemento typeMemento = sensorInfo.getDeviceDescriptor().getDocumentTypeMemento(MESH_NAMESPACE);
		return sensorInfo.getSensorType().getDocumentTypeContainer().getSensorVersionsForTypeMemento(typeMemento);
	}
	

	/**
	 * Create a new mesh with the given name and the provided
	 * values.
	 * @param name The name of the mesh.
	 * @param agentsToMesh The agents to mesh.
	 * @return The created mesh node.
	 */
	public VPNMeshNode createNewMesh(String name, List agentsToMesh) {
		VPNMeshNode node = new VPNMeshNode(name);
		node.addAllToMesh(agentsToMesh);
		DefaultMutableTreeNode root = getRoot();
		root.add(node);
		// The new node was appended, so its index is the last child index.
		meshTreeModel.nodesWereInserted(getRoot(), new int[] {getRoot().getChildCount() - 1});
		return node;
	}
	
	
	/**
	 * Get a reference to the tree model associated
	 * to this mesh model.
	 * @return The treemodel.
	 */
	public TreeModel getTreeModel() {
		return meshTreeModel;
	}


	/**
	 * Remove the given mesh from the model and update the
	 * tree model to free the mesh members.
	 * @param selected The mesh node to remove.
	 */
	public void removeMesh(VPNMeshNode selected) {
		meshTreeModel.removeNodeFromParent(selected);
		// Members are cleared so that the removed mesh no longer holds those agents. It is kept
		// for writing and rule generation through AllMeshesIterator.
		selected.removeAllMembers();
		removedMeshes.add(selected);
	}


	/**
	 * Get an iterator over all of the active meshes.
	 * @return An iterator for all of the meshes that will be
	 * written during the next write operation.
	 */
	public Iterator getActiveMeshIterator() {
		return new NodeIterator(root);
	}
	
	
	/**
	 * Add the given agents to the mesh.
	 * @param node The mesh node to modify.
	 * @param members The agents to add to the mesh.
	 */
	public void addMembersToMesh(VPNMeshNode node, List members) {
		int count = node.getChildCount();
		node.addAllToMesh(members);
		int[] indexes = new int[members.size()];
		// The indexes assume addAllToMesh appends one child per member at the end.
		for(int i = 0; i < members.size(); i++) {
			indexes[i] = count++;
		}
		meshTreeModel.nodesWereInserted(node, indexes);
	}
	
	
	/**
	 * Removed the given agent from the mesh.
	 * @param node The mesh to modify.
	 * @param member The member to remove from the mesh.
	 */
	public void removeMeshMember(VPNMeshNode node, MeshMember member) {
		node.removeMember(member);
		for(int i = 0; i < node.getChildCount(); i++) {
			TreeNode child = node.getChildAt(i);
			if(child instanceof MeshMemberNode) {
				if(((MeshMemberNode)child).isSame(member)) {
					// Removing shifts later children down, and i still advances, so a matching
					// child right after the removed one is skipped.
					node.remove(i);
					meshTreeModel.nodesWereRemoved(node, new int[] {i}, new Object[]{child});
				}
			}
		}
	}


	/**
	 * A tree node iterator for those that are only grafted to an active
	 * tree.
	 */
	public class NodeIterator implements Iterator {
		int i =0;
		DefaultMutableTreeNode node;
		
		public NodeIterator(DefaultMutableTreeNode node) {
			this.node = node;
		}

		public void remove() {
			// Don't and will not
		}

		public boolean hasNext() {
			// Iterates the model's root, not the node passed to the constructor.
			return i < root.getChildCount();
		}

		public Object next() {
			Object next = root.getChildAt(i);
			i++;
			return next;
		}
		
	}
	
	/**
	 * Custom URI resolver that can offer up an in-memory
	 * document as an indirect file reference.  This is used from 
	 * a stylesheet template.
	 */
	public static class MeshURIResolver implements URIResolver {
		String docName;
		byte[] data;
		
		/**
		 * Create a new MeshURIResolver having the provided doc name
		 * and associated data.
		 * @param name The doc name.
		 * @param doc The binary data.
		 */
		public MeshURIResolver(String name, byte[] doc) {
			docName = name;
			data = doc;
		}
		
		/**
		 * <p>
		 * Resolve a URI for the doc passed in the constructor
		 * of this resolver.
		 * </p>
		 * <p>
		 * If the provided <var>href</var> does not match the 
		 * already defined <var>docName</var> then null is returned.
		 * </p>
		 * @param href The requested document reference.
		 * @param base Unused.
		 * @return A doc.
		 * @throws TransformerException Not thrown by this implementation.
		 */
		public Source resolve(String href, String base) throws TransformerException {
			// The match ignores case; any other href gets null, so the processor falls back to its
			// default resolution.
			if(href.equalsIgnoreCase(docName)) {
				return new StreamSource(new ByteArrayInputStream(data));
			}
			return null;
		}
		
	}
	
	private class AllMeshesIterator implements Iterator {

		int i = 0;
		Iterator removedIt = removedMeshes.iterator();
		
		public void remove() {
			// Don't
		}

		public boolean hasNext() {
			// Active meshes are returned first, then removed ones. Removed meshes are read through
			// a live iterator over the list, so changing that list during iteration can fail.
			return i < root.getChildCount() || removedIt.hasNext();
		}

		public Object next() {
			if(i < root.getChildCount()) {
				Object child = root.getChildAt(i);
				i++;
				return child;
			} else {
				return removedIt.next();
			}
		}
		
	}
}
