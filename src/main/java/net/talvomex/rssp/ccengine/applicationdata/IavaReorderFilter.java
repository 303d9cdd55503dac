/*
 * Splits XPU definitions by the inherited remove test and passes both groups, with the reorder
 * type, to the inherited compose.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.util.Vector;

import net.talvomex.rssp.issdk.XpuDefinition;

public class IavaReorderFilter extends XpuFilter {
	
	public IavaReorderFilter(){
		
		super("IAVA");
		
	}

	@Override
	public Vector<XpuDefinition>  filter(Vector<XpuDefinition> xpus,XpuFilter.FilterReorderType filterReorderType) {
		Vector<XpuDefinition> filteredXpus = new Vector<XpuDefinition>();
		Vector<XpuDefinition> iavaXpus= new Vector<XpuDefinition>();
		
		// Input order holds within each group; when remove returns true, the XPU goes to iavaXpus
		// rather than being discarded.
		for (XpuDefinition xpu : xpus) {
			if (!remove(xpu)) {
				filteredXpus.add(xpu);
			}else{
				iavaXpus.add(xpu);
				
			}
		}

		return compose(iavaXpus,filteredXpus,filterReorderType);
	}
	/**
	 * 
	 * overridden method do nothing
	 */
	@Override
	public void deleteFilteredXpus(CCEngine ccEngine){
		//do nothing
	}

}
