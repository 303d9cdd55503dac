package net.talvomex.rssp.web.analysis;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import net.talvomex.rssp.console.analysis.SelectionFilterBuilder;
import net.talvomex.rssp.console.analysis.exceptions.NoRowSelectedException;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.analysis.navigation.AnalysisNavigationWorker;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.PersistenceViewImpl;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.web.actions.AnalysisAction;
import net.talvomex.rssp.web.actions.GroupTreeCacheManager;
import net.talvomex.rssp.web.beans.AnalysisData;
import net.talvomex.rssp.web.utils.ObjectPersistenceUtil;

/**
 * Resolves one fast analysis request: picks the navigation worker by the "question" index, finds
 * the stored row by "hashCode", and builds the target view for the current group.
 */
public class FastAnalysisHelper
{

      final int NO_ID = -1;
      private HttpServletRequest request = null;
      private PersistenceView view = null;
      private AnalysisNavigationWorker worker = null;
      private String question= null;
      private String hashCode= null;
      private ManagedObject managedObject;

      /**
       * Constructor for the FastAnalysisHelper object
       *
       * @param request                  the current request
       * @param view                     the current view
       * @exception LocalizedException   if the group tree cannot be read
       */
      public FastAnalysisHelper(HttpServletRequest request, PersistenceView view)
        throws LocalizedException
      {
        this.request = request;
        this.view = view;
        this.hashCode = request.getParameter("hashCode");
        this.question = request.getParameter("question");
        // The list is built at startup from the navigation files; the "question" parameter is an
        // index into it.
        ArrayList workerList = (ArrayList)request.getSession()
          .getServletContext().getAttribute("fastAnalysisNavMap");
        // A missing or non-numeric "question" throws NumberFormatException here.
        Integer questionValue = new Integer(question);
        this.worker = (AnalysisNavigationWorker)workerList.get(questionValue);
        // The managed object must be set on the incoming view before any action runs, because
        // workers use it to scope the query.
        this.managedObject = getManagedObject();
        view.setManagedObject(this.managedObject);     // set managedObject on currentView
      }

      /**
       * Gets the targetViewName attribute of the FastAnalysisHelper object
       *
       * @return   The targetViewName value
       */
      public String getTargetViewName()
      {
        return worker.getView();
      }

      /**
       * Gets the persistence view to show for the fast analysis request.
       *
       * @return   The resulting view
       */
      public PersistenceView getPersistenceViewForFastAnalysis()
        throws IOException, ClassNotFoundException, InterruptedException,
               PersistenceViewTranslationException
      {
        PersistenceView outView = null;

        ObjectPersistenceUtil objectPersistenceUtil =
          ObjectPersistenceUtil.getInstance(request.getSession());

        ArrayList analysisData =
          objectPersistenceUtil.readData(request.getSession(), "analysis");

        // The hash code sent by the hovered button picks the stored row it was rendered for.
        AnalysisData data = getAnalysisDataForHash(analysisData, hashCode);
        if (data != null)
        {
          try{
            outView =
              worker.performAction(buildFilterForAnalysisData(data, view), view, managedObject);
            outView.setManagedObject(managedObject);
          } catch (NoRowSelectedException nrsE) {
            nrsE.printStackTrace();
          }

        } else {
          // there was no matching analysisData, so we'll just use the "default initialized view"
          WebPersistenceView webviewform =
            (WebPersistenceView)request.getSession().getAttribute("webPersistenceView");
          // Falls back to the view in the session form when the hash matches no stored row.
          outView = webviewform.getPersistenceView();
          if (outView == null)
          {
            // this must be the start up case
            outView = new PersistenceViewImpl(AnalysisAction.getObservanceColumns());
          }
        }
        return outView;
      }

      /**
       * Finds the analysis row whose fast analysis hash code matches the given one.
       *
       * @param analysisData  the stored analysis rows
       * @param hashCode      the hash code to look for
       * @return              the matching row, or null
       */
      private AnalysisData getAnalysisDataForHash(ArrayList analysisData, String hashCode)
      {
        AnalysisData data = null;
        for (int i = 0; i < analysisData.size(); i++)
        {
          data = (AnalysisData)analysisData.get(i);
          if (data.getFastAnalysisHashCode().compareTo(hashCode) == 0)
          {
            return data;
          }
        }
        return null;
      }

      /**
       * Builds the filters selecting the given analysis row in the given view.
       *
       * @param data                 the selected row
       * @param view                 the current view
       * @return                     the filters for the selection
       */
      private FilterCollection buildFilterForAnalysisData(AnalysisData data, PersistenceView view)
        throws NoRowSelectedException
      {
        SelectionFilterBuilder selectionBuilder =
          new SelectionFilterBuilder(data, view);
        return selectionBuilder.getFiltersFromSelectionAsCollection();
      }

      /**
       * Gets the managed object for the current group, or the group tree root if none is set.
       *
       * @return                        The managedObject value
       * @exception LocalizedException  if the group tree cannot be read
       */
      private ManagedObject getManagedObject()
        throws LocalizedException
      {
        Group group = (Group)request.getSession().getAttribute("currentGroup");
        if (group == null) {
          User user = (User)request.getSession().getAttribute("WebUser");
          if (user != null) {
            group = GroupTreeCacheManager.getInstance().getGroupTreeWeb(user).getRoot();
          } else {
            group = GroupTreeCacheManager.getInstance().getGroupTree().getRoot();
          }
        }
        return new GroupNode(group);
      }
}
