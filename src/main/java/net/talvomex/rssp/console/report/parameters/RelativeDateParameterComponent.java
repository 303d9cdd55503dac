/*
 * Lets the user pick a report date range, either absolute start and end or relative such as "this
 * 1 day", and stores it as XML in the parameter's custom XML. getComponent checks that XML against
 * the repository schema, then fills the date panel from it through updateComponents. verify checks
 * the range, then writes the panel's state back into the XML. setParameterValue checks and parses
 * that XML again and hands the computed start and end dates to the engine. verify relies on the
 * panel that getComponent creates, so getComponent must run first.
 */
package net.talvomex.rssp.console.report.parameters;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.filters.ClientFilterBuilderStrategy;
import net.talvomex.rssp.console.analysis.filters.FilterBuilderStrategy;
import net.talvomex.rssp.console.analysis.filters.RelativeDatePanel;
import net.talvomex.rssp.document.validate.SchemaValidator;
import net.talvomex.rssp.entity.DateFilter;
import net.talvomex.rssp.entity.analysis.RelativeDateOccurrence;
import net.talvomex.rssp.entity.analysis.RelativeDatePeriod;
import net.talvomex.rssp.entity.report.RelativeDateUtil;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.utils.GMTTimestamp;
import net.talvomex.util.XmlUtil;

import org.eclipse.birt.report.engine.api.IEngineTask;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.xml.sax.SAXException;

public class RelativeDateParameterComponent extends ParameterComponent 
{
	private static final String SAX_EXTERNAL_SCHEMA_LOCATION = "http://www.vendor.example/cml/SiteProtector/report/relativeDate " +
				"./schemas/cml/SiteProtector/report/relativeDate.xsd";
	
	/**
	 * Parses the absolute-time attributes in the form year-month-day, a literal T, then hours,
	 * minutes and seconds, with no zone part. Not thread-safe, so it belongs to this instance.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Created in getComponent; verify and setParameterCustomXml use it and assume it exists.
	 */
	private RelativeDatePanel datePanel;
	
	public RelativeDateParameterComponent(ReportParameter parameter) throws Exception 
	{
		super(parameter);
	}
	
	public JComponent getComponent(ReportTemplate template, TabContext context) throws Exception 
	{
		validateXml(context.getCmlRepository(context.getCurrentSite()));
		
		datePanel = new RelativeDatePanel(new ClientFilterBuilderStrategy(context));
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(datePanel);
		
		updateComponents(context);
		
		return panel;
	}
	
	/**
	 * Sets the panel from the stored XML. An absolute range is used only when absoluteTime exists
	 * and its selected attribute parses as true. Otherwise a relative range is read. Any parse or
	 * schema failure is reported through the context and leaves the panel unchanged.
	 */
	private void updateComponents(TabContext context)
	{
		try
		{
			Element dateRangeElement = getDateRangeElement();
			
			if(dateRangeElement != null)
			{
				Element absoluteTime = dateRangeElement.getChild("absoluteTime", dateRangeElement.getNamespace());
				
				if(absoluteTime != null && Boolean.parseBoolean(absoluteTime.getAttributeValue("selected")))
				{
					Timestamp startDate = getTimestamp(absoluteTime.getAttributeValue("startDate"));
					Timestamp endDate = getTimestamp(absoluteTime.getAttributeValue("endDate"));
					
					datePanel.setDateFilter(new DateFilter(null, startDate, endDate));
				}
				else
				{
					// Defaults of "this, 1, day" apply when the root has no relativeTime child.
					RelativeDateOccurrence occurrence = RelativeDateOccurrence.THIS;
					int measure = 1;
					RelativeDatePeriod period = RelativeDatePeriod.DAY;
					
					Element relativeTime = dateRangeElement.getChild("relativeTime", dateRangeElement.getNamespace());
					
					if(relativeTime != null)
					{
						occurrence = RelativeDateOccurrence.getValue(relativeTime.getAttributeValue("occurrence"));
						// A missing or non-numeric measure throws NumberFormatException here,
						// which the outer catch reports.
						measure = Integer.parseInt(relativeTime.getAttributeValue("measure"));
						period = RelativeDatePeriod.getValue(relativeTime.getAttributeValue("period"));
					}
					
					datePanel.setDateFilter(new DateFilter(null, occurrence, measure, period));
				}
			}
			else
			{
				// Covers a missing root element with the same "this, 1, day" range.
				datePanel.setDateFilter(new DateFilter(null, RelativeDateOccurrence.THIS, 1, RelativeDatePeriod.DAY));
			}
		}
		catch(Exception e)
		{
			context.showError(e);
		}
	}
	
	  /**
	   * Any parse failure, including a missing attribute, gives null instead of an exception. The
	   * parsed instant is wrapped as a GMTTimestamp.
	   */
	  private Timestamp getTimestamp(String date) 
	  {
		    try 
		    {
		    	Date startDate = dateFormat.parse(date);
		    	return new GMTTimestamp(startDate.getTime());
		    }
		    catch (Exception e) 
		    {
		    	return null;
		    }
	  }
	
	/**
	 * Only absolute ranges are checked, and only when a start date exists. A relative range always
	 * passes. On success the panel state is saved into the parameter's XML, so verify is the step
	 * that keeps edits.
	 */
	public boolean verify(TabContext context)
	{
		DateFilter dateFilter = datePanel.getDateFilter();
		
		if (!dateFilter.isRelativeDate())
		{
			Timestamp startDate = dateFilter.getStartDate();
			Timestamp endDate = dateFilter.getEndDate();
			
			if (startDate != null && startDate.after(endDate))
			{
				JOptionPane.showMessageDialog
				(
					context.getMainWindow(),
					"Start date must be before end date",
					"Error",
					JOptionPane.ERROR_MESSAGE
				);
				
				return false;
			}
		}
		
		setParameterCustomXml(context);
		
		return true;
	}
	
	/**
	 * Re-parses the stored XML, lets the panel overwrite the root element's content, and saves the
	 * serialized result as the new custom XML. Errors go to the context and leave the old XML in
	 * place.
	 */
	private void setParameterCustomXml(TabContext context)
	{
		try
		{
			Element dateRangeElement = getDateRangeElement();
			datePanel.updateElement(dateRangeElement);
			
			parameter.setCustomXml(XmlUtil.output(dateRangeElement));
		}
		catch(Exception e)
		{
			context.showError(e);
		}
	}
	
	/**
	 * The XML is checked against the schema of the strategy's repository before use.
	 * RelativeDateUtil turns the range into concrete start and end values, and each is both set on
	 * the engine and added to the report header under a localized label.
	 */
	public void setParameterValue(IEngineTask task, Map<String, ReportParameter> allParameters, FilterBuilderStrategy strategy) throws Exception
	{
		validateXml(strategy.getCmlRepository());
		Element dateRangeElement = getDateRangeElement();
		RelativeDateUtil dateUtil = new RelativeDateUtil(dateRangeElement);
		
		task.setParameterValue(parameter.getName(), dateUtil.getCalculatedStartDate());
		addParameterToHeader(task, allParameters, I18n.getInstance().getI18n("iss.report.startTime"), dateUtil.getCalculatedStartDate());
		// The end date goes into a separate report parameter, which RelativeDateUtil looks up in
		// the full parameter map.
		ReportParameter endDateParameter = dateUtil.getEndDateParameter(allParameters);
		task.setParameterValue(endDateParameter.getName(), dateUtil.getCalculatedEndDate());
		addParameterToHeader(task, allParameters, I18n.getInstance().getI18n("iss.report.endTime"), dateUtil.getCalculatedEndDate());
		
		//the end date parameter has already been set above
		allParameters.remove(endDateParameter.getName());
	}

	/**
	 * Validates the custom XML against relativeDate.xsd under the repository path. A parameter
	 * with no custom XML fails with IllegalArgumentException, so every later step can assume the
	 * XML is there.
	 */
	private void validateXml(CmlRepository cmlRepository) throws IOException, SAXException
	{
		String xml = parameter.getCustomXml();
		
		if(xml != null)
		{
			File schemaFile = new File(cmlRepository.getRepositoryPath(), "cml/SiteProtector/report/relativeDate.xsd");
			SchemaValidator.validate(xml, schemaFile, schemaFile.getName(), "http://www.vendor.example/cml/SiteProtector/report/relativeDate ./schemas/cml/SiteProtector/report/relativeDate.xsd");
		}
		else
		{
			throw new IllegalArgumentException("The named expression 'xml' must be defined on report parameter '" + parameter.getName() + "'");
		}
	}
	
	/**
	 * Parses the custom XML fresh on every call. Callers that change the returned element must
	 * save it back, as setParameterCustomXml does.
	 */
	private Element getDateRangeElement() throws IOException, JDOMException, SAXException
	{
		Document document = XmlUtil.parseWithDefaultEncoding(parameter.getCustomXml());
		return document.getRootElement();
	}
	
}
