package net.talvomex.rssp.console.analysis.filters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagnameFilterParser extends AbstractFilterParser {

	private static final String NOT = "not";
	private static final String IS_BLANK = "is_blank";
	private static final String NOT_BLANK = "not_blank";
	
	private static final String OPERATOR_REGEX = String.format("%s|%s|%s", NOT, IS_BLANK, NOT_BLANK);
	
	private static Pattern operatorPattern = Pattern.compile(OPERATOR_REGEX, Pattern.CASE_INSENSITIVE);
	
	@Override
	public Matcher getOperatorMatcher(String text) {
		return operatorPattern.matcher(text);
	}

	/**
	 * Plain text becomes an IN entry; text containing * or % becomes LIKE, so "ab*" gives LIKE.
	 */
	@Override
	public FilterListDataElement continueParse(String text) {
		String operator = "IN";
		if (text.contains("*") || text.contains("%")) {
			operator = "LIKE";
		}
		
		return new FilterListDataElement(text, "", operator);
	}
	
	/**
	 * Maps matched keywords case-insensitively: is_blank to IS NULL, not_blank to NOT NULL, not to
	 * NOT IN; any other match passes through unchanged.
	 */
	public FilterOperator createOperator(Matcher matcher)
	{
		String operator = matcher.group(0);
		
		if(IS_BLANK.equalsIgnoreCase(operator))
		{
			resetExternalRules();
			return new FilterOperator("IS NULL");
		}
		if(NOT_BLANK.equalsIgnoreCase(operator))
		{
			resetExternalRules();
			return new FilterOperator("NOT NULL");
		}
		if(NOT.equalsIgnoreCase(matcher.group(0)))
		{
			return new FilterOperator("NOT IN");
		}
		return new FilterOperator(matcher.group(0));
	}

}
