/*
 * Merges imported shared-object versions into the existing ones that have the same document type
 * memento, then cleans each result. A first transaction call loads binary data, backs up content
 * and merges. Its UI step drops cached panels and asks the user to resolve conflicts. A second
 * call then cleans every merged object before the callback receives the set. The backups in
 * modifiedObjects are what undoGlobalObjectChanges restores, so undo only covers versions merged
 * by this instance.
 */
package net.talvomex.rssp.console.document;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.MergeConflicts;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyTransformer;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.AsynchronousCallback;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * This class provides the import functionality for the Shared Object merge process.
 */
public class GlobalObjectImporter {
	private TabContext context;
	private SitePolicySession session;
	private Collection<PolicyVersion> parentObjects;
	private SupportDocumentDataStore sdds;
	private PolicyTransformer transformer;
	/**
	 * Content bytes captured before each merge, keyed by version; filled by backup and read back
	 * by undo.
	 */
	private Map<PolicyVersion, byte[]> modifiedObjects;

	public GlobalObjectImporter(TabContext context, SitePolicySession session, Collection<PolicyVersion> globalObjects,
			SupportDocumentDataStore sdds) {
		this.context = context;
		this.session = session;
		this.parentObjects = globalObjects;
		this.sdds = sdds;
		modifiedObjects = new HashMap<PolicyVersion, byte[]>();
		transformer = new PolicyTransformer();
	}

	public void mergeGlobalObjects(final Collection<PolicyVersion> objectsToImport, final AsynchronousCallback callback) {
		// An empty import collection skips both transactions and reports an empty set straight
		// away.
		if (!objectsToImport.isEmpty()) {
			session.getCurrentTransaction(context).executeCall(context.getCurrentSite(), new AsynchronousCall() {
				public Object execute() throws Exception {
					PolicyBroker pb = (PolicyBroker) context.getRemoteObject(PolicyBroker.class, false);
					List<Object[]> mergedItems = new ArrayList<Object[]>(parentObjects.size());
					for (PolicyVersion parentObject : parentObjects) {
						// The first import with an equal memento wins; parents with no match are
						// left out of the result.
						PolicyVersion objectToImport = findObjectToImport(objectsToImport, parentObject.getDocumentTypeMemento());
						if (objectToImport != null) {
							if (!parentObject.isBinaryDataLoaded()) {
								// The reference is replaced by the loaded version, so backup and
								// merge both see its content.
								parentObject = pb.loadBinaryData(parentObject);
							}
							// Both sides are backed up before merge changes the parent, so undo
							// can restore each one.
							backup(parentObject, objectToImport);
							Map<Element, MergeConflicts> conflicts = parentObject.merge(objectToImport);
							// Stored as parent, import and conflicts, in that order; updateUI
							// unpacks them by the same indexes.
							mergedItems.add(new Object[] { parentObject, objectToImport, conflicts });
						}
					}
					return mergedItems;
				}

				public void updateUI(Object result) {
					List<Object[]> mergedItems = (List<Object[]>) result;
					Set<PolicyVersion> resultObjects = new HashSet<PolicyVersion>(mergedItems.size());
					try {
						for (Object[] mergedItem : mergedItems) {
							PolicyVersion parentObject = (PolicyVersion) mergedItem[0];
							PolicyVersion objectToImport = (PolicyVersion) mergedItem[1];
							Map<Element, MergeConflicts> conflicts = (Map<Element, MergeConflicts>) mergedItem[2];
							// Cached panels for both policies are dropped, so no panel keeps
							// showing content from before the merge.
							session.removeGlobalPanel(parentObject.getPolicy());
							session.removeGlobalPanel(objectToImport.getPolicy());
							resolveConflicts(parentObject, conflicts);
							resultObjects.add(parentObject);
						}
					} catch (Exception e) {
						callback.error(e);
						return;
					}
					cleanAndReturnGlobalObject(resultObjects, callback);
				}

				public void onException(Throwable e) {
					callback.error(e);
				}
			});
		} else {
			callback.dataLoaded(Collections.EMPTY_SET);
		}
	}

	public List<PolicyVersion> transformDependentPolicies(List<Policy> policies) throws IOException, JDOMException {
		List<PolicyVersion> newVersions = new ArrayList<PolicyVersion>(policies.size());
		for (Policy policy : policies) {
			// When the transformer returns null, the untransformed latest version is kept, so the
			// result has the same size and order as the input.
			PolicyVersion newPolicyVersion = transformer.transform(policy.getLatestVersion());
			newVersions.add(newPolicyVersion != null ? newPolicyVersion : policy.getLatestVersion());
		}
		return newVersions;
	}

	public PolicyTransformer getTransformer() {
		return transformer;
	}

	public void undoGlobalObjectChanges() {
		for (PolicyVersion globalObject : modifiedObjects.keySet()) {
			// Restores every backed-up version and drops its panel; entries stay in the map, so a
			// second call restores them again.
			globalObject.setContent(modifiedObjects.get(globalObject));
			session.removeGlobalPanel(globalObject.getPolicy());
		}
	}

	private void cleanAndReturnGlobalObject(final Set<PolicyVersion> resultObjects, final AsynchronousCallback callback) {
		// This local store wraps the original support store together with the merged objects, so
		// cleaning sees the merge results.
		final SupportDocumentDataStore sdds = new MergeSupportDocumentDataStore(context, this.sdds, resultObjects);
		session.getCurrentTransaction(context).executeCall(context.getCurrentSite(), new AsynchronousCall() {
			public Object execute() throws Exception {
				for (PolicyVersion globalObject : resultObjects) {
					cleanObject(globalObject, sdds);
				}
				return resultObjects;
			}

			public void updateUI(Object result) {
				callback.dataLoaded(result);
			}

			public void onException(Throwable e) {
				callback.error(e);
			}
		});
	}

	private void backup(PolicyVersion... globalObjects) {
		for (PolicyVersion go : globalObjects) {
			// A version backed up again replaces its earlier entry with its current content.
			modifiedObjects.put(go, go.getBinaryData().getContent());
		}
	}

	private void cleanObject(PolicyVersion globalObject, SupportDocumentDataStore sdds) throws ResourceLoadingException {
		MergeGlobalObjectContentController controller = new MergeGlobalObjectContentController("merge", context, session, globalObject, sdds);
		// Each object gets its own controller, built against the shared session and the merge
		// support store.
		controller.cleanGlobalObject();
	}

	private PolicyVersion findObjectToImport(Collection<PolicyVersion> objectsToImport, DocumentTypeMemento documentTypeMemento) {
		for (PolicyVersion go : objectsToImport) {
			if (go.getDocumentTypeMemento().equals(documentTypeMemento)) {
				return go;
			}
		}
		return null;
	}

	/**
	 * Return true if the given set of conflicts (mapped by element) contains
	 * one or more resolvable conflicts.
	 * 
	 * @param conflicts the conflict set
	 * @return true if resolvable conflicts exist 
	 */
	private boolean hasConflicts(Map<Element, MergeConflicts> conflicts) {
		for (MergeConflicts elementConflicts : conflicts.values()) {
			if (elementConflicts.anyConflicts() && elementConflicts.canUserResolve()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Resolve conflicts based on the given conflict set.  Resolvable conflicts result in a
	 * modal dialog to display the conflicts to the user; if there are none, nothing is done.
	 * Cancelling the dialog aborts the merge with a CancelMergeException.
	 * 
	 * @param spObject the merged object
	 * @param conflicts the conflict set mapped by source element  
	 * @throws ResourceLoadingException if resources cannot be loaded
	 * @throws ServiceException if service error encountered
	 * @throws IOException if file error encountered
	 * @throws JDOMException if XML parsing error encountered
	 */
	private void resolveConflicts(PolicyVersion spObject, Map<Element, MergeConflicts> conflicts) throws ResourceLoadingException,
			ServiceException, IOException, JDOMException {
		// Conflicts that are absent or not user-resolvable open no dialog and leave the merged
		// content as it is.
		if (!hasConflicts(conflicts)) {
			return;
		}
		MergeGlobaObjectPanel mergePanel = new MergeGlobaObjectPanel(context, session, spObject, sdds);
		StandardDialog dialog = StandardDialog.createOkCancelHelp(context.getMainWindow(), mergePanel, mergePanel.getInputVerifier(),
				mergePanel.getHelpAction());
		dialog.setTitle(I18n.getInstance().getI18n("MergeGlobaObjectPanel.title", new Object[] { spObject.getDocumentType().getDocumentLabel() }));
		// 1 is the OK result of the dialog
		if (dialog.showDialog() == StandardDialog.OK_OPTION) {
			// Saving applies the user's choices using the shared transformer; the panel is
			// disposed only on this path.
			mergePanel.saveGlobalObject(transformer, conflicts);
			mergePanel.dispose();
		} else {
			throw new CancelMergeException("Merge Canceled");
		}
	}
}
