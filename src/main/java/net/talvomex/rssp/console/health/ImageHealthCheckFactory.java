package net.talvomex.rssp.console.health;

import java.awt.Color;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.data.ImageHealthData;

/**
 * This class is used to construct an image component for health checks, e.g. availabilty and responsiveness
 * This is a factory which contains a component and which is draw inside the health check panel.
 */
public class ImageHealthCheckFactory extends ComponentHealthCheckFactory {
	
	@Override
	public JComponent constructComponentContent(HealthCheckResult result, Properties i18n) {

		// Create the image label to go in the panel
		ImageHealthData imageHealthData = (ImageHealthData) result.getContentData();			
		// The content data must be an ImageHealthData whose current value is an ImageIcon, or the
		// casts throw ClassCastException.
		JLabel l = new JLabel((ImageIcon)imageHealthData.getCurrentValue());

		// Now make the panel and add the image label.
		Box box = Box.createHorizontalBox();
		// The box is wrapped around the label so it can sit in the health check panel with a white
		// background.
		box.setBackground(Color.WHITE);
		box.add(l);
		return box;

	}
}
