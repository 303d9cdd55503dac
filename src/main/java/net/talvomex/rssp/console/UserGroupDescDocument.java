package net.talvomex.rssp.console;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
  * Document model for a user group description.
  */
public class UserGroupDescDocument extends PlainDocument
{ 
  /**
   * Upper bound on the document's total character count.
   */
  private int maxLength;
 
  public UserGroupDescDocument(int allowedLength)
  {
    this.maxLength = allowedLength;
  }
   
  /**
   * Pass the string down to the super class.
   * if (s) is too long, only do up to the maximum allowed length, and
   * drop the extra characters.
   */
  @Override
  public void insertString(int offset, String s, AttributeSet a)
    throws BadLocationException
  {
    // The limit applies to the whole document, not to the inserted string, so a paste is cut to
    // the space left.
    int curLength = getLength();
    StringBuffer stringStrippedOfInvalidChars = new StringBuffer(); 
    // Assumes s is not null; a null string throws here.
    if (s.length() > 0)
    {
      char[] theChars = s.toCharArray();
      // iterate
      for (int i=0; i<theChars.length; i++)
      {
        stringStrippedOfInvalidChars.append(theChars[i]);
      }
     }
     
     // handle too long strings
     if (curLength + stringStrippedOfInvalidChars.length() > maxLength)
     {
       // append only what we have room for
       int lengthLeft = (maxLength-curLength);
       // certainly don't worry about 0;
       if (lengthLeft > 0)
       {
         // E.g. maxLength 10, current 7, inserting 5 characters keeps only the first 3; when full,
         // nothing is inserted.
         super.insertString(offset, stringStrippedOfInvalidChars.substring(0, lengthLeft), a);
       }
       // else, do nothing.
       return;
     }
    super.insertString(offset, stringStrippedOfInvalidChars.toString(), a);
  }
}
