package net.talvomex.cpe;

/**
 * Progress tracker that ignores all progress.
 */
public class NullCpePanelProgressTracker implements CpePanelProgressTracker {

    public void setProgress(int amount) {
    }

    public void setProgress(String text, int amount) {
    }

    public void done() {
    }
}
