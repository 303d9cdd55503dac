package net.talvomex.rssp.entity.policy;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * AutoRenameMergeConflictCorrection automatically attempts to fix the merge conflict by renaming
 * by appending the given suffix to its name. Subclasses choose the suffix.
 *
 */
public abstract class AutoRenameMergeConflictCorrection implements MergeConflictCorrection {

  /**
   * Supplies the attribute that doCorrection appends the suffix to.
   */
  private MergeComparison mergeComparison;

  public AutoRenameMergeConflictCorrection(final MergeComparison mergeComparison) {
    this.mergeComparison = mergeComparison;
  }

  public boolean doCorrection(final Element source, final String rename) throws JDOMException {
    // The attribute is selected twice; if the XPath matches nothing, this throws
    // NullPointerException. It always returns true.
    mergeComparison.selectAttribute(source).setValue(mergeComparison.selectAttribute(source).getValue() + rename);
    return true;
  }
}
