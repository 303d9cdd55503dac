package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.text.Collator;

import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.util.StringUtil;

/** 
 * Class to handle the XPU status
 */
public class XpuStatus implements Serializable, Comparable {
	
	private int m_iXpuState;
	private String m_strXpuStateDescription;
	
	/**
	 * Constructs a new <code>XpuStatus</code> instance.
	 * 
	 * @param state  the state of the XPU
	 * @param desc   the description of the state of the XPU
	 */
	public XpuStatus(int state, String desc){
		m_iXpuState = state;
		m_strXpuStateDescription = desc;
	}

	public int getXpuState(){
		return m_iXpuState;	
	}	
	
	public String getXpuStateDescription(){
		return m_strXpuStateDescription;
	}	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		String strXpuStatus = ComponentConstants.getXpuStatusString(getXpuState());
				
		// State 0 never shows its description, e.g. "Up to date"; other states append it as "name
		// - description".
		if (!StringUtil.isNullOrEmpty(getXpuStateDescription()) && getXpuState() != 0){
			strXpuStatus += " - " + getXpuStateDescription();
		}
		
		return strXpuStatus;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// Orders statuses by their shown text in the default locale. The argument must be an
		// XpuStatus or this throws ClassCastException.
		return Collator.getInstance().compare(this.toString(), ((XpuStatus)o).toString());
	}
}
