/*
 * Resolves an analysis view by name from the current site's analysis cache and turns it into a
 * persistence view, using the view directory from the controller or the site repository. When the
 * name is not cached, the lookup retries with DEFAULT_NAME, and it throws a
 * PermissionSecurityException for REPORT_READ when that view is missing as well. getDefaultView
 * takes its name from console configuration and passes exceptions on, while getPersistenceView
 * shows any failure through the context and returns null.
 */
package net.talvomex.rssp.console.analysis;

import java.io.File;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;

public class DefaultViewFactory {
    
    /**
     * Fallback view name; comparing against it also stops the lookup from recursing more than
     * once.
     */
    private static final String DEFAULT_NAME = "iss.analysis.view.eventAnalysisEventName";
    
    public static PersistenceView getDefaultView(AnalysisContentController controller) throws Exception {
        
        // The configured name may match no cached view, in which case the fallback below is used.
        String fileName = controller.getContext()
                .getConfig("/iss/console/analysis/defaultview/@value");
        AnalysisView view = getAnalysisView(controller.getContext(), fileName);
        return view.getPersistenceView(controller.getContext(),
                controller.getAnalysisViewDirectory());
    }

    // Falls back to the default view when the named view is not in the cache
    private static AnalysisView getAnalysisView(TabContext context, String name) throws Exception {
        List<AnalysisView> views = context.getAppBusinessModel().getAnalysisCache(context.getCurrentSite(), false).getAnalysisViews();
        AnalysisView defaultView = null;
        for(AnalysisView view : views) {
            // Exact, case-sensitive match on the first view with this name; a null name matches
            // nothing and goes straight to the fallback.
            if (view.getName().equals(name)) {
                defaultView = view;
                break;
            }
        }
        if (defaultView == null) {
            // With name "X" missing, this recurses once with DEFAULT_NAME; if that is missing too,
            // the inner call throws naming the default view, so the throw below is reached only
            // when the default name itself was asked for.
            if (!DEFAULT_NAME.equals(name)) {
                defaultView = getAnalysisView(context, DEFAULT_NAME);
            }
            if (defaultView == null) {
                throw new PermissionSecurityException(name, PermissionUtil.REPORT_READ);

            }
        }
        return defaultView;
    }

    /**
     * Every failure, including the permission exception, is shown to the user here, so callers
     * must handle a null result.
     */
    public static PersistenceView getPersistenceView(String name, TabContext context)
        throws PersistenceViewTranslationException {
        try {
            AnalysisView view = getAnalysisView(context, name);
            return view.getPersistenceView(context, getAnalysisDirectory(context));
        } catch (Exception e) {
            context.showError(e);
            return null;
        }
    }
    
    public static File getAnalysisDirectory(TabContext context) {
        return context.getSiteProtectorRepository().getAnalysisDirectory();
    }
}
