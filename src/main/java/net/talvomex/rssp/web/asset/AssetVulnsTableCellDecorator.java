/*
 * Builds the vulnerability cell: a severity icon and a localized label, linked to the asset
 * vulnerability view in analysis.do. The cell string has the form "severity|ip|dns|netbios", and
 * the link carries only the address and name parameters that are present. getIconName also writes
 * the severity icon into the images directory.
 */
package net.talvomex.rssp.web.asset;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.web.beans.RenderableTableData;

import org.apache.taglibs.display.ColumnDecorator;

public class AssetVulnsTableCellDecorator extends ColumnDecorator
{

    public String decorate(Object columnValue)
    {       
        
        // The cast means a non-null value that is not RenderableTableData throws
        // ClassCastException. An empty string form yields "".
        if (columnValue != null && !((RenderableTableData) columnValue).toString().equals("")) {
            // The pipe is escaped because an unescaped | in a regular expression means
            // alternation, not a literal separator.
            Pattern p = Pattern.compile("\\|");

            String[] items = p.split(columnValue.toString());
            String vulnSeverity = items[0];
            
            if (vulnSeverity.equals(""))
                return "";
            
            
            String targetIp = "";
            String dnsName = "";
            String netBiosName = "";
            
            if(items.length > 1)
            			targetIp = items[1];
            
            if(items.length > 2)
            			dnsName = items[2];
            
            
            if(items.length > 3)
            			netBiosName = items[3];
        
        // Both calls parse the severity with parseInt, so a non-numeric severity throws
        // NumberFormatException here.
        String iconName = getIconName(vulnSeverity);
        String text = getStringValue(vulnSeverity);
        
       
        if(!targetIp.equals("")){
        	targetIp = encodeParam(targetIp);
        	targetIp = "&startTargetIp=" + targetIp + "&endTargetIp=" + targetIp;
        }
        
              
		// The literal text "null" is treated the same as an absent name.
		if(!dnsName.equals("") && ! dnsName.equals("null")){
			dnsName = "&dnsName=" + encodeParam(dnsName);
		}else {
			dnsName = "";
		}
		
		
		if(!netBiosName.equals("") && ! netBiosName.equals("null")){
			netBiosName = "&netBiosName=" + encodeParam(netBiosName);
		}else {
			netBiosName = "";
		}
		
        StringBuffer buffer = new StringBuffer();
                        
        // Severities other than 1, 2 or 3 give a null icon name, so the cell is an empty string.
        if (iconName != null)
        {
            buffer.append("<img src=\"images/");
            buffer.append(iconName);
            buffer.append("\"><a href=\"analysis.do?command=commandAssetVulns&viewName=vulnhost" + targetIp + dnsName +
            			netBiosName + "\">");                        
            buffer.append(text + "</a>&nbsp;");
        }
        
        return buffer.toString();
        }
        return "";
    }
    
    /**
     * URL-encodes as UTF-8, so "my host" becomes "my+host". The empty-string fallback applies only
     * if the charset is reported unsupported.
     */
    private static String encodeParam(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return "";
        }
    }

    /**
     * Maps severity 1, 2 and 3 to the High, Medium and Low labels from the bundle for the
     * browser's locale. Any other number gives an empty string.
     */
    public String getStringValue(Object columnValue){
        
        if (columnValue == null) return "";
        
        Locale browserLocal = getPageContext().getRequest().getLocale();                    
        ResourceBundle bundle = ResourceBundle.getBundle("net.talvomex.rssp.web.i18n.ApplicationResources", browserLocal);                    
        
        String text = new String();
        
        int severity = Integer.parseInt((String) columnValue);
        
        if(severity == 1)
            text = bundle.getString("filterSeverity.High");
        else if(severity == 2)
            text = bundle.getString("filterSeverity.Medium");
        else if(severity == 3)
            text = bundle.getString("filterSeverity.Low");
        
        return text;
        
    }
    
    /**
     * For severities 1 to 3, this picks element 2 of the matching ImageManager severity array and
     * saves that icon under the images directory on every call. For any other severity it returns
     * null without writing.
     */
    public String getIconName(Object columnValue)
    {


        int severity = Integer.parseInt((String) columnValue);
        String iconName = null;
        String imageDir = null;

        if (severity == 1)
        {
            imageDir = getPageContext().getServletContext().getRealPath("images");
            iconName = ImageManager.ICON_HIGH_SEVERITY[2];
        }
        else if (severity == 2)
        {
            imageDir = getPageContext().getServletContext().getRealPath("images");
            iconName = ImageManager.ICON_MEDIUM_SEVERITY[2];
        }
        else if (severity == 3)
        {
            imageDir = getPageContext().getServletContext().getRealPath("images");
            iconName = ImageManager.ICON_LOW_SEVERITY[2];
        }

        // write the icon into the web application's image directory so the page can load it
        if (iconName != null && imageDir != null)
        {
            String imageOutPath = imageDir + File.separator + iconName;
            ImageManager.getInstance().saveToFile(iconName, imageOutPath);
        }

        return iconName;
    }
}
