package net.talvomex.rssp.console.ondemand;

/**
 * Interface for ODS refresh listener.
 *
 */
public interface OnDemandServicesRefreshListener {
  /**
   * Called to have the implementor reload its On Demand Services data.
   */
  void refresh();
}
