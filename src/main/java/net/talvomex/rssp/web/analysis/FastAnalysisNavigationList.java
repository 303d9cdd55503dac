package net.talvomex.rssp.web.analysis;

import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

import net.talvomex.rssp.console.analysis.PersistenceViewDefaults;
import net.talvomex.rssp.console.analysis.io.NavigationTranslationException;
import net.talvomex.rssp.console.analysis.io.XMLNavigationObject;
import net.talvomex.rssp.console.analysis.io.XMLNavigationReader;
import net.talvomex.rssp.console.analysis.navigation.AnalysisNavigationWorker;
import net.talvomex.util.CustomFilenameFilter;

/**
 * Holds the fast analysis navigation workers, one per ".navigation" file, in directory listing
 * order.
 */
public class FastAnalysisNavigationList
{
/**
 * Method getNavigationMap.
 * @param reportsPath
 * @param resourceBundle
 * @return ArrayList
 */
    public static ArrayList getNavigationMap(String reportsPath, ResourceBundle resourceBundle)
    throws NavigationTranslationException
    {
       // Each call rereads all files into a new list.
       return initMap (reportsPath, resourceBundle);
    }

    /**
     * Read the navigation XML files into NavigationWorker objects and add them to the list.
     *
     * @param reportsPath     directory holding the navigation files
     * @param resourceBundle  bundle passed to each worker
     * @return                the list of workers
     */
    private static ArrayList initMap (String reportsPath, ResourceBundle resourceBundle)
    throws NavigationTranslationException
    {
        ArrayList list = new ArrayList();
        XMLNavigationReader reader = new XMLNavigationReader();
        // listFiles returns null when the directory is missing or unreadable, and the loop then
        // throws.
        File[] files = getFileList(reportsPath);
        File analysisViewDirectory = new File(PersistenceViewDefaults.getBaseDir());
        for (int i = 0; i < files.length; i++)
        {
            XMLNavigationObject navObj = reader.read(files[i]);
            AnalysisNavigationWorker worker = new AnalysisNavigationWorker(navObj, false, analysisViewDirectory, resourceBundle);
            // The web side loads views from the reports directory rather than the default base
            // directory.
            worker.setViewLocationForWeb(reportsPath + File.separator + worker.getView());
            list.add(worker);
        }
        return list;
    }

    /**
     * Gets the navigation files in the given directory.
     *
     * @param reportsPath  directory to list
     * @return             The fileList value
     */
    private static File[] getFileList(String reportsPath)
    {
      /* Only accept files ending in .navigation */
      CustomFilenameFilter filter = new CustomFilenameFilter(".navigation");

      /* Get directory listing and populate the fileList */
      File[] fileList = new File(reportsPath).listFiles(filter);
      return fileList;
    }
}
