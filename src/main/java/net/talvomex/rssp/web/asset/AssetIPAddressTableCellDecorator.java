/*
 * Builds the HTML for an asset's IP address cell, in bold when the row is a direct descendant and
 * recursion is on. Values that are not RenderableTableData yield null.
 */
package net.talvomex.rssp.web.asset;

import java.math.BigInteger;

import net.talvomex.rssp.web.beans.RenderableTableData;
import net.talvomex.rssp.web.sensor.DefaultSensorTableCellDecorator;
import net.talvomex.util.IpConversion;

public class AssetIPAddressTableCellDecorator extends DefaultSensorTableCellDecorator
{
  public String decorate(Object columnValue)
  {
    if (columnValue != null && columnValue instanceof RenderableTableData) {
      RenderableTableData tableData = (RenderableTableData) columnValue;
      String ipAddress = null;
      Object obj = tableData.getRenderable();

      // The renderable may be a BigInteger, which IpConversion.toIp turns into text, or a String.
      // Any other type fails the String cast with ClassCastException.
      if (obj instanceof BigInteger) {
        BigInteger ipNbr = (BigInteger) tableData.getRenderable();
        ipAddress = IpConversion.toIp(ipNbr);    
      }
      else
        ipAddress = (String) tableData.getRenderable();
      StringBuffer buffer = new StringBuffer();

      if (tableData.isDirectDescendant() && tableData.isRecursionOn()) {
        buffer.append(bold(ipAddress));
      } else {
        buffer.append(ipAddress);
      }

      return buffer.toString();
    }

    return null;
  }
}
