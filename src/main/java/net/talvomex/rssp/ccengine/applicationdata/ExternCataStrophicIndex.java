package net.talvomex.rssp.ccengine.applicationdata;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.ProtectionChecksDAO;
import net.talvomex.rssp.utils.StringUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * <p>Title: ExternCataStrophicIndex.java</p>
 * <p>Description: ExternCataStrophicIndex downloads the risk index XML file once a day and stores
 *                 the listed protection checks in the database</p>
 *
 */
public class ExternCataStrophicIndex implements ExternIssResource {


    /**
     * These fields hold the daily download schedule: the configured hour, a random minute offset
     * within that hour, and a flag that blocks repeat runs until the hour passes.
     */
    boolean shouldRecalculateTime; // we need to calculate the time every day
    private int setDownloadHour; // the hour we need to download
    private int delayedMinutes; // a random number of minute to delay the download
    private boolean doneForThisDay;// if we already did it
    private static int runCount = 0; // runs count

    public ExternCataStrophicIndex() {
        try {
            // An unset or non-numeric "iss.cri.downloadhour" falls back to 3, meaning 03:xx.
            setDownloadHour = Integer.parseInt(getConfigProperty("iss.cri.downloadhour"));
        }
        catch(Exception e) {
            //uses default
            setDownloadHour = 3;
        }
        // pretend we have to calculate the time
        shouldRecalculateTime = true;
        doneForThisDay   = false;
    }

    /**
     * Sets the target hour to the current hour and keeps the current delay; if the delay was never
     * computed it is 0, so the next downLoad call in this hour fires. A run already done today
     * still blocks it.
     */
    public void setDownloadNow() {
        Calendar cal = Calendar.getInstance();
        setDownloadHour = cal.get(Calendar.HOUR_OF_DAY);
        shouldRecalculateTime = false;
    }

    /**
     * Check if we should download the file, and download it when the
     * download hour and the delayed minutes have been reached.
     *
     * @param hour
     * @param min
     */
    public void downLoad (int hour, int min) {
        //we did what we need to do for this day, so wait...
        if (doneForThisDay) {
            // Re-arms once the hour differs from the download hour, so a run at 03:xx waits until
            // the next tick at 04:00 or later; a download hour of 23 re-arms at 00:00.
            if (hour != setDownloadHour) {
                doneForThisDay = false;
                //if a new day has passed, ask for another minute (so we would get into the conditions below)
                shouldRecalculateTime = true;
            }
            return;
        }

        // this check determine if we need to get a new hour and minutes
        if (shouldRecalculateTime) {
            // The first call after re-arming only picks a new random minute; the download happens
            // on a later call.
            delayDownload();
            return;
        }
        // Fires only during the download hour once the random minute is reached, e.g. hour 3 with
        // delay 25 fires from 03:25 until 03:59.
        if (!(hour==setDownloadHour  && min >= delayedMinutes)) {
            return;
        }
        try {
            download();
        }
        catch(Throwable e) {
        	// A failure still marks the day as done, so a bad URL or file is not retried every
        	// tick until the next day.
        	this.doneForThisDay = true;
            CCEngine.fatal("Download and save CSI file failed. Reason: " + e.getMessage(), e);
        }
        this.doneForThisDay = true;
    }

    /**
     * Download CSI xml file from the update site
     * @throws ConfigBundleException 
     * @throws SQLException 
     */
    private void download() throws ConfigBundleException, IOException, JDOMException, SQLException {
            URL url = null;
            URLConnection conn = null;
            InputStream instream = null;
            try {
                String urlString = getUrlString();

                // Connect to the update site, download the CSI file and store in local DB
                url = new URL(urlString);
                conn = url.openConnection();
                instream = conn.getInputStream();

            
                SAXBuilder builder = new SAXBuilder(false);
                // Do not resolve external entities from the downloaded document
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document doc = builder.build(instream);
                Element root = doc.getRootElement();
                List allElements = root.getChildren("issue");
                buildAndSaveIssueListToDB(allElements);
            }
            finally {
                if(instream != null)
                    instream.close();
            }
    } // end download

    /**
     * This methods generates the delayed minutes and sets shouldRecalculateTime to false
     */
    private void delayDownload() {
        // Delay in the range 0 to 57 minutes, which spreads downloads across the hour.
        delayedMinutes = (int) (58 * Math.random());
        shouldRecalculateTime = false;
    }

    private void buildAndSaveIssueListToDB(List allElements) throws SQLException{
        String delimiter = ",";
        StringBuffer buf = new StringBuffer();
        for(int i=0; i<allElements.size();i++) {
            Element e = (Element)allElements.get(i);
            // Each issue contributes its "tagname" attribute, trimmed. An issue without that
            // attribute throws a NullPointerException, which fails the whole save.
            if(e == null)
                continue;
            String value = e.getAttributeValue("tagname");
            buf.append(value.trim()).append(delimiter);
        }
        // Removes the trailing comma; with no issues an empty string is saved.
        if(buf.length() > 0)
            buf.deleteCharAt(buf.length()-1);
        ProtectionChecksDAO.saveNewProtectionChecks(buf.toString(), delimiter);
    }

    /**
     * @return the configured download URL, or the default one if none is configured
     */
    private String getUrlString() throws ConfigBundleException{
        String url = getConfigProperty("iss.cri.url");
        if(StringUtil.isNullOrEmpty(url)) {
            // Used when the configured URL is null or empty.
            url = "https://updates.example/RiskIndex.xml";
        }
        return url;
    }

	private static String getConfigProperty(String key) throws ConfigBundleException
	{
		ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		ConfigBundle bundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
		return bundle.getConfigProperty(key);
	}

	
}
