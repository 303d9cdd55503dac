/*
 * Supplies the header text for asset table columns. It maps the column's property name to an
 * ApplicationResources key, using the bundle chosen by the requesting browser's locale.
 */
package net.talvomex.rssp.web.asset;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletRequest;

import org.apache.taglibs.display.ColumnTag;

public class AssetColumnTag extends ColumnTag
{
    public String getTitle()
    {
        String property = this.getProperty();
        
        ServletRequest request = pageContext.getRequest();
        Locale browserLocal = request.getLocale();                    
        // The bundle is resolved on every call. getString throws MissingResourceException if a
        // mapped key is absent for that locale.
        ResourceBundle rb = ResourceBundle.getBundle("net.talvomex.rssp.web.i18n.ApplicationResources", browserLocal);    
        
        if (property.equals("dnsName")){
        	return rb.getString("assetColumnModel.DnsName");
        } else if (property.equals("ipAddress")) {
        	return rb.getString("assetColumnModel.IpAddress");
        } else if (property.equals("netBiosName")){
        	return rb.getString("assetColumnModel.NetbiosName");
        } else if (property.equals("netBiosDomain")) {
        	return rb.getString("assetColumnModel.NetbiosDomain");
        } else if (property.equals("osName")){
        	return rb.getString("assetColumnModel.OsName");
        } else if (property.equals("protection")){
        	return rb.getString("assetColumnModel.Protection");
        } else if (property.equals("vulns")){
        	return rb.getString("assetColumnModel.Vulnerabilities");
		} else if (property.equals("riskScore")){
        	return rb.getString("assetColumnModel.RiskScore");
		} else if (property.equals("vmHostServer")) {
      return rb.getString("assetColumnModel.VMHostServer");
    }

    // Any property not listed above, such as "lastScan", gets an empty header.
    return "";
  }
}
