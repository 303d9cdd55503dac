/*
 * Stand-in for the column tag of the old Jakarta "display" tag library
 * (org.apache.taglibs.display.ColumnTag), which no Maven registry serves: hands on to
 * displaytag 1.2's column tag, and lets subclasses give the header through getTitle().
 */
package org.apache.taglibs.display;

import javax.servlet.jsp.JspException;

public class ColumnTag extends org.displaytag.tags.ColumnTag
{
	private String property;
	private String title;

	public void setProperty(String property)
	{
		this.property = property;
		super.setProperty(property);
	}

	/**
	 * @return the bean property the column shows
	 */
	public String getProperty()
	{
		return property;
	}

	public void setTitle(String title)
	{
		this.title = title;
		super.setTitle(title);
	}

	/**
	 * @return the header of the column; subclasses may compute it
	 */
	public String getTitle()
	{
		return title;
	}

	public int doEndTag() throws JspException
	{
		super.setTitle(getTitle());
		return super.doEndTag();
	}
}
