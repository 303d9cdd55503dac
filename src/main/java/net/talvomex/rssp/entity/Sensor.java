package net.talvomex.rssp.entity;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.health.HealthProperties;
import net.talvomex.rssp.entity.health.HealthCheckThreshold;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.licensing.DatabaseRecordIdentifier;
import net.talvomex.rssp.licensing.EntitlementIdentifier;
import net.talvomex.rssp.licensing.ModelEntitlementKeyIdentifier;
import net.talvomex.rssp.licensing.UnitCounterIdentifier;
import net.talvomex.rssp.remote.interfaces.ServiceRuntimeException;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.server.health.SensorHealthCheckInfo;
import net.talvomex.rssp.server.health.io.XMLHealthCheckThresholdPersistenceReader;
import net.talvomex.rssp.utils.ClassLoaderUtil;
import net.talvomex.rssp.utils.XPathAdaptor;
import net.talvomex.util.StringUtil;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jaxen.NamespaceContext;
import org.jaxen.SimpleNamespaceContext;
import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The Sensor type object. Contains all of the information about that particular sensor
 * resource type. This information is retrieved from a role file. This information includes
 * Category information, actions supported, as well as other information about a sensor.
 * @see 
 * 
 * cml/schememas/cml/SiteProtector/SensorType-2.8-base.xsd
 * for the complete schema definition of the role file XML
 */
public class Sensor extends Role implements Serializable, Comparable
{
  /**
   * A placeholder for a sensor's detailsActionName, while the sensor's details action
   * name has yet to be initialized.
   */
  private static final String UNINITIALIZED = "uninit";

  private static final String SUFFIX_GIF = ".gif";

  /**
   * The period that must elapse between usage compliance checks if the corresponding
   * role file's UsageCompliance element doesn't specify a period.
   */
  private static final int USAGE_COMPLIANCE_DEFAULT_PERIOD = 3;

  static final long serialVersionUID = 1L;

  private static Logger log = Logger.getLogger(Sensor.class);
  
  public static final String PLUGIN_TYPE = "Plugin";
  public static final String PLUGIN_NAME = "Name";
  public static final String PERMISSION_TARGET = "PermissionTarget";
  public static final String PERMISSION_ACTION = "PermissionAction";
  public static final String PLUGIN_ICON = "Icon";
  public static final String ACTION_COMMAND_CLASS = "commandClass";

  private static final String PREFIX_SENSOR_TYPE = "st";
  public static final String NAMESPACE_SENSOR_TYPE = "http://www.talvomex.net/cml/SiteProtector/sensorType28";
  /**
   * The "st" prefix bound here is the one used by every st: XPath pattern below, through
   * NS_CONTEXT.
   */
  private static final Map NAMESPACES = Collections.singletonMap(PREFIX_SENSOR_TYPE, NAMESPACE_SENSOR_TYPE);
  public static final NamespaceContext NS_CONTEXT = new SimpleNamespaceContext(NAMESPACES);
  
  /**
   * Icon for this type of sensor
   */
  private byte[] iconBytes = null;
  private byte[] icon48Bytes = null;

  /**
   * The decoded icons are transient, and only the raw bytes are serialized.
   */
  private transient ImageIcon icon = null;
  private transient ImageIcon icon48 = null;

  private Map modelIcons = new HashMap();

  /**
   * Properties for this type of sensor
   */
  private String sensorType;
  /**
   * The marker is replaced on the first call to getDetailsActionName.
   */
  private String detailsActionName = UNINITIALIZED;

  private Properties properties;

  private Element sensorTypeParent;

  private transient AgentDocumentTypeContainer documentTypeContainer;

  /**
   * These caches are filled lazily from the Entitlements element, and are not serialized.
   */
  transient List unitCounterIdentifiers = null;

  transient List databaseRecordIdentifiers = null;

  transient List modelEntitlementKeyIdentifiers = null;

  /**
   * A model of the health check information defined within the Sensor's role
   * file.
   */
  private transient SensorHealthCheckInfo healthCheckInfo = null;

private String iconLocation;

private static final String ICON_NAME_DEFAULT = "Sensor.gif";

  public static final String ACTION_TYPE_SUBJECT = "Subject";
  public static final String ACTION_TYPE_OBJECT = "Object";
  public static final String ACTION_TYPE_SCJOB = "SCJob";
  public static final String ACTION_WORK_URI = "workUri";
  public static final String ACTION_VERSION = "version";
  public static final String ACTION_NAV_CLASS = "navClass";
  public static final String ACTION_MESSAGE_KEY = "messageKey";
  public static final String ACTION_TARGET_GROUP = "Group";
  public static final String ACTION_TARGET_HOST = "Host";
  public static final String ACTION_TARGET_SENSOR = "Sensor";
  public static final String ACTION_TARGET_EVENT = "Event";
  public static final String ACTION_TARGET_SENSOR_CONTROLLER = "SensorController";
  public static final String ACTION_ROLE = "action.role";
  public static final String ACTION_TARGET = "action.target";
  public static final String ACTION_TYPE = "action.type";
  public static final String _NAME = "NAME";
  public static final String _MNEMONIC = "MNEMONIC";
  public static final String _KEY = ".KEY";

  private static final String NAME = "/SensorType.Name";
  private static final String TYPE_KEY = "/SensorType.TypeKey";
  private static final String I18N_PREFIX = "/SensorType.I18nPrefix";
  private static final String MUST_BE_UNREGISTERED = "/SensorType.MustBeUnregistered";
  private static final String IS_EVENT_SINK = "/SensorType.IsEventSink";
  private static final String ADJUST_EVENT_SOURCE_STATUS = "/SensorType.AdjustEventSourceStatus";
  private static final String IS_USER_CREATABLE = "/SensorType.IsUserCreatable";
  private static final String IS_CORE_COMPONENT = "/SensorType.IsCoreComponent";
  private static final String CONSOLE_DISCONNECT_ON_XPU = "/SensorType.ConsoleDisconnectOnXPU";
  private static final String CAN_MANAGE = "/SensorType.CanManage";
  private static final String IS_HIDDEN = "/SensorType.IsHidden";
  private static final String CAN_CONFIGURE_RESOURCE_LIST = "/SensorType.CanConfigureResourceList";
  private static final String CAN_STACK = "/SensorType.CanStack";
  private static final String REASSIGN_ON_DELETE = "/SensorType.ReassignOnDelete";
  private static final String HAS_POLICY = "/SensorType.HasPolicy";
  public static final String ROLE_ID = "/SensorType/Database.RoleID";
  private static final String PRODUCT_ID = "/SensorType/Database.ProductID";
  private static final String NAMESPACE = "/SensorType/Database.Namespace";
  private static final String XPU_INCLUDED_IN_VERSION = "/SensorType/Database.XpuIncludedInVersion";
  private static final String SPCORE_COMPONENT_TYPE = "/SensorType/SPCore.ComponentType";
  private static final String SPCORE_ENGINE_TYPE = "/SensorType/SPCore.EngineType";
  private static final String SPCORE_LOGS = "/SensorType/SPCore.Logs";
  private static final String BINARY_DATA_TYPE_VERSION = "/SensorType/BinaryData/Type.Version";
  private static final String POLICY_TRANSFER_USAGES = "/SensorType/BinaryData/Policy.TransferUsages";
  private static final String PROPERTIES_EDIT_STRATEGY = "/SensorType/BinaryData/PropertiesEditStrategy.Name";
  private static final String GROUP_FILE_CONFIG = "/SensorType/BinaryData/GroupFileConfig.Name";
  private static final String IDS_POLICY_TYPE = "/SensorType/BinaryData/IdsPolicyType.ID";
  private static final String SETTINGS_DOCUMENTS = "/SensorType/BinaryData/SettingsDocuments";
  private static final String PROPERTIES = "/SensorType/Properties";
  private static final String POLICIES = "/SensorType/Policies";
  private static final String HEALTH_VIEW = "/SensorType/Health/healthView";
  private static final String HEALTH_CONTROLLER = "/SensorType/Health/healthController";
  private static final String AGENT_COMPLIANCE = "/SensorType/Entitlements/UsageCompliance";
  private static final String LINK = "/SensorType/Link.{0}";
  private static final String COMMANDS_FROM = "/SensorType/Communications.CommandsFrom";
  private static final String REPORTS_TO = "/SensorType/Communications.ReportsTo";
  private static final String LICENSE_STRATEGY = "/SensorType/License";
  private static final String MANAGEMENT_LICENSE_LM = "/SensorType/ManagementLicense";
  private static final String EDIT_PREREQUISITES = "/SensorType/BinaryData/{0}/{1}/Prerequisite.ID";
  private static final String POLICY_TEMPLATE_TYPES = "/SensorType/BinaryData/Policy/TemplateType.Name";
  private static final String RESPONSE_TEMPLATE_TYPES = "/SensorType/BinaryData/Response/TemplateType.Name";
  private static final String ACTIONS_TYPE_TARGET = "/SensorType/Actions/{0}/{1}/Action.Name";
  private static final String DETAILS_ACTION_TYPE_TARGET = "/SensorType/Actions/{0}/{1}/DetailsAction.Name";
  private static final String COMMANDS = "/SensorType/Commands/Command.ID";

  public static final String XPATH_PATTERN_PREFIX_20 = "";
  public static final String XPATH_PATTERN_DOCUMENT_GENERATOR = "/st:SensorType/st:BinaryData/st:SettingsDocuments/st:Device/st:Document[@namespace=''{0}'' and @schemaVersion=''{1}'']/@genClass";
  public static final String XPATH_PATTERN_SECURE_DOCUMENT = "/st:SensorType/st:BinaryData/st:SettingsDocuments/st:Device/st:Document[@namespace=''{0}'' and @schemaVersion=''{1}'' and @secure=''true'']";
  public static final String SUBJECT_SENSOR_ACTION_NAME = "/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action[@Name=''{0}'']";
  public static final String SUBJECT_GROUP_ACTION_NAME = "/st:SensorType/st:Actions/st:Subject/st:Group/st:Action[@Name=''{0}'']";
  public static final String OBJECT_GROUP_ACTION_NAME = "/st:SensorType/st:Actions/st:Object/st:Group/st:Action[@Name=''{0}'']";
  public static final String OBJECT_HOST_ACTION_NAME = "/st:SensorType/st:Actions/st:Object/st:Host/st:Action[@Name=''{0}'']";
  public static final String OBJECT_EVENT_ACTION_NAME = "/st:SensorType/st:Actions/st:Object/st:Event/st:Action[@Name=''{0}'']";
  public static final String TASK_WORK_URIS = "/st:SensorType/st:Tasks/st:Task";
  public static final String SENSOR_NAMESPACE = "/st:SensorType/st:Database[@Namespace=''{0}'']";
  public static final String ACTION_FOR_NAME = "/st:SensorType/st:Actions//st:Action[@Name=''{0}'']";
  public static final String ACTION_FOR_WORK_URI = "/st:SensorType/st:Actions//st:Action[@workUri=''{0}'']";
  public static final String SUBJECT_EVENT_ACTION_NAME = "/st:SensorType/st:Actions/st:Subject/st:Event/st:Action[@Name=''{0}'']";
  public static final String NAMESPACE_SCHEMAVERSION = "/st:SensorType/st:BinaryData/st:SettingsDocuments/st:Device/st:Document[@namespace=''{0}'' and @schemaVersion=''{1}'']";
  public static final String NAMESPACE_PERMISSION = "/st:SensorType/st:BinaryData/st:SettingsDocuments/st:Device/st:Document[@PermissionTarget=''{0}'']";
  public static final String NAMESPACE_ELEMENT = "/st:SensorType/st:BinaryData/st:SettingsDocuments/st:Device/st:Document[@namespace=''{0}'']";
  public static final String HAS_ENTITLEMENTS = "/st:SensorType/st:Entitlements";
  
  /**
   * Creates an empty Sensor object.
   */
  public Sensor()
  {
    // 4 is also the id that getRoleId reports when the id is -1.
    setId(4);
  }

  /**
   * Constructs a Sensor from a given role file. Creates a file-based
   * sensor object.
   * 
   * @param roleFile a CML Sensor document
   */
  public Sensor(File roleFile)
  {
    parseRoleFile(roleFile);
  }

  /**
   * Parses the roleFile sent in as an argument, and creates this object.
   * Currently the roleFile will always be of type Sensor
   * @param roleFile
   */
  private void parseRoleFile(File roleFile)
  {
    try
    {
      InputStream fis = new BufferedInputStream(new FileInputStream(roleFile));
      Document document = null;

      document = XmlUtil.parse(fis);

      if (document != null)
      {
        sensorTypeParent = document.getRootElement();

        // sensorTypeParent must be set before this and every later step, because the type name,
        // the role id, the icon names and the properties file all read from the parsed root or
        // from sensorType.
        sensorType = getSensorTypeName(roleFile);
        
        String roleIdStr = getValue(ROLE_ID);
    	// RoleID is required. If it is missing or not numeric, parseInt throws
    	// NumberFormatException, which neither catch below handles.
    	setId(Integer.parseInt(roleIdStr));

        try
        {
          // Loads "<sensorType>.gif". If that file is missing in both the role file's folder and
          // the sibling sensorType folder, the stream open throws and the shared default icon is
          // loaded instead.
          iconBytes = loadIconBytes(getIconName(), getInputStream(getIconName(), roleFile));
          setIconLocation(getIconName(), roleFile);
        }
        catch (IOException e) 
        {
          iconBytes = loadIconBytes(ICON_NAME_DEFAULT, getInputStream(ICON_NAME_DEFAULT, roleFile));
          setIconLocation(ICON_NAME_DEFAULT, roleFile);
        }

        try{
          // The 48 pixel PNG is optional. Leaving it null makes getIcon48 scale the small icon
          // instead.
          icon48Bytes = loadIconBytes(getIcon48Name(), getInputStream(getIcon48Name(), roleFile));
        }
        catch (FileNotFoundException e)
        {
          icon48Bytes = null;
        }
        
        // Any model whose icon file cannot be found throws FileNotFoundException out of here. That
        // lands in the IOException handler below, so the properties, the name and the mnemonic are
        // then never set.
        setModelIcons(sensorTypeParent, sensorType, roleFile);

        // Properties must be loaded before the name and mnemonic, because both come from the
        // bundle.
        setProperties(roleFile, sensorType);
        
        // Name comes first from the NAME property, then from the root's Name attribute, then from
        // the localized generic "Sensor.NAME" text.
        String backup = sensorTypeParent.getAttributeValue("Name", I18n.getInstance().getI18n("Sensor.NAME"));
        setName(properties.getProperty(_NAME, backup));

        String mnemonic = properties.getProperty(_MNEMONIC);

        if (mnemonic!= null)
        {
          // Only the first character of MNEMONIC is used. An empty MNEMONIC value makes charAt
          // throw.
          setMnemonic(mnemonic.charAt(0));
        }

        log.info("Adding sensor type: '" + sensorType + "'");
      }

      fis.close();
    } 
    catch (JDOMException jde)
    {
      log.error("JDOMException on read of document: '" + roleFile.getPath() + "'", jde);
    }
    catch (IOException ioe)
    {
      log.error("IOException on read of document: '" + roleFile.getPath() + "'", ioe);
    }
  }

  private String getSensorTypeName(File roleFile) 
  {
	  // The type name is the root's Prefix attribute, or else the role file name up to its last
	  // dot, so "Foo.xml" gives "Foo". With no Prefix attribute, the file name must contain a dot,
	  // or substring is called with -1 and throws.
	  return sensorTypeParent.getAttributeValue("Prefix", roleFile.getName().substring(0,roleFile.getName().lastIndexOf(".")));
  }

  /**
   * Opens a file next to the role file, falling back to the sibling "sensorType" directory.
   */
  private InputStream getInputStream(String fileToLoad, File roleFile) throws FileNotFoundException {
	  String path = roleFile.getParent();
	  File loadedFile = new File(path, fileToLoad);
	  if (!loadedFile.exists()) {
		  // This fallback assumes the layout root/<dir>/X.xml, so it looks in root/sensorType/.
		  // For example, cml/custom/Foo.xml falls back to cml/sensorType/Foo.gif.
		  loadedFile = new File(roleFile.getParentFile().getParentFile(), "sensorType/"+fileToLoad);
	  }
	  
	return new BufferedInputStream(new FileInputStream(loadedFile));
}

private byte[] loadIconBytes(String sensorTypeImage, InputStream is)
  {
	  byte[] bytes = null;

    try
    {
      BufferedInputStream bis = new BufferedInputStream(is);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();

      int data = -1;

      // Copies byte by byte through a buffer until read returns -1. On an IOException the result
      // is null, and callers store that null as "no icon".
      while ((data = bis.read()) >= 0)
      {
        bos.write(data);
      }

      bos.close();
      bis.close();

      bytes = bos.toByteArray();
    }
    catch (IOException ioe)
    {
      log.error("IOException on read of document: '" + sensorTypeImage + "'", ioe);
    }

	return bytes;
  }

private void setIconLocation(String fileToLoad, File roleFile) throws FileNotFoundException {
	  String path = roleFile.getParent();
	  File loadedFile = new File(path, fileToLoad);
	  if (!loadedFile.exists()) {
		  // This mirrors the lookup in getInputStream, so the recorded location is the file that
		  // was actually read.
		  loadedFile = new File(roleFile.getParentFile().getParentFile(), "sensorType/"+fileToLoad);
	  }
	  iconLocation = loadedFile.getAbsolutePath();
  }
  
  public String getIconLocation() {
	  return iconLocation;
  }

  /**
 * Loads the icons of the role file's Model elements, keyed by model description.
 * @param root
 * @param sensorType
 * @param roleFile
 */
private void setModelIcons(Element root, String sensorType, File roleFile) throws FileNotFoundException
{
  List modelElements = root.getChildren("Model", root.getNamespace());
  Iterator i = modelElements.iterator();

  while (i.hasNext()) {
    Element modelElement = (Element) i.next();
    String modelDescription = modelElement.getAttributeValue("description");
    String iconName = modelElement.getAttributeValue("icon");

    // Models without a non-empty description or icon attribute are skipped. A later model with the
    // same description replaces the earlier entry.
    if (!(modelDescription!= null && !modelDescription.equals("")))
    {
      continue;
    }
    if (!(iconName!= null && !iconName.equals(""))){
      continue;
    }
    String iconResource = iconName;
    byte[] iconBytes = loadIconBytes(iconResource, getInputStream(iconResource, roleFile));

    String key = modelDescription;
    modelIcons.put(key, iconBytes);
  }
}

  public void setProperties(File cmlPath)
  {
    if (cmlPath == null)
    {
      return;
    }
    
    try
    {
      // Replaces the bundle loaded from the properties file with one located through the given
      // path and localized by sensorType. On failure the previous bundle is kept.
      properties = ClassLoaderUtil.loadBundleLocalized(cmlPath.toURI().toURL(), sensorType);
    }
    catch (MalformedURLException mue)
    {
      log.error("Could not set properties: " + mue);
    }
    catch (MissingResourceException mre)
    {
      log.error("Could not set properties: " + mre);
    }
  }

  
  /**
   * This method reads in the properties file for a Sensor. If
   * this Sensor does not have a corresponding properties file
   * to go with it, a message is logged indicating as such.
   * @param sensorTypeName
   */
  private void setProperties(File roleFile, String sensorTypeName)
  {
    try
    {
      // A fresh empty Properties is always installed, so lookups work even when no properties file
      // exists. Keys then fall back to themselves.
      properties = new Properties();
      File propertiesFile = new File(roleFile.getParentFile(), sensorTypeName + ".properties");
      if (!propertiesFile.exists()) {
    	  // Uses the same sibling sensorType folder fallback as the icons.
    	  propertiesFile = new File(roleFile.getParentFile().getParentFile(), "sensorType/" + sensorTypeName + ".properties");
      }
      if (propertiesFile.exists())
      {
        properties.load(new FileInputStream(propertiesFile));
      }
      else
      {
        log.info("Sensor type '" + sensorTypeName + "' does not have the following properties file: " +
                  propertiesFile.getAbsolutePath());
      }
    }
    catch (IOException ioe)
    {
      log.error(ioe);
    }
  }
  
  private Element getSensorTypeParent()
  {
    return sensorTypeParent;
  }
  
  @Override
  public ImageIcon getIcon()
  {
	  // The ImageIcon is built lazily and is transient, so after deserialization it is rebuilt
	  // from the serialized bytes. The result is null when no icon bytes were loaded.
	  if (icon == null && iconBytes != null) {
		  icon = new ImageIcon(iconBytes);
	  }
	  return icon;
  }

  public ImageIcon getIcon48()
  {
	  if (icon48 == null) {
		if (icon48Bytes != null) {
			icon48 = new ImageIcon(icon48Bytes);
		} else {
			// Falls back to scaling the small icon to 48x48. This needs getIcon to be non-null.
			icon48 = new ImageIcon(getIcon().getImage().getScaledInstance(48, 48, Image.SCALE_SMOOTH));
		}
	  }
	  return icon48;
  }
  
  public byte[] getIconBytes()
  {
    return iconBytes;
  }

  public String getIconName()
  {
	  return sensorType+SUFFIX_GIF;
  }

  public String getIcon48Name()
  {
	  return sensorType+"_48.png";
  }

  public ImageIcon getModelIcon(String modelDescription)
  {
    Object iconBytes = modelIcons.get(modelDescription);
    if (iconBytes == null) {
    	return null;
    }
    // A new ImageIcon is built on every call. Unknown descriptions return null.
    return new ImageIcon((byte[]) iconBytes);
  }

  public String getValue(String key)
  {
	  return XmlUtil.getValue(sensorTypeParent, key);
  }

  public List getValues(String key)
  {
	  return XmlUtil.getValues(sensorTypeParent, key);
  }
  
  /**
   * @return returns the Properties corresponding to this sensor type
   */
  public Properties getI18nBundle()
  {
    return properties;
  }

  /**
   * Retrieve message strings from the properties file. If the message string
   * cannot be found, the key itself is returned.
   * @param resourceKey the key which is associated with a resource string
   * @return The value in the properties file associated with the key.
   */
  public String getI18nProperty(String resourceKey)
  {
    Properties i18n = getI18nBundle();
    String property = null;

    if (i18n != null)
    {
      property = i18n.getProperty(resourceKey);
    }

    // Missing keys return the key itself, so this method never returns null.
    return (property != null) ? property : resourceKey;
  }

  /**
   * Returns the name of this sensor type. 
   */
  public String getSensorType()
  {
    return sensorType;
  }
  
  /**
   * Display the sensor as its internal name.
   */
  @Override
  public String toString()
  {
    return getName();
  }

  /**
   * Gets the mode software label of this sensor type from its properties.
   *
   * @return String value of the mode software label of this sensor type
   */
  public String getModeSoftwareLabel()
  {
    String label = getI18nProperty("modeSoftwareLabel");

    if (label == null)
    {
      label = "";
    }

    return label;
  }


  @Override
  public Role getRole()
  {
	return this;  
  }

  public String getTypeKey()
  {
	  return getValue(TYPE_KEY);
  }
  
  public String getI18nPrefix()
  {
	  return getValue(I18N_PREFIX);
  }
  
  /**
   * Localizes uri-reference format text to the current locale.
   * Removes the I18n prefix and tokens from the left side,
   * and looks up the text in the resource bundle of the sensor's
   * cml file. The text tokens are then substituted with the
   * values that follow them in right side text.
   * Example 1: "PREFIX-resource-val1-val2" yields a localization
   * key (resource) and two formatting values (val1 and val2).  Note
   * that "PREFIX" is the value of the I18n prefix specified in the
   * sensor's cml file.
   * 
   * Example 2: "resource" yields a localization key with no
   * formatting values.
   * 
   * Example 3: "PREFIX-resource" yields a localization key with
   * no formatting values.
   * 
   * @param text the uri-reference format text to be localized
   * @return the localized text, or <code>text</code> if <code>text</code>
   * 				is <code>null</code> or if the resource key isn't found in
   *        the resource bundle
   */
  public String formatText(String text){
  	
	  if (text == null)
	  {
		  return text;
	  }

	  // if there is no i18n prefix at all
	  String i18nPrefix = getI18nPrefix();
	  if (i18nPrefix == null)
	  {
		  return text;
	  }

	  // Look for the direct match in the resource bundle before
	  // doing any of the PREFIX stuff.
	  String resourceValueSimple = getI18nBundle().getProperty(text);
	  if (resourceValueSimple!= null)
	  {
		  return resourceValueSimple;
	  }
	
	  // If text starts with i18n prefix, remove it
	  if (!text.startsWith(i18nPrefix))
	  {
		  return text;		
	  }
	
	  // For example, with prefix "PRE", the text "PRE-msg-a-b" becomes "-msg-a-b" here.
	  text = text.substring(i18nPrefix.length());
	  if (text.length() == 0)
	  {
		  return text;		
	  }
	  
	  String resourceKey = null;
	  List args = new ArrayList();
	  // Remove token and parse into resource key, and format values
	  String delimiter = text.substring(0, 1);
	  StringTokenizer tokenizer = new StringTokenizer(text.substring(1), delimiter, false);
	  while (tokenizer.hasMoreTokens())
	  {
		  String token = tokenizer.nextToken();
		  if (resourceKey == null)
		  {
			  resourceKey = token;
		  } 
		  else 
		  {
			  args.add(token);			
		  }
	  }	
	
	  if (resourceKey != null)
	  {
		  String resourceValue = getI18nBundle().getProperty(resourceKey);
		  if (resourceValue != null)
		  {
			  if (args.size() == 0)
			  {
				return resourceValue;
			  } 
			  else 
			  {
			    // Arguments fill {0}, {1}, ... in order. With "Found {0} in {1}", "PRE-msg-a-b"
			    // yields "Found a in b".
			    return MessageFormat.format(resourceValue, args.toArray());
			  }
		  }	
	  } 
	
	  // When the key is unknown, the text is returned with the prefix already stripped, for
	  // example "-msg-a-b".
	  return text;
	
  }
  
  /**
   * Method to localize the resource-ids in the XML document.
   * Dependent on XPathAdaptor and SimpleNamespaceContext.
   * @param xml 
   * @param xpaths These are the xpaths that will point to the
   * resource-id's that we are interested in localizing.
   * @return
   */
  public byte[] localizeXml(byte[] xml, String[] xpaths)
  {
	  // An empty namespace context means the given XPaths must not use prefixes.
	  return localizeXml(xml, xpaths, new SimpleNamespaceContext());
  }  
  
  public byte[] localizeXml(byte[] xml, String[] xpaths, NamespaceContext context)
  {
	  try 
	  {
		  ByteArrayInputStream bis = new ByteArrayInputStream(xml);
		  Document document = XmlUtil.parse(bis);
		 
	      Document documentTransformed = localizeDocument(document, xpaths, context);
	      // The output is re-encoded as UTF-8 whatever the input encoding was. On a parse or IO
	      // error, the original bytes are returned unchanged.
	      xml = XmlUtil.output(documentTransformed).getBytes("UTF-8");
	  }
	  catch (IOException ioe)
	  {
		  log.error(ioe); // Todo Error Handling & Logging
	  }
	  catch (JDOMException jde)
	  {
		  log.error(jde); // Todo Error Handling & Logging
	  }

	  return xml;
  }
  
  public Document localizeDocument(Document document, String[] xpaths, NamespaceContext context)
  {
	  for (int i = 0; i < xpaths.length; i++)
	  {
		  String xpath = xpaths[i];
		  document = localizeDocument(document, xpath, context);
	  }
	  return document;
  }
  
  public Document localizeDocument(Document document, String xpath, NamespaceContext context)
  {
	  List nodes = XPathAdaptor.selectNodes(document.getRootElement(), xpath, context);
	  for (Iterator iterator = nodes.iterator(); iterator.hasNext();)
	  {
		Object object = iterator.next();
		// Only attribute matches are localized. Element or text nodes picked by an XPath are
		// ignored.
		if (object instanceof Attribute)
		{
			Attribute attribute = (Attribute) object;
			localizeAttribute(attribute);
		}
	  }
	  return document;
  }
  
  public void localizeAttribute(Attribute attribute)
  {
	  // The attribute value is replaced in place, so the passed document itself is modified.
	  attribute.setValue(formatText(attribute.getValue()));
  }
  
  /**
   * Determines whether this sensor is the "default sensor".
   * @return true if this sensor is the "default sensor," else false
   */
  public boolean isDefault()
  {
	// Compares the type name with the localized generic sensor name, so the answer depends on the
	// current locale's text.
	return sensorType.equals(I18n.getInstance().getI18n("Sensor.NAME"));
  }

  /**
   * Extracts the period from the role file's UsageCompliance entitlements element.
   * 
   * @return the UsageCompliance element's period attribute's value, or 
   * USAGE_COMPLIANCE_DEFAULT_PERIOD if there is no UsageCompliance element
   * or period attribute
   */
  public int getUsageCompliancePeriod()
  {
    try
    {
      Element usageComplianceElement = XmlUtil.getByPath(getSensorTypeParent(), AGENT_COMPLIANCE);
      if (usageComplianceElement == null)
      {
    	return USAGE_COMPLIANCE_DEFAULT_PERIOD;
      }
      Attribute period = usageComplianceElement.getAttribute("Period");
      if (period == null)
      {
      	return USAGE_COMPLIANCE_DEFAULT_PERIOD;
      }
      // getIntValue throws DataConversionException for non-integer text, and that is mapped to the
      // default period of 3.
      return period.getIntValue();
    }
    catch (DataConversionException e)
    {
      log.error("Error extracting UsageCompliance element from role file " + getSensorType(), e);
      return USAGE_COMPLIANCE_DEFAULT_PERIOD;
    }
  }
  
  /**
   * Reads the entitlements information from the corresponding role file for the 
   * passed in parameters and tries to find the EntitlementIdentifier objects that best
   * match the Database contents. 
   * @param modelDescription the modelDescription to search for
   * @param moduleDescription the moduleDescription to search for
   * @param licensingModel the licensingModel to search for
   * @return the EntitlementIdentifier objects of the first matching DatabaseRecordIdentifier
   * @throws ServiceRuntimeException if no DatabaseRecordIdentifier matches
   */
  public Vector getEntitlementIdentifiers(String modelDescription, String moduleDescription, 
      String licensingModel)
  {
    // The parsed identifiers are cached in a transient field, so they are rebuilt on first use
    // after deserialization. The cache is shared with getDatabaseRecordIdentifiers.
    if (databaseRecordIdentifiers == null)
    {
      Vector identifiers = new Vector();
      List entitlementsChildElements = getEntitlementsChildElements();
      Iterator i = entitlementsChildElements.iterator();
      while (i.hasNext())
      {
        Element current = (Element) i.next();
        if (current.getName().equals("DatabaseRecordIdentifier"))
        {
          DatabaseRecordIdentifier databaseRecordIdentifier = new DatabaseRecordIdentifier(current);
          identifiers.add(databaseRecordIdentifier);
        }
      }
      databaseRecordIdentifiers = identifiers;
    }
    Iterator i = databaseRecordIdentifiers.iterator();
    while (i.hasNext())
    {
      DatabaseRecordIdentifier databaseRecordIdentifier = (DatabaseRecordIdentifier)i.next();
      if (databaseRecordIdentifier.matches(modelDescription, moduleDescription, licensingModel))
      {
        // The first matching record in document order wins, so the order of entries in the role
        // file matters.
        return databaseRecordIdentifier.getEntitlementIdentifiers();
      }
    }

    //if none of them match then throw a ServiceRuntimeException
    log.error("No EntitlemetIdentifier matched the Database contents. The " + 
        sensorType + " role file needs to be updated [for modelDescription/moduleDescription/" +
        "licensingModel of " + modelDescription + "/" + moduleDescription + "/" + licensingModel + "]");

    throw new ServiceRuntimeException(
      new LocalizedMessage("EntitlementManagerBrokerImpl.GetEntitlementIdentifiers"
                            , sensorType));

  }
  /**
   * Reads the entitlements information from the corresponding role file for the 
   * entitlements that match the passed through parameters
   * @param productDescription the product to search for
   * @param modelDescription the model to search for
   * @param moduleDescription the module to search for
   * @param moduleGroupDescription the module group to search for
   * @param licensingModel the licensingModel to search for
   * @return the list for the DatabaseRecordIdentifiers within this role file which 
   * match the passed in parameters;
   * An empty list is returned if this role file does not have any child 
   * elements within it's Entitlements element
   */
  public List getDatabaseRecordIdentifiers(String productDescription, 
                                     String modelDescription, 
                                     String moduleDescription,
                                     String moduleGroupDescription,                                     
                                     String licensingModel)
  {
    if (databaseRecordIdentifiers == null)
    {
      Vector identifiers = new Vector();
      List entitlementsChildElements = getEntitlementsChildElements();
      Iterator i = entitlementsChildElements.iterator();
      while (i.hasNext())
      {
        Element current = (Element) i.next();
        if (current.getName().equals("DatabaseRecordIdentifier"))
        {
          DatabaseRecordIdentifier databaseRecordIdentifier = new DatabaseRecordIdentifier(current);
          identifiers.add(databaseRecordIdentifier);
        }
      }
      databaseRecordIdentifiers = identifiers;
    }
    
    //this list would contain the DatabaseRecordIdentifiers within this current role file 
    //which match the passed in search parameters;
    List resultDatabaseRecordIdentifiers = new Vector();
          
    Iterator i = databaseRecordIdentifiers.iterator();
    while (i.hasNext())
    {
      DatabaseRecordIdentifier databaseRecordIdentifier = (DatabaseRecordIdentifier)i.next();
      List entitlementIdentifiers = databaseRecordIdentifier.getEntitlementIdentifiers();
      Iterator entitlementIterator = entitlementIdentifiers.iterator();
      while (entitlementIterator.hasNext())
      {
        EntitlementIdentifier entitlementIdentifier = 
              (EntitlementIdentifier)entitlementIterator.next();      
        if (entitlementIdentifier.matches(productDescription, 
                                          modelDescription, 
                                          moduleDescription, 
                                          moduleGroupDescription, 
                                          licensingModel))
        {
          // A record is added once for each of its entitlements that matches, so the same record
          // can appear more than once in the result.
          resultDatabaseRecordIdentifiers.add(databaseRecordIdentifier);
        }
      }
    }    
    return resultDatabaseRecordIdentifiers;
  }
  
  /**
   * Reads the entitlements information from the corresponding role file for the 
   * UnitCounter object that best matches the Database contents. An empty String
   * will be returned if no UnitCounterIdentifier matches.
   * @param productType the productType to search for
   * @param modelType the model to search for
   * @param moduleType the module to search for
   * @param moduleGroupType the module group to search for
   * @param licensingModel the licensingModel to search for
   * @return the unit counter key of the first matching UnitCounterIdentifier, or an empty String
   */
  public String getUnitCounterKey(String productType, 
                                  String modelType, 
                                  String moduleType,
                                  String moduleGroupType,                                   
                                  String licensingModel)
  {
    if (unitCounterIdentifiers == null)
    {
      Vector identifiers = new Vector();
      List entitlementsChildElements = getEntitlementsChildElements();
      Iterator i = entitlementsChildElements.iterator();
      while (i.hasNext())
      {
        Element current = (Element) i.next();
        if (current.getName().equals("UnitCounterIdentifier"))
        {
          UnitCounterIdentifier identifier = new UnitCounterIdentifier(current);
          identifiers.add(identifier);
        }
      }
      unitCounterIdentifiers = identifiers;
    }
    Iterator i = unitCounterIdentifiers.iterator();
    while (i.hasNext())
    {
      UnitCounterIdentifier identifier = (UnitCounterIdentifier)i.next();
      if (identifier.matches(productType, modelType, moduleType, moduleGroupType, licensingModel))
      {
        return identifier.getUnitCounterKey();
      }
    }

    // An empty string, not null, signals that no unit counter matched.
    return "";
  }
  
  private List getEntitlementsChildElements()
  {
    Element root = getSensorTypeParent();
    if (root != null)
    {
      Element entitlementsElement = root.getChild("Entitlements", root.getNamespace());
      if (entitlementsElement != null)
      {
        // getChildren without a namespace returns every child, so each caller filters by element
        // name.
        return entitlementsElement.getChildren();
      }
    }
    return new ArrayList();
  }

  /**
   * Reads the entitlements information from the corresponding role file for the 
   * entitlements that best match the passed through parameters
   * @param modelType the model to search for
   * @param moduleType the module to search for
   * @param licensingModel the licensingModel to search for
   * @return U, V and L entitlement keys that best match the ModelEntitlementKeyIdentifier 
   * contents.
   * @throws ServiceRuntimeException if none of the ModelEntitlementKeyIdentifiers matched.
   * @precondition MUST have a checked (valid) instance of the role file
   */
  public Vector getModelEntitlementIdentifiers(String modelType, 
                                   String moduleType,
                                   String licensingModel)
  {
    if (modelEntitlementKeyIdentifiers == null)
    {
      Vector identifiers = new Vector();
      List entitlementsChildElements = getEntitlementsChildElements();
      Iterator i = entitlementsChildElements.iterator();
      while (i.hasNext())
      {
        Element current = (Element) i.next();
        if (current.getName().equals("ModelEntitlementKeyIdentifier"))
        {
          ModelEntitlementKeyIdentifier identifier = new ModelEntitlementKeyIdentifier(current);
          identifiers.add(identifier);
        }
      }
      modelEntitlementKeyIdentifiers = identifiers;
    }
    
    //list of ModelEntitlementKeyIdentifiers which match the passed in values
    Vector matchedIdentifiers = new Vector();
    
    Iterator i = modelEntitlementKeyIdentifiers.iterator();
    while (i.hasNext())
    {
      ModelEntitlementKeyIdentifier identifier = (ModelEntitlementKeyIdentifier)i.next();
      if (identifier.matches(modelType, moduleType, licensingModel))
      {
       // Every matching identifier is collected, in document order.
       matchedIdentifiers.add(identifier.getEntitlementIdentifier());
      }      
    }
    if (!matchedIdentifiers.isEmpty())
    {
      return matchedIdentifiers;     
    }
    
    //if none of them match then throw a ServiceRuntimeException
    log.error("No ModelEntitlemetKeyIdentifier matched the Database contents. The " + 
        sensorType + " role file needs to be updated [for modelDescription/moduleDescription/" +
        "licensingModel of " + modelType + "/" + moduleType + "/" + licensingModel + "]");

    throw new ServiceRuntimeException(
      new LocalizedMessage("EntitlementManagerBrokerImpl.GetModelEntitlementKeyIdentifiers"
                            , sensorType));
  }

  /**
   * @param modelType The modelType to search for.
   * @param moduleType The moduleType to search for.
   * @param licensingModel The licensingModel to search for.
   * @return The EntitlementIdentifier that best matches the passed through parameters.
   * @throws ServiceRuntimeException if none of the ModelEntitlementKeyIdentifiers matched.
   */
  public EntitlementIdentifier getModelEntitlementIdentifier(String modelType, 
      String moduleType, String licensingModel)
  {
    Vector v = getModelEntitlementIdentifiers(modelType, moduleType, licensingModel);
    // Index 0 is the first match in document order. The list is never empty here, because the call
    // throws when nothing matches.
    return (EntitlementIdentifier)v.get(0);
  }

  /**
   * @param actionType The type of Action to search for.
   * The available actionTypes are Subject/Object.
   * @param actionTarget The target to search for.
   * The available actionTarget are Group/Event/Host/Sensor.
   * @return The List of actions (objects) that execute the 
   * actionType/actionTarget pair provided in the <param>.
   */
  public List getActions(String actionTarget, String actionType)
  {
    List actions = getActionElements(actionTarget, actionType);
    List actionNames = new ArrayList();
    Iterator i = actions.iterator();
    while (i.hasNext())
    {
      Element current = (Element)i.next();
      String name = current.getAttributeValue("Name");
      if (name != null)
      {
        actionNames.add(name);
      }
    }
    return actionNames;
  }
  
  /**
   * @param actionType The type of Action to search for.
   * The available actionTypes are Subject/Object.
   * @param actionTarget The target to search for.
   * The available actionTarget are Group/Event/Host/Sensor.
   * @return The List of Action elements that execute the 
   * actionType/actionTarget pair provided in the <param>.
   */
  public List getActionElements(String actionTarget, String actionType)
  {
    Element root = getSensorTypeParent();
    if (root != null)
    {
      Element actionElement = root.getChild("Actions", root.getNamespace());
      if (actionElement != null)
      {
        Element actionTypeElement = 
          actionElement.getChild(actionType, root.getNamespace());
        if (actionTypeElement != null)
        {
          Element actionTargetElement = 
            actionTypeElement.getChild(actionTarget, root.getNamespace());
          if (actionTargetElement != null)
          {
            // Returns the live child list of the role document, not a copy.
            return actionTargetElement.getChildren();        
          }
        }
      }
    }
    return new ArrayList();
  }
  
  /**
   * @param actionName Name of the action for which we need the xml
   * element. Action Name is nothing but the 'Name' value from role file
   * @param actionType The type of Action to search for.
   * The available actionTypes are Subject/Object.
   * @param actionTarget The target to search for.
   * The available actionTarget are Group/Event/Host/Sensor.
   * @return The Action element corresponding to the actionName/ActionType/
   * actionTarget pair. Null is returned if none are found.
   */
  public Element getActionElement(String actionName, String actionTarget,
      String actionType)
  {
    Element root = getSensorTypeParent();
    if (root != null)
    {
      Element actionElement = root.getChild("Actions", root.getNamespace());
      if (actionElement != null)
      {
        Element actionTypeElement = 
          actionElement.getChild(actionType, root.getNamespace());
        if (actionTypeElement != null)
        {
          Element actionTargetElement = 
            actionTypeElement.getChild(actionTarget, root.getNamespace());
          if (actionTargetElement != null)
          {
            List actions = actionTargetElement.getChildren();
            Iterator i = actions.iterator();
            while (i.hasNext())
            {
              Element current = (Element)i.next();
              String name = current.getAttributeValue("Name");
              // actionName must be non-null. Actions without a Name attribute never match.
              if (actionName.equals(name))
              {
                return current;
              }    
            }
          }
        }
      }
    }
    return null;  
  }

  /**
   * Gets the Details action name for this resource.
   * @return the Details action name for this resource
   */
  public String getDetailsActionName()
  {
    // The UNINITIALIZED marker separates "not looked up yet" from a looked-up null, so a missing
    // DetailsAction is cached as null and is not looked up again.
    if ((detailsActionName != null) && (detailsActionName.equals(UNINITIALIZED)))
    {
      // This expands to "/SensorType/Actions/Subject/Sensor/DetailsAction.Name".
      String key = MessageFormat.format(DETAILS_ACTION_TYPE_TARGET, 
          new Object[]{ACTION_TYPE_SUBJECT, ACTION_TARGET_SENSOR});
      
      detailsActionName = getValue(key);
    }
    return detailsActionName;
  }

	public List getCommands()
	{
		return getValues(COMMANDS);
	}
	
	public String getLink(String key)
	{
		String fullKey = MessageFormat.format(LINK, new Object[]{key});
		return getValue(fullKey);
	}

	/**
	 * Gets a list of installation package IDs which are prerequisite for
	 * the given editor and document type
	 * @param editor the editor in question
	 * @param documentType the document type the editor is editing
	 * @return a list of integers
	 */
	public List getEditPrerequisites(String editor, String documentType)
	{
		String key = MessageFormat.format(EDIT_PREREQUISITES, new Object[]{editor, documentType});
		List listString = getValues(key);
		List listInteger = new ArrayList();
		for (Iterator iterator = listString.iterator(); iterator.hasNext();)
		{
			// Every Prerequisite ID must be a decimal integer, or Integer.valueOf throws
			// NumberFormatException.
			listInteger.add(Integer.valueOf((String) iterator.next()));
		}
		return listInteger;
	}

	public AgentDocumentTypeContainer getDocumentTypeContainer()
	{
	    if (documentTypeContainer == null)
		{
		    Element settingsElement = XmlUtil.getByPath(getSensorTypeParent(), SETTINGS_DOCUMENTS);
		    // Built once from the SettingsDocuments element and the current bundle. The field is
		    // transient, so it is rebuilt after deserialization.
		    documentTypeContainer = new AgentDocumentTypeContainer(settingsElement, getI18nBundle());
		}
	    return documentTypeContainer;
	}
	
	/**
	 * Gets device descriptor for version.
	 * @param version
	 * @return device descriptor for version
	 */
	public DeviceDescriptor getDeviceDescriptor(String version)
	{
		return getDocumentTypeContainer().getDeviceDescriptor(version);
	}
	
	/**
	 * Selects nodes from an XPath expression describing content within this
	 * document. Node prefixes will be resolved against this document's
	 * namespace prefix mapping.
	 * 
	 * @param xpath
	 *            the XPath expression
	 * @param args
	 *            Object that represent the variable built-ins in the XPath
	 *            Expression
	 *  
	 */
public List selectNodes(String xpath, Object[] args)
{
	// A null args means the XPath has no MessageFormat placeholders to fill.
	if (args == null)
	    return XPathAdaptor.selectNodes(getSensorTypeParent(), xpath, Sensor.NS_CONTEXT);
	else
		return XPathAdaptor.selectNodes(getSensorTypeParent(), xpath, args, Sensor.NS_CONTEXT);
}

public boolean supportsHierarchicalPolicy(DocumentTypeResolver resolver)
{
	Element settingsElement = XmlUtil.getByPath(getSensorTypeParent(), SETTINGS_DOCUMENTS);
	if (settingsElement != null)
	{
		// True as soon as any visible document type of any device can be used in a deployable
		// scope.
		for (Iterator i = getDocumentTypeContainer().getDeviceDescriptors().values().iterator(); i.hasNext();)
		{
			DeviceDescriptor deviceDescriptor = (DeviceDescriptor) i.next();
			for (Iterator j = deviceDescriptor.getVisibleDocumentTypes(resolver, null).iterator(); j.hasNext();)
			{
				DocumentType documentType = (DocumentType) j.next();
				if (documentType.isInUsageScope(UsageScope.DEPLOYABLE_SCOPES))
				{
					return true;
				}
			}
		}
	}
	return false;
}

public boolean supportsLegacyPolicy()
{
	return getPolicySheetElements().size() > 0;
}

public String getForceUpdateProtocol()
{
	Element element = getActionElement("iss.menu.action.forceUpdate", ACTION_TARGET_SENSOR, ACTION_TYPE_SUBJECT);
	if (element != null)
	{
		// The protocol defaults to "http" both when the forceUpdate action is absent and when it
		// has no protocol attribute.
		return element.getAttributeValue("protocol", "http");
	}
	return "http";
}

public String getVersionedSoftwareLabel()
{
	String label = getI18nProperty("versionedSoftwareLabel");
	if (label == null)
	{
		label = "";
	}
	return label;
}

public List getPolicyTemplateTypes()
{
	return getValues(POLICY_TEMPLATE_TYPES);
}

public List getResponseTemplateTypes()
{
	return getValues(RESPONSE_TEMPLATE_TYPES);
}

public String getPropertiesEditStrategy()
{
	return getValue(PROPERTIES_EDIT_STRATEGY);
}

public String getGroupFileConfig()
{
	return getValue(GROUP_FILE_CONFIG);
}

public String getIdsPolicyType()
{
	return getValue(IDS_POLICY_TYPE);
}


public int getRoleId()
{
	// An id of -1 is reported as 4, the same default the no-argument constructor sets.
	return super.getId() == -1 ? 4 : super.getId();
}

public int getProductId()
{
	String s = getValue(PRODUCT_ID);
	// A missing ProductID gives 0. Text that is present but non-numeric throws
	// NumberFormatException.
	return s == null ? 0:Integer.parseInt(s);
}

public int binaryDataTypeVersion()
{
	String s = getValue(BINARY_DATA_TYPE_VERSION);
	return s == null ? 0:Integer.parseInt(s);
}

public String getNamespace()
{
	return getValue(NAMESPACE);
}

@Override
public boolean isSensor()
{
	return true;
}

@Override
public boolean isValidSoftwareRole()
{
	return true;
}

public boolean doPolicyTransferUsages()
{
	// Boolean.valueOf is true only for "true" in any letter case. Missing or other values read as
	// false, and the same holds for the flag getters below.
	return Boolean.valueOf(getValue(POLICY_TRANSFER_USAGES)).booleanValue();
}

public boolean isEventSink()
{
	return Boolean.valueOf(getValue(IS_EVENT_SINK)).booleanValue();
}

public boolean adjustEventSourceStatus()
{
	return Boolean.valueOf(getValue(ADJUST_EVENT_SOURCE_STATUS)).booleanValue();
}

public boolean isUserCreatable()
{
	return Boolean.valueOf(getValue(IS_USER_CREATABLE)).booleanValue();
}

public boolean isCoreComponent()
{
	return Boolean.valueOf(getValue(IS_CORE_COMPONENT)).booleanValue();
}

public boolean disconnectOnXpu()
{
	return Boolean.valueOf(getValue(CONSOLE_DISCONNECT_ON_XPU)).booleanValue();
}

public boolean canManage()
{
	return Boolean.valueOf(getValue(CAN_MANAGE)).booleanValue();
}

public boolean isHidden()
{
	return Boolean.valueOf(getValue(IS_HIDDEN)).booleanValue();
}

public boolean canConfigureResourceList()
{
	return Boolean.valueOf(getValue(CAN_CONFIGURE_RESOURCE_LIST)).booleanValue();
}

public boolean canStack()
{
	return Boolean.valueOf(getValue(CAN_STACK)).booleanValue();
}

public boolean reassignOnDelete()
{
	return Boolean.valueOf(getValue(REASSIGN_ON_DELETE)).booleanValue();
}

public boolean hasPolicy()
{
	return Boolean.valueOf(getValue(HAS_POLICY)).booleanValue();
}

public String getIssComponentType()
{
	return getValue(SPCORE_COMPONENT_TYPE);
}

public String getEngineType()
{
	return getValue(SPCORE_ENGINE_TYPE);
}

public boolean hasSensorControllerLogs()
{
	return Boolean.valueOf(getValue(SPCORE_LOGS)).booleanValue();
}

public boolean reportsTo(Sensor eventSink)
{
	// Matches on the other type's internal type name, not its display name.
	return eventSink.sensorType.equals(reportsTo());
}

public boolean isXpuIncludedInVersion()
{
	String value = getValue(XPU_INCLUDED_IN_VERSION);
	// This flag defaults to true when the attribute is absent, unlike the other flags.
	return value == null || Boolean.valueOf(value).booleanValue();
}

public String commandsFrom()
{
	return getValue(COMMANDS_FROM);
}

public String reportsTo()
{
	return getValue(REPORTS_TO);
}

public boolean isPosterAcceptorAgent()
{
	String commandsFrom = commandsFrom();
	String reportsTo = reportsTo();
	// When CommandsFrom is set, exactly one of this method and isLeapScore is true. When it is
	// absent, both are false.
	return commandsFrom != null && commandsFrom.equals(reportsTo);
}

public boolean isLeapScore()
{
    String commandsFrom = commandsFrom();
    String reportsTo = reportsTo();
    return commandsFrom != null && !commandsFrom.equals(reportsTo);
}
public boolean useGuidForLicenseRequests()
{
	Element root = getSensorTypeParent();
	if (root == null)
	{
		return false;
	}
	Element licenseElement = XmlUtil.getByPath(root, LICENSE_STRATEGY);
	if (licenseElement == null)
	{
		//assume that it is false
		return false;
	}
	
	// Without a useGuid attribute the License element reads as false.
	return Boolean.valueOf(licenseElement.getAttributeValue("useGuid", "false")).booleanValue();
}

@Override
public String getManagementLicensableModule()
{
	Element managementLicense = XmlUtil.getByPath(getSensorTypeParent(), MANAGEMENT_LICENSE_LM);
	// Without an LM attribute, the inherited module is used.
	if (managementLicense != null && managementLicense.getAttributeValue("LM") != null)
	{
		return managementLicense.getAttributeValue("LM");
	}
	return super.getManagementLicensableModule();
}

/**
 * This method looks in the role file for the LiceseStrategy and loads that
 * from an object. 
 * @return the object loaded from the XML file. 
 */  
@Override
public LicenseStrategy getLicenseStrategy()
{
  Element root = getSensorTypeParent();
  if (root == null)
  {
    return new UnlicensedStrategy();
  }
  try
  {
    Element licenseElement = XmlUtil.getByPath(root, LICENSE_STRATEGY);
    // A missing License element or Strategy attribute means the type is unlicensed.
    if (licenseElement== null || licenseElement.getAttributeValue("Strategy") == null)
    {
     return new UnlicensedStrategy();
    }
    log.debug("Using element " + licenseElement.getName());
    return createLicenseStrategy(licenseElement);
  }
  catch (ClassNotFoundException e)
  {
    throw new RuntimeException("The strategy class was not found.",e);
  }
}

private LicenseStrategy createLicenseStrategy(Element strategyElement) throws ClassNotFoundException
{
  // Strategy holds a fully qualified class name. The class is built through its public constructor
  // that takes an org.jdom.Element, and gets the License element.
  Class strategyClass = Class.forName(strategyElement.getAttributeValue("Strategy"));
  return createInstance(strategyClass, new Class[] {Element.class}, new Object[] {strategyElement});
}

private LicenseStrategy createInstance(Class clazz, Class[] formatArgs, Object[] actualArgs)
{
  Constructor constructor = null;
  try
  {
    constructor = clazz.getConstructor(formatArgs);
    return (LicenseStrategy) constructor.newInstance(actualArgs);
  }
  catch (InstantiationException e1)
  {
    throw new RuntimeException("The class called " + clazz.getName() + " is either an interface or an abstract class.", e1);
  }
  catch (IllegalAccessException e1)
  {
    String format = "The class called {0} is not allowed to be instantiated make sure you have a 'public {0}(org.jdom.Element)' constructor "; 
    String msg = MessageFormat.format(format, new Object[]{clazz.getName()});
    throw new RuntimeException(msg, e1);
  }
  catch (InvocationTargetException e1)
  {
    throw new RuntimeException("The class called " + clazz.getName() + " threw an exception during creation.", e1);
  }
  catch (NoSuchMethodException e1)
  {
    String format = "The class {0} does not have a 'public {0}(org.jdom.Element)' constructor.  This is a required method.";
    String msg = MessageFormat.format(format, new Object[]{clazz.getName()});
    throw new RuntimeException(msg, e1);
  }
}

@Override
public boolean equals(Object obj)
{
	if (obj == null)
	{
		return false;
	}
	else if (!(obj instanceof Sensor))
	{
		return false;
	}
	else
	{
		// Equality uses only the role id, so two types that share a RoleID are equal. hashCode
		// agrees because it is derived from the same id.
		return getId() == ((Sensor)obj).getId();
	}
}

/* (non-Javadoc)
 * @see java.lang.Object#hashCode()
 */
@Override
public int hashCode()
{
	return 29*getId();
}

/* (non-Javadoc)
 * @see java.lang.Comparable#compareTo(java.lang.Object)
 */
@Override
public int compareTo(Object o)
{
	// Ordering is by display name, so it can disagree with equals: two types with the same name
	// but different ids compare as 0.
	return this.toString().compareTo(o.toString());
}

public Collection getPropertySheetElements(String version)
{
	List propertySheetElements = new ArrayList();
	Element propertiesElement = XmlUtil.getByPath(getSensorTypeParent(), PROPERTIES);
	if (propertiesElement != null)
	{
		// Top-level Property elements come first, then the grouped ones of the device matching the
		// version, if there is one.
		propertySheetElements.addAll(propertiesElement.getChildren("Property", propertiesElement.getNamespace()));
	}
	DeviceDescriptor deviceDescriptor = getDocumentTypeContainer().getDeviceDescriptor(version);
	// only find here grouped properties...
	if (deviceDescriptor != null)
	{
		propertySheetElements.addAll(deviceDescriptor.getPropertySheetElements());
	}
	return propertySheetElements;
}

public Collection getPolicySheetElements()
{
	Element policiesElement = XmlUtil.getByPath(getSensorTypeParent(), POLICIES);
	if (policiesElement != null)
	{
		return policiesElement.getChildren("policy", policiesElement.getNamespace());
	}
	return Collections.EMPTY_LIST;
}

@Override
public AclPermission getPermission(String path, String actionName)
{
	// totally arbitrary parsing of the action path into a class and intent pair
	if (ACTION_TYPE_SUBJECT.equals(path))
	{
		// "Subject" and "Object" are shorthands for the group action patterns. Any other path is
		// used as a full XPath pattern. The doubled quotes in those patterns are MessageFormat
		// escapes, so '' becomes ' around the substituted action name.
		path = SUBJECT_GROUP_ACTION_NAME;
	}
	else if (ACTION_TYPE_OBJECT.equals(path))
	{
		path = OBJECT_GROUP_ACTION_NAME;
	}

	Element actionElement = selectSingleNode(selectNodes(path, new Object[]{ actionName }));
	return getPermission(actionElement);
}

public AclPermission getPermission(Element actionElement)
{
	StringBuffer targetName = new StringBuffer(getName());
	if (actionElement !=null)
	{
		String target = actionElement.getAttributeValue(PERMISSION_TARGET);
		String action = actionElement.getAttributeValue(PERMISSION_ACTION);
		if (StringUtil.isNullOrEmpty(target))
		{
			return null;
		}
		else
		{
			// The permission target is "<display name>|<PermissionTarget>", for example
			// "Foo|policy". Actions without a PermissionTarget grant no permission.
			return new AclPermission(targetName.append("|").append(target).toString(), action); 
		}
	}
	else
	{
		return null;
	}
}

private Element selectSingleNode(List nodes)
{
	if (nodes.size()>0)
	{
		// The first match in document order is used. A match that is not an Element throws
		// ClassCastException.
		return (Element) nodes.get(0);
	}
	return null;
}

/**
 * Retrieves the Sensor's health controller element.
 * @return the Sensor's health controller element as defined in the Sensor's
 * role file
 */
public Element getHealthControllerElement()
{
  Element element = XmlUtil.getByPath(getSensorTypeParent(), HEALTH_CONTROLLER);
  return element;
}

/**
 * Gets the HealthProperties for the given health data from this sensor type's properties.
 * 
 * @param key the key of the health data
 * @param subkey the subkey of the health data
 * @param checkState the check state of the health data
 * @return the health data's healthProperties
 */
public HealthProperties getHealthProperties(String key, String subkey, String checkState)
{
  HealthProperties healthProperties =
    new HealthProperties(
                  getI18nBundle()
                , key, subkey, checkState);
  return healthProperties;
}

/**
 * Retrieves the Sensor's health check information model as defined in the role file.
 *
 * This method must call this method synchronized (i.e a single thread at time) to
 * avoid the possibility of loosing manual user threshold updates.  
 *
 * @return the Sensor's health check information model
 */
public synchronized SensorHealthCheckInfo getHealthCheckInfo()
{
  // Persisted thresholds are read again on every call, so manual changes saved to the file are
  // picked up.
  XMLHealthCheckThresholdPersistenceReader reader = new XMLHealthCheckThresholdPersistenceReader("thresholdsPersistence.xml");
  Map<String, HealthCheckThreshold> currentThresholdSettings = null;

  try
  {
	  // A failed read leaves null, and that null is passed on to setCurrentThresholdSettings
	  // below.
	  currentThresholdSettings = reader.readThresholdsFromPersistance(getId());
  }
  catch (PersistenceViewTranslationException e)
  {
	  log.error("Could not read threshold settings from file", e);
  }

  if (healthCheckInfo == null)
  {
	  healthCheckInfo = new SensorHealthCheckInfo(this.getHealthControllerElement());
  }
  else
  {
	  // Defaults are restored before the persisted settings are applied, so thresholds from an
	  // earlier call do not carry over. The method is synchronized because this reset-then-apply
	  // sequence must not interleave between threads.
	  healthCheckInfo.resetThresholdsToDefaults();
  }

  healthCheckInfo.setCurrentThresholdSettings(currentThresholdSettings);

  return healthCheckInfo;
}

/**
 * Gets the healthView element of the role file.
 */ 
public Element getHealthViewElement()
{
	return XmlUtil.getByPath(getSensorTypeParent(), HEALTH_VIEW);
}

    public boolean mustBeUnregistered() {
        // A missing value means the type need not be unregistered.
        String mustBe = XmlUtil.getValue(getSensorTypeParent(), MUST_BE_UNREGISTERED);
        if (mustBe != null) {
            return Boolean.valueOf(mustBe).booleanValue();
        }
        return false;
    }
    
    //test method
    public static void main(String[] args) {
        File mfRole = new File("C:\\CommonPolicyEditor\\Dev\\CPE\\SchemaDev\\cml\\schemas\\cml\\SiteProtector\\sensorType\\MultifunctionAppliance.xml");
    	new Sensor(mfRole);
    }
}
