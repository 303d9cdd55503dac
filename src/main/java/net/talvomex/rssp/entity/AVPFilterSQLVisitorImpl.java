/*
 * Turns attribute-value filters into SQL conditions over SensorDataAVP.AttributeName and
 * AttributeValue. In each filter's data list the first entry is the attribute name and the rest
 * are values, which are ORed inside parentheses. Later filters are joined with a pipe when the
 * text so far ends in a parenthesis. Only the Filter overload builds text; the other overloads
 * return empty strings.
 */
package net.talvomex.rssp.entity;

import java.util.ArrayList;
import java.util.List;

public class AVPFilterSQLVisitorImpl implements FilterSQLVisitor {

		public String generateSQL(Filter f) {
			StringBuffer strbf = new StringBuffer();
			List<FilterData> filterData = f.getFilterData();
		
			if(!filterData.isEmpty()) {
				
				for(int i=0; i<filterData.size(); i++) {
					FilterData avpFilterData = filterData.get(i);
					
					List<AnalysisDimensionInfo> dataList = avpFilterData.getDataList();
					
					int len = dataList.size();

					// A list holding only a name adds nothing. Name Host with values a* and b
					// gives ((...AttributeName ='Host' AND ...AttributeValue LIKE 'a%') OR
					// (...AttributeName ='Host' AND ...AttributeValue ='b')).
					if(len > 1) {
						String param = dataList.get(0).get(false);
						
						for(int j=1; j<len; j++) {
							String value = dataList.get(j).get(false);
							
							// A null value ends this filter's value list early.
							if(value == null)
								break;
							
							if(j == 1) {
								if(i>0 && i < filterData.size())
									if(strbf.toString().endsWith(")"))
										strbf.append(" | ");
								strbf.append("(");	
							}else {
								if(j<len) 
									strbf.append(" OR "); 
							}
							
							strbf.append("(");
							strbf.append("SensorDataAVP.AttributeName");
							param = escapeSpecialCharacters(param, strbf);
							strbf.append("'" + param + "'");
							strbf.append(" AND ");
							strbf.append("SensorDataAVP.AttributeValue");
							value = escapeSpecialCharacters(value, strbf);
							strbf.append("'" + value + "'");
							strbf.append(")");
						}
						strbf.append(")");
					}
				}
				return strbf.toString();
			}
			 return strbf.toString();
		}
		
		/**
		 * Appends the comparison operator to the buffer and returns the adjusted text. Double
		 * quotes are removed and single quotes doubled. A * switches to LIKE and becomes % after
		 * [, % and _ are bracketed to match literally, so a_b* becomes a[_]b%.
		 */
		private String escapeSpecialCharacters(String param,
				StringBuffer strbf) {
			
			param = param.replaceAll("\\\"" , "");
			// quote characters inside the SQL string literal
			param = param.replace("'", "''");
			
			if(param.contains("*")) {
				strbf.append(" LIKE ");
				param = param.replaceAll("\\[" , "[[]");
				param = param.replaceAll("%" , "[%]");
				param = param.replaceAll("\\_" , "[_]");
				param = param.replaceAll("\\*",  "%");
			}else {
				strbf.append(" =");
			}
			
			return param;
		}

		private void sortFilterData(ArrayList filterData) {
			
		}

		private void moveToEnd(ArrayList filterData2, String operation) {
			
		}

		public String generateSQL(PersistenceView pv) {
			return generateSQL(pv, null);
		}
		
		public String generateSQL(PersistenceView pv, 
				                  FilterCollection rowFilterCollection) {
			return "";
		}
		public String generateSQL(FilterCollection fc) {
			return "";
		}

		public String generateSQL(FilterData fd, String dbColumnName) {
			return "";
		}
}
