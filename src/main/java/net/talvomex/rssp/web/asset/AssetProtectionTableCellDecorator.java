/*
 * Builds the protection cell as a row of sensor icons, each linked to the page's showSensorDetails
 * JavaScript function. The cell value's string form lists role/component pairs, and each role id
 * is resolved through ServerSideRoleManager. Icons missing from the web application's images
 * directory are written there from the sensor's icon bytes before being referenced.
 */
package net.talvomex.rssp.web.asset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.web.beans.RenderableTableData;
import net.talvomex.rssp.web.sensor.DefaultSensorTableCellDecorator;

public class AssetProtectionTableCellDecorator extends DefaultSensorTableCellDecorator
{

    public String decorate(Object columnValue)
    {
        if (columnValue != null && columnValue instanceof RenderableTableData)
        {
            RenderableTableData tableData = (RenderableTableData) columnValue; 
            
            StringBuffer buffer = new StringBuffer();
                        
            // A value of "3,17|5,22" yields the tokens "3,17" and "5,22", where the first number
            // is the role id and the second is the component id.
            StringTokenizer tokenizer = new StringTokenizer(tableData.toString(), "|");
            
            // This is the filesystem path of the images directory, used only to check for the icon
            // file and write it.
            String imageDir = getPageContext().getServletContext().getRealPath("images");
            
            while (tokenizer.hasMoreElements())
            {
                String token = (String) tokenizer.nextElement();
                
                if (token.equals(""))
                    continue;
                
                // each token is "roleId,componentId"
                int seperator = token.indexOf(',');
                
                // A token without a comma gives indexOf -1, so substring(0, -1) throws
                // StringIndexOutOfBoundsException.
                String roleStr = token.substring(0,seperator);
                String componentStr = token.substring(seperator+1);
                        
                // A role id that is not numeric throws NumberFormatException from parseInt.
                Sensor theSensor = ServerSideRoleManager.getInstance().getSensor( Integer.parseInt(roleStr) );
                
                // Roles whose sensor reports false here add nothing to the cell.
                if (theSensor.isSensor())
                {
                    File image = new File( imageDir, theSensor.getIconName());
                    
                    // The icon is written only when absent. A failed write is silently ignored,
                    // and the link and img tag are still emitted.
                    if( !image.exists() )
                    {
                        try
                        {
                            FileOutputStream fos = new FileOutputStream(image);
                            fos.write(theSensor.getIconBytes());
                            fos.close();
                        }
                        catch (IOException ex)
                        {
                        }
                    }
                    
                    // The component id is inserted as it stands, so token "3,17" produces
                    // javascript:showSensorDetails(17).
                    buffer.append("<a href=\"javascript:showSensorDetails(");
                    buffer.append(componentStr);
                    buffer.append(")\">");
                    
                    buffer.append("<img src=\"images/");
                    buffer.append(theSensor.getIconName());
                    // The sensor name becomes the image's alt text, followed by a non-breaking
                    // space after the link.
                    buffer.append("\" alt=\"" + theSensor.getName() + "\" border=\"0\">");
                    
                    buffer.append("</a>&nbsp;");
                
                }
                
            }            
            
            return buffer.toString();
        }
        return null;
    }
    
}
