/*
 * Loads three resource bundles once, while building the single shared instance at class
 * initialization, and keeps them in a map keyed by base name. The convenience getters are
 * fixed-key lookups into that map.
 */
package net.talvomex.rssp.entity;

import java.util.HashMap;
import java.util.ResourceBundle;

public class ResourceManager {
	private HashMap bundleMap = new HashMap();

	private ResourceManager() {
		bundleMap.put(ResourceConstants.HELP, ResourceBundle.getBundle(ResourceConstants.HELP));
		bundleMap.put("net.talvomex.rssp.i18n.ServerMessage", ResourceBundle.getBundle("net.talvomex.rssp.i18n.ServerMessage"));
		bundleMap.put(ResourceConstants.WEB, ResourceBundle.getBundle(ResourceConstants.WEB));
	}

	private static ResourceManager resourceManager = new ResourceManager();

	public static ResourceManager getInstance() {
		return resourceManager;
	}

	/**
	 * Returns null for any base name the constructor did not load, including the DMWEB constant.
	 */
	public ResourceBundle getBundle(String bundleConstant) {
		return (ResourceBundle) bundleMap.get(bundleConstant);
	}

	public ResourceBundle getHelp() {
		return getBundle(ResourceConstants.HELP);
	}

	public ResourceBundle getServerMessage() {
		return getBundle("net.talvomex.rssp.i18n.ServerMessage");
	}

	public ResourceBundle getWeb() {
		return getBundle(ResourceConstants.WEB);
	}
}
