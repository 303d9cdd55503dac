/*
 * Turns a navigation definition XML document into an XMLNavigationObject. The public read accepts
 * a File, a path String, an InputStream or a byte array, and passes each to one stream-based
 * parser. That parser disables external entities, closes the stream and accepts only a root whose
 * Version is 1.0. readVersion1_0 then takes the root's question and view attributes and six
 * optional view-restriction flags. It asks getListElements for seven name lists and getTaskList
 * for the tasks, and passes everything positionally to the XMLNavigationObject constructor.
 */
package net.talvomex.rssp.console.analysis.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import net.talvomex.rssp.console.I18n;

import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Holds no state; each read call builds its own parser, so one instance can be reused.
 */
public class XMLNavigationReader
{
	/**
	 * Element and attribute names looked up in the navigation XML; XML names match exactly, so
	 * "Task" and "task" are different.
	 */
	public static final String TASK = "Task";

	// Flags
	public static final String SOURCE_FLAG = "Source Flag";
	public static final String TARGET_FLAG = "Target Flag";
	public static final String SENSOR_FLAG = "Sensor Flag";
	public static final String INCIDENT_FLAG = "Incident Flag";
	public static final String EXCEPTION_FLAG = "Exception Flag";
	public static final String DETAIL_FLAG = "Detail Flag";
	public static final String ATTACK_FLAG = "Attack Flag";
	public static final String UNCATEGORIZED_FLAG = "Uncategorized Flag";

	public static final String INVERSE = "Inverse";
	public static final String INCLUSION_SET = "InclusionSet";
	public static final String EXCLUSION_SET = "ExclusionSet";
	public static final String COPY_SET = "CopySet";
	public static final String FILTER_TRIGGER = "FilterTrigger";
	public static final String FILTER_BLOCK = "FilterBlock";
	public static final String FLAG_TRIGGER = "FlagTrigger";
	public static final String FLAG_BLOCK = "FlagBlock";
	public static final String NAME = "Name";
	public static final String TARGET = "Target";
	public static final String VALUE = "Value";
	public static final String SOURCE = "Source";
	public static final String SENSOR = "Sensor";
	public static final String TRANSFER_FILTER = "TransferFilter";
	public static final String SET_FLAG = "SetFlag";
	public static final String SET_SELECTION = "SetSelection";
	public static final String SET_FILTER = "SetFilter";
	public static final String TREE_SELECTION = "TreeSelection";
	public static final String VERSION = "Version";
	public static final String QUESTION_SINGULAR = "QuestionSingular";
	public static final String QUESTION_PLURAL = "QuestionPlural";
	public static final String QUESTION_DESC = "QuestionDescription";
	public static final String ALLOW_MULTI_SELECT = "AllowMultiselect";
	public static final String ALLOW_SINGLE_SELECT = "AllowSingleselect";
	public static final String TARGET_VIEW = "TargetView";
	public static final String CARRYOVER = "Carryover";
	public static final String CLEAR = "Clear";
	public static final String GROUPING_TREE_SELECTION = "GroupingTreeSelection";
	public static final String ROOT = "Root";
	public static final String PARENT = "Parent";
	public static final String VULN_ONLY = "VulnerabilityOnly";
	public static final String EVENT_ONLY = "EventOnly";
	public static final String APP_MON_ONLY = "ApplicationMonOnly";
	public static final String FILE_INTEGRITY_ONLY = "FileIntegrityOnly";
	public static final String APP_SCAN_ONLY = "AppScanOnly";
	public static final String VIRTUAL_ONLY = "VIOnly";
	/**
	 * The only version accepted; it is also the version passed into every XMLNavigationObject
	 * built here.
	 */
	public static final float VERSION1_0 = 1.0f;


	/**
	 * Dispatches on the runtime type of obj; a String is opened as a file path, not parsed as XML
	 * text. Anything else, including null, falls through to the IllegalArgumentException, since
	 * instanceof is false for null.
	 */
	public XMLNavigationObject read(Object obj) throws NavigationTranslationException
	{
		try
		{
			if (obj instanceof File)
				return read(new BufferedInputStream(new FileInputStream ((File)obj)));
			if (obj instanceof String)
				return read(new BufferedInputStream(new FileInputStream ((String)obj)));
			if (obj instanceof InputStream)
				return read((InputStream)obj);
			if (obj instanceof byte[])
				return read(new ByteArrayInputStream ((byte[])obj));
		}
		catch (FileNotFoundException exc)
		{
			// A missing file is printed and then wrapped, so callers see a
			// NavigationTranslationException.
			exc.printStackTrace();
			throw new NavigationTranslationException(exc);
		}
		// If none of the above, then throw an exception
		throw new IllegalArgumentException("read() allows only File, String, InputStream, or byte[] input");
	}


	/**
	 * Parses the stream and checks the version before handing off to readVersion1_0. The stream is
	 * closed here in every outcome, so callers must not reuse it. If closing fails, that exception
	 * is thrown from finally and replaces any parse error already in flight.
	 */
	private XMLNavigationObject read(InputStream inputStream) throws NavigationTranslationException
	{
		  SAXBuilder builder = new SAXBuilder();
		  // Do not resolve external entities
		  builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		  builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		  Document doc = null;
		  try
		  {
			  doc = builder.build(inputStream);
		  }
		  catch (IOException e)
		  {
			  throw new NavigationTranslationException(e);
		  }
		  catch (JDOMException e)
		  {
			  throw new NavigationTranslationException(e);
		  }
		  finally
		  {
			try
			{
				inputStream.close();
			}
			catch (IOException e)
			{
				throw new NavigationTranslationException(e);
			}
		  }
		  Element navigation = doc.getRootElement();
		  try // to get the version of this XML file
		  {
			  // The root must carry a Version attribute, since getAttribute returns null when it
			  // is absent; a non-numeric value raises DataConversionException, which is wrapped
			  // below. Example: Version="1.0" or "1" parses to 1.0f and passes, while "1.1" fails
			  // the exact comparison and yields the versionMissmatch message.
			  float version = navigation.getAttribute(VERSION).getFloatValue();
			  if (version != VERSION1_0)
				  throw new NavigationTranslationException(new Exception(I18n.getInstance().getI18n("NavigationTranslationException.versionMissmatch")));
			  return readVersion1_0(navigation);
		  }
		  catch (DataConversionException dcE) { throw new NavigationTranslationException(dcE); }
	}


	/**
	 * The four question and view attributes and both select flags are required, because an absent
	 * one leaves getAttribute returning null. A value that cannot be converted to a boolean throws
	 * DataConversionException, which read wraps.
	 */
	private XMLNavigationObject readVersion1_0(Element rootElement) throws DataConversionException
	{
		String questionSingular = rootElement.getAttribute(QUESTION_SINGULAR).getValue();
		String questionPlural = rootElement.getAttribute(QUESTION_PLURAL).getValue();
		String questionDesc = rootElement.getAttribute(QUESTION_DESC).getValue();
		String targetView = rootElement.getAttribute(TARGET_VIEW).getValue();
		boolean muliselect = rootElement.getAttribute(ALLOW_MULTI_SELECT).getBooleanValue();
		boolean singleselect = rootElement.getAttribute(ALLOW_SINGLE_SELECT).getBooleanValue();

	    // The six view-restriction flags are optional; each is tried on its own, so one missing
	    // attribute leaves only its own flag at false.
	    boolean eventOnly = false; // Sets to false in case it is not given in XMl
		boolean vulnOnly = false; // Sets to false in case it is not given in XMl
		boolean appMonOnly = false; // Sets to false in case it is not given in XMl
		boolean fileIntegrityOnly = false;
		boolean appScanOnly = false;
		boolean virtualOnly = false;
	    try
	    {
		    // If the boolean is NOT given in the XML file, then a null pointer is thrown and in takes the false value
	    	eventOnly = rootElement.getAttribute(EVENT_ONLY).getBooleanValue();
	    }
	    catch (NullPointerException npE) { /* don't do anything */ }
	    try
	    {
	    	vulnOnly = rootElement.getAttribute(VULN_ONLY).getBooleanValue();
	    }
	    catch (NullPointerException npE) { /* don't do anything */ }
	    try
	    {
	    	appMonOnly = rootElement.getAttribute(APP_MON_ONLY).getBooleanValue();
	    }
	    catch (NullPointerException npE) { /* don't do anything */ }
    	try
    	{
    		appScanOnly = rootElement.getAttribute(APP_SCAN_ONLY).getBooleanValue();
    	}
    	catch (NullPointerException npE) { /* don't do anything */ }
    	try
     	{
 	    	virtualOnly = rootElement.getAttribute(VIRTUAL_ONLY).getBooleanValue();
     	}
     	catch (NullPointerException npE) { /* don't do anything */ }
	    try
	    {
	    	fileIntegrityOnly = rootElement.getAttribute(FILE_INTEGRITY_ONLY).getBooleanValue();
	    }
	    catch (NullPointerException npE) { /* don't do anything */ }

		// Each named child (InclusionSet, ExclusionSet and so on) must exist under the root; an
		// empty one gives an empty list.
		ArrayList inclusionList = getListElements(rootElement, INCLUSION_SET);
		ArrayList exclusionList = getListElements(rootElement, EXCLUSION_SET);
		ArrayList copyList = getListElements(rootElement, COPY_SET);
		ArrayList filterTriggerList = getListElements(rootElement, FILTER_TRIGGER);
		ArrayList filterBlockList = getListElements(rootElement, FILTER_BLOCK);
		ArrayList flagBlockList = getListElements(rootElement, FLAG_BLOCK);
		ArrayList flagTriggerList = getListElements(rootElement, FLAG_TRIGGER);
		ArrayList taskList = getTaskList(rootElement, TASK);
		// Arguments are positional, and the block lists come before the trigger lists here, unlike
		// the read order above, so this order must match the constructor's parameters.
		return new XMLNavigationObject(VERSION1_0, questionSingular, questionPlural, questionDesc, inclusionList,
				exclusionList, copyList, taskList, filterBlockList, filterTriggerList, flagBlockList, flagTriggerList,
				targetView, muliselect, singleselect, eventOnly, vulnOnly, appMonOnly, appScanOnly, fileIntegrityOnly, virtualOnly);
	}


	/**
	 * Builds one NavigationTask per child of the Task element, in document order; every child
	 * counts, whatever its name, and a missing Task element ends the read with a
	 * NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList getTaskList(Element rootElement, String childElementName)
	{
		ArrayList outList = new ArrayList();
		Element e = rootElement.getChild(childElementName);
		for (Iterator i = e.getChildren().iterator(); i.hasNext();)
		{
			Element taskElement = (Element)i.next();
			NavigationTask nav = getNavigationTask(taskElement);
			outList.add(nav);
		}
		return outList;
	}

	/**
	 * Uses the element name as the task type. A TransferFilter takes its second value from the
	 * Source attribute; every other type reads Value. Example: <SetFlag Target="x" Value="y"/>
	 * yields a task named SetFlag with x and y.
	 */
	private NavigationTask getNavigationTask(Element taskElement)
	{
		String taskName = taskElement.getName();
		NavigationTask task = null;
		if (taskName.equals(TRANSFER_FILTER))
			task = new NavigationTask(taskName, taskElement.getAttribute(TARGET).getValue(),
					taskElement.getAttribute(SOURCE).getValue());
		else task = new NavigationTask(taskName, taskElement.getAttribute(TARGET).getValue(),
				taskElement.getAttribute(VALUE).getValue());
		return task;
	}


	/**
	 * Collects the Name attribute of every child of the named element, keeping document order and
	 * duplicates; a child without Name throws NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList getListElements(Element rootElement, String childElementName)
	{
		ArrayList outList = new ArrayList();
		Element e = rootElement.getChild(childElementName);
		for (Iterator i = e.getChildren().iterator(); i.hasNext();)
		{
			outList.add(((Element)i.next()).getAttribute("Name").getValue());
		}
		return outList;
	}
}
