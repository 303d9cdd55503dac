/*
 * Holds everything the steps of one transformation share: the repository that locates stylesheets,
 * the policy broker, the deployment target, a role cache and the user's comment. The temporary
 * storage map is supplied by the caller and is where parameters cache loaded documents,
 * intermediate results and flags; reset clears that same map, so the caller sees it empty
 * afterwards. The result storage is private to the context and keeps whatever moveTempToResult
 * copied before the reset.
 */
package net.talvomex.rssp.document.transform;

import java.util.HashMap;
import java.util.Map;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.DocumentTypeResolver;
import net.talvomex.rssp.entity.RoleCache;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;

public class TransformationContext implements DocumentTypeResolver {

	private CmlRepository cmlRepository;
	private DeploymentTarget target;
	private PolicyBroker policyBroker;
	private Map<String, Object> temporaryStorage;
	/**
	 * Defaults to true, and the six-argument constructor passes true as well.
	 */
	private boolean shouldCreateEmpty = true;
	private RoleCache roleCache;
	private String userComment;
	private Map<String, Object> resultStorage;

	
	
	/**
	 * @param repository
	 * @param policyBroker
	 * @param target
	 * @param tempStorage
	 * @param shouldCreateAnEmpty
	 * @param roleCache
	 * @param userComment
	 */
	public TransformationContext(CmlRepository repository, PolicyBroker policyBroker, DeploymentTarget target, Map<String, Object> tempStorage, boolean shouldCreateAnEmpty, RoleCache roleCache, String userComment) {
		super();
		this.cmlRepository = repository;
		this.policyBroker = policyBroker;
		this.target = target;
		this.temporaryStorage = tempStorage;
		this.shouldCreateEmpty = shouldCreateAnEmpty;
		this.roleCache = roleCache;
		this.userComment = userComment;
		// The result storage starts empty for each context instance.
		this.resultStorage = new HashMap<String, Object>();
	}

	public TransformationContext(CmlRepository repository, PolicyBroker policyBroker, DeploymentTarget target, Map<String, Object> tempStorage, RoleCache roleCache, String userComment){
		this( repository, policyBroker, target, tempStorage, true, roleCache, userComment);
	}

	
	/**
	 * @return CmlRepository
	 */
	public CmlRepository getCmlRepository() {
		return cmlRepository;
	}
	
	/**
	 * @return PolicyBroker
	 */
	public PolicyBroker getPolicyBroker() {
		return policyBroker;
	}

	/**
	 * @return the target
	 */
	public DeploymentTarget getTarget() {
		return target;
	}

	public RoleCache getRoleCache() {
		return roleCache;
	}
	
	public Map<String, Object> getTemporaryStorage() {
		return temporaryStorage;
	}

	public boolean shouldCreateEmpty(){
		return shouldCreateEmpty;
	}

	public void reset() {
		temporaryStorage.clear();
	}
	
	public Map<String, Object> getResultStorage() {
		return resultStorage;
	}

	public void moveTempToResult() {
		// Copies every temporary entry and overwrites result entries that have equal keys; the
		// temporary map itself is left intact.
		resultStorage.putAll(temporaryStorage);
	}

	public String getUserComment() {
		return userComment;
	}

	public DocumentType getDocumentType( DocumentTypeMemento docTypeMemento ) {
		// Delegates to the role cache given at construction.
		return getRoleCache().getDocumentType(docTypeMemento);
	}
	
}
