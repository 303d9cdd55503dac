package net.talvomex.rssp.security.auth;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import net.talvomex.rssp.security.auth.plugin.FieldType;
import net.talvomex.rssp.security.auth.plugin.PasswordPlugin;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Data holder of authentication configuration information.
 * 
 */
public class LoginConfiguration implements Serializable {
	private static final long serialVersionUID = 5719351463678166079L;

	/**
	 * Field types for UI purposes - this tuple corresponds to its
	 * XML counterpart:
	 * 
	 * <pre>
	 * &lt;field id=N type=TYPE prompt="PROMPT"&gt;
	 * </pre>
	 */
	public static class FieldTuple implements Serializable {
		/**
		 * Fields are sorted by this id when parsed, and a later field with the same id replaces an
		 * earlier one.
		 */
		public final int id;
		public final String type;    // typically types will be from FieldType enumeration
		public final String prompt;
		
		private static final long serialVersionUID = -695362325946789344L;
		
		public FieldTuple(int id, String type, String prompt) {
			this.id = id;
			this.type = type;
			this.prompt = prompt;
		}
	}
	
	private static Logger log = Logger.getLogger(LoginConfiguration.class); 
	
	public final String type;
	public final int id;
	public final String name;
	public final String message;
	public final boolean primary;
	public final String challenge;
	public final FieldTuple[] fields;
	
	public static final String xmlKeyConfiguration = "AuthenticationConfiguration";
	
	/**
	 * Name of the authentication stage
	 */
	protected static final String xmlKeyName = "name";
	
	/**
	 * Type of plug-in (i.e. password or crypto card)
	 */
	protected static final String xmlKeyType = "type";
	
	/**
	 * Specifies whether this plug-in is primary, and therefore responsible for
	 * performing actual authentication
	 */
	protected static final String xmlKeyPrimary = "primary";
	
	/**
	 * Message to display at the beginning of the authentication stage
	 */
	protected static final String xmlKeyMessage = "message";
	
	/**
	 * Challenge that the client should use when attempting to authenticate this
	 * part of the process.
	 */
	protected static final String xmlKeyChallenge = "challenge";
	
	/**
	 * Configuration of the mechanism for the set of fields (e.g. password or
	 * certificate chain)
	 */
	protected static final String xmlKeyDetail = "detail";
	
	/**
	 * Represents a details to obtain for this stage of the authentication
	 */
	protected static final String xmlKeyField = "field";
	
	/**
	 * <pre>id</pre> attribute of <pre>field</pre> element
	 */
	protected static final String xmlKeyID = "id";

	/**
	 * <pre>prompt</pre> attribute of <pre>field</pre> element
	 */
	protected static final String xmlKeyPrompt = "prompt";
	
	/**
	 * <pre>type</pre> attribute of <pre>field</pre> element
	 */
	protected static final String xmlKeyFieldType = "type";

	/**
	 * Denotes that default password authentication should not be used for this stage
	 * (generally used when <code>type</code> is set to something other than password)
	 */
	protected static final String xmlKeyDoNotCheckPwd = "doNotCheckPassword";

	protected static final String typeDefault =
		"net.talvomex.rssp.security.auth.plugin.PasswordPlugin";



	public LoginConfiguration(String type, int id, String name, String message,
			boolean primary, String challenge, FieldTuple[] fields) {
		this.type = type;
		this.id = id;
		this.name = name;
		this.message = message;
		this.primary = primary;
		this.challenge = challenge;
		this.fields = fields;
	}
	
	/**
	 * Missing child elements default to empty strings, the password plugin type, and not primary.
	 */
	public LoginConfiguration(Element e, int id) {
		this.id = id;
		Element name = e.getChild(xmlKeyName);
		Element type = e.getChild(xmlKeyType);
		Element primary = e.getChild(xmlKeyPrimary);
		Element message = e.getChild(xmlKeyMessage);
		Element challenge = e.getChild(xmlKeyChallenge);

		this.name = name == null ? "" : name.getValue();
		this.type = type == null ? typeDefault : type.getValue();
		// Boolean.valueOf is true only for "true" in any case; any other text gives false.
		this.primary = primary == null ? false : Boolean.valueOf(primary.getValue());
		this.message = message == null ? "" : message.getValue();
		this.challenge = challenge == null ? "" : challenge.getValue();
		
		this.fields = extractFields(e);
	}
	
	public LoginConfiguration setID(int newID) {
		return new LoginConfiguration(this.type, newID, this.name, this.message,
				this.primary, this.challenge, this.fields);
	}
	
	/**
	 * Unless doNotCheckPassword is present, ids 0 and 1 are prefilled with the default password
	 * fields. Fields from the XML with those ids replace them. The result is ordered by id.
	 */
	protected FieldTuple[] extractFields(Element e) {
		TreeMap<Integer, FieldTuple> tree = new TreeMap<Integer, FieldTuple>();
		List fieldElements = e.getChildren(xmlKeyField);
		Element checkPasswordElement = e.getChild(xmlKeyDoNotCheckPwd);
		if (checkPasswordElement == null) {
			tree.put(0, PasswordPlugin.getDefaultConfig().configs[0].fields[0]);
			tree.put(1, PasswordPlugin.getDefaultConfig().configs[0].fields[1]);
		}
		for(Object fieldElement : fieldElements) {
			int id;
			try {
				id = Integer.valueOf(((Element) fieldElement).getAttributeValue(xmlKeyID));
			} catch (Exception ex) {
				log.error("Field does not have an ID, defaulting to 2");
				// Every field whose id is missing or not a number gets id 2, so only the last such
				// field is kept.
				id = 2;
			}
			String type = ((Element) fieldElement).getAttributeValue(xmlKeyFieldType);
			String prompt = ((Element) fieldElement).getAttributeValue(xmlKeyPrompt);
			tree.put(
					id,
					new FieldTuple(id, (type == null ? FieldType.text.toString() 
							: type), prompt == null ? "" : prompt));
		}
		Collection fields = tree.values();
		FieldTuple[] fieldArray = new FieldTuple[tree.size()];
		Iterator it = fields.iterator();
		for (int i = 0; i < fields.size(); i++) {
			fieldArray[i] = (FieldTuple) it.next();
		}
		return fieldArray;
	}
	
	public Element toXML() {
		Element element = new Element(xmlKeyConfiguration);
		Element nameElement = new Element(xmlKeyName);
		nameElement.addContent(name);
		Element messageElement = new Element(xmlKeyMessage);
		messageElement.addContent(message);
		Element primaryElement = new Element(xmlKeyPrimary);
		primaryElement.addContent(Boolean.toString(primary));
		Element typeElement = new Element(xmlKeyType);
		typeElement.addContent(type);
		Element challengeElement = new Element(xmlKeyChallenge);
		challengeElement.addContent(challenge); 
		// Field elements come before the other children; on reparse the order does not matter
		// because children are looked up by name.
		for (FieldTuple field : fields) {
			Element fieldElement = new Element(xmlKeyField);
			fieldElement.setAttribute(xmlKeyID, Integer.toString(field.id));
			fieldElement.setAttribute(xmlKeyFieldType, field.type);
			fieldElement.setAttribute(xmlKeyPrompt, field.prompt);
			element.addContent(fieldElement);
		}
		element.addContent(typeElement);
		element.addContent(nameElement);
		element.addContent(messageElement);
		element.addContent(primaryElement);
		element.addContent(challengeElement);
		return element;
	}

	
	/**
	 * Merge this object with <code>mergeConfig</code>.  Fields of <code>mergeConfig</code>
	 * which are null (such as <code>name</code> or <code>type</code>) are taken from this
	 * object. The ID of this object is kept.
	 */
	LoginConfiguration merge(LoginConfiguration mergeConfig) {
		return new LoginConfiguration(
				mergeConfig.type == null ? this.type : mergeConfig.type,
				this.id,
				mergeConfig.name == null ? this.name : mergeConfig.name,
				mergeConfig.message == null ? this.message : mergeConfig.message,
				mergeConfig.primary,
				mergeConfig.challenge == null ? this.challenge : mergeConfig.challenge,
				mergeConfig.fields);
	}
}
