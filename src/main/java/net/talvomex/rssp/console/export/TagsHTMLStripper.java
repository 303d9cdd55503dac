/*
 * Strips markup from HTML-like text by walking it one character at a time and treating everything
 * from '<' to the next '>' as a tag. readFormatting(String) returns only the decoded text.
 * readFormatting(String, JCDocument) prints each run of text to the document's flow and turns <P>,
 * <LI> and </OL> into paragraph breaks, line breaks and list numbers. readTestFormatting reports a
 * similar walk on standard output, and entities are decoded by decodeHTML only after tags are
 * removed.
 */
package net.talvomex.rssp.console.export;

import com.klg.jclass.page.JCDocument;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvomex.rssp.console.I18n;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

public class TagsHTMLStripper {

 /**
  * Tags are matched with equals against the whole text from '<' to '>', so only these exact
  * upper-case forms without attributes are recognised; "<li>" or "<P class=x>" are stripped but
  * otherwise ignored.
  */
 private static final String NEWPARAGRAPH = "<P>";
 private static final String NEWLIST = "<LI>";
 private static final String NEWORDEREDLIST = "<OL>";
 private static final String NEWUNORDEREDLIST = "<UL>";
 private static final String ENDNEWPARAGRAPH = "</P>";
 private static final String ENDUNORDEREDLIST = "</UL>";
 private static final String ENDORDEREDLIST = "</OL>";
 private static final String ENDNEWLIST = "</LI>";

 /**
  * Reproduces only the <LI> numbering of the two-argument readFormatting: <P> and </OL> are just
  * printed as found tags, and text after the last tag is never printed.
  */
 public void readTestFormatting(String inputStr)
 {
  int numchars = inputStr.length();
  StringBuffer oldBuffer = new StringBuffer();
  oldBuffer.append(inputStr);
  char[] buf = inputStr.toCharArray();
  StringBuffer newBuffer = new StringBuffer();
  boolean intag = false;
   String previousTag = null;
  int tagBeginIndex = 0;
  int index = -1;

  for (int i = 0; i < numchars; i++) {
   if (!intag) {
    if (buf[i] == '<') {
     if( newBuffer.length() >0 )
     {
      System.out.println(" String To display :" + decodeHTML(newBuffer.toString()));
     newBuffer.delete(0, newBuffer.length());
     }
     tagBeginIndex = i;
     intag = true;
    } else {
     newBuffer.append(buf[i]);
    }
   } else if (buf[i] == '>') {
    String tag = oldBuffer.substring(tagBeginIndex, i + 1);
    System.out.println("Tag Found is : " + tag);
    if (previousTag == null) previousTag = tag;
    if (tag.equals(NEWLIST)) {

     if (previousTag.equals(NEWORDEREDLIST)) {
      //start new ordered list
      index = 0;
      index++;
      System.out.println("List index " +index);
      System.out.println("Append ORDERED List: Hence, tab and new line ");
     } else if (previousTag.equals(NEWLIST) || previousTag.equals(ENDNEWLIST)) {
      if (index != -1) {
       index++;
       System.out.println("List index " +index);
       System.out.println("Append ORDERED List: Hence, tab and new line ");
      } else {
       System.out.println("Append UNORDERDED List: Hence, tab and new line ");
      }

     }
    }

    intag = false;
    previousTag = tag;
   }

  }

 }

 /**
  * Drops every character from a '<' up to and including the next '>', then decodes the rest, e.g.
  * "<P>x &lt; y</P>" yields "x < y". Because decoding comes last, an encoded "&lt;" ends up as a
  * literal '<' instead of opening a tag; after an unclosed '<' everything is dropped.
  */
 public String readFormatting(String inputStr) {
  int numchars = inputStr.length();

  char[] buf = inputStr.toCharArray();

  StringBuffer newBuffer = new StringBuffer();
  boolean intag = false;


  for (int i = 0; i < numchars; i++) {
   if (!intag) {
    if (buf[i] == '<') {
     intag = true;
    } else {
     newBuffer.append(buf[i]);
    }
   } else if (buf[i] == '>') {

    intag = false;
   }

  }
  return decodeHTML(newBuffer.toString());
 }


 /**
  * Each text run is printed when the next tag starts, so text always reaches the flow before that
  * tag's line or paragraph break.
  */
 public void readFormatting(String inputStr, JCDocument doc) {
  int numchars = inputStr.length();
  StringBuffer oldBuffer = new StringBuffer(inputStr);
  char[] buf = inputStr.toCharArray();

  StringBuffer newBuffer = new StringBuffer();
  boolean intag = false;
  String previousTag = null;
  int tagBeginIndex = 0;
  // -1 means no ordered list is open; otherwise it holds the number of the last item printed.
  int index = -1;


  for (int i = 0; i < numchars; i++) {
   if (!intag) {
    if (buf[i] == '<') {
     if( newBuffer.length() >0 )
     {
     safeDocPrint(doc, decodeHTML(newBuffer.toString()));
     newBuffer.delete(0, newBuffer.length());
     }
     tagBeginIndex = i;
     intag = true;
    } else {
     newBuffer.append(buf[i]);
    }
   } else if (buf[i] == '>') {
    String tag = oldBuffer.substring(tagBeginIndex, i + 1);
    // On the first tag previousTag is seeded with that tag itself, so a leading <LI> looks like it
    // follows another <LI> and, with index at -1, gets only a new line.
    if (previousTag == null) previousTag = tag;
    if (tag.equals(NEWLIST)) {

     // Only tags are stored in previousTag, so the whitespace text between "<OL>  <LI>" in the
     // sample does not stop numbering from starting.
     if (previousTag.equals(NEWORDEREDLIST)) {
      //start new ordered list
      index = 0;
      // index goes from 0 to 1, so the first item prints "1. "; later items after <LI> or </LI>
      // print "2.", "3." and so on.
      String number = ++index + ". ";
      doc.getFlow().newLine();
      doc.getFlow().print(number);
     } else if (previousTag.equals(NEWLIST) || previousTag.equals(ENDNEWLIST)) {
      if (index != -1) {
       String number = ++index + ".";
       doc.getFlow().newLine();
       doc.getFlow().print(number);
      } else {
       // With no ordered list open the item gets a line break but no number.
       doc.getFlow().newLine();
      }
     }
    } else if (tag.equals(NEWPARAGRAPH)) {
     doc.getFlow().newParagraph();
    } else if (tag.equals(ENDORDEREDLIST)) {
     // Closing the ordered list stops numbering so later <LI> tags are not counted on.
     index = -1;
    }
    intag = false;
    previousTag = tag;
   }

  }
  // print any text that follows the last tag
  if( newBuffer.length() >0 )
  {
   safeDocPrint(doc, decodeHTML(newBuffer.toString()));
  }
 }

 /**
  * null and "" are returned unchanged. "&amp;" is replaced first, so "&amp;lt;" becomes "<" and
  * not "&lt;". Matching ignores case.
  */
 public static String decodeHTML(String string) {
  if (string == null)
   return null;
  if (string.length() == 0)
   return string;
  /* BOTTOM LINE : &amp; = &, &quot;= ', &lt;=< , &gt;= >, &mdash;= " */
  Pattern pattern = Pattern.compile("&amp;", Pattern.CASE_INSENSITIVE);
  Matcher matcher = pattern.matcher(string);
  String output = matcher.replaceAll("&");

  pattern = Pattern.compile("&quot;", Pattern.CASE_INSENSITIVE);
  matcher = pattern.matcher(output);
  output = matcher.replaceAll("\'");

  pattern = Pattern.compile("&lt;", Pattern.CASE_INSENSITIVE);
  matcher = pattern.matcher(output);
  output = matcher.replaceAll("<");

  pattern = Pattern.compile("&gt;", Pattern.CASE_INSENSITIVE);
  matcher = pattern.matcher(output);
  output = matcher.replaceAll(">");

  pattern = Pattern.compile("&mdash;", Pattern.CASE_INSENSITIVE);
  matcher = pattern.matcher(output);
  output = matcher.replaceAll("\"");

  return output;
 }

 /**
  * When print throws ArrayIndexOutOfBoundsException the text is logged and printed again through
  * StringUtil.stripSpecialCharacters; if that fails too, the localized
  * "PDFFileExporter.specialCharacterError" text is printed in its place. Anything the last print
  * throws reaches the caller.
  */
 private void safeDocPrint(JCDocument doc, String printString)
 {
  try
 {
  doc.getFlow().print(printString);
 }
 catch ( ArrayIndexOutOfBoundsException aie)
  {
   try
   {
  Logger.getLogger( getClass().getName()).error("PDF formatting failed for :\n" + printString + "\n");
  doc.getFlow().print( StringUtil.stripSpecialCharacters(printString));
  }
  catch( ArrayIndexOutOfBoundsException aie2)
  {
   doc.getFlow().print(I18n.getInstance().getI18n("PDFFileExporter.specialCharacterError"));
  }
 }
 }

 /**
  * Feeds readTestFormatting a sample with one paragraph and a three-item ordered list containing
  * encoded angle brackets.
  */
 public static void main(String args[]) {
  TagsHTMLStripper test = new TagsHTMLStripper();
  String testStr = "<P>To create a mail file for a user :</P>  <OL>  <LI>Use the command 'touch &lt;mailfile&gt;', where &lt;mailfile&gt; is the file in the mail file directory whose name is the same as the account name.</LI>  <LI>Set the appropriate ownership on the file using 'chown &lt;account&gt;:&lt;group&gt; &lt;mailfile&gt;', where &lt;account&gt; is the mail file's associated account, &lt;group&gt; is the mail directory's group.</LI>  <LI>Set the permissions on the file so only the associated account can access it using the command : 'chmod 600 &lt;mailfile&gt;'.</LI>  </OL>";
  test.readTestFormatting(testStr);
 }
}
