package net.talvomex.rssp.console.config;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JFrame;

import org.jdom.Element;

/**
 * Position and size of a window, saved under the given key as
 * &lt;window x="" y="" width="" height="" maximized=""/&gt;.
 */
public class WindowDimensionConfigElement implements ConfigElement {

    private String configKeyXpath;
    private int x;
    private int y;
    private int width;
    private int height;
    private boolean maximized;
    /** True once the values come from a window or from the configuration. */
    private boolean set;

    public WindowDimensionConfigElement(String configKeyXpath) {
        this.configKeyXpath = configKeyXpath;
    }

    public WindowDimensionConfigElement(Window window, String configKeyXpath) {
        this(configKeyXpath);
        Rectangle bounds = window.getBounds();
        x = bounds.x;
        y = bounds.y;
        width = bounds.width;
        height = bounds.height;
        if (window instanceof Frame) {
            maximized = (((Frame) window).getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
        }
        set = true;
    }

    public String getKey() {
        return configKeyXpath;
    }

    public ConfigElement load(Element element) {
        if (element != null) {
            try {
                x = Integer.parseInt(element.getAttributeValue("x"));
                y = Integer.parseInt(element.getAttributeValue("y"));
                width = Integer.parseInt(element.getAttributeValue("width"));
                height = Integer.parseInt(element.getAttributeValue("height"));
                maximized = Boolean.valueOf(element.getAttributeValue("maximized")).booleanValue();
                set = true;
            } catch (NumberFormatException e) {
                // not saved yet: keep the current values
            }
        }
        return this;
    }

    public Element store() {
        Element element = new Element(configKeyXpath.substring(configKeyXpath.lastIndexOf('/') + 1));
        element.setAttribute("x", Integer.toString(x));
        element.setAttribute("y", Integer.toString(y));
        element.setAttribute("width", Integer.toString(width));
        element.setAttribute("height", Integer.toString(height));
        element.setAttribute("maximized", Boolean.toString(maximized));
        return element;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isSet() {
        return set;
    }

    /**
     * Gives the frame the saved position and size; without saved values the frame is packed, and
     * maximized if asked.
     */
    public void applySettings(JFrame frame, boolean maximizeIfNotSet) {
        if (set) {
            frame.setBounds(x, y, width, height);
            if (maximized) {
                frame.setExtendedState(Frame.MAXIMIZED_BOTH);
            }
        } else {
            frame.pack();
            if (maximizeIfNotSet) {
                frame.setExtendedState(Frame.MAXIMIZED_BOTH);
            }
        }
    }

    /**
     * Makes the saved size the preferred size of the window, to be used when it is packed.
     */
    public void applySettingsToPreferredSize(Window window) {
        if (set) {
            window.setPreferredSize(new Dimension(width, height));
        }
    }
}
