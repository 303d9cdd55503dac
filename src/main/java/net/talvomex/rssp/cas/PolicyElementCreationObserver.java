package net.talvomex.rssp.cas;

import org.w3c.dom.Element;

/**
 * Callback for a parser that builds PolicyElements from XML, letting the watcher rename elements
 * and receive each element once it is complete.
 */
public interface PolicyElementCreationObserver
{
	/**
	 * Once an PolicyElement is processed (Namely, both beginning and ending
	 * xml tags are found), this call back is triggered immediately so the treatment
	 * on the just-found PolicyElement can be sent to the watcher right away.
	 * @param processedElement
	 */
	public void policyElementProcessed(PolicyElement processedElement);
	
	/**
	 * This call-back is meant for the watcher to customize the names. Once customized, all attributes
	 * and nested elements will be referred by the customized name in the created PolicyElement, thus both
	 * name and customizedName are meaning same for the PolicyElement created, only internally the customizedName
	 * is used to manipulate referencing (like hashMap key).
	 * @param originalXmlElement
	 */
	public String getNormalizedElementName(Element originalXmlElement);
}
