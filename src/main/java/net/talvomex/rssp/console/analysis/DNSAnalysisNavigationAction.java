package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.utils.BrowserUtil;
import net.talvomex.util.IpConversion;

/**
 * Navigation action that opens a whois/DNS lookup in a browser for the IP value of the selected
 * row.
 */
public class DNSAnalysisNavigationAction extends DefaultAnalysisNavigationAction {
    /**
     * The lookup URL is static, so it is read from configuration once for every instance; its {0}
     * placeholder takes the IP address.
     */
    private static String dnsURL = null;
    
    private String columnDBName;
    private AnalysisContentController analysisController;
    
    public DNSAnalysisNavigationAction(String resourceBundleKey,
            String[] inclusionColumns, String[] exclusionColumns, String columnDBName,
            boolean multipleSelection, AnalysisContentController analysisController) {
    
        // A null view filename means that getType in the base class reports "DNS".
        super(resourceBundleKey, inclusionColumns, exclusionColumns,
                null, multipleSelection, analysisController);
        
        this.columnDBName = columnDBName;
        this.analysisController = analysisController;
        
        if(dnsURL == null) {
            setDNSUrl();
        }
    }
    
    /**
     * Sets this dynamically determined dns lookup url so that
     * it does not have to be looked up again.
     */
    private void setDNSUrl() {
        dnsURL = analysisController.getContext().getAppContext().getInternalConfig(
                "/iss/console/analysis/dns/@name",
                "http://ws.arin.net/whois/?queryinput={0}");
    }
    
    /**
     * Returns a full URL of the dns site to be searched for ip.
     * 
     * @param ipAddress the ip address to use for the lookup on the dnsURL
     * @return the search string constructed from the proposed base url.
     * @throws MalformedURLException if the proposed URL could not be formed.
     */
    private URL getDNSUrl(final String ipAddress) throws MalformedURLException {
        // MessageFormat treats single quotes in the configured pattern specially, so a pattern
        // with literal quotes must escape them.
        return new URL(MessageFormat.format(dnsURL, ipAddress));
    }
    
    
     /** @see java.awt.event.ActionListener#actionPerformed(ActionEvent) **/
     public void actionPerformed(ActionEvent evt) {
         
         try {
             // Only the first selected row is used; isVisible hides this action when several rows
             // are selected.
             Filter[][] filters = analysisController.getFiltersFromSelection(true);
     
             // A null IP, when the column is absent, becomes the text "null" in the URL rather
             // than an error.
             String ip = getValueFromFilter(columnDBName, filters[0]);
             
             //get the ip url 
            URL url = getDNSUrl(ip);
         
             BrowserUtil.displayURL(url.toString());
         }
         catch (Exception exc) {
        	 I18n i18n = I18n.getInstance();
        	 analysisController.getContext().showError(i18n.getI18n("DNSAnalysisNavigationAction.Message"),
        			 								   i18n.getI18n("DNSAnalysisNavigationAction.Title" ),
        			 								   exc);
         }
     
     }
     
     private String getValueFromFilter(String filterName, Filter[] filters) {
         for(int i=0;i<filters.length;i++) {
             if(filters[i].getName().equals(filterName)) {
                 // Only the first FilterData and its first value are read; if either list is
                 // empty, an IndexOutOfBoundsException is thrown.
                 FilterData fd = filters[i].getFilterData().get(0);
                 AnalysisDimensionInfo adi = fd.getDataList().get(0);
                 Object value = adi.getValue();
                 
                 if(value instanceof BigDecimal) {
                     BigDecimal bd = (BigDecimal)value;
                     // A numeric value is taken as an IP held as an integer and converted back to
                     // its address text.
                     return IpConversion.toIp(bd.toBigInteger());
                 }
                 if(value instanceof InetAddress) {
                     return ((InetAddress) value).getHostAddress();
                 }
                 // Any other value type is rejected, and the exception message names the class.
                 throw new IllegalArgumentException(value.getClass().getName());
             }
         }
         return null;
     }

     /**
      * @see DefaultAnalysisNavigationAction#isVisible(PersistenceView, List, boolean[], boolean, boolean, boolean, boolean, boolean, boolean, boolean)
      */
     public boolean isVisible(PersistenceView view, List<String> visibleColumns, boolean[] flagsState,
             boolean multipleSelections, boolean isVulnView, boolean isEventView, boolean isAppMonView, boolean isAppScanView, boolean isFileIntegrityView, boolean isVirtualView) {
         
         // no links shown when multiple rows selected
         if (multipleSelections) {
             return false;
         }
    
         // otherwise the default visibility rules apply
         return super.isVisible(view, visibleColumns, flagsState, multipleSelections, isVulnView, isEventView, isAppMonView, isAppScanView, isFileIntegrityView, isVirtualView);
     }
}
