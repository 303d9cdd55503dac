/*
 * Stand-in for the JClass class of this name (the library is not served by any registry):
 * writes the picture of a component to an image file, through javax.imageio. Only the members
 * the project calls.
 */
package com.klg.jclass.util.swing.encode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

public class JCEncodeComponent {

    /** JPEG images. */
    public static final String JPEG = "jpg";

    private JCEncodeComponent() {
    }

    /**
     * Draws the component (at its size, or its preferred size if it has none) on a white
     * background and writes the picture to the file.
     *
     * @param format the image format, such as JPEG
     * @throws EncoderException if the component has no size or the format cannot be written
     */
    public static void encode(String format, Component component, File file) throws EncoderException, IOException {
        if (component.getWidth() <= 0 || component.getHeight() <= 0) {
            component.setSize(component.getPreferredSize());
        }
        layout(component);
        int width = component.getWidth();
        int height = component.getHeight();
        if (width <= 0 || height <= 0) {
            throw new EncoderException("The component has no size");
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(Color.white);
            g.fillRect(0, 0, width, height);
            if (component instanceof JComponent) {
                ((JComponent) component).print(g);
            } else {
                component.printAll(g);
            }
        } finally {
            g.dispose();
        }
        if (!ImageIO.write(image, format, file)) {
            throw new EncoderException("No image writer for " + format);
        }
    }

    private static void layout(Component c) {
        c.doLayout();
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                layout(child);
            }
        }
    }
}
