package net.talvomex.cpe;

import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The XML helpers of the editor; they hand on to the product's own net.talvomex.util.XmlUtil.
 */
public final class XmlUtil {

    private XmlUtil() {
    }

    public static Document parse(InputStream stream) throws JDOMException, IOException {
        return net.talvomex.util.XmlUtil.parse(stream);
    }

    public static String output(Element element) {
        return net.talvomex.util.XmlUtil.output(element);
    }

    public static byte[] outputBytes(Element element) {
        return net.talvomex.util.XmlUtil.outputBytes(element);
    }

    public static String toString(byte[] bytes) {
        return net.talvomex.util.XmlUtil.toString(bytes);
    }

    public static byte[] toBytes(String string) {
        return net.talvomex.util.XmlUtil.toBytes(string);
    }
}
