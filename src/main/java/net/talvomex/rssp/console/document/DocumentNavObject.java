/*
 * Holds the navigation state for opening the document session view: which sensor type, document
 * version and mode to show, plus a wrapped tree-state object. Every tree-state accessor delegates
 * to that wrapped object. While it is unset, getters fall back to false, 0 or null and setters do
 * nothing. The static helpers build an instance tied to DocumentSessionContentControllerFactory,
 * either from loose values or from a SensorInfo. navigateToPolicy also takes the current view's
 * tree state, adds a group node to its expansion list and opens the result in a new tab.
 */
package net.talvomex.rssp.console.document;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.TreeStateMemento;
import net.talvomex.rssp.console.grouping.TreeStateNavObject;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.MajorMinorStringVersion;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SensorMode;

public class DocumentNavObject extends NavigationObject implements TreeStateNavObject {
  Sensor sensorType;

  String version;

  String modeLabel;

  /**
   * Tree state of the view this navigation starts from; it backs every tree-state getter and
   * setter below.
   */
  TreeStateNavObject treeStateNavObject;

  public DocumentNavObject(String factoryName) {
    super(factoryName);
  }

  public TreeStateNavObject getTreeStateNavObject() {
    return treeStateNavObject;
  }

  public void setTreeStateNavObject(TreeStateNavObject treeStateNavObject) {
    this.treeStateNavObject = treeStateNavObject;
  }

  public Sensor getSensorType() {
    return sensorType;
  }

  public void setSensorType(Sensor sensorType) {
    this.sensorType = sensorType;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    // The version is stored as MajorMinorStringVersion's toString form, so getVersion may not
    // return the exact string passed in; getMode looks up the descriptor with this stored form.
    this.version = new MajorMinorStringVersion(version).toString();
  }

  public String getModeLabel() {
    return modeLabel;
  }

  public SensorMode getMode() {
    // A mode is resolved only when sensor type, version and mode label are all set; any missing
    // one yields null, so a partly filled object never reaches the descriptor lookup.
    if (sensorType != null && version != null && modeLabel != null) {
      return sensorType.getDocumentTypeContainer().getDeviceDescriptor(version).getMode(modeLabel);
    } else {
      return null;
    }
  }

  public void setModeLabel(String modeLabel) {
    this.modeLabel = modeLabel;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    return o instanceof DocumentNavObject;

  }

  @Override
  public int hashCode() {
    int result = 0;
    return result;
  }

  public boolean isAutoRefreshOn() {
    if (treeStateNavObject != null) {
      return treeStateNavObject.isAutoRefreshOn();
    } else {
      return false;
    }
  }

  public boolean isRecursionOn() {
    if (treeStateNavObject != null) {
      return treeStateNavObject.isRecursionOn();
    } else {
      return false;
    }
  }

  public void setAutoRefreshOn(boolean autoRefreshOn) {
    if (treeStateNavObject != null) {
      treeStateNavObject.setAutoRefreshOn(autoRefreshOn);
    }
  }

  public void setRecursionOn(boolean recursionOn) {
    if (treeStateNavObject != null) {
      treeStateNavObject.setRecursionOn(recursionOn);
    }
  }

  public TreeStateMemento getGroupingTreeState() {
    if (treeStateNavObject != null) {
      return treeStateNavObject.getGroupingTreeState();
    } else {
      return null;
    }
  }

  public void setGroupingTreeState(TreeStateMemento treeStateMemento) {
    if (treeStateNavObject != null) {
      treeStateNavObject.setGroupingTreeState(treeStateMemento);
    }
  }

  public int getTreeRows() {
    if (treeStateNavObject != null) {
      return treeStateNavObject.getTreeRows();
    } else {
      return 0;
    }
  }

  public void setTreeDividerLocation(int treeDividerLocation) {
    if (treeStateNavObject != null) {
      treeStateNavObject.setTreeDividerLocation(treeDividerLocation);
    }
  }

  public int getTreeDividerLocation() {
    if (treeStateNavObject != null) {
      return treeStateNavObject.getTreeDividerLocation();
    } else {
      return 0;
    }
  }

  public NavigationObject getWrappedViewState() {
    if (treeStateNavObject != null) {
      return treeStateNavObject.getWrappedViewState();
    } else {
      return null;
    }
  }

  public SiteMemento getSiteMemento() {
    if (treeStateNavObject != null) {
      return treeStateNavObject.getSiteMemento();
    } else {
      return null;
    }
  }

  public static void navigateToPolicy(GroupNode groupNode, TabContext context, Sensor sensorType, String version,
      String mode) {
    DocumentNavObject navObject = createDocumentNavObject(sensorType, version, mode);
    // The active controller's current view must implement TreeStateNavObject for this cast to
    // succeed, since its tree state is reused for the new tab.
    TreeStateNavObject treeStateNavObj = (TreeStateNavObject) context.getActiveContentController()
        .getCurrentViewOnScreen();
    // Adds the group node's path to that state's expansion list, so the node is among the expanded
    // paths carried into the new tab.
    treeStateNavObj.getGroupingTreeState().getExpansionList().add(groupNode.getUserObjectPath());
    navObject.setTreeStateNavObject(treeStateNavObj);
    context.navigateInNewTab(navObject, false);
  }

  /**
   * Each null argument is skipped and leaves its field null; this also keeps a null version away
   * from MajorMinorStringVersion in setVersion.
   */
  private static DocumentNavObject createDocumentNavObject(Sensor sensorType, String version, String mode) {
    DocumentNavObject navObject = new DocumentNavObject(DocumentSessionContentControllerFactory.class.getName());
    if (sensorType != null) {
      navObject.setSensorType(sensorType);
    }
    if (version != null) {
      navObject.setVersion(version);
    }
    if (mode != null) {
      navObject.setModeLabel(mode);
    }
    return navObject;
  }

  /**
   * Type, version and mode label all come from the SensorInfo; if any of them is null, that field
   * simply stays unset.
   */
  public static DocumentNavObject createNavigateToPolicy(SensorInfo sensorInfo) throws Exception {
    DocumentNavObject navObject = createDocumentNavObject(sensorInfo.getSensorType(), sensorInfo.getVersion(),
        sensorInfo.getModeLabelFromModelDesc());
    return navObject;
  }
}
