package net.talvomex.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A Transferable that constructs itself based on a one or more DataFlavors.
 */
public class MimeTypeTransferable implements Transferable {

	/**
	 * Adds a new flavor and value to this transferable.
	 * 
	 * @param dataFlavor
	 *            The dataflavor of value
	 * @param data
	 *            The value for the dataflavor
	 */
	public void addDataFlavor(DataFlavor dataFlavor, Object data) {
		// Adding a flavor already present replaces its data.
		hashMap.put(dataFlavor, data);
	}

	/**
	 * Returns the transfer data for the given flavor.
	 * 
	 * @param dataFlavor
	 *            the requested flavor for the data
	 */
	@Override
	public Object getTransferData(DataFlavor dataFlavor) {
		// A flavor that was never added returns null.
		return hashMap.get(dataFlavor);
	}

	/**
	 * Returns whether or not the flavor is supported by this object.
	 * 
	 * @return boolean indicating wether or not Transferable supports the flavor
	 *         provided.
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
		// A flavor added with null data reports as unsupported, yet getTransferDataFlavors still
		// lists it.
		return hashMap.get(dataFlavor) != null;
	}

	/**
	 * Returns the types of data provided by this Transferable.
	 * 
	 * @return DataFlavor[]
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// Order follows HashMap iteration, not insertion order.
		Iterator iter = hashMap.keySet().iterator();
		DataFlavor[] data = new DataFlavor[hashMap.size()];
		int i = 0;
		while (iter.hasNext()) {
			data[i++] = (DataFlavor) iter.next();
		}
		return data;
	}

	/**
	 * Get the mime type string for data flavor.
	 * 
	 * @param clazz
	 *            class to get data flavor for
	 * @return mime type for the clazz
	 */
	public static String getLocalClassMimeType(Class clazz) {
		// Same prefix as DataFlavor.javaJVMLocalObjectMimeType; such flavors pass object
		// references only within one JVM.
		return "application/x-java-jvm-local-objectref; class=" + clazz.getName();
	}

	// private data
	private HashMap hashMap = new HashMap();
}
