package net.talvomex.rssp.entity.report;

import org.eclipse.birt.report.engine.api.IParameterDefn;

/**
 * The data type of a report parameter, as the report design declares it.
 */
public enum ParameterDataType {
	ANY(IParameterDefn.TYPE_ANY),
	STRING(IParameterDefn.TYPE_STRING),
	FLOAT(IParameterDefn.TYPE_FLOAT),
	DECIMAL(IParameterDefn.TYPE_DECIMAL),
	DATE_TIME(IParameterDefn.TYPE_DATE_TIME),
	BOOLEAN(IParameterDefn.TYPE_BOOLEAN),
	INTEGER(IParameterDefn.TYPE_INTEGER),
	DATE(IParameterDefn.TYPE_DATE),
	TIME(IParameterDefn.TYPE_TIME);

	private final int birtType;

	private ParameterDataType(int birtType) {
		this.birtType = birtType;
	}

	/**
	 * @param birtType a data type of the report engine (IParameterDefn.TYPE_*)
	 * @return the matching type; ANY for an unknown one
	 */
	public static ParameterDataType valueOf(int birtType) {
		for (ParameterDataType type : values()) {
			if (type.birtType == birtType) {
				return type;
			}
		}
		return ANY;
	}
}
