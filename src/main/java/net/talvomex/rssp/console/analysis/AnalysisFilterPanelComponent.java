/*
 * Reports whether a filter panel component's input is valid, plus a message when it is not.
 */
package net.talvomex.rssp.console.analysis;

public interface AnalysisFilterPanelComponent {
    public boolean isInputValid();

    public String getInvalidInputMessage();
}
