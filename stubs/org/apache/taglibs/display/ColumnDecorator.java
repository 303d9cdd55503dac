/*
 * Stand-in for the column decorator of the old Jakarta "display" tag library
 * (org.apache.taglibs.display.ColumnDecorator), which no Maven registry serves: hands on to
 * displaytag 1.2, whose table tag calls it; the web console's decorators implement
 * decorate(Object) and read the page through getPageContext().
 */
package org.apache.taglibs.display;

import javax.servlet.jsp.PageContext;

import org.displaytag.decorator.DisplaytagColumnDecorator;
import org.displaytag.exception.DecoratorException;
import org.displaytag.properties.MediaTypeEnum;

public abstract class ColumnDecorator implements DisplaytagColumnDecorator
{
	private PageContext pageContext;

	/**
	 * @return the page of the table being written
	 */
	public PageContext getPageContext()
	{
		return pageContext;
	}

	/**
	 * @return the text to show for the value of a cell
	 */
	public abstract String decorate(Object columnValue);

	public Object decorate(Object columnValue, PageContext pageContext, MediaTypeEnum media) throws DecoratorException
	{
		this.pageContext = pageContext;
		return decorate(columnValue);
	}
}
