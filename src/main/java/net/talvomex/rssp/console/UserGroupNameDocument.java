package net.talvomex.rssp.console;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
  * Document model for a user group name.
  */
public class UserGroupNameDocument extends PlainDocument
{ 
  
  /**
   * Maximum total length of a group name after semicolons are removed.
   */
  private static final int GROUP_NAME_MAX_LENGTH = 80; 
 
  /**
   * Iterate through the string and remove all invalid characters, then
   * pass the valid string down to the super class.
   * if (s) is too long, only do up to the maximum allowed length, and
   * drop the extra characters.
   */
  @Override
  public void insertString(int offset, String s, AttributeSet a)
    throws BadLocationException
  {
    // Filtering runs before the length check, so removed semicolons do not use up space.
    int curLength = getLength();
    StringBuffer stringStrippedOfInvalidChars = new StringBuffer(); 
    // strip invalid characters
    if (s.length() > 0)
    {
      char[] theChars = s.toCharArray();
      // iterate
      for (int i=0; i<theChars.length; i++)
      {
        if ( isValidCharacter(theChars[i]) )
        {
          stringStrippedOfInvalidChars.append(theChars[i]);
        }
      }
     }
     
     // handle too long strings
     if (curLength + stringStrippedOfInvalidChars.length() > GROUP_NAME_MAX_LENGTH)
     {
       // append only what we have room for
       int lengthLeft = (GROUP_NAME_MAX_LENGTH-curLength);
       // certainly don't worry about 0;
       if (lengthLeft > 0)
       {
         // E.g. 78 characters present and "ab;cd" inserted: "abcd" is filtered and only "ab" is
         // inserted.
         super.insertString(offset, stringStrippedOfInvalidChars.substring(0, lengthLeft), a);
       }
       // else, do nothing.
       return;
     }
    super.insertString(offset, stringStrippedOfInvalidChars.toString(), a);
  }
  
  /**
   * A semicolon is not allowed in a user group name.
   */ 
  private boolean isValidCharacter(char c)
  {
    if ((c == ';'))
    {
      return false;
    }
    else
    {
      return true;
    }
  }
}
