/*
 * Creates the table filter widgets used by the console, giving each a localized label from its
 * i18n key and a help action. Every create method builds the filter and then passes it to
 * addHelpAction with a topic matching its kind; the overloads only add a comparison strategy, an
 * IP address filter factory or a date format to the constructor.
 */
package net.talvomex.rssp.console;

import javax.swing.JComponent;

import net.talvomex.gui.table.filter.DateFilterUI;
import net.talvomex.gui.table.filter.FilterComparisonStrategy;
import net.talvomex.gui.table.filter.FilterUI;
import net.talvomex.gui.table.filter.IPAddressFilterFactory;
import net.talvomex.gui.table.filter.IPAddressFilterUI;
import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.gui.table.filter.RegularExpressionFilterUI;
import net.talvomex.gui.table.filter.SingleChoiceFilterUI;
import net.talvomex.rssp.console.agent.HostFilterUI;

public class FilterFactory {

	/**
	 * Supplies the help actions; it must be set, since every create method ends in addHelpAction.
	 */
	WindowContext context;

	public FilterFactory(WindowContext context) {
		this.context = context;
	}

	public MultiChoiceFilterUI createMultiChoice(String filterName,
			String i18nKey) {
		MultiChoiceFilterUI filter = new MultiChoiceFilterUI(filterName, I18n
				.getInstance().getI18n(i18nKey));
		this.addHelpAction(filter, "iss.filter.multiChoice");
		return filter;
	}

	public SingleChoiceFilterUI createSingleChoice(String filterName,
			String i18nKey) {
		SingleChoiceFilterUI filter = new SingleChoiceFilterUI(filterName, I18n
				.getInstance().getI18n(i18nKey));
		this.addHelpAction(filter, "iss.filter.singleChoice");
		return filter;
	}

	public RegularExpressionFilterUI createRegularExpression(String filterName,
			String i18nKey) {
		RegularExpressionFilterUI filter = new RegularExpressionFilterUI(
				filterName, I18n.getInstance().getI18n(i18nKey));
		this.addHelpAction(filter, "iss.filter.regularExpression");
		return filter;
	}

	/**
	 * The host filter reuses the regular expression help topic rather than a topic of its own.
	 */
	public HostFilterUI createHost(String filterName, String i18nKey) {
		HostFilterUI filter = new HostFilterUI(filterName, I18n.getInstance()
				.getI18n(i18nKey));
		this.addHelpAction(filter, "iss.filter.regularExpression");
		return filter;
	}

	public DateFilterUI createDate(String filterName, String i18nKey) {
		DateFilterUI filter = new DateFilterUI(filterName, I18n.getInstance()
				.getI18n(i18nKey));
		this.addHelpAction(filter, "iss.filter.date");
		return filter;
	}

	public IPAddressFilterUI createIPAddress(String filterName, String i18nKey) {
		IPAddressFilterUI filter = new IPAddressFilterUI(filterName, I18n
				.getInstance().getI18n(i18nKey));
		this.addHelpAction(filter, "iss.filter.ipAddress");
		return filter;
	}

	public MultiChoiceFilterUI createMultiChoice(String filterName,
			String i18nKey, FilterComparisonStrategy ownerStrategy) {
		MultiChoiceFilterUI filter = new MultiChoiceFilterUI(filterName, I18n
				.getInstance().getI18n(i18nKey), ownerStrategy);
		this.addHelpAction(filter, "iss.filter.multiChoice");
		return filter;
	}

	/**
	 * This overload and the date one taking a format return the FilterUI type, so callers needing
	 * the concrete class must cast.
	 */
	public FilterUI createIPAddress(String filterName, String i18nKey,
			IPAddressFilterFactory ipAddressFilterFactory) {
		IPAddressFilterUI filter = new IPAddressFilterUI(filterName, I18n
				.getInstance().getI18n(i18nKey), ipAddressFilterFactory);
		this.addHelpAction(filter, "iss.filter.ipAddress");
		return filter;
	}

	public FilterUI createDate(String filterName, String i18nKey,
			String dateFormat) {
		DateFilterUI filter = new DateFilterUI(filterName, I18n.getInstance()
				.getI18n(i18nKey), dateFormat);
		this.addHelpAction(filter, "iss.filter.date");
		return filter;
	}

	/**
	 * Stores the context's help action for this filter class and topic under the key "help" in the
	 * view's action map, replacing any action already kept under that key.
	 */
	private void addHelpAction(FilterUI filter, String helpTopic) {
		JComponent comp = filter.getView();
		comp.getActionMap().put("help",
				context.getHelpAction(filter.getClass(), helpTopic));
	}

}
