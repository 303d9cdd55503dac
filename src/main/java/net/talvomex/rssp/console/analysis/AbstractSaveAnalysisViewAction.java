package net.talvomex.rssp.console.analysis;

import java.awt.Component;
import net.talvomex.rssp.security.acl.api.Acl;
import java.util.List;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.rssp.console.AppAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.acl.AclImpl;
import net.talvomex.rssp.security.acl.ObjectAclBroker;

/**
 * The base class for actions designed to save the current analysis view.
 *
 */
public abstract class AbstractSaveAnalysisViewAction extends AppAction {
  protected AnalysisContentController controller;
  protected Component parent;

  public AbstractSaveAnalysisViewAction(AnalysisContentController controller, String i18nkey, String[] icon,
      Component parent) {
    super(i18nkey, icon);
    this.controller = controller;
    this.parent = parent;
  }

  /**
   * Determines whether the filename is non-empty and does not contain unwanted
   * characters
   *
   * @param filename - the filename to test
   * @return <code>true</code> for valid filename, false otherwise
   */
  public static boolean isValidFilename(String filename) {
    // Throws NullPointerException on a null filename.
    filename = filename.trim(); // Get rid of whitespace on edges

    // The regular expression allows spaces within the filename, but not within
    // words.
    // The regular expression is limited to Windows OS limitations.
    return filename.matches("^[^ \\\\/:*?\"\"<>|]+([ ]+[^ \\\\/:*?\"\"<>|]+)*$");
  }

  /**
   * Creates an ACL for the new view, stores its id on the view, then checks the ACL back in; the
   * id must be set before checkin.
   */
  protected void createAcl(AnalysisView newView, TabContext context) throws ServiceException {
    AclService service = (AclService) context.getRemoteObject(AclService.class, (BlockableWindow) parent);
    ObjectAclBroker aclBrokerNew = context.getAppBusinessModel().getSite(context.getCurrentSite())
        .getObjectAclBroker();
    aclBrokerNew.setEntity(newView);
    aclBrokerNew.create(service, context.getAppBusinessModel().getUser(context.getCurrentSite()));
    Acl newAcl = aclBrokerNew.checkout();
    newView.setAclId(((AclImpl) newAcl).getAclValue());
    aclBrokerNew.checkin(service, newAcl);
  }

  /**
   * Matches on the localized name from the cached view list; returns null when none matches.
   */
  protected AnalysisView getAnalysisView(String name) {
    List<AnalysisView> analysisViews = controller.getAnalysisCache(false).getAnalysisViews();
    for (AnalysisView analysisView : analysisViews) {
      if (analysisView.getI18nName().equals(name)) {
        return analysisView;
      }
    }

    return null;
  }

  protected AnalysisView saveView(AnalysisView analysisView, PersistenceView persistenceView) throws ServiceException {
    AnalysisBroker broker = (AnalysisBroker) controller.getContext().getRemoteObject(AnalysisBroker.class,
        (BlockableWindow) parent);
    // The server returns the saved view; the reloaded cache reflects it.
    analysisView = broker.saveAnalysisView(analysisView, persistenceView);
    // Refresh the cache
    controller.getAnalysisCache(true);
    return analysisView;
  }
}
