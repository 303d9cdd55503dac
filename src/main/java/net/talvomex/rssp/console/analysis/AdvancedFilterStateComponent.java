package net.talvomex.rssp.console.analysis;

/**
 * The implementers of this interface is able to
 * be in 2 states: basic and extended.
 * Extended is when they display extra controls
 * and become more direct refinement of current view contents.
 *
 */
public interface AdvancedFilterStateComponent {
  /**
   * Switch to the basic state without the extra controls.
   */
  public void setBasic();
  public void setAdvanced();
  public boolean isAdvanced();
}
