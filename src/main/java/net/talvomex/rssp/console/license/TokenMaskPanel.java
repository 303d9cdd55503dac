/*
 * Swing panel for entering a token as eight five-character groups, with dash labels between the
 * fields. All fields share one MaskFormatter whose "H" mask accepts hex characters, with '0' as
 * the placeholder. getText joins the fields with dashes, and setText(String) splits dash-separated
 * text back into them. A paste into any field calls back into setText(text, index, caret), so the
 * clipboard text runs across that field and those after it.
 */
package net.talvomex.rssp.console.license;

import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.text.ParseException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.MaskFormatter;

import net.talvomex.gui.StandardDialog;
import net.talvomex.util.MaxLengthDocument;

public class TokenMaskPanel extends JPanel
{

    //~ Static variables/initializers /////////////////////////////////////////

    private static final String TOKEN_FORMAT_MASK = "HHHHH";
    /**
     * Eight groups of five give 40 token characters; getText returns 47 characters including seven
     * dashes.
     */
    private static final int FIELD_COUNT = 8;
    private static final int FIELD_SIZE = 5;

    //~ Instance variables ////////////////////////////////////////////////////

    /**
     * Text field whose paste spreads the clipboard text over the panel's fields,
     * starting at this field's index and caret position.
     */
    class spreadPasteFormattedTextField extends JFormattedTextField
    {

        private TokenMaskPanel tokenMaskPanel;
        /**
         * Each field knows its panel and its position so that a paste can be forwarded with the
         * right starting field.
         */
        private int textFieldIndex;

        public spreadPasteFormattedTextField(MaskFormatter mf, TokenMaskPanel tokenMaskPanel, int textFieldIndex)
        {
            super(mf);
            this.tokenMaskPanel = tokenMaskPanel;
            this.textFieldIndex = textFieldIndex;

        }

        /**
         * Replaces the default paste, which would insert the text into this field only.
         */
        public void paste()
        {

            Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            String text = new String();
            try
            {
                if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor))
                {
                    text = (String) t.getTransferData(DataFlavor.stringFlavor);
		   
                    // Commits the current edit before its value is read back in setText. A
                    // ParseException here, or any clipboard failure, is swallowed and the paste
                    // does nothing.
                    commitEdit();
                    // The caret splits the field: characters before it are kept and the pasted
                    // text fills from there.
                    tokenMaskPanel.setText(text, textFieldIndex, getCaretPosition());
   
                }
            }
            catch (ParseException pe)
            {
            }
            catch (UnsupportedFlavorException e)
            {
            }
            catch (IOException e)
            {
            }
        }
    }

    private spreadPasteFormattedTextField[] formattedTextField = new spreadPasteFormattedTextField[FIELD_COUNT];

    //~ Constructors //////////////////////////////////////////////////////////

    public TokenMaskPanel()
    {
        try
        {
            MaskFormatter mf = new MaskFormatter(TOKEN_FORMAT_MASK);
            // Keystrokes that do not fit the hex mask are rejected rather than shown.
            mf.setAllowsInvalid(false);
            mf.setPlaceholderCharacter('0');
            setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

            int fieldCountMinusOne = FIELD_COUNT - 1;

            for (int i = 0; i < FIELD_COUNT; i++)
            {
                formattedTextField[i] = new spreadPasteFormattedTextField(mf, this, i);
                formattedTextField[i].setColumns(FIELD_SIZE);
                formattedTextField[i].setCaretPosition(0);
                formattedTextField[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
                // MaxLengthDocument(FIELD_SIZE) caps each field at five characters.
                formattedTextField[i].setDocument(new MaxLengthDocument(FIELD_SIZE));
                formattedTextField[i].setValue("00000");
                add(formattedTextField[i]);

                // Adds a dash after every field but the last, seven in all.
                if (i < fieldCountMinusOne)
                {
                    JLabel dashLabel = new JLabel("-");
                    dashLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                    add(dashLabel);
                }

                formattedTextField[0].requestFocus();
            }
        }
        catch (Exception ex)
        {
            // Any exception is only printed, leaving the panel with whatever fields were added
            // before it.
            ex.printStackTrace();
        }
    }

    //~ Methods ///////////////////////////////////////////////////////////////

    public void setText(String text)
    {
        // Tokens are split on '-', trimmed and right-padded with '0', so "AB-1" fills the first
        // two fields with "AB000" and "10000". Tokens beyond the eighth are ignored, fields with
        // no token keep their old values, and tokens longer than five characters are passed on
        // uncut.
        StringTokenizer st = new StringTokenizer(text.trim(), "-");
        int i = 0;

        while (st.hasMoreElements() && (i < FIELD_COUNT))
        {
            String token = st.nextToken().trim();
            StringBuffer sb = new StringBuffer(token);

            while (sb.length() < FIELD_SIZE)
            {
                sb.append("0");
            }

            formattedTextField[i++].setValue(sb.toString());
        }
    }

    /**
     * Spreads the given text over the fields, starting at field textFieldIndex
     * at caretOffset. Dashes are skipped and short fields are padded with zeros.
     */
    public void setText(String text, int textFieldIndex, int caretOffset)
    {
	    // Pasting "12345-67890" into field 2 with the caret at 2 while it holds "ABCDE": the field
	    // keeps "AB" and takes "123", giving "AB123". Field 3 takes 4 and 5, skips the dash, then
	    // takes 6, 7 and 8, giving "45678". Field 4 takes "90" and is padded to "90000".
	    char tokenStringArray[] = text.trim().toCharArray();
	    
	    int i = textFieldIndex;
	    int tokenOffset = 0;
	    //number of chars required from token available data;
	    int charRequired = FIELD_SIZE - caretOffset;   
	    // substring needs caretOffset to be no more than the length of the current value,
	    // otherwise it throws.
	    String currentTextFieldValue = (String)formattedTextField[i].getValue();
	    // carry over chars from previous text field value

	    // TODO should parse the values in the textfields up to the caret position
	    String textFieldValue = currentTextFieldValue.substring(0, caretOffset);

	    // Stops when the pasted text runs out or after the last field, so extra text is dropped.
	    while(i < FIELD_COUNT && tokenOffset < tokenStringArray.length)
	    {
		StringBuffer fieldBuffer = new StringBuffer();
		while(charRequired > 0 && tokenOffset < tokenStringArray.length)
		{
		    if(tokenStringArray[tokenOffset] != '-')
		    {
			fieldBuffer.append(tokenStringArray[tokenOffset]);			
			--charRequired;
		    }
		    tokenOffset++;
		}
		// running off the token and still have chars still required.
		while(charRequired > 0)
		{
		    fieldBuffer.append("0");
		    --charRequired;
		}

		// append any left over chars from current field to new field
		textFieldValue = textFieldValue.concat(fieldBuffer.toString());
		try
		{			
		    // Text the formatter rejects resets the field to all zeros instead of being shown.
		    formattedTextField[i].getFormatter().stringToValue(textFieldValue);
		    
		    formattedTextField[i].setText(textFieldValue);
		}
		catch (ParseException pe)
		{
		    formattedTextField[i].setText("00000");
		}
		//reinitialize for next field
		charRequired = FIELD_SIZE;
		textFieldValue = new String();
		// Each filled field asks for focus in turn, so the last one written ends up focused.
		formattedTextField[i].requestFocusInWindow();
		i++;

	    } 	    	
    }
    
    public String getText()
    {
        StringBuffer sb = new StringBuffer();
        int fieldCountMinusOne = FIELD_COUNT - 1;

        for (int i = 0; i < FIELD_COUNT; i++)
        {
            sb.append(formattedTextField[i].getText());

            if (i < fieldCountMinusOne)
            {
                sb.append("-");
            }
        }

        return sb.toString();
    }

    /**
     * Only the fields are toggled; isEnabled below reports the state of the first field.
     */
    public void setEnabled(boolean enabled)
    {
        for (int i = 0; i < FIELD_COUNT; i++)
        {
            formattedTextField[i].setEnabled(enabled);
        }
    }

    public boolean isEnabled()
    {
        return formattedTextField[0].isEnabled();
    }

    public String toString()
    {
        return getText();
    }

    /**
     * Shows the panel in an OK/Cancel dialog for manual trying.
     */
    public static void main(String[] args)
    {
        StandardDialog sd = StandardDialog.createOkCancel(null, new TokenMaskPanel(), null);
        sd.showDialog();
    }

}
