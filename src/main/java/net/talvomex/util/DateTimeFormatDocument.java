package net.talvomex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 *  The DateTimeFormatDocument class is a subclass of PlainDocument which
 *  filters out invalid characters and wrong formats.
 */
 public class DateTimeFormatDocument extends PlainDocument {

    public DateTimeFormatDocument()
    {
        super();
    }

    /**
     * Inserts string in a valid format & type. Validation is done by calling the isValid method.
     * If a character is entered which results in a wrong format, that character will
     * be discarded.
     */
    public void insertString( int offset, String  text, AttributeSet attr ) throws BadLocationException {
        // A rejected insertion is cut back one character at a time until the combined text is a
        // usable pattern; inserting "yyyy'" adds only "yyyy" when the lone quote makes the pattern
        // invalid.
        while(text.length()>0 && !isValid(text,offset))
            text=text.substring(0,text.length()-1);
            // A fully rejected insertion leaves the document unchanged.
            if(text.length()>0)
                super.insertString(offset,text,attr);
    }

    /**
     * Returns a Boolean depending on whether the String entered is okay or not.
     */
    protected boolean isValid(String toInsert, int offset) throws BadLocationException{
        // The pattern is checked by building the text as it would look after the insert.
        String s= new StringBuffer(getText(0,getLength())).insert(offset,toInsert).toString();
        try{
            SimpleDateFormat sd = new SimpleDateFormat(s);
            Date date = new Date();
            // Some invalid patterns only fail when they are used, so the pattern is also applied
            // to a date here rather than only constructed.
            sd.format(date);
            return true;
        }
        catch(IllegalArgumentException ira){
            return false;
        }
    }


    /**
     * Provide a simple test harness.
     */
    public static void main(String[] args)
    {
        JFrame jf = new JFrame("foo");
        JTextField jt = new JTextField("");
        DateTimeFormatDocument dt = new DateTimeFormatDocument();
        jt.setDocument(dt);
        jf.getContentPane().add(jt);
        jf.setSize(50,100);
        jf.setVisible(true);
    }
}
