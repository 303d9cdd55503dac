/*
 * Parses a license-summary-stats XML response into one LicenseSummaryStat per license-type
 * element, then folds each allocation element into those entries. Both steps run in the
 * constructor, types first, so allocations can be added onto existing identities. An allocation
 * whose identity has no entry gets a new one appended. Any other root element, ignoring case,
 * leaves the list empty.
 */
package net.talvomex.rssp.cml.licensingservice;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.cml.BasicResponse;
import net.talvomex.rssp.cml.LicenseAllocation;
import net.talvomex.rssp.entity.LicenseStats;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class is a representation of the /licensingservice/license-summary XML.
 * It contains information related to the lifeCycle information related to 
 * license types. 
 */
public class LicenseSummaryStats extends BasicResponse {
    
    private List licenseStats = new ArrayList();
    
    public LicenseSummaryStats(InputStream stream) throws IOException {
        super(stream);
        init();
    }

    /**
     * Returns the internal list, not a copy.
     */
    public List getLicenseStats() {
        return licenseStats;
    }
    
    public LicenseStats getStat(int i) {
        return (LicenseStats)licenseStats.get(i);
    }
    
    public int size() {
        return licenseStats.size();
    }
    
    private void init() throws IOException {
        Document doc = asDocument();

            if ( doc.getRootElement().getName().equalsIgnoreCase("license-summary-stats")) {
                List children = doc.getRootElement().getChildren("license-type");
                Iterator i = children.iterator();
                while (i.hasNext()) {
                    licenseStats.add(new LicenseSummaryStat((Element) i.next()));
                }

                List allocations = doc.getRootElement().getChildren("allocation");
                Iterator i1 = allocations.iterator();
                while (i1.hasNext()) {
                    mergeAllocations(new LicenseAllocation((Element) i1.next()));
                }
            }
    }

    /**
     * Adds the amount to the first entry whose identity matches ignoring case, and stops there.
     * Example: an entry web with 3 in use and an allocation WEB of 2 leave web at 5; an allocation
     * of 2 for db with no entry appends db with 2, and later db allocations add onto that appended
     * entry.
     */
    private void mergeAllocations(LicenseAllocation allocation) {
        Iterator i = licenseStats.iterator();
        while (i.hasNext()) {
            LicenseSummaryStat stat = (LicenseSummaryStat) i.next();
            if (stat.getIdentity().equalsIgnoreCase(allocation.getIdentity())){
                stat.setInuse(stat.getInuse() + allocation.getAllocation());
                return;
            }
        }
        licenseStats.add(new LicenseSummaryStat(allocation.getIdentity(), allocation.getAllocation()));
    }

    /**
     * The main method allows us to test that this functionality is actually works with a 
     * running Agent.
     */
    public static void main(String []args) throws IOException {
        // Reads the summary from a local endpoint and prints each entry, for checking against a
        // running agent.
        URL url = new URL("http://localhost/licensingservice/license-summary");
        InputStream is = url.openStream();
        List licenseStats = new LicenseSummaryStats(is).getLicenseStats();
        Iterator i = licenseStats.iterator();
        while( i.hasNext()){
            LicenseStats stats = (LicenseStats)i.next();
            System.out.println( stats);
        }
    }
}
