package net.talvomex.rssp.console.health;

import java.awt.Color;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.health.HealthCheckResult;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * This class is used to construct a label component for health checks, e.g. memory text
 */
public abstract class LabelHealthCheckFactory extends ComponentHealthCheckFactory {

	private static Logger logger = Logger.getLogger(LabelHealthCheckFactory.class);

	public LabelHealthCheckFactory() {
		// Do nothing
	}

	@Override
	public void setArguments(Element element) {
		super.setArguments(element);
	}

	/**
	 *
	 * @return The component holding the label for this health check.
	 */
	@Override
	public JComponent constructComponentContent(HealthCheckResult result, Properties i18n) {

		String text = getLabelText(result, i18n);
		JLabel label = new JLabel(text);
		label.setBackground(Color.WHITE);
		// The label must be opaque for its white background to paint; a non-opaque JLabel ignores
		// it.
		label.setOpaque(true);

		Box box = Box.createHorizontalBox();
		box.setBackground(Color.WHITE);
		box.add(label);
		return box;
	}

	/**
	 * @param result the health check result to describe.
	 * @return The text to place in the label.
	 */
	public abstract String getLabelText(HealthCheckResult result, Properties i18n);

	/**
	 * @return Return text as no data is present.
	 */
	protected String getNoDataText() {
		// Subclasses can return this text when the result carries no data.
		return I18n.getInstance().getI18n("iss.summary.portlet.noData");
	}

}
