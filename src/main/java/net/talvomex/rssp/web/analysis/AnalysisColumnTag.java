/*
 * Gives each display table column in the analysis pages a localized header. Setting the column's
 * property also sets its title, which is looked up in the request locale's resource bundle.
 * Unrecognized property names get an empty title.
 */
package net.talvomex.rssp.web.analysis;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletRequest;

import org.displaytag.tags.ColumnTag;

/**
 * Generates a column tag for analysis
 */
public class AnalysisColumnTag
extends ColumnTag
{
    /**
     * Sets a column property
     * 
     * @param prop
     *        property of the column
     */
    public void setProperty(String prop)
    {
        // The base tag receives the property first, so the column is bound to the bean property as
        // usual before its header text is chosen.
        super.setProperty(prop);
        // The title is derived from the property name at the moment the property is set, so a page
        // only needs to name the property to get a translated header.
        setTitle(getTitle(prop));
    }// end setProperty()

    /**
     * Gets a title for a column in the display table
     * 
     * @param property
     *        the column from which a title is retrieved
     * 
     * @return a title of the column
     */
    public String getTitle(String property)
    {

		// This relies on the tag's pageContext already being available, which the JSP tag
		// lifecycle provides before attribute setters are called.
		ServletRequest request = pageContext.getRequest();
		Locale browserLocal = null;
		browserLocal = request.getLocale();
		// The bundle is resolved for each call using the browser's locale.
		// ResourceBundle.getString throws MissingResourceException if a chosen key is absent from
		// the bundle and its parents.
		ResourceBundle rb = ResourceBundle.getBundle("net.talvomex.rssp.web.i18n.ApplicationResources",browserLocal);

		// Most keys follow the pattern "analysis.db" plus the property name with its first letter
		// capitalized; for example "sourceIP" maps to "analysis.dbSourceIP". The branches below
		// note where a key departs from that pattern.
		if(property.equals("fastAnalysisHashCode")){
			return rb.getString("analysis.fastanalysis.name");
		} else if (property.equals("attackingHosts")) {
            return rb.getString("analysis.dbAttackingHosts");
        } else if (property.equals("categoryCreatedBy")) {
            return rb.getString("analysis.dbCategoryCreatedBy");
        } else if (property.equals("categoryDesc")) {
            return rb.getString("analysis.dbCategoryDesc");
        } else if (property.equals("categoryName")) {
            return rb.getString("analysis.dbCategoryName");
        } else if (property.equals("categoryType")) {
            return rb.getString("analysis.dbCategoryType");
        } else if (property.equals("clearedCount")) {
            return rb.getString("analysis.dbClearedCount");
        } else if (property.equals("eventCount")) {
        	// Unlike the pattern, "eventCount" maps to "analysis.dbCount" rather than
        	// "analysis.dbEventCount".
        	return rb.getString("analysis.dbCount");
        } else if (property.equals("detailSourcePort")) {
            return rb.getString("analysis.dbDetailSourcePort");
        } else if (property.equals("highCount")) {
            return rb.getString("analysis.dbHighCount");
        } else if (property.equals("lastVulnerabilityStatus")) {
            return rb.getString("analysis.dbLastVulnerabilityStatus");
        } else if (property.equals("lowCount")) {
            return rb.getString("analysis.dbLowCount");
        } else if (property.equals("maxObservanceDate")) {
            return rb.getString("analysis.dbMaxObservanceDate");
        } else if (property.equals("mediumCount")) {
            return rb.getString("analysis.dbMediumCount");
        } else if (property.equals("minObservanceDate")) {
            return rb.getString("analysis.dbMinObservanceDate");
        } else if (property.equals("objectCount")) {
            return rb.getString("analysis.dbObjectCount");
        } else if (property.equals("objectName")) {
            return rb.getString("analysis.dbObjectName");
        } else if (property.equals("objectType")) {
            return rb.getString("analysis.dbObjectType");
        } else if (property.equals("observanceType")) {
            return rb.getString("analysis.dbObservanceType");
        } else if (property.equals("portCount")) {
            return rb.getString("analysis.dbPortCount");
        } else if (property.equals("portName")) {
            return rb.getString("analysis.dbPortName");
        } else if (property.equals("portNumber")) {
            return rb.getString("analysis.dbPortNumber");
        } else if (property.equals("sensorDNSName")) {
            return rb.getString("analysis.dbSensorDNSName");
        } else if (property.equals("sensorIP")) {
            return rb.getString("analysis.dbSensorIP");
        } else if (property.equals("sensorName")) {
        	return rb.getString("analysis.dbSensorName");
        } else if (property.equals("sensorOS")) {
            return rb.getString("analysis.dbSensorOS");
        } else if (property.equals("severity")) {
            return rb.getString("analysis.dbSeverity");
        } else if (property.equals("sourceDNSName")) {
            return rb.getString("analysis.dbSourceDNSName");
        } else if (property.equals("sourceIP")) {
            return rb.getString("analysis.dbSourceIP");
        } else if (property.equals("sourceOS")) {
            return rb.getString("analysis.dbSourceOS");
        } else if (property.equals("tagBriefDescription")) {
            return rb.getString("analysis.dbTagBriefDescription");
        } else if (property.equals("tagCount")) {
            return rb.getString("analysis.dbTagCount");
        } else if (property.equals("tagName")) {
            return rb.getString("analysis.dbTagName");
        } else if (property.equals("targetDNSName")) {
            return rb.getString("analysis.dbTargetDNSName");
        } else if (property.equals("targetIP")) {
            return rb.getString("analysis.dbTargetIP");
        } else if (property.equals("targetOS")) {
            return rb.getString("analysis.dbTargetOS");
        } else if (property.equals("targetedHosts")) {
            return rb.getString("analysis.dbTargetedHosts");
        } else if (property.equals("time")) {
            return rb.getString("analysis.dbTime");
        } else if (property.equals("vulnerabilityStatus")) {
            return rb.getString("analysis.dbVulnerabilityStatus");
        } else if (property.equals("vulnStatusSort")) {
            return rb.getString("analysis.dbVulnStatusSort");
        } 
        else if (property.equals("detailsLink")){
          // The details link column reuses the event details view name as its header rather than
          // an "analysis.db" key.
          return rb.getString("analysis.eventdetails.name");
        }
		else if (property.equals("userName")) {
			return rb.getString("analysis.dbUserName");
		}
		else if (property.equals("userCount")) {
			return rb.getString("analysis.dbUserCount");
		}
		else if (property.equals("vlan")) {
			// The key is "analysis.dbVLAN", in all capitals, not "analysis.dbVlan".
			return rb.getString("analysis.dbVLAN");
		}
                else if (property.equals("virtualSensorName")) {
                    return rb.getString("analysis.dbVirtualSensorName");
		}
		else if (property.equals("targetNBName")) {
			return rb.getString("analysis.dbTargetNBName");
		}
		else if (property.equals("applianceAdapter")) {
			return rb.getString("analysis.dbApplianceAdapter");
		}
		else if (property.equals("cvssBase")) {
			return rb.getString("analysis.dbCvssBase");
		}
		else if (property.equals("cvssTemporal")) {
			return rb.getString("analysis.dbCvssTemporal");
		}
		else if (property.equals("cvssScore")) {
			return rb.getString("analysis.dbCvssScore");
		}
		else if (property.equals("scanName")) {
			return rb.getString("analysis.dbScanName");
		}
        
		// Any property not listed above gets an empty header instead of raising an error, so
		// adding a column only needs a new branch and bundle key here to show a title.
		return "";
    }// end getTitle()
}// end class AnalysisColumnTag
