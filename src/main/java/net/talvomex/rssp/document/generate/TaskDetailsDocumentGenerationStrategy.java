/*
 * Produces guid policies from task results fetched through TaskServicesAPI. Named policy
 * generation is rejected with OperationNotSupportedException.
 */
package net.talvomex.rssp.document.generate;

import java.util.List;

import javax.naming.OperationNotSupportedException;

import net.talvomex.ms.task_services.ejb.memento.Task;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.GuidPolicy;
import net.talvomex.rssp.entity.GuidPolicyImpl;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.server.TaskServicesAPI;

public class TaskDetailsDocumentGenerationStrategy implements DocumentGenerationStrategy {

	@Override
	public List<Policy> generatePolicy(String name, DocumentType docTypeMemento, PolicyRepository policyRepository)
			throws Exception {
		throw new OperationNotSupportedException();
	}

	@Override
	public GuidPolicy generateGuidPolicy(DocumentType docType,
			String guid, Object data, String name) throws Exception {
		// The data argument must be a Task; any other type fails here with ClassCastException, and
		// a null would fail on the getTaskId call.
		Task task = (Task) data;
		byte[] taskResults = TaskServicesAPI.getTaskResults(task.getTaskId(), task.getInstanceId(), null);
		return new GuidPolicyImpl(guid, docType, taskResults);
	}

}
