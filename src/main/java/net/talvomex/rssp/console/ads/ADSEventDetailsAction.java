/*
 * Opens the ADS page for one event selected in an analysis detail view. The URL is not built
 * locally: getURL takes the hidden id of the selected row and asks the AnalysisBroker for that
 * event's parameters. If one of them is the binary ADS URL attribute, it fetches those bytes and
 * keeps the part from "http" on. The tab title uses the row's Source IP when one is present.
 */
package net.talvomex.rssp.console.ads;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.AnalysisContentController;
import net.talvomex.rssp.entity.AnalysisEventParams;
import net.talvomex.rssp.entity.AnalysisTableRow;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Action for navigating to the ADS Event details page
 */
public class ADSEventDetailsAction extends AbstractADSAction 
{
    private AnalysisContentController analysisController;

    /**
     * Constructs the event details action; the name is an I18n key that is
     * also used to look up the long description.
     */
    public ADSEventDetailsAction(String name, AnalysisContentController analysisController)
    {
        super(I18n.getInstance().getI18n(name), analysisController.getContext());
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(name+".description")); 
        this.analysisController = analysisController;
        addActionEnabler(this);
    }
    
    /**
     * Construct the url from the AVP data
     */
    public String getURL()
    {
    	List<AnalysisTableRow> tableRows = analysisController.getSelectedRows();
    	// Only the first selected row is used; this relies on shouldEnable having required exactly
    	// one selected row.
    	AnalysisTableRow tableRow = tableRows.get(0);
    	
    	return getADSEventUrl(tableRow.getHiddenIdField());
    }
    
    protected Object getIPForTitle()
    {
		int selectedRowIndex = analysisController.getSelectedRowIndexes().get(0).intValue();
		Map<String,ObservanceColumn> allColumns = analysisController.getPersistenceView().getAllColumnsMap();
		// Looked up by the literal key "Source IP", so the column must be registered under exactly
		// that key in the view's map.
		ObservanceColumn sourceIpColumn = allColumns.get("Source IP");
		InetAddress inetAddress = (InetAddress)analysisController.getValueFor(selectedRowIndex, sourceIpColumn );
		// A missing address makes getTitle fall back to the title without an argument.
		if (inetAddress == null) {
			return null;
		}
		return inetAddress.getHostAddress();
    }

    /**
     * Return the page title that will be used for the history navigation object 
     * and when opening the browser tab.
     */
    public String getTitle()
    { 
    	Object arg = getIPForTitle();
    	
    	if(arg != null)
    	{
    		return I18n.getInstance().getI18n("ADSEventDetailsAction.TitleArg", new Object[] {arg});
    	}
    	else
    	{
    		return I18n.getInstance().getI18n("ADSEventDetailsAction.Title");
    	}
    }

    /**
     * Returns null on every failure path: no URL attribute, a service error or an encoding error.
     * actionPerformed turns that null into the no-URL error, and service and encoding errors also
     * show their own error dialog first.
     */
    private String getADSEventUrl(long sensorDataId)
    {
    	try
		{
	    	AnalysisBroker analysisBroker = (AnalysisBroker)analysisController.getContext().getRemoteObject(AnalysisBroker.class, true);   	
	    	// findADSEventURL casts each element to AnalysisEventParams, so the returned list is
	    	// expected to hold only those.
	    	ArrayList avpList = analysisBroker.readEventParams(sensorDataId);

	    	// The binary payload is fetched only after the parameter list confirms a binary
	    	// attribute with this key, which saves a broker call otherwise.
	    	boolean hasADSEventUrl = findADSEventURL(avpList);
	    	if	(hasADSEventUrl)
	    	{
	    		byte[] byteData = analysisBroker.getBinaryData(sensorDataId, ADS_URL_KEY);
	    		return convertFromShortcut(byteData);
	    	}
	    	else
	    		trace.info("Unable to locate binary datafield " + ADS_URL_KEY + " for sensorDataId " + sensorDataId);
		}
		catch(ServiceException e)
		{
			analysisController.getContext().showError(I18n.getInstance().getI18n("ADSEventDetailsAction.getAVPError"), e);
		}
		catch(UnsupportedEncodingException e)
		{
    		trace.error("Unable to convert binary data from AVP for" + "SensorDataId " + sensorDataId);
			analysisController.getContext().showError(I18n.getInstance().getI18n("ADSEventDetailsAction.getAVPError"), e);
		}
		
		return null;
    }
	
	private String convertFromShortcut(byte[] byteData) throws UnsupportedEncodingException 
	{
		String url = new String(byteData, "UTF-8");
		return url.substring(url.indexOf("http"),url.length());
	}
	

	private boolean findADSEventURL(ArrayList avpList)
	{
		Iterator iter = avpList.iterator();
		while(iter.hasNext())
		{
			AnalysisEventParams eventParams = (AnalysisEventParams)iter.next();
			// Both the attribute name and its binary flag must match; a text attribute with the
			// same name does not count.
			if(eventParams.getAttributeName().equals(ADS_URL_KEY) && eventParams.getAttributeIsBinary())
			{
				return true;			
			}
		}
		return false;
	}
	
	public boolean shouldEnable()
	{
		return (analysisController.getSelectedRows().size() == 1)  && isDetailsView();
	}
	
	private boolean isDetailsView() {
		return analysisController.getPersistenceView().getFlag(PersistenceView.DETAIL_FLAG);
	}

	@Override
	public String getErrorMsgForNoUrl() {
		return I18n.getInstance().getI18n("ADSEventDetailsAction.noURL.Error");
	} 
}
