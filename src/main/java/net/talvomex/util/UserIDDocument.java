package net.talvomex.util;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A <code>PlainDocument</code> class to restrict user IDs to certain
 * characters. The characters not allowed are:
 * <pre><code>
 * \/"[]:|&lt;&gt;+=;,?*@
 * </code></pre>
 */
public class UserIDDocument extends PlainDocument
{
   /**
    * The maximum length of a user ID.
    */
   public static final int MAX_LENGTH = 256;

   /**
    * @see javax.swing.text.Document#insertString(int, String, AttributeSet)
    */
   public void insertString(int offset, String s, AttributeSet a)
      throws BadLocationException
   {
      // Characters are trimmed from the end one at a time until the rest is valid. A pasted "ab@c"
      // is trimmed down to "ab", so anything from the first bad character onward is dropped. With
      // too much text, the string is trimmed until it fits within MAX_LENGTH.
      while (!isValid(s, offset))
      {
         s = s.substring(0, s.length() - 1);
      }
      // An insert trimmed to nothing is skipped instead of being passed on empty.
      if (s.length() > 0)
      {
         super.insertString(offset, s, a);
      }
   }

   /**
    * Check to see if the specified string can be inserted into the document
    * at the specified offset.
    *
    * @param toInsert
    * @param offset
    * @return boolean
    * @throws BadLocationException
    */
   protected boolean isValid(String toInsert, int offset)
      throws BadLocationException
   {
      // are the characters valid?
      char[] c = toInsert.toCharArray();
      for (int i = 0; i < c.length; i++)
      {
         if (!isValidCharacter(c[i]))
         {
            return false;
         }
      }

      // are we too long?
      String newText = new StringBuffer(getText(0, getLength()))
         .insert(offset, toInsert).toString();
      if (newText.length() > MAX_LENGTH)
      {
         return false;
      }

      // all is well
      return true;
   }

   /**
    * Check to see if the character <code>c</code> is a valid character
    * to use in a user ID.
    *
    * @param c
    * @return boolean
    */
   private boolean isValidCharacter(char c)
   {
      switch (c)
      {
         case '\\':
         case '/':
         case '\"':
         case '[':
         case ']':
         case ':':
         case '|':
         case '<':
         case '>':
         case '+':
         case '=':
         case ';':
         case ',':
         case '?':
         case '*':
         case '@':
            return false;

         default:
            return true;
      }
   }

   public static void main (String[] args)
   {
      JFrame frame = new JFrame("foo");
      JTextField textField = new JTextField("");
      UserIDDocument doc = new UserIDDocument();
      textField.setDocument(doc);
      frame.getContentPane().add(textField);
      frame.setSize(50,100);
      frame.setVisible(true);
   }
}
