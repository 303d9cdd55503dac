/*
 * Holds a title and two counts, SP_COUNT and AGENTS_COUNT, through plain getters and setters. The
 * counts start at zero and the title starts as null.
 */
package net.talvomex.rssp.console.summary;

public class XPUStateInfo {
	private int SP_COUNT = 0;
	private int AGENTS_COUNT = 0;
	private String TITLE;
	
	public XPUStateInfo()
	{
	}

	public int getSP_COUNT() {
		return SP_COUNT;
	}

	public void setSP_COUNT(int sp_count) {
		SP_COUNT = sp_count;
	}

	public int getAGENTS_COUNT() {
		return AGENTS_COUNT;
	}

	public void setAGENTS_COUNT(int agents_count) {
		AGENTS_COUNT = agents_count;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String title) {
		TITLE = title;
	}
}
