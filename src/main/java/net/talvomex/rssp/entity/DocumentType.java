/*
 * Holds the metadata of one document type, identified by its namespace and schema version memento.
 * A type is built either from a memento and a scope list, or by reading an XML type file. For a
 * file, the locale properties stored beside it are loaded first, and then the root element's
 * attributes and its depends, namespacemapping and merge children fill the fields. Labels and i18n
 * strings come from those properties, and the icon is resolved lazily through ImageManager. Policy
 * generation is handed to the strategy class named in the file, or to an empty-XML strategy.
 * Equality and hashing use only the memento.
 */
package net.talvomex.rssp.entity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.document.generate.DocumentGenerationStrategy;
import net.talvomex.rssp.document.generate.EmptyXmlDocumentGenerationStrategy;
import net.talvomex.rssp.entity.policy.MergingPath;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.util.FileUtil;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * This class contains meta-data about a document type.
 * 
 */

public class DocumentType implements UsageScopedObject, Serializable, Comparable
{
	private static final Logger logger = Logger.getLogger(DocumentType.class);

	/**
	 * Key/value strings from the locale property files; parseLabel reads them, so they must be
	 * filled before parse runs.
	 */
	private Properties i18n = new Properties();
	/**
	 * Identity of this type; equals and hashCode use only this field.
	 */
	protected DocumentTypeMemento typeMemento;
	/**
	 * Whitespace-free argument tokens; when the file has no cpeParams attribute, parseCpeParams
	 * fills in a two-token default.
	 */
	protected String[] cpeParams = new String[0]; // Agent parameters used for ConfigurationPolicyEditor
	protected List<UsageScope> usageScopes = new ArrayList<UsageScope>();
	protected List<DocumentTypeMemento> dependencies = new ArrayList<DocumentTypeMemento>();
	/**
	 * These defaults match the defaults that parseBoolean applies when an attribute is absent.
	 */
	protected boolean hidden = false;
	protected boolean canInherit = true;
	protected boolean refreshAgents = true;
	protected boolean secure = false;
	protected String genClassName;
	protected String mimeType;
	protected String documentLabel;
	/**
	 * Relative names that start with "/cml" are resolved against the CML repository root in
	 * initIcon.
	 */
	protected String iconName;                   // path-name to icon (including icon's file name)
	/**
	 * Lazily built cache; because it is transient, it is null again after deserialization and is
	 * rebuilt on the next getIcon call.
	 */
	private transient Icon icon;


	private List<MergingPath> mergePaths = new ArrayList<MergingPath>();
	/**
	 * A set, so a correction type named by several merge paths is held only once.
	 */
	private Set<DocumentTypeMemento> mergeCorrectionDocTypes = new HashSet<DocumentTypeMemento>();

	public DocumentType(DocumentTypeMemento docTypeMemento, List<UsageScope> usageScopeList)
	{
		this(docTypeMemento, usageScopeList, false);
	}

	/**
	 * The label defaults to the memento text, namespace + "#" + version; the scope list is stored
	 * as given, not copied.
	 */
	public DocumentType(DocumentTypeMemento docTypeMemento, List<UsageScope> usageScopeList, boolean hidden)
	{
		typeMemento = docTypeMemento;
		usageScopes = usageScopeList;
		documentLabel = docTypeMemento.toString();
		this.hidden = hidden;
	}

	public DocumentType(File documentTypeFile) throws IOException, JDOMException
	{
		// The properties are loaded before parsing because parseLabel looks up the label in them.
		initI18n(documentTypeFile.getParentFile(), removeVersionSuffix(documentTypeFile));
		Document doc = XmlUtil.parse(new BufferedInputStream(new FileInputStream(documentTypeFile)));
		parse(doc);
	}

	public DocumentType cloneForVersion(String schemaVersion)
	{
		// The clone gets a new memento with the same namespace and also shares this type's
		// usageScopes list.
		DocumentType newType = new DocumentType(new DocumentTypeMemento(typeMemento.getNamespace(), schemaVersion), usageScopes);
		return cloneMembers(newType);
	}

	public DocumentType cloneForNamespace(String namespace)
	{
		DocumentType newType = new DocumentType(new DocumentTypeMemento(namespace, typeMemento.getSchemaVersion()), usageScopes);
		return cloneMembers(newType);
	}

	/**
	 * Copies references only: the lists, the set and the properties are shared, so a change made
	 * through either type shows in both. The label is copied too, so a clone keeps the source
	 * label instead of its own "namespace#version".
	 */
	private DocumentType cloneMembers(DocumentType newType)
	{
		newType.cpeParams = cpeParams;
		newType.dependencies = dependencies;
		newType.i18n = i18n;
		newType.mergePaths = mergePaths;
		newType.mergeCorrectionDocTypes = mergeCorrectionDocTypes;
		newType.hidden = hidden;
		newType.canInherit = canInherit;
		newType.refreshAgents = refreshAgents;
		newType.secure = secure;
		newType.genClassName = genClassName;
		newType.mimeType = mimeType;
		newType.documentLabel = documentLabel;
		newType.iconName = iconName;
		newType.icon = icon;
		return newType;
	}

	public String getI18n(String i18nKey)
	{
		String value = i18n.getProperty(i18nKey);
		// An unknown key comes back unchanged, so callers always get a displayable string.
		return value == null ? i18nKey : value;
	}

	public DocumentTypeMemento getTypeMemento()
	{
		return typeMemento;
	}

	public String toString()
	{
		return getDocumentLabel();
	}

	public String getDocumentLabel()
	{
		return documentLabel;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public boolean canInherit()
	{
		return canInherit;
	}

	public boolean shouldRefreshAgents()
	{
		return refreshAgents;
	}

	public boolean isSecure()
	{
		return secure;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public String[] getCpeParams()
	{
		return cpeParams;
	}

	public List<DocumentTypeMemento> getDependencies()
	{
		return dependencies;
	}

	public List<UsageScope> getUsageScopes()
	{
		return usageScopes;
	}

	public boolean isInUsageScope(UsageScope... scopeValues)
	{
		return UsageScope.isInUsageScope(this, scopeValues);
	}

	public boolean isInUsageScope(List<UsageScope> scopes)
	{
		return UsageScope.isInUsageScope(this, scopes);
	}

	public boolean isAgentOnlySetting()
	{
		// True when the type is in the AGENT scope and in neither GROUP nor REPOSITORY_GROUP.
		return isInUsageScope(UsageScope.AGENT) && !isInUsageScope(UsageScope.GROUP) && !isInUsageScope(UsageScope.REPOSITORY_GROUP);
	}

	public boolean isRepositoryLevelPolicy()
	{
		return isInUsageScope(UsageScope.REPOSITORY, UsageScope.SITE);
	}

	public boolean isSupportDocument()
	{
		// An empty schema version marks a support document; a null version would throw here.
		return this.typeMemento.getSchemaVersion().isEmpty();
	}

	public Icon getIcon(CmlRepository cmlRepository)
	{
		// Once cached, the icon is returned on later calls whatever repository is passed.
		if (icon == null)
		{
			icon = initIcon(cmlRepository);
		}
		return icon;
	}

	public String getIconName()
	{
		return iconName;
	}

	public List<MergingPath> getMergingPaths()
	{
		return mergePaths;
	}

	public Set<DocumentTypeMemento> getMergeCorrectionDocTypes()
	{
		return mergeCorrectionDocTypes;
	}

	private void initI18n(File globalObjectsDir, String i18nname) throws IOException
	{
		Locale locale = Locale.getDefault();
		// Names run from most to least specific. For a locale of language "de" and country "AT",
		// the candidates are name_de_AT, name_de and name, each with ".properties". MessageFormat
		// ignores the arguments a pattern does not use.
		String[] possibleI18n = new String[]{
				MessageFormat.format("{0}_{1}_{2}.properties", i18nname, locale.getLanguage(), locale.getCountry()),
				MessageFormat.format("{0}_{1}.properties", i18nname, locale.getLanguage(), locale.getCountry()),
				MessageFormat.format("{0}.properties", i18nname, locale.getLanguage(), locale.getCountry())};

		// Every candidate that exists is loaded into the same Properties. A key found in several
		// files keeps the value from the last file loaded, that is, the least specific one.
		for (String i18nfilename : possibleI18n)
		{
			File i18nFile = new File(globalObjectsDir, i18nfilename);
			if (i18nFile.exists())
			{
				InputStream is = new BufferedInputStream(new FileInputStream(i18nFile));
				try
				{
					i18n.load(is);
				}
				finally
				{
					is.close();
				}
			}
		}
		if (i18n.isEmpty())
		{
			logger.info("I18n resource for document type " + i18nname + " was not found.");
		}
	}

	private String removeVersionSuffix(File file)
	{
		String name = file.getName();
		// Cuts the name at its first digit and appends "_sp". For example, "Abc2.xml" gives index
		// 3 and the result "Abc_sp". When there is no digit (-1), or the name starts with one (0),
		// it falls back to FileUtil.removeExtension.
		int suffixIndex = indexOfInteger(name);
		if (suffixIndex > 0)
		{
			return name.substring(0, suffixIndex) + "_sp";
		}
		else
		{
			return FileUtil.removeExtension(file);
		}
	}

	private int indexOfInteger(String stringToEval)
	{
		char[] chars = stringToEval.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			try
			{
				// Integer.parseInt on a single character succeeds only for a decimal digit, so the
				// loop stops at the first digit; signs and letters throw and are skipped.
				Integer.parseInt(Character.toString(chars[i]));
				return i;
			}
			catch (NumberFormatException ignored)
			{
			}
		}
		return -1;
	}

	private void parse(Document doc) throws JDOMException
	{
		Element xmlElement = doc.getRootElement();
		// A missing attribute leaves null in the memento. This memento must be set before
		// parseLabel and parseMergeInfo, because both read it.
		typeMemento = new DocumentTypeMemento(xmlElement.getAttributeValue(DocumentTypeMemento.NAMESPACE),
												xmlElement.getAttributeValue(DocumentTypeMemento.SCHEMA_VERSION));
		documentLabel = parseLabel();
		iconName = xmlElement.getAttributeValue("icon");
		usageScopes = parseUsageScopes(xmlElement);
		cpeParams = parseCpeParams(xmlElement);
		hidden = parseBoolean(xmlElement, "hidden", false);
		canInherit = parseBoolean(xmlElement, "canInherit", true);
		refreshAgents = parseBoolean(xmlElement, "refreshAgents", true);
		secure = parseBoolean(xmlElement, "secure", false);
		genClassName = xmlElement.getAttributeValue("genClass");
		mimeType = xmlElement.getAttributeValue("mimeType");

		parseDependencies(xmlElement);
		parseMergeInfo(xmlElement);
	}

	private String parseLabel()
	{
		// Tries "<namespace>.<version>.LABEL" first, then "<namespace>.LABEL", and finally falls
		// back to "namespace#version".
		String label = i18n.getProperty(MessageFormat.format("{0}.{1}.LABEL", typeMemento.getNamespace(), typeMemento.getSchemaVersion()));
		if (label == null)
		{
			label = i18n.getProperty(MessageFormat.format("{0}.LABEL", typeMemento.getNamespace()), typeMemento.toString());
		}
		return label;
	}

	private void parseDependencies(Element documentElement)
	{
		// Only depends children in the root element's own XML namespace are read; each one is
		// appended to the existing dependencies list.
		Iterator dependsIt = documentElement.getChildren("depends", documentElement.getNamespace()).iterator();
		while (dependsIt.hasNext())
		{
			Element dependsElement = (Element)dependsIt.next();
			dependencies.add(new DocumentTypeMemento(dependsElement.getAttributeValue(DocumentTypeMemento.NAMESPACE),
													dependsElement.getAttributeValue(DocumentTypeMemento.SCHEMA_VERSION)));
		}
	}

	private List<UsageScope> parseUsageScopes(Element documentElement)
	{
		List<String> scopeStrings = XmlUtil.parseAttributeFromElementList(documentElement, "usage", "scope");
		List<UsageScope> usageScopes = new ArrayList<UsageScope>(scopeStrings.size());
		for (String scopeString : scopeStrings)
		{
			UsageScope scopeToAdd = UsageScope.findByName(scopeString);
			// Scope names that UsageScope does not recognise are dropped silently.
			if (scopeToAdd != null)
			{
				usageScopes.add(scopeToAdd);
			}
		}
		return usageScopes;
	}

	private boolean parseBoolean(Element documentElement, String attributeName, boolean defaultValue)
	{
		String attributeValue = documentElement.getAttributeValue(attributeName);
		if (attributeValue == null)
		{
			return defaultValue;
		}
		else
		{
			// Boolean.parseBoolean gives true only for "true", in any case. A present value such
			// as "yes" therefore yields false, even where the default is true.
			return Boolean.parseBoolean(attributeValue);
		}
	}

	private String[] parseCpeParams(Element xmlElement)
	{
		String params = xmlElement.getAttributeValue("cpeParams");

		// A split on single whitespace characters turns "a  b" into ["a", "", "b"], so the empty
		// entries are removed. An absent attribute uses the default pair of tokens.
		return StringUtil.removeEmptyEntries(params != null ? params.split("\\s") : new String[]{"--tabbedNavigation", "T"});
	}

	private void parseMergeInfo(Element xmlElement) throws JDOMException
	{
		Map<String, String> namespaceMappings = new HashMap<String, String>();
		// All prefix mappings are gathered before any merge element is processed, so every
		// MergingPath sees all of them whatever their order in the file. For a repeated prefix,
		// the last namespace wins.
		for (Iterator nsIt = xmlElement.getChildren("namespacemapping").iterator(); nsIt.hasNext(); )
		{
			Element e = (Element)nsIt.next();
			namespaceMappings.put(e.getAttributeValue("prefix"), e.getAttributeValue("namespace"));
		}
		for (Iterator it = xmlElement.getChildren("merge").iterator(); it.hasNext(); )
		{
			Element e = (Element)it.next();
			// Merge paths are tied to this type's namespace, which parse has already set.
			MergingPath mergingPath = new MergingPath(typeMemento.getNamespace(), e, namespaceMappings);
			mergeCorrectionDocTypes.addAll(mergingPath.getMergeCorrectionDocTypes());
			mergePaths.add(mergingPath);
		}
	}

	private Icon initIcon(CmlRepository cmlRepository)
	{
		ImageIcon icon = null;
		if (iconName != null)
		{
			// With no repository, a "/cml" name is looked up through getImage like any other name.
			if (iconName.startsWith("/cml") && cmlRepository != null)
			{
				// resolve the relative path for the icon to its actual path
				File cmlRootDir = cmlRepository.getRepositoryPath();
				String iconPath = new File(cmlRootDir, iconName).getAbsolutePath();

				icon = ImageManager.getInstance().getImageByPath(iconPath);
			}
			else
			{
				icon = ImageManager.getInstance().getImage(iconName);
			}
		}
		// Also reached when ImageManager finds no image for the name. The fallback icon depends on
		// whether the type is in the REPOSITORY or SITE scope.
		if (icon == null)
		{
			if (isRepositoryLevelPolicy())
			{
				icon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_GLOBAL_OBJECTS);
			}
			else
			{
				icon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DOCUMENT);
			}
		}
		return icon;
	}

	/**
	 * Builds the strategy anew on each call and passes it this type and the repository.
	 */
	public List<net.talvomex.rssp.entity.policy.Policy> generatePolicy(String name, PolicyRepository policyRepository) throws Exception
	{
		DocumentGenerationStrategy strategy = createGenerationStrategy();
		if (strategy != null)
		{
			return strategy.generatePolicy(name, this, policyRepository);
		}
		else
			return Collections.EMPTY_LIST;
	}

	public GuidPolicy generateGuidPolicy(String guid, Object data, String newPolicyContent)
												throws Exception
	{
		DocumentGenerationStrategy strategy = createGenerationStrategy();
		if (strategy != null)
		{
			return strategy.generateGuidPolicy(this, guid, data, newPolicyContent);
		}
		return null;
	}

	private DocumentGenerationStrategy createGenerationStrategy()
										throws ClassNotFoundException, NoSuchMethodException, InstantiationException,
												IllegalAccessException, InvocationTargetException
	{
		DocumentGenerationStrategy strategy = null;
		// Without a genClass attribute, the empty XML strategy is used.
		if (genClassName == null)
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("No special generation strategy for "
							+ getTypeMemento().getNamespace() + ".  Using empty document generation strategy.");
			}
			strategy = new EmptyXmlDocumentGenerationStrategy();
		}
		else
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Instantiating strategy "
							+ genClassName + " for namespace "
							+ getTypeMemento().getNamespace() + ".");
			}

			// The class must be loadable and have a no-argument constructor. If it does not
			// implement DocumentGenerationStrategy, the cast throws ClassCastException.
			Class strategyClass = Class.forName(genClassName);
			strategy = (DocumentGenerationStrategy)strategyClass.newInstance();
		}
		return strategy;
	}

	/**
	 * Builds a type from an already parsed document and given properties, with no file access and
	 * no locale lookup.
	 */
	public static DocumentType createTestDocumentType(Document document, Properties i18nProperties)
									throws IOException, JDOMException
	{
		return new DocumentType(document, i18nProperties);
	}

	private DocumentType(Document document, Properties i18nProperties) throws IOException, JDOMException
	{
		// The properties must be set before parse, because parseLabel reads them; a null value
		// would make that lookup throw.
		this.i18n = i18nProperties;
		parse(document);
	}

	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof DocumentType)) return false;

		final DocumentType documentType = (DocumentType)o;

		// Two types with the same namespace and version are equal even if their labels, scopes or
		// other fields differ.
		if (typeMemento != null ? !typeMemento.equals(documentType.typeMemento) : documentType.typeMemento != null) return false;

		return true;
	}

	public int hashCode()
	{
		return (typeMemento != null ? typeMemento.hashCode() : 0);
	}

	public int compareTo(Object o)
	{
		// Orders by display label, using the collation rules of the default locale; the other
		// object contributes only its toString.
		return Collator.getInstance().compare(toString(), o.toString());
	}
}
