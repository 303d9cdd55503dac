/*
 * Rewrites references left stale by an auto-rename. It reads the old name from the source element
 * and the new name from the merged element, asks each correction registered for the version's
 * policy for the attributes under the root that still hold the old name, and sets them to the new
 * one.
 */
package net.talvomex.rssp.entity.policy;

import java.io.IOException;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * <p>Class name: net.talvomex.rssp.entity.policy.AutoRenamePolicyTransformAction<br/>
 */
public class AutoRenamePolicyTransformAction implements PolicyTransformAction {

  MergeComparison comparison;
  MergingPath mergingPath;
  private Element source;
  private Element mergedElement;

  public static final String ACTION_NAME = "autorename";

  public AutoRenamePolicyTransformAction(MergingPath mergingPath, MergeComparison mergeComparison, Element source, Element mergedElement) {
    this.comparison = mergeComparison;
    this.mergingPath = mergingPath;
    this.source = source;
    this.mergedElement = mergedElement;
  }

  public boolean transform(PolicyVersion policyVersion, Element rootElement) throws JDOMException, IOException {
    boolean changed = false;

    // The merged element carries the renamed value, while the source still holds the value that
    // existing references point to.
    String newName = comparison.select(mergedElement);
    String originalValue = comparison.select(source);

    List<MergePolicyCorrection> corrections = comparison.getPolicyCorrectionsFor(policyVersion.getPolicy());
    for (MergePolicyCorrection correction : corrections) {
      List<Attribute> matchingAttributes = correction.getAttributesForCorrection(
          rootElement, mergingPath, policyVersion.getNamespace().getNamespace(), originalValue);
      // The result is false when no correction is registered or none finds a matching attribute.
      for (Attribute attr : matchingAttributes) {
        attr.setValue(newName);
        changed = true;
      }
    }

    return changed;
  }

  public MergeComparison getComparison() {
    return comparison;
  }
}
