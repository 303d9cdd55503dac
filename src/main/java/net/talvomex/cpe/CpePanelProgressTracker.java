package net.talvomex.cpe;

/**
 * Told how far the loading of a CpePanel has got, in percent.
 */
public interface CpePanelProgressTracker {

    void setProgress(int amount);

    void setProgress(String text, int amount);

    void done();
}
