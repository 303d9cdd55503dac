/*
 * Turns a PersistenceView into a JDOM XML document rooted at a "policy" element and writes that
 * document to whatever target write is handed. buildDocument creates the root, then calls a fixed
 * series of set* methods, each of which appends child elements: root attributes, one element per
 * filter, column settings, grouped columns, category flags, an optional export time span and the
 * AVP columns. Filter values are flattened into "~!"-separated strings by createFilterAttribute
 * and the string-filter branch of setFilters, while filters with other names get nested filterPair
 * children. The namespace field is set by setupNamespace at the start of each write and read by
 * createElement, so no element may be built before that call.
 */
package net.talvomex.rssp.console.analysis.io;

import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.talvomex.rssp.console.analysis.ManagedObjectDescriptor;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.DateFilter;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.utils.IPAddress;
import net.talvomex.rssp.utils.IPBundleException;
import net.talvomex.util.IpConversion;
import net.talvomex.util.XmlUtil;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;

public class XMLPersistenceViewWriter implements PersistenceViewWriter {

	/**
	 * Default (unprefixed) namespace stamped onto every element by createElement; it is reassigned
	 * on each write call rather than in a constructor.
	 */
	private Namespace namespace;
	/**
	 * Separates the tokens inside one entry and also consecutive entries, so a reader sees one
	 * flat token stream, e.g. "IN~!5~!IN~!7" for two IN entries with ids 5 and 7.
	 */
	private final String DELIMETER = "~!";
	/**
	 * The target type is tested in this order: an XMLOutputter prints to standard output, a String
	 * is a file path, a File is opened directly, a byte[] is filled in place, and an OutputStream
	 * is wrapped in a UTF-8 writer; for any other type the document is built but nothing is
	 * written and no exception is raised.
	 */
	public void write(PersistenceView view, Object toWrite) throws PersistenceViewTranslationException {
		setupNamespace();
		Document doc = buildDocument(view);
		
		try {
			if(toWrite instanceof XMLOutputter) {
				((XMLOutputter)toWrite).output(doc, System.out);
			} else if (toWrite instanceof String) {
				// FileOutputStream creates the file or truncates an existing one before the
				// document is written.
				writeDocumentToOutputStream(doc,new BufferedWriter(new OutputStreamWriter(new FileOutputStream((String)toWrite),"UTF-8")));
			} else if (toWrite instanceof File) {
				writeDocumentToOutputStream(doc,new BufferedWriter(new OutputStreamWriter(new FileOutputStream((File)toWrite),"UTF-8")));
			} else if (toWrite instanceof byte[]) {
				writeDocumentToByteArray(doc,(byte[])toWrite);
			} else if (toWrite instanceof OutputStream) {
				// writeDocumentToOutputStream closes this writer, which also closes the caller's
				// stream, so the stream cannot be written to after write returns.
				writeDocumentToOutputStream(doc,new BufferedWriter(new OutputStreamWriter((OutputStream)toWrite,"UTF-8")));
			}
		} catch(IOException exc) {
			// Any I/O failure, including a file that cannot be opened, surfaces only as the
			// wrapped PersistenceViewTranslationException.
			throw new PersistenceViewTranslationException(exc);
		}
	}

	/**
	 * Renders the whole document into memory, then copies only min(document length, buffer length)
	 * bytes; e.g. a 5000-byte document into a 4096-byte buffer keeps the first 4096 bytes, while a
	 * 3000-byte document leaves bytes 3000 onward of the buffer as they were, and the caller is
	 * not told how many bytes were written.
	 */
	private void writeDocumentToByteArray(Document doc,byte[] byteBuf) throws IOException {
		CharArrayWriter writer = new CharArrayWriter();
		writeDocumentToOutputStream(doc,writer);
		// Encoded as UTF-8, as the file and stream targets are.
		byte[] writtenBytes = writer.toString().getBytes("UTF-8");
		for(int i = 0; i < writtenBytes.length && i < byteBuf.length;i++) {			
			byteBuf[i] = writtenBytes[i];
		}
	}

	/**
	 * Closing here flushes the BufferedWriter; without it, buffered output to a file or stream
	 * could be lost.
	 */
	private void writeDocumentToOutputStream(Document doc,Writer writer) throws IOException {		
		XmlUtil.output(doc,writer);		
		writer.close();
	}

	private void setupNamespace() {
		namespace = Namespace.getNamespace("","http://www.vendor.example/cml/SiteProtector/analysisfilter"); //$NON-NLS-1$
	}
	
	/**
	 * The call order fixes the order of the root's children: detailsFilter and the filter
	 * elements, then selectedColumns, groupedColumns, Category_Type, exportTimeSpan when present,
	 * and avpColumns last.
	 */
	private Document buildDocument(PersistenceView view) {
		Element rootElement = createElement("policy"); //$NON-NLS-1$
		Document doc = new Document(rootElement);
		setRootAttributes(rootElement,view);
		setFilters(rootElement,view);
		setSelectedColumns(rootElement,view);
		setGroupedColumns(rootElement,view);
		setOtherFilters(rootElement,view);
		setExportTimeSpan(rootElement,view);
		setDisplayableAVPColumns(rootElement,view);
		return doc;
	}
	
	/**
	 * XML element names cannot contain spaces, so "Target OS" becomes "Target_OS"; other
	 * characters pass through unchanged, and the name must already be valid XML or the Element
	 * constructor rejects it.
	 */
	private Element createElement(String name) {
		String newName = name.replace(' ','_');
		Element element = new Element(newName);
		element.setNamespace(namespace);
		return element;
	}
	
	/**
	 * A null description or managed object type is written as an empty attribute, so readers
	 * always find every attribute; the version float is printed by Float.toString, e.g. 2.0f
	 * becomes "2.0".
	 */
	private void setRootAttributes(Element rootElement,PersistenceView view) {
		rootElement.setAttribute("sourceFlag",new Boolean(view.getFlag(PersistenceView.SOURCE_FLAG)).toString()); //$NON-NLS-1$
		rootElement.setAttribute("targetFlag",new Boolean(view.getFlag(PersistenceView.TARGET_FLAG)).toString()); //$NON-NLS-1$
		rootElement.setAttribute("sensorFlag",new Boolean(view.getFlag(PersistenceView.SENSOR_FLAG)).toString()); //$NON-NLS-1$
		rootElement.setAttribute("description",view.getDescription()==null?"":view.getDescription()); //$NON-NLS-1$ //$NON-NLS-2$
		rootElement.setAttribute("version",new Float(view.getVersion()).toString()); //$NON-NLS-1$
		rootElement.setAttribute("schema-version",view.getSchemaVersion()); //$NON-NLS-1$
		rootElement.setAttribute("readOnly",new Boolean(view.isReadOnly()).toString()); //$NON-NLS-1$
		ManagedObjectDescriptor desc = new ManagedObjectDescriptor(view.getManagedObject());
		rootElement.setAttribute("managedObjectID",new Integer(desc.getNodeID()).toString()); //$NON-NLS-1$		
		rootElement.setAttribute("managedObjectType",desc.getType()!=null?desc.getType():""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Dispatches on each filter's name: "AVPFilter" becomes a detailsFilter wrapper, and every
	 * other filter becomes an element named after the filter and encoded by its name group. When
	 * the filter list is null nothing is added, not even the detailsFilter element.
	 */
	private void setFilters(Element rootElement,PersistenceView view) {
		List filters = view.getFilters().asList();
		//Cheesy fix for getting the details filter AVPs
		boolean avpDetailsFilterFound = false;
		if(filters != null) {
			for(int i = 0; i < filters.size();i++) {
				Filter thisFilter = (Filter)filters.get(i);
				String filterName = thisFilter.getName();
				if(filterName.equals("AVPFilter")) { //$NON-NLS-1$
					avpDetailsFilterFound = true;
					Element detailsFilterElement = createElement("detailsFilter"); //$NON-NLS-1$
					detailsFilterElement.setAttribute("details",new Boolean(view.getFlag(PersistenceView.DETAIL_FLAG)).toString()); //$NON-NLS-1$
					detailsFilterElement.setAttribute("avp",new Boolean(view.getFlag(PersistenceView.DETAIL_AVP_FLAG)).toString()); //$NON-NLS-1$
					List filterData = thisFilter.getFilterData();					
					Element avpElement = createElement("AVPFilter"); //$NON-NLS-1$
					// createAVPFilterElement also sets selectOperation on avpElement, so when
					// there are several entries the operation of the last one is the one kept.
					for(int j = 0; j < filterData.size(); j++) {			
						FilterData thisFilterData = (FilterData)filterData.get(j); 						
						avpElement.addContent(createAVPFilterElement(thisFilterData,avpElement));
					}
					detailsFilterElement.addContent(avpElement);
					rootElement.addContent(detailsFilterElement);
				}
				else {
					Element thisFilterElement = createElement(filterName);
					// Severity is written as High/Medium/Low attributes on the element rather than
					// as filter data.
					if(filterName.equals("Severity")) { //$NON-NLS-1$
						thisFilterElement.setAttributes(createSeverityAttributes(thisFilter));
					} else if(filterName.equals("Target DNS Name") ||
							filterName.equals("Target OS") ||
							filterName.equals("Observance Type") || 
							filterName.equals("Object Type") ||
							filterName.equals("Sensor DNS Name") || 
							filterName.equals("Sensor Name") || 
							filterName.equals("Sensor OS") || 
							filterName.equals("Source DNS Name") || 
							filterName.equals("Source OS") || 
							filterName.equals("Vulnerability Status") ||
							filterName.equals("Tag Name") ||
							filterName.equals("Object Name") ||
							filterName.equals("Category Name") || 
							filterName.equals("Last Vulnerability Status") ||
							filterName.equals("Target NB Name") ||
							filterName.equals("Source NB Name") ||
							filterName.equals("Sensor NB Name") ||
							filterName.equals("User Name") ||
							filterName.equals("VLAN") ||
							filterName.equals("Protection Domain") ||
							filterName.equals("Sensor Adapter") ||
							filterName.equals("Scan Name") ||
							filterName.equals("Standard Code") ||
							filterName.equals("Bulletin") ||
							filterName.equals("X-Force Category")){
						//get the vector and add the IDs
						if(!thisFilter.getFilterData().isEmpty()) {
							// Each non-null dimension adds "op~!id~!value", with entries joined by
							// the delimiter; e.g. operation "IN" over id 3 "Linux" and id 9
							// "Windows" gives "IN~!3~!Linux~!IN~!9~!Windows". When there is no
							// filter data, the attribute is omitted.
							List filterDataList = thisFilter.getFilterData();
							
							StringBuffer attributeValue = new StringBuffer();
							for(int j = 0; j < filterDataList.size(); j++) {						    		
								FilterData filterData = (FilterData)filterDataList.get(j);
								String operationName = filterData.getOperation();
								List adiList = filterData.getDataList();
								for(int k = 0; k < adiList.size();k++) {
									AnalysisDimensionInfo dimensionInfo  = (AnalysisDimensionInfo)adiList.get(k); 
									if(dimensionInfo != null) {
										if(attributeValue.length()>0) {
											attributeValue.append(DELIMETER);
										}
										attributeValue.append(operationName).append(DELIMETER);
										attributeValue.append(dimensionInfo.getId()).append(DELIMETER);
										// A null value is written by the else branch as the text
										// "null", so every entry still has three tokens.
										if(dimensionInfo.getValue() != null) {
											attributeValue.append(dimensionInfo.getValue());
										}
										else {												
											attributeValue.append(String.valueOf(dimensionInfo.getValue()));
										}											
									}
								}
							}
						    
							thisFilterElement.setAttribute("stringFilterAttribute",attributeValue.toString());
						}
					} else if(filterName.equals("Attacking Hosts") ||
							filterName.equals("Cleared Count") ||
							filterName.equals("Count") || 
							filterName.equals("Targeted Hosts") ||
							filterName.equals("User Count") ||
							filterName.equals("Tag Count") ||
							filterName.equals("Object Count") ||
							filterName.equals("Detail Source Port")||
							filterName.equals("High Count")||
							filterName.equals("Medium Count")||
							filterName.equals("Low Count")) {
						if(!thisFilter.getFilterData().isEmpty()) {
							List filterDataList = thisFilter.getFilterData();
							// Count-style filters are written by id rather than by value, e.g.
							// operation ">" with id 5 becomes ">~!5".
							String attributeValue = createFilterAttribute(filterDataList,true,false);
							thisFilterElement.setAttribute("filter",attributeValue);
						}						
					} else if(filterName.equals("Sensor IP") ||
							filterName.equals("Source IP") ||
							filterName.equals("Target IP")){
						if(!thisFilter.getFilterData().isEmpty()) {
							List filterDataList = thisFilter.getFilterData();
							// IP filters are written by value, with InetAddress values in their
							// textual host-address form.
							String attributeValue = createFilterAttribute(filterDataList,false,true);
							thisFilterElement.setAttribute("filter",attributeValue);
						}						 				
					} else if(filterName.equals("CVSS Base") ||
							  filterName.equals("CVSS Temporal") ||
							  filterName.equals("CVSS Score")) {
						//this filter has some options now so write out the value 
						if(!thisFilter.getFilterData().isEmpty()) {
							List filterDataList = thisFilter.getFilterData();
							// This is encoded the same way as the count filters, by id, but stored
							// under stringFilterAttribute instead of filter.
							String attributeValue = createFilterAttribute(filterDataList,true,false);
							thisFilterElement.setAttribute("stringFilterAttribute",attributeValue); //$NON-NLS-1$
						}
					} else if(filterName.equals("Time") ||
							filterName.equals("Max Observance Date") ||
							filterName.equals("Min Observance Date")) {
						// A DateFilter writes itself onto the element; otherwise the range is
						// encoded in epoch milliseconds as ">=" giving "start-", "<" giving
						// "-end", BETWEEN giving "start-end" and any other operation just "-".
						// Values must be Timestamps or the cast fails. Pieces from several entries
						// are appended with no separator, and empty filter data still writes an
						// empty timeAttribute.
						if(thisFilter instanceof DateFilter) { 
						    ((DateFilter)thisFilter).update(thisFilterElement);						
						} else {
							StringBuffer strbf = new StringBuffer();
							if(!thisFilter.getFilterData().isEmpty()) {
								List filterDataList = thisFilter.getFilterData();
								for(int j = 0; j < filterDataList.size(); j++) {						    		
									FilterData filterData = (FilterData)filterDataList.get(j);
									String operationName = filterData.getOperation();
									if(operationName.equals(">=")) {
										AnalysisDimensionInfo adi = filterData.getDataList().get(0); 
										strbf.append(((Timestamp)adi.getValue()).getTime());
										strbf.append("-");
									}
									else if (operationName.equals("<")) {
										AnalysisDimensionInfo adi = filterData.getDataList().get(0);
										strbf.append("-");
										strbf.append(((Timestamp)adi.getValue()).getTime());
									}
									else if (operationName.equals("BETWEEN")) {
										AnalysisDimensionInfo adiStart = filterData.getDataList().get(0);
										AnalysisDimensionInfo adiEnd = filterData.getDataList().get(1);
										strbf.append(((Timestamp)adiStart.getValue()).getTime());
										strbf.append("-");
										strbf.append(((Timestamp)adiEnd.getValue()).getTime());
									}
									else {
										strbf.append("-");
									}
								}
							}
							thisFilterElement.setAttribute("timeAttribute",strbf.toString());
						}
					} else if(filterName.equals("Category Type")) {
							// Category Type stores the view's four category flags and their sticky
							// counterparts as attributes; its filter data is not read.
							thisFilterElement.setAttribute(new Attribute("incidents",new Boolean(view.getFlag(PersistenceView.INCIDENT_FLAG)).toString()));
							thisFilterElement.setAttribute(new Attribute("exceptions",new Boolean(view.getFlag(PersistenceView.EXCEPTION_FLAG)).toString()));
							thisFilterElement.setAttribute(new Attribute("uncategorized",new Boolean(view.getFlag(PersistenceView.UNCATEGORIZED_FLAG)).toString()));
							thisFilterElement.setAttribute(new Attribute("attackpatterns",new Boolean(view.getFlag(PersistenceView.ATTACK_FLAG)).toString()));

							//now set the sticky values
							thisFilterElement.setAttribute(new Attribute("incidentssticky",new Boolean(view.getStickyFlag(PersistenceView.INCIDENT_FLAG)).toString()));
							thisFilterElement.setAttribute(new Attribute("exceptionssticky",new Boolean(view.getStickyFlag(PersistenceView.EXCEPTION_FLAG)).toString()));
							thisFilterElement.setAttribute(new Attribute("uncategorizedsticky",new Boolean(view.getStickyFlag(PersistenceView.UNCATEGORIZED_FLAG)).toString()));
							thisFilterElement.setAttribute(new Attribute("attackpatternssticky",new Boolean(view.getStickyFlag(PersistenceView.ATTACK_FLAG)).toString()));						
					} else {
						// Any other filter name, including names not listed above, gets one
						// filterPair child per FilterData.
						List filterData = thisFilter.getFilterData();
						for(int j = 0; j < filterData.size(); j++) {			
							FilterData thisFilterData = (FilterData)filterData.get(j);				
							thisFilterElement.addContent(createFilterDataElement(thisFilterData,thisFilter.getName().equals("Source IP") ||
																						thisFilter.getName().equals("Target IP")));
						}
					}
					rootElement.addContent(thisFilterElement);
				}				
			}	
			// Runs after the loop, so this detailsFilter follows all the filter elements in
			// document order.
			if(!avpDetailsFilterFound) 
			{
				Element detailsFilterElement = createElement("detailsFilter"); //$NON-NLS-1$
				detailsFilterElement.setAttribute("details",new Boolean(view.getFlag(PersistenceView.DETAIL_FLAG)).toString()); //$NON-NLS-1$
				detailsFilterElement.setAttribute("avp",new Boolean(view.getFlag(PersistenceView.DETAIL_AVP_FLAG)).toString()); //$NON-NLS-1$				
				rootElement.addContent(detailsFilterElement);
			}
		}
	}
	
	/**
	 * IN and NOT IN add one "op~!value" entry per data item, BETWEEN and NOT BETWEEN add
	 * "op~!v1~!v2" from the first two items, and any other operation adds "op~!v1" from the first
	 * item, ignoring the rest. A null list returns "", and a BETWEEN with fewer than two items
	 * throws IndexOutOfBoundsException.
	 */
	private String createFilterAttribute(List filterDataList,boolean containsIds,boolean containsIps) {
		StringBuffer attributeValue = new StringBuffer();
		if(filterDataList  != null ) {
				    		    		
			for(int j = 0; j < filterDataList.size(); j++) {						    		
				FilterData filterData = (FilterData)filterDataList.get(j);
				String operationName = filterData.getOperation();
				List adiList = filterData.getDataList();
				//if we have IN or NOT IN take them all thru
				if(operationName.equals("IN") || operationName.equals("NOT IN")) { //$NON-NLS-1$ //$NON-NLS-2$
					for(int k = 0; k < adiList.size();k++) {
						
						// The delimiter goes in before every entry except the first, so the result
						// never starts or ends with "~!".
						if(attributeValue.length()>0) {
							attributeValue.append(DELIMETER);
						}
						
						attributeValue.append(operationName).append(DELIMETER);
						AnalysisDimensionInfo dimensionInfo  = (AnalysisDimensionInfo)adiList.get(k);						
						String value = null;
						value = getDimensionInfoValue(dimensionInfo,containsIds,containsIps);						
						attributeValue.append(value);												
					}
				} else {					
					//handle the between case specially to take two values
					if(operationName.equals("BETWEEN")) {
						if(attributeValue.length()>0) {
							attributeValue.append(DELIMETER);
						}
						attributeValue.append(operationName).append(DELIMETER);
						AnalysisDimensionInfo dimensionInfo  = (AnalysisDimensionInfo)adiList.get(0);
						String value1 = null;
						String value2 = null;
						value1 = getDimensionInfoValue(dimensionInfo,containsIds,containsIps);
						dimensionInfo  = (AnalysisDimensionInfo)adiList.get(1);
						value2 = getDimensionInfoValue(dimensionInfo,containsIds,containsIps);						
						attributeValue.append(value1).append(DELIMETER).append(value2);
						
					}
					else if(operationName.equals("NOT BETWEEN")) {
						if(attributeValue.length()>0) {
							attributeValue.append(DELIMETER);
						}
						attributeValue.append(operationName).append(DELIMETER);
						AnalysisDimensionInfo dimensionInfo  = (AnalysisDimensionInfo)adiList.get(0);
						String value1 = null;
						String value2 = null;
						value1 = getDimensionInfoValue(dimensionInfo,containsIds,containsIps);
						dimensionInfo  = (AnalysisDimensionInfo)adiList.get(1);
						value2 = getDimensionInfoValue(dimensionInfo,containsIds,containsIps);
						attributeValue.append(value1).append(DELIMETER).append(value2);
					}
					else {					
						if(attributeValue.length()>0) {
							attributeValue.append(DELIMETER);
						}				
						attributeValue.append(operationName).append(DELIMETER);
						AnalysisDimensionInfo dimensionInfo  = (AnalysisDimensionInfo)adiList.get(0);
						String value = null;						
						value = getDimensionInfoValue(dimensionInfo,containsIds,containsIps);						
						attributeValue.append(value);	
					}					
				}					
		   	}						    	
		}
		return attributeValue.toString();
	}
	
	private String getDimensionInfoValue(AnalysisDimensionInfo dimensionInfo,boolean returnId,boolean containsIps) {
		if(returnId) {
			return new Integer(dimensionInfo.getId()).toString();
		}	
		if(containsIps)
		{
			Object value = dimensionInfo.getValue();
			if(value instanceof InetAddress){
				return ((InetAddress)value).getHostAddress();
			}
			return value.toString();
		}
		return dimensionInfo.getValue().toString();
		
		
	}
	
	/**
	 * Only the first FilterData is read. Each id from 1 to 3 adds a "true" attribute, and levels
	 * that are not selected are left out rather than written as false, e.g. ids [1, 3] give
	 * High="true" and Low="true" with no Medium. With no filter data at all, all three levels are
	 * written as "false".
	 */
	private List createSeverityAttributes(Filter filter) {
		List attrList = new ArrayList();
		
		List filterDataList = filter.getFilterData(); 
		if(filterDataList.size() > 0) {
		    //there is only one filterData
		    List dataList = ((FilterData)filterDataList.get(0)).getDataList();
		    for(int i = 0; i < dataList.size(); i++) {
		    	AnalysisDimensionInfo adi = (AnalysisDimensionInfo)dataList.get(i);
				String severity = getSeverityStringFromId(adi.getId());
				if(severity != null) {
				    attrList.add(new Attribute(severity,new Boolean(true).toString()));
				}
		    }
		    
		} else {
		    //no severity selected, so write every severity as false
		    for(int i = 1; i <= 3; i++) {
		    	 attrList.add(new Attribute(this.getSeverityStringFromId(i),new Boolean(false).toString()));
		    }
		}
		return attrList;

	}
	/**
	 * Ids outside 1 to 3 yield null, which createSeverityAttributes skips.
	 */
	private String getSeverityStringFromId(int id) {
		switch(id) {
			case 1:
				return "High"; //$NON-NLS-1$
			case 2:
				return "Medium"; //$NON-NLS-1$
			case 3:
				return "Low"; //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * Maps an operator symbol to its XML token; any operator not listed here, such as "=" or "<=",
	 * maps to an empty string and not to an exception.
	 */
	private String mapXMLOperatorFromOperator(String operator) {
		if(operator.equals(">")) { //$NON-NLS-1$
			return "GREATER_THAN"; //$NON-NLS-1$
		} else if (operator.equals("<")) { //$NON-NLS-1$
			return "LESS_THAN"; //$NON-NLS-1$
		} else if (operator.equals("IN")) { //$NON-NLS-1$
			return "IN"; //$NON-NLS-1$
		} else if (operator.equals("BETWEEN")) { //$NON-NLS-1$
			return "BETWEEN"; //$NON-NLS-1$
		} else if (operator.equals("NOT BETWEEN")) { //$NON-NLS-1$
			return "NOT BETWEEN"; //$NON-NLS-1$
		} else if (operator.equals("!=")) { //$NON-NLS-1$
			return "NOT_EQUAL"; //$NON-NLS-1$
		} else if (operator.equals(">=")) { //$NON-NLS-1$
			return "GREATER_THAN_OR_EQUAL"; //$NON-NLS-1$
		} else if (operator.equals("NOT IN")) { //$NON-NLS-1$
			return "NOT_IN"; //$NON-NLS-1$
		} else if (operator.equals("!=")) { //$NON-NLS-1$
			return "NOT_EQUAL"; //$NON-NLS-1$
		} else if (operator.equals("LIKE")) { //$NON-NLS-1$
			return "LIKE"; //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * The first data value is the parameter name, and the remaining values are joined with commas,
	 * e.g. ["port", "80", "443"] gives parameter="port" and value="80,443". Every value must be a
	 * String or the cast fails. With a single data item the value is "". The operation is set on
	 * the passed parent element, not on the returned one.
	 */
	private Element createAVPFilterElement(FilterData filterData,Element element) {
		Element avpFilterElement = createElement("AVPFilter"); //$NON-NLS-1$
		String param = (String)filterData.getDataList().get(0).getValue();
		 
		avpFilterElement.setAttribute("parameter",param); //$NON-NLS-1$
		List dataList = filterData.getDataList();
		//skip the first one since that's the param and just concat the rest
		StringBuffer sbf = new StringBuffer();		
		for(int i = 1; i < dataList.size();i++) {
			if(sbf.length() > 0) {
				sbf.append(",");
			}
			String value  = (String)((AnalysisDimensionInfo)dataList.get(i)).getValue();
			sbf.append(value);
		}				
		avpFilterElement.setAttribute("value",sbf.toString()); //$NON-NLS-1$
		element.setAttribute("selectOperation",filterData.getOperation());
		return avpFilterElement; 
	}
	
	private Element createFilterDataElement(FilterData filterData,boolean isIp) {
		Element filterPairElement = createElement("filterPair"); //$NON-NLS-1$
		List dataList = filterData.getDataList();
		String operation = filterData.getOperation();
		if(!isIp) {
			// Here toString is called on the first AnalysisDimensionInfo object itself, not on its
			// getValue result.
			String value = filterData.getDataList().get(0).toString();
			filterPairElement.setAttribute("value",value); //$NON-NLS-1$
		}
		else {
			Object start = null;
			Object end = null;
			// An IP range takes its start and end from two items, while a single item gives a
			// one-address range with start equal to end; the items are turned into strings before
			// getIPAsString sees them.
			if(dataList.size() == 2) {
				start = dataList.get(0).toString();
				end = dataList.get(1).toString();
			}
			else {
				start = end = dataList.get(0).toString();
			}
			filterPairElement.setAttribute("start",getIPAsString(start)); //$NON-NLS-1$
			filterPairElement.setAttribute("end",getIPAsString(end)); //$NON-NLS-1$			
		}
		filterPairElement.setAttribute("operator",mapXMLOperatorFromOperator(operation)); //$NON-NLS-1$
		
		
		
		return filterPairElement;
	}
	
	/**
	 * Inet4Address values print dotted, and Inet6Address values print as "". Strings are checked
	 * by constructing an IPAddress; if that throws IPBundleException, the string is read as a
	 * decimal integer and converted with IpConversion.toIp. A string that is neither throws
	 * NumberFormatException from BigInteger.
	 */
	private String getIPAsString(Object obj) {
		try {
			if(obj instanceof Inet4Address) {
				return ((Inet4Address)obj).getHostAddress();
			}
			else if(obj instanceof Inet6Address) {
				return "";	
			}
			//validates the dotted form, throws if it is not one
			new IPAddress((String)obj);
			return (String)obj;
		} catch(IPBundleException exc) {
			//Is this an old style string value
			return IpConversion.toIp(new BigInteger((String)obj));
		}
	}

	
	/**
	 * Writes selectedColumnsAttribute as "name:width" for displayable non-AVP columns, e.g.
	 * "Src_IP:120,Count:*"; sortedCols only when at least one of those columns is sorted;
	 * columnDisplayOrderAttribute for all displayable columns, AVP columns included; and
	 * pseudoColumnsAttribute for all AVP columns, displayed or not.
	 */
	private void setSelectedColumns(Element rootElement,PersistenceView view) {
		Element colsElement = createElement("selectedColumns"); //$NON-NLS-1$
		List columns = view.getColumns();
		StringBuffer selectedColumns = new StringBuffer();
		// The TreeMap orders sorted columns by ascending sort position; if two columns share a
		// position, the later one replaces the earlier.
		Map sortedColumnsMap = new TreeMap();
		Map colWidths = view.getColumnWidths();
		if(columns != null) {			
			Iterator i = columns.iterator();
			while(i.hasNext()) {				
				ObservanceColumn column = (ObservanceColumn)i.next();
				if(column.isDisplayable() && !column.isAvpColumn()) {
					if(selectedColumns.length()>0) {
						selectedColumns.append(","); //$NON-NLS-1$
					}
					String columnName = column.getDatabaseName().replace(' ','_');
					selectedColumns.append(columnName).append(":"); //$NON-NLS-1$
					// Widths are looked up by the raw database name, with spaces, although the
					// output uses the underscored form; a missing entry, and also a stored -1, is
					// written as "*".
					int width = colWidths.get(column.getDatabaseName()) == null?-1:((Integer)colWidths.get(column.getDatabaseName())).intValue();
					if(width != -1) {
						selectedColumns.append(width);
					}
					else {
						selectedColumns.append("*");
					}
					if(column.isSorted()) {
						sortedColumnsMap.put(column.getSortPosition(),column);
					}
				}
				
			}	
		}
		if(sortedColumnsMap.size() > 0) {
			//add the sorted columns before moving on
			StringBuffer sortedCols = new StringBuffer();
			Iterator i = sortedColumnsMap.keySet().iterator();
			while(i.hasNext()) {
				if(sortedCols.length() > 0) {
					sortedCols.append(",");
				}
				ObservanceColumn column = (ObservanceColumn)sortedColumnsMap.get(i.next());
				String columnName = column.getDatabaseName().replace(' ','_');
				// Each entry is "name:sortOrder", in sort-position order rather than column order.
				sortedCols.append(columnName).append(":").append(column.getSortOrder()); //$NON-NLS-1$					
			}
			colsElement.setAttribute("sortedCols",sortedCols.toString());
		}
			
		colsElement.setAttribute("selectedColumnsAttribute",selectedColumns.toString());
		// now write out the display order of the displayable columns
		String columnOrdering = "";
		if(columns != null) {			
			Iterator i = columns.iterator();
			while(i.hasNext()) {				
				ObservanceColumn column = (ObservanceColumn)i.next();
				if(column.isDisplayable()) {
					if(columnOrdering.length()>0) {
						columnOrdering += ",";
					}
					columnOrdering += column.getDatabaseName().replace(' ','_');
				}
			}	
		}		
		colsElement.setAttribute("columnDisplayOrderAttribute",columnOrdering);
		//write the avp columns to an element for persitency for the pseudo columns
		String pseudoColumns = "";
		if(columns != null) {			
			Iterator i = columns.iterator();
			while(i.hasNext()) {				
				ObservanceColumn column = (ObservanceColumn)i.next();
				if(column.isAvpColumn()) {
					if(pseudoColumns.length() > 0) {
						pseudoColumns += ",";
					}
					pseudoColumns += column.getDatabaseName().replace(' ','_');
				}
			}	
		}	
		colsElement.setAttribute("pseudoColumnsAttribute",pseudoColumns);
		rootElement.addContent(colsElement);		
	}
	
	/**
	 * Each grouped column becomes an empty child element named after its database name, in list
	 * order; a null list throws NullPointerException because there is no null check.
	 */
	private void setGroupedColumns(Element rootElement,PersistenceView view) {
		Element groupedColumnsElement = createElement("groupedColumns"); //$NON-NLS-1$
		List groupedColumns = view.getGroupedColumns();
		Iterator i = groupedColumns.iterator();
		while(i.hasNext()) {
			ObservanceColumn groupedColumn = (ObservanceColumn)i.next();
			groupedColumnsElement.addContent(createElement(groupedColumn.getDatabaseName()));
		}
		rootElement.addContent(groupedColumnsElement);
	}
	
	/**
	 * The element is left out entirely when the view has no export time span; its format comes
	 * from toXMLAttribute.
	 */
	private void setExportTimeSpan(Element rootElement,PersistenceView view) {
		if(view.getExportTimeSpan() != null) {
			Element exportElement = createElement("exportTimeSpan");
			exportElement.setAttribute("exportTimeSpanAttribute",view.getExportTimeSpan().toXMLAttribute());
			rootElement.addContent(exportElement);
		}
	}
	
	/**
	 * This Category_Type element is always added with the four plain flags, whether or not the
	 * filter list held a "Category Type" filter; the sticky flags are written only by that
	 * filter's branch in setFilters.
	 */
	private void setOtherFilters(Element rootElement,PersistenceView view) {
		Element categoryTypeElement = createElement("Category_Type"); //$NON-NLS-1$
		categoryTypeElement.setAttribute("incidents",new Boolean(view.getFlag(PersistenceView.INCIDENT_FLAG)).toString()); //$NON-NLS-1$
		categoryTypeElement.setAttribute("exceptions",new Boolean(view.getFlag(PersistenceView.EXCEPTION_FLAG)).toString()); //$NON-NLS-1$
		categoryTypeElement.setAttribute("uncategorized",new Boolean(view.getFlag(PersistenceView.UNCATEGORIZED_FLAG)).toString()); //$NON-NLS-1$
		categoryTypeElement.setAttribute("attackpatterns",new Boolean(view.getFlag(PersistenceView.ATTACK_FLAG)).toString()); //$NON-NLS-1$
		rootElement.addContent(categoryTypeElement);
	}
	
	/**
	 * Each AVP column is written as a column element with its underscored name and displayed flag;
	 * a null list still adds an empty avpColumns element.
	 */
	private void setDisplayableAVPColumns(Element rootElement,PersistenceView view) {
		Element avpColumnsElement = createElement("avpColumns"); //$NON-NLS-1$
		List avpColumns = view.getAVPColumns(); 
		if(avpColumns != null) {
			Iterator i = avpColumns.iterator();
			while(i.hasNext()) {
				ObservanceColumn column = (ObservanceColumn)i.next();
				Element columnElement = createElement("column");
				String columnName = column.getDatabaseName().replace(' ','_');
				columnElement.setAttribute("name",columnName);
				columnElement.setAttribute("displayed",Boolean.toString(column.isDisplayable()));
				avpColumnsElement.addContent(columnElement);
			}
		}
		rootElement.addContent(avpColumnsElement);
	}
}
