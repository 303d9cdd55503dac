package net.talvomex.gui.table.filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import info.clearthought.layout.TableLayout;

import net.talvomex.gui.i18n.I18n;

import org.jdom.Element;

/**
 * Filter editor taking a regular expression; rows pass whose value's text contains a match
 * (regardless of case). With an empty expression the filter is off.
 */
public class RegularExpressionFilterUI extends AbstractFilterUI {

	private JTextField field;

	private JPanel view;

	public RegularExpressionFilterUI(String name, String aDisplayName) {
		super(name, aDisplayName);
	}

	/**
	 * Built on first call, then the same component is returned.
	 */
	public JComponent getView() {
		if (view == null) {
			field = new JTextField(20);
			double[][] sizes = { { TableLayout.FILL }, { TableLayout.PREFERRED } };
			view = new JPanel(new TableLayout(sizes));
			view.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			view.add(field, "0 0");
		}
		return view;
	}

	private String getText() {
		getView();
		return field.getText().trim();
	}

	public boolean isFilterEnabled() {
		return getText().length() > 0;
	}

	public Filter getFilter() {
		if (!isFilterEnabled()) {
			return null;
		}
		return new RegularExpressionFilter(getName(), getText());
	}

	public void setFilter(Filter filter) {
		getView();
		field.setText(filter == null ? "" : ((RegularExpressionFilter) filter).getExpression());
	}

	public String longHandNotation(Filter filter) {
		return ((RegularExpressionFilter) filter).getExpression();
	}

	public Filter restoreFilter(Element element) {
		return new RegularExpressionFilter(element.getAttributeValue("viewName"), element.getAttributeValue("expression"));
	}

	public boolean verifyFilter() {
		try {
			Pattern.compile(getText());
			return true;
		} catch (PatternSyntaxException e) {
			return false;
		}
	}

	public String getVerificationWarning() {
		return I18n.getInstance().getString("filterVerification.text.InvalidRegularExpression");
	}

	/**
	 * Lets a value pass whose text contains a match of the expression, regardless of case; a null
	 * value never passes.
	 */
	public static class RegularExpressionFilter extends AbstractFilter {

		private String expression;

		private Pattern pattern;

		public RegularExpressionFilter(String filterViewName, String expression) {
			super(filterViewName);
			this.expression = expression;
			this.pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		}

		public String getExpression() {
			return expression;
		}

		public boolean filter(Object data) {
			if (data == null) {
				return false;
			}
			Matcher matcher = pattern.matcher(data.toString());
			return matcher.find();
		}

		public Element toElement() {
			Element filterElement = super.toElement();
			filterElement.setAttribute("expression", expression);
			return filterElement;
		}
	}
}
