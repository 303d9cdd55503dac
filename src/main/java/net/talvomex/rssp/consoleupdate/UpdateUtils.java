/*
 * Helpers that turn download chunk counts into a percentage and push it to a progress bar.
 */
package net.talvomex.rssp.consoleupdate;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

public class UpdateUtils {
    
    public static void updateProgressListener(int value, final JComponent progressListener) {
        // Values of zero or less, null and non-JProgressBar components are ignored.
        if ( (progressListener != null) && (value > 0) ) {
            if ((progressListener != null) && (progressListener instanceof JProgressBar) ) {
                ((JProgressBar) progressListener).setValue(value);
            }
        }
    }
    
    public static int calculateProgress(int bufferSize, int downloadSize, int readCycle) {
        int progress = 0;
        
        if (downloadSize > 0) {
            // Float division avoids truncation: 8192 per cycle of 16384, cycle 1, gives 0.5, so
            // 50.
            float progressCount = (float) (readCycle * bufferSize) / (float) downloadSize;
            progress = Math.round(progressCount * 100);
        }
        
        return progress;
    }
    
}
