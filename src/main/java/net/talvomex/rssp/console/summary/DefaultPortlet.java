package net.talvomex.rssp.console.summary;

import java.awt.Rectangle;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteNode;

import org.jdom.Element;

/**
 * Base implementation of a portlet shown in the summary view.
 */
public abstract class DefaultPortlet extends SummaryViewTreeBlockingWindow implements Portlet{

	protected String			name;
	protected Element			element;
	protected TabContext	context;
	/**
	 * Shared by every portlet, since the list is static; entries are matched by equals on removal.
	 */
	private static ArrayList refreshingPortlets = new ArrayList();
	
protected DefaultPortlet(String name, Element element, TabContext context) {
	super(context);
	this.name = name;
	this.element = element;
	this.context = context;	
}

public String getName(){
	return name;
}

public String getTitle(){
	return I18n.getInstance().getI18n(name);
}

public void removePortletFromRefreshingList(Portlet portlet){
	refreshingPortlets.remove(portlet);
}

public void addPortletFromRefreshingList(Portlet portlet){
	refreshingPortlets.add(portlet);
}

protected GroupNode getSiteRootGroup(SiteNode site){
	if(site.getChildCount() > 0){
		// The first child of a site is taken as its root group; a site with no children gives
		// null.
		return (GroupNode)	site.getChildAt(0);	
	}else{		
		return null;
	}		
}

/**
 * Walks up the parents of the node until a site node is found.
 * @return the enclosing site node, or null if there is none
 * @param node net.talvomex.rssp.console.grouping.ManagedObject
 */
protected SiteNode getSiteNode(ManagedObject node) {
	ManagedObject thisNode = node;
	// Stops at the first SiteNode going up, or returns null when the root is passed without
	// finding one.
	while (thisNode != null && !(thisNode instanceof SiteNode)) {
		thisNode = (ManagedObject) thisNode.getParent();
	}
	return (SiteNode) thisNode;
}

    /**
     * Instantiates the class named by the "class" attribute of the element
     * through its no-arg constructor.
     * @return java.lang.Object
     * @param element org.jdom.Element
     */
    protected Object instantiateNoArgClass(Element element) {
        String className = element.getAttributeValue("class");
        if (className != null) {
            Exception exception = null;
            try {
                // The class must be public with a public no-arg constructor; any reflection
                // failure is logged and null is returned instead of throwing.
                Class renderClass = Class.forName(className);
                Constructor renderConst = renderClass.getConstructor();
                return renderConst.newInstance();
                
            } catch (ClassNotFoundException e) {
                exception = e;
            } catch (NoSuchMethodException e) {
                exception = e;
            } catch (InstantiationException e) {
                exception = e;
            } catch (IllegalAccessException e) {
                exception = e;
            } catch (InvocationTargetException e) {
                exception = e;
            }
            
            if (exception != null)
            SeriesTablePortlet.trace.warn("Failed to load renderer (" + className + ") for column, error: " + exception.getMessage());
            return null;
        } else {
            return null;
        }
    }

protected TabContext getContext(){
	return context;
}

public Integer getUniqueId(){
	return null;
}

public void refresh() {

	getView().invokeAction(PortletPanel.REFRESH);
	}
	
public void close() {
	getView().invokeAction(PortletPanel.CLOSE);
	}

	/**
	 * 
	 * @param c
	 * 
	 * this is used to suppress the automatic scrolling of text when the text pane
	 * is clicked.
	 */
	
	public final  static void makeCaretQuiet(JTextComponent c){
	
	        // Turning adjustVisibility into a no-op stops the caret from scrolling the pane when
	        // it is clicked or moved.
	        DefaultCaret caret = new DefaultCaret(){
	            protected void adjustVisibility(Rectangle r){
	                return;
	            }//end adjustVisibility
	        };//end new DefaultCaret
        c.setCaret(caret);
        return;
    }// end makeCaretQuiet

public Date getLocalDate(Date gmtDate){
		
		if (gmtDate == null) {
			return null;
		}		
		// Formatting the instant as GMT wall-clock text and parsing that text in the tab's zone
		// shifts the instant by the zone offset. For example, 12:00 GMT read in a zone at GMT+2
		// gives the instant of 12:00 local, which is 10:00 GMT. On a parse failure the trace is
		// printed and null is returned.
		SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		localFormat.setTimeZone(context.getCurrentTimeZone());
		Date localDate=null;
		
		try {
			localDate = localFormat.parse(gmtFormat.format(gmtDate));
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		
		return localDate;
			
	}	

	
	/**
	 * returns the next date in the current time zone.
	 * @param date
	 * @return
	 */
	public Date getNextDate(Date date){
		GregorianCalendar cal = new GregorianCalendar(getContext().getCurrentTimeZone());
		cal.setTime(date);
		// Adding a day in the tab's zone keeps the time of day across a daylight-saving change, so
		// the result may be 23 or 25 hours later.
		cal.add(GregorianCalendar.DAY_OF_MONTH, 1);
		return cal.getTime();
	}
	
	
	/**
	 * returns the date of the first day of week, in the current time zone.
	 * @param date
	 * @return
	 */
	public Date getFirstDayOfWeek(Date date){
		GregorianCalendar cal = new GregorianCalendar(getContext().getCurrentTimeZone());
		cal.setTime(date);
		// The time of day is kept. The week start comes from the calendar's default locale, not
		// from the tab's zone.
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		return cal.getTime();
	}

	
	/**
	 * returns the date of the first day of month, in the current time zone.
	 * @param date
	 * @return
	 */
	public Date getFirstDayOfMonth(Date date){
		GregorianCalendar cal = new GregorianCalendar(getContext().getCurrentTimeZone());
		cal.setTime(date);
		// Only the day is moved to the 1st; the time of day is left as it was.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		Date firstOfMonth = cal.getTime();
		return firstOfMonth;
	}

	public TabContext getTabContext(){
		return context;
	}
	
	public String getUniqueQueryId(){
		return getName();
	}
}
