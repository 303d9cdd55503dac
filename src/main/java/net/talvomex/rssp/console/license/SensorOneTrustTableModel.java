/*
 * Swing table model that shows licence entitlements in nine columns, whose headers are looked up
 * once through I18n when the class loads. setOneTrustLicenses keeps the given list, sorts it in
 * place and builds a parallel in-use list in the same row order. getValueAt then reads both lists
 * by row, so the two must always be rebuilt together. The label from getProductName is used both
 * for the product column and as part of the sort key.
 */
package net.talvomex.rssp.console.license;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.licensing.Entitlement;

public class SensorOneTrustTableModel extends AbstractTableModel
{
	//~ Static variables/initializers /////////////////////////////////////////

	private static final String SPACE = " ";	
	private static final String BLANK = "";	
	
	//~ Instance variables ////////////////////////////////////////////////////

	private List<Entitlement> oneTrustLicenses = new ArrayList<Entitlement>();
	/**
	 * Holds, for each row, either a HyperlinkLabel or the raw in-use quantity, at the same index
	 * as its entitlement in oneTrustLicenses.
	 */
	private List quantitiesInUse = new ArrayList();

	/**
	 * Sizes columnNames, whose length getColumnCount returns, so every column constant below must
	 * stay within 0 to 8.
	 */
	private static final int COLUMN_COUNT = 9;
	public static final int PRODUCT_NAME_COLUMN = 0;
	public static final int QUANTITY_IN_USE_COLUMN = 1;
	public static final int QUANTITY_BOUGHT_COLUMN = 2;
	public static final int QUANTITY_UNIT_COLUMN = 3;
	public static final int SUBSCRIPTION_EXPIRES_COLUMN = 4;
	public static final int USAGE_EXPIRES_COLUMN = 5;
	public static final int PURCHASED_COLUMN = 6;
	public static final int ERROR_CODE_COLUMN = 7;
	public static final int ERROR_MSG_COLUMN = 8;	

	private static String[] columnNames = new String[COLUMN_COUNT];
	private String m_strLastUpdateAt = BLANK;

	public String getLastUpdatedAt()
	{
		return m_strLastUpdateAt;
	}
	
	private void setLastUpdatedAt(String lastUpdateAt)
	{
		m_strLastUpdateAt = lastUpdateAt;		
	}
	
	private OneTrustLicenceComparator oneTrustLicenceComparator = new OneTrustLicenceComparator();

	//~ Initializers //////////////////////////////////////////////////////////

	static
	{
		columnNames[PRODUCT_NAME_COLUMN] = I18n.getInstance().getI18n("LicStatsTableModel.SensorType");
		columnNames[QUANTITY_IN_USE_COLUMN] = I18n.getInstance().getI18n("SensorOneTrustTableModel.qtyInUse");
		columnNames[QUANTITY_BOUGHT_COLUMN] = I18n.getInstance().getI18n("SensorOneTrustTableModel.qtyLicensed");
		columnNames[QUANTITY_UNIT_COLUMN] = I18n.getInstance().getI18n("SensorOneTrustTableModel.qtyUnits");
		columnNames[SUBSCRIPTION_EXPIRES_COLUMN] = I18n.getInstance().getI18n("SensorOneTrustTableModel.subscriptionDate");
		columnNames[USAGE_EXPIRES_COLUMN] = I18n.getInstance().getI18n("SensorOneTrustTableModel.expirationDate");
		columnNames[PURCHASED_COLUMN] = I18n.getInstance().getI18n("SensorOneTrustTableModel.purchased");
		columnNames[ERROR_CODE_COLUMN] = I18n.getInstance().getI18n("SensorOneTrustTableModel.errorCode");
		columnNames[ERROR_MSG_COLUMN] = I18n.getInstance().getI18n("SensorOneTrustTableModel.errorText");
	}

	//~ Constructors //////////////////////////////////////////////////////////

	public SensorOneTrustTableModel()
	{
		super();
		oneTrustLicenses = new ArrayList<Entitlement>();
	}

	//~ Methods ///////////////////////////////////////////////////////////////

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int columnIndex)
	{
		// There is no bounds check: an index outside 0 to 8 throws ArrayIndexOutOfBoundsException.
		return columnNames[columnIndex];
	}
	
	public Object getRow(int row)
	{
		return oneTrustLicenses.get(row);
	}
	
	public Object getValueAt(int row, int col)
	{
		Entitlement entitlement = oneTrustLicenses.get(row);

		switch (col)
		{
			case PRODUCT_NAME_COLUMN:
				return getProductName(entitlement);
			case QUANTITY_IN_USE_COLUMN:
				// The in-use value comes from quantitiesInUse rather than from the entitlement, so
				// the cell may hold a HyperlinkLabel instead of a plain quantity.
				return quantitiesInUse.get(row);
			case QUANTITY_BOUGHT_COLUMN:
				return entitlement.getQuantityBought();
			case QUANTITY_UNIT_COLUMN:
				return entitlement.getQuantityUnitsDisplay();
			case SUBSCRIPTION_EXPIRES_COLUMN:
				return entitlement.getSubscriptionExpires();
			case USAGE_EXPIRES_COLUMN:
				return entitlement.getUsageExpires();
			case PURCHASED_COLUMN:
				return new Boolean(entitlement.getIsPurchased());
			case ERROR_CODE_COLUMN:
				return entitlement.getErrorCode();
			case ERROR_MSG_COLUMN:
				return entitlement.getErrorMsg();			
			// An unknown column index yields a null cell value.
			default:
				return null;
		}
	}
	
	
	private String getProductName(Entitlement entitlement)
	{
		if (entitlement == null)
		{
			return BLANK;
		}
				
		// Model and module are each skipped when null. For product P, model Q and no module the
		// result is "P Q " with a trailing space; with neither it is "P ".
		return entitlement.getProductDisplay() + SPACE + 									
			((entitlement.getModelDisplay() == null) ? BLANK : entitlement.getModelDisplay() + SPACE) +
			((entitlement.getModuleDisplay() == null) ? BLANK : entitlement.getModuleDisplay()); 					
	}
	
	/**
	 * Parses whatever follows the first 'x' or 'X' as base 16: "0x1F" gives index 1, then 2, and
	 * "1F" parses to 31. With no x, indexOf returns -1, the index becomes 0 and the whole string
	 * is parsed, so "ff" gives 255. Non-hex text throws NumberFormatException.
	 */
	public int convertFromHex(String counts)
	{
		int index = counts.toLowerCase().indexOf((int) 'x');
		index++;

		return Integer.parseInt(counts.substring(index), 16);
	}

	public int getRowCount()
	{
		if (oneTrustLicenses == null)
		{
			return 0;
		}
		else
		{
			return oneTrustLicenses.size();
		}
	}

	/**
	 * Sorts the given entitlements and builds the in-use column values;
	 * entitlements with a compliance count list get a hyperlink label.
	 *
	 * @param oneTrustLicenses list of Entitlement objects
	 */
	public void setOneTrustLicenses(List oneTrustLicenses)
	{
		// Stores the caller's list itself and sorts it in place, so the caller also sees the new
		// order.
		this.oneTrustLicenses = oneTrustLicenses;
		Collections.sort(oneTrustLicenses, oneTrustLicenceComparator);

		// Built after the sort, so each in-use entry lines up with its sorted row.
		quantitiesInUse = new ArrayList(this.oneTrustLicenses.size());

		for (Entitlement oneTrustLicense : this.oneTrustLicenses)
		{
			// Entitlements that have a compliance count list get their quantity wrapped in an
			// opaque HyperlinkLabel; all others keep the raw quantity.
			if (oneTrustLicense.isComplianceCountListAvailable())
			{
				HyperlinkLabel link = new HyperlinkLabel(oneTrustLicense.getQuantityInUse());
				link.setOpaque(true);

				quantitiesInUse.add(link);
			}
			else
			{
				quantitiesInUse.add(oneTrustLicense.getQuantityInUse());
			}
		}

		// Tells listening tables that every row may have changed.
		fireTableDataChanged();
	}

	//~ Inner Classes /////////////////////////////////////////////////////////

	private class OneTrustLicenceComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			if ((o1 instanceof Entitlement) && (o2 instanceof Entitlement))
			{
				Entitlement e1 = (Entitlement) o1;
				Entitlement e2 = (Entitlement) o2;

				// The prefix puts purchased entitlements first: a purchased "Zeta" keys as "AZeta"
				// and an unpurchased "Alpha" as "BAlpha", so Zeta sorts ahead. Ties within a group
				// fall back to the product label.
				String s1 = new StringBuffer(e1.getIsPurchased()?"A":"B").append(getProductName(e1)).toString();
				String s2 = new StringBuffer(e2.getIsPurchased()?"A":"B").append(getProductName(e2)).toString();
		
				return s1.compareTo(s2);
			}
			else
			{
				// Objects that are not entitlements are ordered by their toString text.
				return o1.toString().compareTo(o2.toString());
			}
		}
	}
}
