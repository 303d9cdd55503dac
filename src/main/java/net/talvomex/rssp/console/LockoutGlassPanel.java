/*
 * A white panel with a watermark image that disables the application's windows while it is active.
 * When installed as the main frame's glass pane and made visible, its empty mouse listeners and
 * its consuming key listener stop input from reaching the components beneath. activate locks every
 * window controller from the context and installs this panel on the main window, which comes first
 * in the list. deactivate hides the panel and unlocks the same controllers. main is a demo that
 * locks a frame for a while using timers.
 */
package net.talvomex.rssp.console;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.style.ImagePainter;
import net.talvomex.gui.style.WatermarkPanel;
import net.talvomex.rssp.entity.ImageManager;

/**
 * Lockout Pane is used to deactivate the app when the user does not 
 *  reconnect after being disconnected.
 *  
 */
public class LockoutGlassPanel extends WatermarkPanel implements KeyListener {
    private AppContext context;
    public LockoutGlassPanel(AppContext context){
        super(new ImagePainter(
                ImageManager.getInstance().getImage("WM_disconnectedAlert.png").getImage(),
                1,
                5)
        );

        this.context = context;
        this.setBackground(Color.WHITE);

        // insure events blocked at main window are blocked
        this.addMouseListener(new MouseAdapter() {
        });
        // Motion events are delivered separately from clicks, so a second listener is needed to
        // also absorb moves and drags.
        this.addMouseMotionListener(new MouseMotionAdapter() {
        });
        this.addKeyListener(this);
        // Without this, Tab and Shift-Tab would go to the focus manager instead of this listener,
        // and focus could move to a component beneath.
        this.setFocusTraversalKeysEnabled(false);
    }

    public void keyPressed(KeyEvent e) {
        // Consuming stops the event from being handled elsewhere while the lock is shown.
        e.consume();
    }

    public void keyTyped(KeyEvent e) {
        // key press triggers this - do not respond to it.
    }

    public void keyReleased(KeyEvent e) {
        e.consume();
    }

    public void activate(){
        // lock all windows, the main window last;
        // the main window gets this panel as its glass pane
        List openWindowsList = context.getWindowControllers();
        // Walks backwards so the controller at index 0, the main window, is handled last; with
        // three controllers, indexes 2 and 1 get lock(true), then 0 gets the glass pane and
        // lock(false).
        for (int i = openWindowsList.size()-1;i >= 0; i-- ){
            WindowController controller = (WindowController)openWindowsList.get(i);
            if(i > 0 ) {
               controller.lock(true); 
            } else {
                ((AppMainFrame)controller.getMainWindow()).getRootPane().setGlassPane(this);
                controller.lock(false);
            }
        }
        this.setVisible(true);
        // Focus is requested after the panel is visible, so key events reach this panel's
        // listener.
        this.requestFocusInWindow();
    }

    public void deactivate(){
        this.setVisible(false);
        // unlock all windows
        Iterator iter = context.getWindowControllers().iterator();
        while(iter.hasNext()){
            WindowController controller = (WindowController)iter.next();
            controller.unlock();
        }
        // Clears any child components so the panel starts empty when used again.
        this.removeAll();
    }
    
    public static void main(String[] args) {

        final JFrame frame = new JFrame();
        final LockoutGlassPanel lockoutPane = new LockoutGlassPanel(null);

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new FlowLayout());
        frame.getContentPane().add(new JCheckBox("foo"));
        
        // A one-shot timer that unlocks 15 seconds after it is started.
        final Timer t1 = new Timer(15000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lockoutPane.deactivate();
            }
        });
        t1.setRepeats(false);

        // Fires once after 4 seconds, installs and activates the lock, then starts the unlock
        // timer, so the lock lasts from about 4 s to 19 s.
        final Timer t = new Timer(4000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                frame.getRootPane().setGlassPane(lockoutPane);
                lockoutPane.activate();
                t1.start();
            }
        });
        t.setRepeats(false);
        t.start();

        frame.setPreferredSize(new Dimension(400,400));
        frame.setLocation(600,300);
        frame.pack();
        frame.setVisible(true);

        // A second frame, titled with the current time in milliseconds, so more than one window is
        // on screen.
        JFrame d = new JFrame("Book "+ (new Date()).getTime());
        d.setVisible(true);
        d.setSize(new Dimension(300,350));
        d.setLocation(200,100);
        d.getContentPane().add(new JPanel().add(new JLabel("Testing jdialog")));
        System.out.println("created a modeless dialog");
        // This modal dialog blocks the main thread until it is dismissed, while the timers keep
        // firing.
        JOptionPaneMultiLine.showMessageDialog(
                frame, "dialog is on the screen",
                "error", JOptionPane.ERROR_MESSAGE);

        frame.requestFocusInWindow();
    }

}
