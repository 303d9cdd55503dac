package net.talvomex.rssp.server.health.readers;

import javax.swing.ImageIcon;

import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.health.data.ImageHealthData;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;

import org.jdom.Attribute;
import org.jdom.Element;

/** Format examples:
 *
 *  checkResult
 *      image(@name='foo.png')
 */

public class ImageXMLDataReader extends XMLHealthDataReader
{
    /**
     * Reads health data from a results object of a particular type and returns it.
     */
    public ImageHealthData read(Object results, HealthDocumentAttachment attachment)
    {
        // Expects the checkResult element. Every failure falls back to the placeholder image
        // instead of returning null.
        Element checkResultElement = (Element) results;

        if (checkResultElement != null) {
            ImageHealthData data = readImage(checkResultElement, attachment);
            if (data == null) {
                return constructBlank(null);
            } else {
                return data;
            }
        } else {
            return constructBlank(null);
        }

    }

    /**
     * Constructs a blank HealthData object, optionally setting the error message argument to
     * the contained HealthData.  If the reader is unsure of what to return, or if it has failed
     * to read the data correctly, this method may be called.
     */
    public ImageHealthData constructBlank(String errorMessage)
    {
        // Blank image data still shows the "missing-image.png" image rather than nothing.
        ImageHealthData data = new ImageHealthData(ImageManager.getInstance().getImage("missing-image.png"));
        data.setErrorMessage(errorMessage);
        return data;
    }



    private ImageHealthData readImage(Element checkResultElement, HealthDocumentAttachment attachment) {
        // The "image" child is looked up in the checkResult element's namespace. Its "name"
        // attribute is read without a namespace.
        Element imageElement = checkResultElement.getChild("image", checkResultElement.getNamespace());

        if (imageElement == null) {
            logError("Missing image element in checkResult element");
            return null;
        }


        Attribute nameAttribute = imageElement.getAttribute("name");
        if (nameAttribute == null || nameAttribute.getValue().trim().length() == 0) {
            logError("Missing name attribute of image element in checkResult element");
            return null;
        }

        try {
            // The name is trimmed before being looked up in the attachment.
            ImageIcon icon =  new ImageIcon(attachment.getFile(nameAttribute.getValue().trim()));

            // An ImageIcon reports -1 for its size when the image could not be loaded, so this
            // catches unreadable or missing image data.
            if (icon.getIconWidth() == -1 || icon.getIconHeight() == -1) {
                logError("Invalid image: " + nameAttribute.getValue().trim());
                return null;
            } else {
                return new ImageHealthData(icon);
            }
        } catch (Throwable e) {
            logError("Error extracting file (" + nameAttribute.getValue().trim() + ") from archive: " + e.toString());
            return null;
        }
    }
}
