package net.talvomex.rssp.console;

import java.io.File;

import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.TreeRemoteControl;

/**
 * The Right Hand "normal" content.  This is the right hand side "business" of the console typically and varies
 * depending on what is being selected.
 */
public abstract class RightHandContentController extends ContentController
{

   protected ManagedObject currentManagedObject;
   
   protected TreeRemoteControl treeRemoteControl;
   
   private boolean autoRefreshOn;

   private boolean recursionOn;

   /**
    * the default state of cell selection mode
    */
   protected boolean cellSelectMode;

   /**
    * Reads the defaults from config: auto refresh off, recursion on. A missing cell-select key
    * parses to false.
    */
   protected RightHandContentController(String name, TabContext context)
   {
      super(name, context);
      autoRefreshOn = Boolean.parseBoolean(context.getConfig("/iss/console/base/view/autorefresh/@default", "false"));
      recursionOn = Boolean.parseBoolean(context.getConfig("/iss/console/group/recursion/default/@value", "true"));
      cellSelectMode = Boolean.parseBoolean(context.getConfig("/iss/console/base/cellSelectModeDefaultOn/@value"));
      // Subclasses that implement CellSelection get the configured mode applied here, before their
      // own constructor body has run.
      if(this instanceof CellSelection)
      {
         CellSelection cellSelection = ((CellSelection)this);
         cellSelection.setCellSelectionEnabled(cellSelectMode);
      }
      // Called last, so the view menu reflects the flags read above.
      context.updateViewMenuStates(this);
   }
   
   public void setCurrentManagedObject(ManagedObject managedObject)
   {
     currentManagedObject = managedObject;
   }
   
   public void setTreeRemoteControl(TreeRemoteControl treeRemoteControl)
   {
      this.treeRemoteControl = treeRemoteControl;
   }

   /**
    * If <code>true</code>, this tab's normal display is auto-refreshed.
    *
    * @return <code>true</code> if <code>true</code> else <code>false</code>.
    */
   public boolean isAutoRefreshOn()
   {
      return autoRefreshOn;
   }

   /**
    * If <code>true</code>, the display recurses into the children of the current selection.
    *
    * @return <code>true</code> if <code>true</code> else <code>false</code>.
    */
   public boolean isRecursionOn()
   {
      return recursionOn;
   }

   /**
    * Turn auto refresh on or off.
    *
    * @param autoRefresh <code>true</code> cause normal screen auto refresh timing to happen for this tab.
    */
   public void setAutoRefresh(boolean autoRefresh)
   {
      autoRefreshOn = autoRefresh;
   }

   /**
    * Turn recursion into the children of the current selection on or off.
    *
    * @param recursion <code>true</code> if recursion is on, else <code>false</code>
    *
    * @see #isRecursionOn()
    */
   public void setRecursion(boolean recursion)
   {
      this.recursionOn = recursion;
   }

   /**
    * @return The managed object currently set on this controller.
    */
   public ManagedObject getCurrentManagedObject()
   {
      return currentManagedObject;
   }
   
   /**
    * @return The treeRemoteControl set on this controller.
    */
   public TreeRemoteControl getTreeRemoteControl()
   {
      return treeRemoteControl;
   }

   /**
    * Get the directory that holds view files for the Console, creating it if necessary.
    *
    * @param context           App Context holding the config and the console directory.
    * @param configConstant    The config key naming the directory.
    * @param defaultLocation   The name of the directory to default to if not supplied in <code>configConstant</code>.
    * @return The (if necessary newly created) directory where you can create files.
    */

   public File getViewDirectory(TabContext context, String configConstant, String defaultLocation)
   {
      File home = context.getConsoleDirectory();

      // The configured name is resolved relative to the console directory unless it is absolute.
      File asset = new File(home, context.getConfig(configConstant, defaultLocation));
      // The result of mkdirs is not checked, so the returned directory may still not exist.
      if (!asset.exists())
         asset.mkdirs();

      return asset;
   }

   public Integer getMaxRowCount()
   {
      return TableConfigForm.getMaxRowCount(context.getAppContext());
   }

}
