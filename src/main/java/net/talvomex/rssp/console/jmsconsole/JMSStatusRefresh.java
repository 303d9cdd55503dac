/*
 * A timer task that, on each tick, asks its status label whether to switch the icon back to
 * inactive.
 */
package net.talvomex.rssp.console.jmsconsole;

import java.util.TimerTask;

public class JMSStatusRefresh extends TimerTask
{
    private JMSStatusLabel statusLabel;

    public JMSStatusRefresh(JMSStatusLabel statusLabel)
    {
        this.statusLabel = statusLabel;
    }

    public void run()
    {
        statusLabel.determineIconRefresh();
    }
}
