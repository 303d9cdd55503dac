package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.document.transform.Transformation;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.util.DottedNumericValue;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * This class encapsulates all of the document types supported by an agent along with the various versions that it may
 * support. It sort of acts like a factory. Also, it knows how to take in a version, then "figure out" which transformations
 * are needed to get from that version to another one.
 */
public class AgentDocumentTypeContainer implements DeviceDescriptorContainer, Serializable
{
  private static final Logger log = Logger.getLogger(AgentDocumentTypeContainer.class);

  /**
   * Keyed by each descriptor's sensor version string; a later Device element with the same version
   * replaces the earlier entry.
   */
  private Map<String, DeviceDescriptor> deviceDescriptors = new HashMap<String, DeviceDescriptor>();
  /**
   *
   * Transient to keep this from being serialized as part of the Role.
   */
  private transient List<String> sensorVersionList = new ArrayList<String>();

  public AgentDocumentTypeContainer(Element settingsElem, Properties bundle)
  {
    if (settingsElem == null) {return;}
    // Device elements are handled in document order. A descriptor can only inherit from a
    // compatible version that appeared earlier in the file.
    Iterator deviceElements = settingsElem.getChildren("Device", settingsElem.getNamespace()).iterator();
    while (deviceElements.hasNext())
    {
      Element deviceElement = (Element)deviceElements.next();
      DeviceDescriptor deviceDesc = createDeviceDescriptor(deviceElement, bundle);
      // Must run before the three add calls below, because it replaces the descriptor's mementos,
      // property sheet elements and modes with the compatible version's. Entries added afterwards
      // go on top of the inherited ones.
      linkToCompatibleVersion(deviceDesc);

      addDocumentTypes(deviceElement, deviceDesc);
      addPropertySheetElements(deviceElement, deviceDesc);
      addModes(deviceElement, bundle, deviceDesc);
    }
  }

  private void addModes(Element roleElements, Properties bundle, DeviceDescriptor deviceDesc)
  {
    Iterator modeElements = roleElements.getChildren("Mode", roleElements.getNamespace()).iterator();
    while (modeElements.hasNext())
    {
      Element modeElement = (Element) modeElements.next();
      deviceDesc.addMode(new SensorMode(modeElement, bundle));
    }
  }


  private void addPropertySheetElements(Element deviceElement, DeviceDescriptor deviceDesc)
  {
    Iterator propertyElements = deviceElement.getChildren("Property", deviceElement.getNamespace()).iterator();
    while (propertyElements.hasNext())
    {
      deviceDesc.addProperty((Element)propertyElements.next());
    }
  }

  private void addDocumentTypes(Element deviceElement, DeviceDescriptor deviceDesc)
  {
    //Now read in all of the document types...
    Iterator documentElements = deviceElement.getChildren("Document", deviceElement.getNamespace()).iterator();
    while (documentElements.hasNext())
    {
      Element docElement = (Element)documentElements.next();

      addTypeMementoToDescriptor(docElement, deviceDesc);
    }
  }

  protected DocumentTypeMemento addTypeMementoToDescriptor(Element docElement, DeviceDescriptor deviceDesc)
  {
    String namespace = docElement.getAttribute("namespace").getValue();
    String schemaVersion = docElement.getAttribute("schemaVersion").getValue();
    List<String> excludedModes = XmlUtil.parseAttributeFromElementList(docElement, "ExcludeFromMode", "mode");
    DocumentTypeMemento typeMemento = new DocumentTypeMemento(namespace, schemaVersion);

    deviceDesc.addDocumentTypeMemento(typeMemento, excludedModes);

    return typeMemento;
  }

  private boolean linkToCompatibleVersion(DeviceDescriptor descr)
  {
    //First, add the new device to the map...
    deviceDescriptors.put(descr.getSensorVersion(), descr);
    //Now let's see if it has a compatible version...
    String compatibleVersion = descr.getCompatibleVersion();
    // If the named compatible version has not been loaded yet, nothing is inherited and the method
    // returns false.
    if ((compatibleVersion != null) && (deviceDescriptors.containsKey(compatibleVersion)))
    {
      DeviceDescriptor compatibleDevice = getDeviceDescriptor(compatibleVersion);

      descr.setDocumentTypeMementos(compatibleDevice.getMappedTypeMementos());
      descr.setPropertySheetElements(compatibleDevice.getPropertySheetElements());
      descr.setModes(compatibleDevice.getModes());
      return true;
    }

    return false;
  }

  /**
   * Returns the furthest back version number that has the same compatibility settings for a given version. 
   *
   * If you pass in "4.4", but the "earliest" version that is compatible is "3", then this method will return "3"
   *
   *@param version The reference version to start from
   *@return the earliest version that the older version is compatible with
   */
  public String getEarliestCompatibleVersion(String version)
  {
    // Follows the compatible-version chain until a descriptor has none, e.g. "4.4" -> "3.5" -> "3"
    // returns "3". A cycle in that chain would loop forever.
    String currentVer = version;
    while(currentVer != null)
    {
      DeviceDescriptor description = getDeviceDescriptor(currentVer);
      currentVer = description.getCompatibleVersion();
      if (currentVer == null)
      {
        return description.getSensorVersion();
      }
    }
    // Only reached when version is null.
    return version;
  }

  /**
   * Gets the versions of the sensor that are compatible with the earliest version that is compatible with the
   * version input.
   *
   * For instance, if we pass in "3.5", but our oldest version is "2.x", then this one will go all the way back to 2.x
   * and find all newer versions.
   *
   *@param version The version string to start with.
   *@return All of the versions newer than the specified version that are sensor-compatible with it.
   */
  public List<String> getCompatibleVersions(String version)
  {
    DottedNumericValue versionValue = new DottedNumericValue(version);
    String earliest = getEarliestCompatibleVersion(version);
    List<String> compatibleVersions = new ArrayList<String>();
    for (DeviceDescriptor deviceDescriptor : deviceDescriptors.values())
    {
      String currentSensorVersion = deviceDescriptor.getSensorVersion();
      // Keeps only versions strictly newer than the argument, compared numerically by dotted
      // parts, so the argument itself is never in the result.
      if (versionValue.compareTo(new DottedNumericValue(currentSensorVersion))<0)
      {
        if (earliest.equals(getEarliestCompatibleVersion(currentSensorVersion))){compatibleVersions.add(currentSensorVersion);}
      }
    }

    return compatibleVersions;
  }

  private DeviceDescriptor createDeviceDescriptor(Element device, Properties bundle)
  {
    DeviceDescriptor descr = new DeviceDescriptor(device, this);
    // Each version takes the list slot given by its ordinal minus one. Ordinals must start at 1
    // and must not skip ahead of the current list size, or the insert is only logged and the
    // version is left out of the list.
    if (!sensorVersionList.contains(descr.getSensorVersion()))
    {
      try
      {
        sensorVersionList.add(descr.getVersionOrdinal().intValue() - 1, descr.getSensorVersion());
      }
      catch(IndexOutOfBoundsException e)
      {
        // The role name in the message comes from the bundle's NAME property.
        log.error(new StringBuilder().append("The ordinal attributes of the device elements are not sequential for role '").append(bundle.getProperty("NAME")).append("'").toString(), e);
      }
    }

    return descr;
  }

  public List<Transformation> getTransformations(String fromSensorVersion, String toSensorVersion) throws UnsupportedTransformationException
  {
    List<Transformation> tlist = new ArrayList<Transformation>();
    DeviceDescriptor toDesc = getDeviceDescriptor(toSensorVersion);

    DeviceDescriptor currentDesc = getDeviceDescriptor(fromSensorVersion);
    // Compares identity, so both ends must resolve to the same descriptor instance. Each step asks
    // the current descriptor for the next hop toward the target.
    while(currentDesc != toDesc) //Keep going until we have done everything that's needed...
    {
      Pair<DeviceDescriptor, Transformation> nextPair = currentDesc.getNextVersionTransformation(toSensorVersion, this);
      if (nextPair == null)
      {
        throw new UnsupportedTransformationException(currentDesc.getSensorVersion(), toSensorVersion);
      }

      tlist.add(nextPair.getSecond());

      currentDesc = nextPair.getFirst();

    }

    return tlist;
  }

  public int size()
  {
    return sensorVersionList.size();
  }

  public Map<String, DeviceDescriptor> getDeviceDescriptors()
  {
    return deviceDescriptors;
  }

  public DeviceDescriptor getDeviceDescriptor(String sensorVersion)
  {
    // Tries an exact match first, then the major.minor form of the version, and finally falls back
    // to the latest known version. The result is null only when nothing matches and the version
    // list is empty.
    DeviceDescriptor fullyQualifiedVersionDescriptor = deviceDescriptors.get(sensorVersion);
    if(fullyQualifiedVersionDescriptor != null)
    {
      return fullyQualifiedVersionDescriptor;
    }
    DeviceDescriptor deviceDescriptor = deviceDescriptors.get(new MajorMinorStringVersion(sensorVersion).toString());
    if (deviceDescriptor == null)
    {
      final String latestVersion = getLatestSensorVersion();
      if(latestVersion != null)
      {
        deviceDescriptor = deviceDescriptors.get(latestVersion);
      }
    }

    return deviceDescriptor;
  }

  public Set<DocumentTypeMemento> getTypeMementos()
  {
    Set<DocumentTypeMemento> typeMementos = new LinkedHashSet<DocumentTypeMemento>();

    for (DeviceDescriptor deviceDescriptor : deviceDescriptors.values())
    {
      // A null mode asks for the mementos of the descriptor regardless of mode. The LinkedHashSet
      // drops duplicates shared between versions.
      typeMementos.addAll(deviceDescriptor.getTypeMementos(null));
    }

    return typeMementos;
  }


  /**
   * Retrieves a prototype document type given the namespace for the given sensor version.
   * If the document type can not be found (therefore not supported) returns null.
   *
   * @param agentVersion Sensor version to get document type for
   * @param namespace namespace of document
   * @return document that represents the latest version of the namespace passed in
   */
  public DocumentTypeMemento getDocumentTypeMemento(String agentVersion, String namespace)
  {
    DeviceDescriptor descriptor = getDeviceDescriptor(agentVersion);
    if (descriptor == null)
    {
      return null;
    }
    return descriptor.getDocumentTypeMemento(namespace);
  }

  /**
   * Gets a list of all of the sensor versions in the order that they should be presented to the user, usually in
   * chronological order.
   *
   *@return A list of the sensor versions supported by the container.
   */
  public List<String> getSensorVersions()
  {
    return sensorVersionList;
  }
  /**
   * Gets a list of all of the sensor versions in the order that they should be presented to the user, usually in
   * order from newest to oldest.
   *
   *@return A list of the sensor versions supported by the container.
   */
  public String[] getRecentSensorVersionsFirst()
  {
    int versionCount = sensorVersionList.size();
    String[] versions = new String[versionCount];
    // Reverses the list, e.g. ["1","2","3"] becomes ["3","2","1"].
    for (int i=sensorVersionList.size()-1; i>=0; i--)
    {
      versions[versionCount-i-1] = sensorVersionList.get(i);
    }
    return versions;
  }

  /**
   * Gets the most recent version of the sensor.
   *
   *@return The most recent version the container knows of, null if there are no elements in the container
   */
  public String getLatestSensorVersion()
  {
    return sensorVersionList.isEmpty() ? null : sensorVersionList.get(sensorVersionList.size() - 1);
  }

  /**
   * Get the next newest sensor version in relation to the versionOrdinal passed in.
   *
   *@param versionOrdinal Ordinal of to get the next newest version for
   *@return String representing the next newest version of the sensor and null if there is no next version.
   */
  public String getNextSensorVersion(int versionOrdinal)
  {
    int nextVersionIndex = versionOrdinal;
    // The ordinal is 1-based, so it already indexes the next entry: ordinal 1 returns list index
    // 1, the second version. An ordinal of 0 or below, or the last ordinal, returns null.
    if (nextVersionIndex > 0 && nextVersionIndex < sensorVersionList.size())
    {
      return sensorVersionList.get(nextVersionIndex);
    }
    else
    {
      return null;
    }
  }

  /**
   * This method will get all sensor versions that the given document type can be deployed to.
   * @param docTypeMemento The selected document type memento
   * @return a separated string of the sensor versions that the given document type memento can be deployed to, newest first
   */
  public String getSensorVersionsForTypeMemento(DocumentTypeMemento docTypeMemento)
  {
    StringBuffer sensorVersionString = new StringBuffer();
    String separator = I18n.getInstance().getI18n("SettingsDocumentTreePanel.sensorVersionSeparator");

    boolean firstStringFound = false;
    // Walks from newest to oldest, so the joined string lists newest first.
    for (int x=sensorVersionList.size()-1; x>-1; x--)
    {
      DeviceDescriptor devDesc = getDeviceDescriptor(sensorVersionList.get(x));
      if (devDesc.contains(docTypeMemento))
      {
        if (firstStringFound)
        {
          sensorVersionString.append(separator);
        }
        sensorVersionString.append(devDesc.getSensorVersion());
        firstStringFound = true;
      }
    }

    return sensorVersionString.toString();
  }

  /**
   * This method will get all sensor modes that the given document type can or could be deployed.
   * @param docTypeMemento The selected document type memento
   * @return a separated string of the modes that the given document type memento can be deployed to, or an empty
   * string if it can be deployed to all modes
   */
  public String getSensorModesForTypeMemento(DocumentTypeMemento docTypeMemento)
  {
    Set<SensorMode> allModes = new HashSet<SensorMode>();
    Set<SensorMode> compatibleModes = new HashSet<SensorMode>();

    for (DeviceDescriptor devDesc : deviceDescriptors.values())
    {
      List<SensorMode> modesForDevice = devDesc.getModes();

      allModes.addAll(modesForDevice);
      compatibleModes.addAll(devDesc.getModes(docTypeMemento));
    }

    // Returns an empty string when the type is allowed in every mode of every device.
    if (compatibleModes.containsAll(allModes)){return "";}

    StringBuffer sensorModeString = new StringBuffer();
    String separator = I18n.getInstance().getI18n("SettingsDocumentTreePanel.sensorVersionSeparator");

    boolean firstStringFound = false;
    // Modes come from a HashSet, so the order of labels is not fixed.
    for (SensorMode sensorMode : compatibleModes)
    {
      if (firstStringFound)
      {
        sensorModeString.append(separator);
      }
      sensorModeString.append(sensorMode.getModeLabel());
      firstStringFound = true;
    }

    return sensorModeString.toString();
  }
}
