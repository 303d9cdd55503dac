/*
 * Matches hosts by IP address or by host name. A host passes when its IP number lies in the
 * composite of IP components, or when any case-insensitive pattern finds a match anywhere in the
 * host's toString text. The raw pattern strings are kept beside their compiled forms so the editor
 * can show them again. toElement and the Element constructor save and reload both the patterns and
 * the IP components as XML children.
 */
package net.talvomex.rssp.console.agent;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvomex.gui.table.filter.AbstractFilter;
import net.talvomex.rssp.entity.Host;
import net.talvomex.util.IPUtils;
import net.talvomex.util.IpComponent;
import net.talvomex.util.IpComponentFactory;
import net.talvomex.util.IpComposite;
import net.talvomex.util.SingleIpComponent;
import net.talvomex.util.StringUtil;

import org.jdom.Element;

/**
 * The regular expression form of a host filter. Performs a pattern match on a
 * host's name(Host.toString())
 */
public class HostRegexFilter extends AbstractFilter {
   /**
    * Set by filter to each pattern as it is tried, so after a call it holds the last pattern
    * checked; getLongHandNotation reads it.
    */
   Pattern pattern;
   String Ip;
   IpComposite composite;
	/**
	 * Source texts of the compiled patterns, in the same order as patternList.
	 */
	ArrayList dnsNetBios;
   ArrayList patternList;

   public HostRegexFilter(String filterViewName, IpComposite comp, ArrayList dnsNetBios) {
      super(filterViewName);
      composite = comp;
	  this.dnsNetBios = dnsNetBios;
      
      patternList = new ArrayList();
      // Each string goes through Pattern.compile, so a text that is not valid regex syntax throws
      // PatternSyntaxException here.
      for (int i=0; i < dnsNetBios.size(); i++) {
         String patternString = (String)dnsNetBios.get(i);
         // With CASE_INSENSITIVE, a pattern "web" also matches a host named "WEB01".
         patternList.add(i, Pattern.compile(patternString, Pattern.CASE_INSENSITIVE));
      }
   }

   public HostRegexFilter(String filterViewName) {
      super(filterViewName);
      composite = new IpComposite();
	  dnsNetBios = new ArrayList();
      patternList = new ArrayList();
   }

   public HostRegexFilter(Element element) {
      super(element);
      composite = new IpComposite();
	  dnsNetBios = new ArrayList();
      patternList = new ArrayList();
      
      // Children named "pattern" in any letter case are read back. Each patternName attribute is
      // kept as text and compiled the same way as in the main constructor.
      Iterator i = element.getChildren().iterator();
      while (i.hasNext()) {
         Element current = (Element) i.next();
         if (current.getName().equalsIgnoreCase("pattern")) {
            String patternString = current.getAttributeValue("patternName");
            dnsNetBios.add(patternString);
            patternList.add(Pattern.compile(patternString, Pattern.CASE_INSENSITIVE));
         }
      }
      
      // Each "ip" child's component attribute is parsed. An IOException skips only that entry, and
      // the rest keep loading.
      List    ips = element.getChildren("ip");
      Iterator it = ips.iterator();
      while (it.hasNext()) {
          try {
              Element ipElem = (Element) it.next();            
              String comp = ipElem.getAttributeValue("component");
              composite.add(IpComponentFactory.newInstance().parse(comp));            
          } catch (IOException e) {}        
      }      
   }

   /**
    * The IP check runs first and short-circuits; only after it fails is each pattern tried in
    * order. find() accepts a match anywhere in the name, so "db" matches "prod-db-2" unless the
    * pattern itself uses ^ or $. data must be a Host, because its IP number is read through a
    * cast.
    */
   public boolean filter(Object data) {
      if (data == null) {
         return false;
      }
      
      if (composite != null) {
         if (composite.contains(new SingleIpComponent(((Host)data).getHostIpNbr()))) {
            return true;
         }
      }
      
      String text = data.toString();
      if (patternList != null) {
      	for (int i=0; i < patternList.size(); i++) {
      		pattern = (Pattern)patternList.get(i);
      		if (pattern != null) {
				Matcher matcher = pattern.matcher(text);
				if (matcher.find()) {
					return true;
				}
         	}
      	}
      }
      
      return false;
   }
   
	/**
	 * Same address test as HostFilterUI.parse: it tries CIDR, then range, then single IP, and an
	 * UnknownHostException counts as false.
	 */
	public boolean parse(String iptext) {
		IpComponentFactory factory = IpComponentFactory.newInstance();
		IpComponent comp = null;
		if (!StringUtil.isNullOrEmpty(iptext) && IPUtils.isValid(iptext)) {
			try {
			   comp = factory.parseNetworkCidr(iptext);
			   
			   if (comp == null) {
				   comp = factory.parseNetworkRange(iptext);
				   if (comp == null) {
					   comp = factory.parseSingleIp(iptext);
				   }
			   }
			} catch (UnknownHostException e1) {
			}
		}
		if (comp != null) {
			return true;
		}
		else {
			return false;
		}
	}

   @Override
   public Element toElement() {
      // Patterns are written before IP components, each as its own child. The Element constructor
      // finds them by element name, so reloading does not depend on this order.
      Element element = super.toElement();

      Pattern obj;
      for (Iterator it = patternList.iterator(); it.hasNext();) {
          obj = (Pattern)it.next();
          element.addContent(savePattern(obj));
      }
      
      IpComposite comp = getIpComponent();
      for (Iterator i = comp.iterator(); i.hasNext();) {
          IpComponent component = (IpComponent)i.next();
          Element ipComponentElement = new Element("ip");
          // This toString text is what the Element constructor later passes to
          // IpComponentFactory.parse.
          ipComponentElement.setAttribute("component", component.toString());
          element.addContent(ipComponentElement);
      }      
     
      return element;
   }

   /**
    * Returns the text of the pattern last tried by filter, or an empty string if filter has not
    * yet reached a pattern.
    */
   public String getLongHandNotation() {
      if (pattern == null) {
         return "";
      }
      else {
         return pattern.pattern();
      }
   }

   public void addIpComponent(IpComponent comp) {
      composite.add(comp);
   }

   public IpComposite getIpComponent() {
      return composite;
   }
   
   public ArrayList getDnsNetBios() {
	  return dnsNetBios;
   }

   /**
    * Only the source text is written, not the flags; the reader compiles it case-insensitive
    * again.
    */
   protected Element savePattern(Pattern pattern) {      
      Element elem = new Element("pattern");
      elem.setAttribute("patternName", pattern.pattern());
      
      return elem;
   }
}
