package net.talvomex.rssp.console.analysis;

import java.io.InputStream;
import java.util.ArrayList;

import net.talvomex.cpe.PolicySaveListener;
import net.talvomex.cpe.StreamPolicyDataStore;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * This is for providing values from database to the dynamic combo box in
 * filter.
 *
 */
public class AdvancedFilterPolicyDataStore extends StreamPolicyDataStore {
  private AnalysisBroker analysisBroker;

  /**
   * Instantiates a new filter policy data store.
   *
   * @param analysisBroker
   *          the broker used to read the values
   * @param inputStream
   *          the policy input stream
   * @param policyName
   *          the policy name
   * @param policySaveListener
   *          the save listener
   */
  public AdvancedFilterPolicyDataStore(AnalysisBroker analysisBroker, InputStream inputStream, String policyName, PolicySaveListener policySaveListener) {
    super(inputStream, policyName, policySaveListener);
    this.analysisBroker = analysisBroker;
  }

  /**
   * Values used to fill the dynamic combo box for the given column.
   */
  public ArrayList getValuesByDimension(String columnName) throws ServiceException {
    // Second argument is always 0 here.
    return analysisBroker.readValuesByDimension(columnName, 0);
  }
}
