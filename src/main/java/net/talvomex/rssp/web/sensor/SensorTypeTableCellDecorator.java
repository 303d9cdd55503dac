/*
 * Builds the HTML for a sensor column cell: an icon image, then the sensor name inside a link that
 * calls showSensorDetails with the component id. Before rendering, the icon bytes are written to
 * the web application's images directory when that file is missing, so the img tag can resolve it.
 */
package net.talvomex.rssp.web.sensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.web.beans.RenderableTableData;

/**
 * Renders a sensor name in a column with its icon and a link to the sensor
 * details. Writes the icon into the images directory if it is missing, and
 * bolds the name for direct descendants when recursion is on.
 */
public class SensorTypeTableCellDecorator extends DefaultSensorTableCellDecorator {

    public String decorate(Object columnValue) {
        if(columnValue != null && columnValue instanceof RenderableTableData) {
            RenderableTableData td = (RenderableTableData) columnValue;
            // Expects the wrapped object to be a SensorInfo whose role is a Sensor; anything else
            // throws ClassCastException.
            SensorInfo sensorInfo = (SensorInfo) td.getRenderable();
            Sensor sensor = (Sensor) sensorInfo.getRole();

            String imageDir = getPageContext().getServletContext().getRealPath("images");
            File image = new File(imageDir, sensor.getIconName());
            if(!image.exists()) {
                try {
                    // When getRealPath gives null, image was resolved relative to the working
                    // directory, so the containment check uses . as the base.
                    File baseDir = new File(imageDir != null ? imageDir : ".");
                    // Writes only if the icon name resolves inside the base directory; a name such
                    // as ../x.gif is skipped.
                    if(isWithin(baseDir, image)) {
                        FileOutputStream fos = new FileOutputStream(image);
                        fos.write(sensor.getIconBytes());
                        fos.close();
                    }
                } catch (IOException e) {
                }
            }
            // The markup is built even when writing failed, since I/O errors are ignored above.
            StringBuffer buffer = new StringBuffer();
            buffer.append("<img src=\"images/");
            buffer.append(sensor.getIconName());
            buffer.append("\" alt=\""+sensor.getIconName()+"\" border=\"0\">");
            buffer.append("&nbsp;");
            buffer.append("<a href=\"javascript:showSensorDetails(");
            buffer.append(sensorInfo.getComponentId());
            buffer.append(")\">");

            if(td.isDirectDescendant() && td.isRecursionOn()) {
                buffer.append(bold(sensor.getName()));
            }else {
                buffer.append(sensor.getName());
            }
            buffer.append("</a>");
            return buffer.toString();
        }
        return null;
    }

    private static boolean isWithin(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        // The trailing separator stops a sibling such as /app/images2 from passing as inside
        // /app/images.
        if(!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

}
