/*
 * Carries an added, updated or deleted event about one or more analysis views, passing the payload
 * and event name to IssMessage and keeping the views as a list.
 */
package net.talvomex.rssp.entity.analysis;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.jms.IssMessage;

public class AnalysisViewMessage extends IssMessage {
  public final static String ADDED = "added";
  public final static String UPDATED = "updated";
  public final static String DELETED = "deleted";

  private List<AnalysisView> analysisViews;

  public AnalysisViewMessage(AnalysisView dv, String event) {
    super(dv, event);

    // A single view is wrapped in a new list.
    this.analysisViews = new ArrayList<AnalysisView>();
    this.analysisViews.add(dv);

  }

  public AnalysisViewMessage(List<AnalysisView> dvs, String event) {
    super(dvs, event);

    // The caller's list is stored as it is, not copied.
    this.analysisViews = dvs;
  }

  public List<AnalysisView> getAnalysisViews() {
    return analysisViews;
  }
}
