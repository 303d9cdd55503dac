package net.talvomex.rssp.ccengine.applicationdata;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.talvomex.rssp.issdk.XpuDefinition;

/**
 * Base filter that removes XPUs and stream names whose product matches productName, ignoring case.
 * equals and hashCode use only productName, which lets the manager add and remove filters by
 * value.
 */
public class XpuFilter {
	public enum FilterReorderType {FIRST, SECOND};
	
	protected String productName;

	public XpuFilter(String productName) {
		this.productName = productName;
	}

	protected boolean remove(XpuDefinition xpu) {
		// Throws NullPointerException if the XPU has no product.
		if (xpu.getProduct().equalsIgnoreCase(productName)) {
			return true;
		}
		return false;
	}

	protected boolean remove(String stream) {
		if (stream.equalsIgnoreCase(productName)) {
			return true;
		}
		return false;
	}

	/**
	 * Transform the input xpu list into the output list.
	 * 
	 * Default implementation simply removes matching elements from the list.
	 * 
	 * Derived classes can alter this behavior.
	 * 
	 * @param xpus  Input set of xpus
	 * @return  The filtered set of xpus.
	 */
	public Vector<XpuDefinition> filter(Vector<XpuDefinition> xpus,
			FilterReorderType filterReorderType) {
		// Returns a new vector; the input is left unchanged, and the reorder type is not used by
		// this base version.
		Vector<XpuDefinition> filteredXpus = new Vector<XpuDefinition>();
		for (XpuDefinition xpu : xpus) {
			if (!remove(xpu)) {
				filteredXpus.add(xpu);
			}
		}
		return filteredXpus;
	}

	public List<String> filterStreamName(List<String> streams) {
		List<String> filteredStreams = new ArrayList<String>();
		for (String stream : streams) {
			if (!remove(stream)) {
				filteredStreams.add(stream);
			}
		}
		return filteredStreams;
	}

	/**
	 * Delete all cached XPU files that were filtered. Specifically, delete XPU
	 * files whose names contain "SP_DoDAC_" from the locations specified by
	 * CCEngine.installBaseDir and CCEngine.XPUDir
	 */
	public void deleteFilteredXpus(CCEngine ccEngine) {
		// Delete from hard-coded locations
		String xpuDirectory = CCEngine.getInstallBaseDir() + "XPU"
				+ File.separatorChar + "SiteProtector";
		// No separator is inserted, so the result depends on getXPUDir ending with one.
		String webServerXpuDirectory = CCEngine.getXPUDir() + "SiteProtector";
		deleteFilteredXpus(new File(xpuDirectory));
		deleteFilteredXpus(new File(webServerXpuDirectory));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		XpuFilter xpuFilter = (XpuFilter) o;

		if (productName != null ? !productName.equals(xpuFilter.productName) : xpuFilter.productName != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return productName != null ? productName.hashCode() : 0;
	}


	/**
	 * Reorder
	 * 
	 * @param first
	 *            The first set of XPU's.
	 * @param second
	 *            The second set of XPU's.
	 * @param filterReorderType
	 *            If SECOND then the first set is inserted after the first
	 *            element of the second set; otherwise return first + second.
	 */
	protected Vector<XpuDefinition> compose(Vector<XpuDefinition> first,
			Vector<XpuDefinition> second,
			FilterReorderType filterReorderType) {
		Vector<XpuDefinition> result = new Vector<XpuDefinition>();
		switch (filterReorderType) {
		case SECOND:
			result.addAll(second);
			// Example: second [a,b], first [x] gives [a,x,b]; if second is empty, first is
			// inserted at 0.
			result.addAll((second.size() > 0 ? 1 : 0), first);
			break;
		default:
			result.addAll(first);
			result.addAll(second);
		}
		return result;
	}
	
	/**
	 * Deletes only direct children whose names contain SP_DoDAC_; subdirectories are not searched
	 * and every failure is suppressed.
	 */
	protected void deleteFilteredXpus(File directory) {
		try {
			if (directory == null || !directory.isDirectory()) {
				return;
			}
			File[] files = directory.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.getName().contains("SP_DoDAC_")) {
						file.delete();
					}
				}
			}
		} catch (Throwable caught) {
			// failures while deleting are ignored
		}
	}


}
