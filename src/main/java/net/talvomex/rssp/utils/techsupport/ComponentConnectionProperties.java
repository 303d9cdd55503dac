/*
 * Holds one component's GUID, base URL and local destination path for fetching its log file, and
 * derives the full request URL and whether it uses HTTPS.
 */
package net.talvomex.rssp.utils.techsupport;

public class ComponentConnectionProperties {
	private String componentGUID;
	private String urlString;
	private String  destinationFilePathName;
	
	public ComponentConnectionProperties(String componentGUID, String urlString,
			String destFilePathName) {
		super();
		this.componentGUID = componentGUID;
		this.urlString = urlString;
		this.destinationFilePathName = destFilePathName;
	}
	
	public boolean secureConnection() {
		return (this.urlString != null) && this.urlString.toLowerCase().startsWith("https");
	}
	public String getDestinationFilePathName() {
		return destinationFilePathName;
	}
	
	public String getUrlString() {
		return urlString + "/" + this.componentGUID;
	}
	public String getComponentGUID() {
		return this.componentGUID;
	}
	
	public void setComponentGUID(String componentGUID) {
		this.componentGUID = componentGUID;
	}
}
