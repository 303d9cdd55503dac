/*
 * Reports whether any group already has a deployed, non-global policy version for a document type
 * that the transformations between two versions produce. The first overload resolves those
 * transformations for a namespace and delegates to the second, which walks the group tree and
 * returns true at the first match.
 */
package net.talvomex.rssp.install.xpu;

import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.document.transform.PolicyTransformationParameter;
import net.talvomex.rssp.document.transform.Transformation;
import net.talvomex.rssp.document.transform.TransformationStep;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.UnsupportedTransformationException;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.ServiceFacade;

public class PolicyDeploymentChecker {

	public static Boolean arePoliciesDeployed(ServiceFacade services, String namespace,
											  String fromVersion, String toVersion) throws UnsupportedTransformationException 
	{
		Sensor sensorType = ServerSideRoleManager.getInstance().getSensorForNamespace(namespace);
		List<Transformation> transformations = sensorType.getDocumentTypeContainer().getTransformations(fromVersion, toVersion);
		
		return arePoliciesDeployed(services, transformations);
	}	
	
	/**
	 * Each group is checked against each step output that is a PolicyTransformationParameter; 3
	 * groups and 2 such outputs mean up to 6 broker lookups, ending early at the first hit.
	 */
	public static Boolean arePoliciesDeployed(ServiceFacade services, List<Transformation> transformations) {
		try {
			Tree tree = services.getGroupBroker().getGroupTree(Boolean.TRUE);
			Iterator i = tree.iterator();
			while (i.hasNext()) {
				Group group = (Group)i.next();
				for (Transformation transform : transformations) {
					for (TransformationStep step :transform.getSteps()) {
						if (step.getOutput() instanceof PolicyTransformationParameter) {
							PolicyTransformationParameter output = (PolicyTransformationParameter)step.getOutput();
							DocumentTypeMemento docType = output.getDocumentTypeMemento();
							PolicyVersion policy = services.getPolicyBroker().getDeployedPolicyVersion(group, docType, false);
							// Global object versions are not counted as deployed.
							if (policy != null && ! policy.isGlobalObjectVersion()) {
								return true;
							}
						}
					}
				}
			}
		} catch (ServiceException e) {
			// A ServiceException counts as deployed, so with -c a broker failure ends the run
			// instead of letting the migration proceed.
			e.printStackTrace();
			return true;
		}
		// Also the result when the tree has no groups or no step has a policy output.
		return false;
	}

	
}
