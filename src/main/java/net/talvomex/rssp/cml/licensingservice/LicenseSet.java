/*
 * Parses a license-set XML response into LicenseInfo objects and attaches each contact element to
 * every license with the same serial. All parsing runs in the constructor. Licenses are read
 * before contacts because contact matching walks the license list. A root element other than
 * license-set, ignoring case, leaves the list empty.
 */
package net.talvomex.rssp.cml.licensingservice;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.cml.BasicResponse;
import net.talvomex.rssp.cml.LicenseInfo;
import net.talvomex.rssp.cml.LicenseServiceContactInfoImpl;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Represents the result of a /licensingservice/licenses request.
 */
public class LicenseSet extends BasicResponse {
    List licenseSet =  new ArrayList();
    
	public LicenseSet(InputStream is) throws IOException {
        super(is);
        init();  
    }

    private void init() throws IOException {
            Document doc = asDocument();

            if ( doc.getRootElement().getName().equalsIgnoreCase("license-set")) {
                initLicenseInfo(doc);
                initContactInfo(doc);
            }
    }

    private void initLicenseInfo(Document doc) throws IOException {
        List children = doc.getRootElement().getChildren("license-info");
        Iterator it = children.iterator();
        while (it.hasNext()) {
            licenseSet.add(new LicenseInfo((Element) it.next()));
        }
    }

    private void initContactInfo(Document doc) {
        List children = doc.getRootElement().getChildren("contact");
        Iterator it = children.iterator();
        while (it.hasNext()) {
            LicenseServiceContactInfoImpl contactInfo = new LicenseServiceContactInfoImpl((Element) it.next());
            Iterator i = licenseSet.iterator();
            while (i.hasNext()) {
                LicenseInfo current = (LicenseInfo) i.next();                
                // Serials are compared case-sensitively, and one contact may be added to several
                // licenses sharing that serial.
                if (current.getSerial().equals(contactInfo.getSerial())) {
                    current.addContactInfo(contactInfo);
                }
            }
        }
    }
       
	    
	public int size() {
		return licenseSet.size();
	}

    public LicenseInfo getLicense(int i) {
        return (LicenseInfo) licenseSet.get(i);
    }

	/**
	 * Returns the internal list itself, so changes made by callers show up in this set.
	 */
	public List getLicenes() {
		return licenseSet;
	}

	/**
	 * An empty identity matches every license; otherwise identities are compared ignoring case,
	 * and matches go into a new list in their original order.
	 */
	public List getLicenes(String identity) {
		List matchingIdentity = new ArrayList();
		for( int i = 0; i < licenseSet.size(); i++) {
			LicenseInfo info = (LicenseInfo)licenseSet.get(i);
			if ( identity.length() == 0 || info.getIdentity().equalsIgnoreCase(identity)){
				matchingIdentity.add(info);
			}
		}
		return matchingIdentity;
	}
}
