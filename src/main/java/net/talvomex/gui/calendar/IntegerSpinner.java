/*
 * An integer spinner whose text field accepts only numbers within the bounds, through a
 * BoundedIntegerDocument, and whose scroll bar holds the value reversed, as max - value + min.
 * setValue writes the reversed value to the scroll bar, and changeValue turns a scroll-bar
 * position back into the number it shows, wrapping past either end. Up and Down keys step the
 * value, typing a valid number sets it, and leaving the field empty resets it to the minimum.
 */
package net.talvomex.gui.calendar;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import net.talvomex.util.BoundedIntegerDocument;

public class IntegerSpinner extends Spinner {

  /**
   * Passed to the document; the field is as wide as the larger of digits and the length of
   * maxValue plus one.
   */
  private int digits = 1;
  
  public IntegerSpinner(int value, int minValue, int maxValue) {
    super(value, minValue, maxValue);
    // Building here, after digits is assigned in the four-argument constructor, makes the document
    // and the field use the given digit count.
    buildPanel(value);
  }
  
  public IntegerSpinner(int value, int minValue, int maxValue, int digits) {
    super(value, minValue, maxValue);
    this.digits = digits;
    buildPanel(value);
  }

  protected void createTextField(int value) {
    final BoundedIntegerDocument document = new BoundedIntegerDocument(minValue, maxValue, digits);
    
    // With max 60 and 2 digits, 2 is not greater than 3, so the field is 3 columns wide.
    if (digits > String.valueOf(maxValue).length()+1) {
      textField = new JTextField(document, new Integer(value).toString(), digits);
    } else {
      textField = new JTextField(document, new Integer(value).toString(), String.valueOf(maxValue).length()+1);
    }
    
    textField.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DOWN) {
          decrement();
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
          increment();
        }
      }

      public void keyReleased(KeyEvent e) {
        // Only text the document accepts updates the value; partial input leaves it unchanged.
        if (document.isValid(textField.getText())) {
          setValue(new Integer(textField.getText()), true);
        }
      }

    });
    
    textField.addFocusListener(new FocusAdapter() {

      public void focusLost(FocusEvent e) {
        // An empty field on focus loss resets the value to minValue and notifies listeners.
        if (textField.getText().length() == 0)
          setValue(minValue, true);
      }
      
    });
  }

  public int getValue() {
    return new Integer(textField.getText()).intValue();
  }

  public void setValue(int newValue, boolean notify) {
    this.notify = notify;
    // Reverses the value for the scroll bar: with bounds 0..60, the value 10 is stored as 50.
    newValue = maxValue - newValue + minValue;
    scrollBar.setValue(newValue);
    // notify is put back to true so that later changes notify again.
    this.notify  = true;
  }

  /**
   * A position past either end wraps: with 0..60, a position of -1 would show 61, so the bar is
   * set to 60 and 0 is shown; a position of 61 is reset to 0 and shows 60.
   */
  protected void changeValue(int newValue) {
    if (newValue < minValue) {
      newValue = maxValue;
      scrollBar.setValue(maxValue);
    } else if (newValue > maxValue) {
      newValue = minValue;
      scrollBar.setValue(minValue);
    }

    newValue = maxValue - newValue + minValue;

    textField.setText((new Integer(newValue)).toString());

    if (notify) {
      notifyListeners();
    }
  }
  
  /**
   * Shows a sample spinner in a frame.
   */
  public static void main(String[] args) {

    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) { e.printStackTrace(); }

    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    JPanel panel = new JPanel();
    // A sample spinner from 0 to 60, two digits wide, that prints each new value.
    IntegerSpinner spinner = new IntegerSpinner(0, 0, 60, 2);
    spinner.addSpinnerListener(new SpinnerListener() {
      public void spinnerValueChanged(int newValue) {
        System.out.println("IntegerSpinner.spinnerValueChanged " + newValue);
      }
    });
    panel.add(spinner);
    frame.getContentPane().add(panel);

    frame.pack();
    frame.setVisible(true);

  }

}
