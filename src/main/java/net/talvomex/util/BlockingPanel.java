/*
 * Blocks input to a window or internal frame while work runs. disableRootPane installs this
 * transparent, wait-cursor panel as the glass pane, sets the close operation to do nothing,
 * detaches window listeners, and swallows key events on the focused component and through a
 * toolkit-wide listener. enableRootPane reverses each step. The saved original glass pane doubles
 * as the state flag, so repeated calls of either method do nothing. Ctrl-C on the focused
 * component while blocked notifies the cancel listeners.
 */
package net.talvomex.util;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * This is a panel that you could slap over a dialog window which disables it and
 * prevents events from reaching it. Additionally, it shows a wait cursor so that
 * the user knows something is happening. Intented to be used to block a dialog when a
 * lengthy operation is being performed.
 *
 * It may be that the close operation on the dialog may need to be disabled. Otherwise,
 * it is possible that from the wait window, the dialog could be closed, followed
 * immediately by the wait window.
 */
public class BlockingPanel extends JComponent implements AWTEventListener{
	
	private RootPaneContainer thingtoblock;
	/**
	 * Found on the first disableKeyboard call and kept afterwards; eventDispatched consumes only
	 * key events from components in this window.
	 */
	private Window parentWindow;
	/**
	 * Component focused when blocking began, or null; it carries noKeys and may lose its mouse
	 * listeners until enableKeyboard clears it.
	 */
	private Component focusedComponent;
	private KeyAdapter noKeys;
	private MouseAdapter noMouseEnters;
	/**
	 * Non-null exactly while blocked, which makes disableRootPane and enableRootPane ignore repeat
	 * calls.
	 */
	private Component originalGlasspane;
	private EventListener[] mouseListeners;
	private EventListener[] windowListeners;
	private boolean unregisterMouseListeners;
	/**
	 * Overwritten by disableCloseOperation before any restore for the three handled container
	 * types.
	 */
	private int defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE;
	/**
	 * BlockingPanelCancelListener objects, called in insertion order; one added twice is called
	 * twice.
	 */
	private ArrayList cancelListeners = new ArrayList();
	
	/**
	 * Uses the top-level ancestor, which must be a RootPaneContainer; a component not yet in a
	 * window gets IllegalArgumentException. Because the ancestor found is the window, a
	 * JInternalFrame is never chosen here, so it needs the other constructor.
	 */
	public BlockingPanel(Component comp){
		Component root = SwingUtilities.getRoot(comp);
		if (root instanceof RootPaneContainer){
			init((RootPaneContainer)root);
		}else{
			throw new IllegalArgumentException();
		}
	}

	public BlockingPanel(RootPaneContainer thingtoblock){
		init(thingtoblock);
	}
	
	private void init(RootPaneContainer thingtoblock){
		this.thingtoblock = thingtoblock;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setOpaque(false);
		// A glass pane with any mouse listener receives mouse events itself, so clicks stop here
		// instead of reaching the components beneath.
		addMouseListener(new MouseAdapter(){});//swallow click events
		noKeys = new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				if (isCancelOperation(e)){
					notifyCancelListeners();
				}
				e.consume();
			}
			public void keyTyped(KeyEvent e){
				e.consume();
			}
			public void keyReleased(KeyEvent e){
				e.consume();
			}
		};
		noMouseEnters = new MouseAdapter(){
			public void mouseEntered(MouseEvent e){
				e.consume();
			}
		};
	}
	
	private void notifyCancelListeners(){
		for (int i = 0; i < cancelListeners.size(); i++){
			BlockingPanelCancelListener listener = (BlockingPanelCancelListener)cancelListeners.get(i);
			listener.abort();
		}
	}
	
	public void addCancelListener(BlockingPanelCancelListener l){
		cancelListeners.add(l);
	}

	public void removeCancelListener(BlockingPanelCancelListener l){
		cancelListeners.remove(l);
	}

	/**
	 * Needs exactly the Ctrl modifier: for Ctrl+Shift+C getModifiers() also includes SHIFT_MASK,
	 * so the comparison fails.
	 */
	private boolean isCancelOperation(KeyEvent e){
		return e.getKeyCode() == KeyEvent.VK_C && e.getModifiers() == KeyEvent.CTRL_MASK;
	}
	
	/**
	 * For the KeyEvent listener. If the event comes from
	 * one of the components disabled by this panel,
	 * swallow keypresses. Don't swallow other events.
	 */
	public void eventDispatched(AWTEvent event){
		if (event instanceof KeyEvent
				&& event.getSource() instanceof Component
				&& SwingUtilities.windowForComponent((Component)event.getSource()) == parentWindow
				&& !isCancelOperation((KeyEvent)event))//Let Existing keyeventdispatcher handle ctrl-c
		{
				((KeyEvent)event).consume();
		}
	}

	/**
	 * Depth-first search that checks and descends only into JComponents, so a focused plain AWT
	 * component is not found and null results.
	 */
	private static Component getFocusedComponent(Component comp){
		if (comp instanceof JComponent){
			if (comp.hasFocus()){
				return comp;
			}else{
				Component[] comps = ((JComponent)comp).getComponents();
				for (int i = 0; i < comps.length; i++){
					Component found = getFocusedComponent(comps[i]);
					if (found != null){
						return found;
					}
				}
			}
		}
		return null;
	}
	
	public void enableRootPane(){
		enableRootPane(true);
	}
	
	/**
	 * The flag given here overwrites the one from disableRootPane before enableKeyboard reads it,
	 * so it alone decides whether saved mouse listeners return.
	 */
	public void enableRootPane(boolean aRegisterMouseListenersFlag){
		if (originalGlasspane != null){
			restoreCloseOperation();
			reregisterBlockedWindowListeners(windowListeners);
			unregisterMouseListeners = aRegisterMouseListenersFlag;
			enableKeyboard();
			setVisible(false);
			if (originalGlasspane != null){
				thingtoblock.setGlassPane(originalGlasspane);
			}
			originalGlasspane = null;
		}
	}
	
	public void disableRootPane(){
		disableRootPane(true);
	}
	
	/**
	 * The flag is set before disableKeyboard reads it, and the panel becomes the glass pane first
	 * so disableKeyboard can find the window from the panel itself.
	 */
	public void disableRootPane(boolean aUnregisterMouseListenersFlag){
		if (originalGlasspane == null){
			disableCloseOperation();
			windowListeners = unregisterBlockedWindowListeners();
			unregisterMouseListeners = aUnregisterMouseListenersFlag;
			originalGlasspane = thingtoblock.getGlassPane();
			thingtoblock.setGlassPane(this);
			disableKeyboard(thingtoblock.getRootPane());
			setVisible(true);
		}
	}
	
	
	/**
	 * The close-operation accessors belong to each concrete class; any other RootPaneContainer
	 * keeps its close behaviour.
	 */
	private void disableCloseOperation(){
		if (thingtoblock instanceof JDialog){
			JDialog dialog = (JDialog)thingtoblock;
			defaultCloseOperation = dialog.getDefaultCloseOperation();
			dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		}else if (thingtoblock instanceof JFrame){
			JFrame frame = (JFrame)thingtoblock;
			defaultCloseOperation = frame.getDefaultCloseOperation();
			frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		}else if (thingtoblock instanceof JInternalFrame){
			JInternalFrame frame = (JInternalFrame)thingtoblock;
			defaultCloseOperation = frame.getDefaultCloseOperation();
			frame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
		}
	}

	private void restoreCloseOperation(){
		if (thingtoblock instanceof JDialog){
			JDialog dialog = (JDialog)thingtoblock;
			dialog.setDefaultCloseOperation(defaultCloseOperation);
		}else if (thingtoblock instanceof JFrame){
			JFrame frame = (JFrame)thingtoblock;
			frame.setDefaultCloseOperation(defaultCloseOperation);
		}else if (thingtoblock instanceof JInternalFrame){
			JInternalFrame frame = (JInternalFrame)thingtoblock;
			frame.setDefaultCloseOperation(defaultCloseOperation);
		}
	}
	
	/**
	 * Overrides Component.isEnabled to report whether blocking is active, meaning this panel is
	 * the current glass pane.
	 */
	public boolean isEnabled(){
		return thingtoblock.getGlassPane() == this;
	}
	
	/**
	 * Caller guarantees focusedComponent is non-null.
	 */
	private EventListener[] unregisterMouseListeners(){
		EventListener[] listeners = focusedComponent.getListeners(MouseListener.class);
		for (int i = 0; i < listeners.length; i++){
			focusedComponent.removeMouseListener((MouseListener)listeners[i]);
		}
		return listeners;
	}
	
	private void reregisterMouseListeners(EventListener[] listeners){
		if (listeners != null){
			for (int i = 0; i < listeners.length; i++){
				focusedComponent.addMouseListener((MouseListener)listeners[i]);
			}
			listeners = null;
		}
	}
	
	/**
	 * Returns null for a container that is not a Window, such as a JInternalFrame; otherwise the
	 * removed listeners miss all window events, closing included, while blocked.
	 */
	private EventListener[] unregisterBlockedWindowListeners(){
		if (!(thingtoblock instanceof Window)){
			return null;
		}
		EventListener[] listeners = ((Window)thingtoblock).getListeners(WindowListener.class);
		for (int i = 0; i < listeners.length; i++){
			((Window)thingtoblock).removeWindowListener((WindowListener)listeners[i]);
		}
		return listeners;
	}

	private void reregisterBlockedWindowListeners(EventListener[] listeners){
		if (!(thingtoblock instanceof Window)){
			return;
		}
		if (listeners != null){
			for (int i = 0; i < listeners.length; i++){
				((Window)thingtoblock).addWindowListener((WindowListener)listeners[i]);
			}
			listeners = null;
		}
	}

	/**
	 * Mouse listeners are captured only when none are held, so a saved set is never overwritten.
	 * The toolkit listener sees key events from every window, hence the window filter in
	 * eventDispatched.
	 */
	private void disableKeyboard(Component comp){
		if (parentWindow == null){
			parentWindow = SwingUtilities.windowForComponent(this);
		}
		if (comp == null){
			focusedComponent = null;
		}else{
			focusedComponent = getFocusedComponent(comp);
		}
		if (focusedComponent != null){
			focusedComponent.addKeyListener(noKeys);
			if (unregisterMouseListeners){
				if (mouseListeners == null){
					mouseListeners = unregisterMouseListeners();
				}
			}
		}
		Toolkit.getDefaultToolkit().addAWTEventListener(this,
				AWTEvent.KEY_EVENT_MASK);
		addMouseListener(noMouseEnters);
	}
	
	/**
	 * Clearing focusedComponent makes the next block search for focus again.
	 */
	private void enableKeyboard(){
		if (focusedComponent != null){
			focusedComponent.removeKeyListener(noKeys);
			if (unregisterMouseListeners){
				reregisterMouseListeners(mouseListeners);
				mouseListeners = null;
			}
			focusedComponent = null;
		}
		Toolkit.getDefaultToolkit().removeAWTEventListener(this);
		removeMouseListener(noMouseEnters);
	}
	
	/**
	 * Blocks a frame for four seconds with a one-shot Timer, calling each method twice so the
	 * repeat calls show the guard.
	 */
	public static void main(String[] args){
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		final BlockingPanel panel = new BlockingPanel(frame.getRootPane());
		frame.getContentPane().setLayout(new FlowLayout());
		frame.getContentPane().add(new JCheckBox("foo"));
		frame.getContentPane().add(new JButton(new AbstractAction("Block"){
			public void actionPerformed(ActionEvent e){
				panel.disableRootPane();
				panel.disableRootPane();//Make sure this won't hurt...
				Timer t = new Timer(4000, new ActionListener(){
					public void actionPerformed(ActionEvent e){
						panel.enableRootPane();
						panel.enableRootPane();//Make sure this won't hurt...
					}
				});
				t.setRepeats(false);
				t.start();
			}}));
		frame.pack();
		frame.setVisible(true);
	}
}
