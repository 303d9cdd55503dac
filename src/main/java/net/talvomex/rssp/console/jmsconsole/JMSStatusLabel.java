/*
 * A status bar label whose icon shows message activity. updateJmsIconReadStatus switches it to the
 * active icon and stamps the time. A daemon timer polls every 500 ms through JMSStatusRefresh and
 * switches back to the inactive icon once 500 ms pass with no update. A left click asks the status
 * bar to show the message console. The status bar is held only weakly, and the polling task
 * cancels itself once the bar is gone.
 */
package net.talvomex.rssp.console.jmsconsole;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.Timer;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.statusbar.StatusBar;
import net.talvomex.rssp.console.statusbar.StatusBarLabel;
import net.talvomex.rssp.entity.ImageManager;

public class JMSStatusLabel extends StatusBarLabel
{
    /**
     * Serves as both the polling period and the idle time after which the icon turns inactive.
     */
    private final long timerDelay = 500;
    private static Icon jmsInactive = ImageManager.getInstance().getIcon( ImageManager.ICON_JMS_INACTIVE[0] );
    private static Icon jmsActive = ImageManager.getInstance().getIcon( ImageManager.ICON_JMS_ACTIVE[0] );
    private long lastUpdateTime;
    private JMSStatusRefresh refreshTask;
    private WeakReference statusBarRef;

    public JMSStatusLabel(StatusBar parent)
    {
        super( I18n.getInstance().getI18n("JMSStatusLabel.title"),
               jmsInactive, SwingConstants.RIGHT );

        setBorder( StatusBar.supPanelEmptyWithInset );
        setHorizontalTextPosition( SwingConstants.LEFT );
        statusBarRef = new WeakReference( parent );

        MouseListener mouseListener = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (SwingUtilities.isLeftMouseButton(e))
                {
                    StatusBar statusBar = (StatusBar) statusBarRef.get();
                    if (statusBar != null)
                        statusBar.showJMSConsole();
                }
            }
        };
        addMouseListener( mouseListener );
        startAutoRefreshthread();
    }

    private void startAutoRefreshthread()
    {
        refreshTask = new JMSStatusRefresh( this );
        // A daemon timer thread, so it does not keep the JVM running.
        Timer timer = new Timer(true);
        timer.scheduleAtFixedRate( refreshTask, timerDelay, timerDelay );
    }

    /**
     * Records the time on the caller's thread and changes the icon on the event thread. The icon
     * is set on label, which need not be this.
     */
    public void updateJmsIconReadStatus(final JMSStatusLabel label)
    {
        lastUpdateTime = System.currentTimeMillis();
        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                label.setIcon(jmsActive);
            }
        } );
    }

    protected void determineIconRefresh()
    {
        if(statusBarRef.get() == null)
        {
            refreshTask.cancel();
            return;
        }

        // With an update at 1000 ms, a poll at 1300 sees 300 and keeps the icon active, while the
        // poll at 1800 sees 800 and switches it. So the active icon lasts between 500 and about
        // 1000 ms after the last update.
        long delta = System.currentTimeMillis() - lastUpdateTime;
        // Skips posting to the event thread when the icon is already inactive.
        if( delta >= timerDelay && !getIcon().equals(jmsInactive) )
        {
            SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    setIcon(jmsInactive);
                }
            } );
        }
    }

    /**
     * Posts to the event thread, so it can be called from any thread.
     */
    public void setTooltip( final String text )
    {
        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                setToolTipText( text );
            }
        } );
    }

    /**
     * Stops the polling task. finalize does the same if dispose was never called.
     */
    public void dispose()
    {
        refreshTask.cancel();
    }

    protected void finalize() throws Throwable
    {
        refreshTask.cancel();
        super.finalize();
    }
}
