package net.talvomex.rssp.console.analysis;

/**
 * Navigation action showing the DNS of the source IP of an event.
 *
 */
public class SourceDNSNavigationAction extends DNSAnalysisNavigationAction {

	private static final String RESOURCE_BUNDLE_KEY = "Nav.ShowDNSofSource";
	/**
	 * The navigation is offered for the Source IP column.
	 */
	private static final String[] INCLUSION_COLUMNS_KEYS = new String[]{"Source IP"};
	
	/**
	 * Construct a SourceDNSNavigationAction.
	 *
	 * @param multipleSelection whether multiple selection is used
	 * @param analysisController the controller of the analysis content
	 */
	public SourceDNSNavigationAction(boolean multipleSelection, AnalysisContentController analysisController) {
		super(RESOURCE_BUNDLE_KEY, INCLUSION_COLUMNS_KEYS, null, "Source IP", multipleSelection, analysisController);
	}
}
