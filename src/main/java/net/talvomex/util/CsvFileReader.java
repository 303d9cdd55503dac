package net.talvomex.util;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * CsvFileReader<br>
 * Reads a row of a csv file that may include time stamps, filenames, "quoted" strings
 * including quotes and commas, and returns it as a CsvRow object.
 * Each row may contain any number of fields delimited by commas.
 *
 * GRAMMAR (roughly).<br>
 * line => (field ("," field)*) CRLF <br>
 * field => ( '"'  [^'"']*  '"' )   //quoted fields <br>
 * | ( [^',']* )                      //unquoted fields <br>
 * | ( ',' )                         //empty fields <br>
 * Single quotes are literal characters, and CRLF is carriage
 * return + line feed.
 **/
public class CsvFileReader {
    private static final int State__StartRecord = 0;
    private static final int State__StartField = 1;
    private static final int State__QuotedField = 2;
    private static final int State__QuotedField_FoundQuote = 3;
    private static final int State__QuotedField_IgnoreTrailing = 4;
    private static final int State__UnquotedField = 5;
    private static final int State__EndField = 6;
    private static final int State__EndRecord = 7;
    private static final int State__FoundCR = 8;
    private static final int State__EmptyField = 9;

    private static final char[] Quote = { '\"' }; //quoted fields
    private static final char[] Comma = { ',' }; //field delimiter
    private static final char[] Newline = { '\n' }; //line feed
    private static final char[] CarriageReturn = { '\r' }; //carriage return

    private static final int EOF = -1;

    private CsvFileReader() {
    }

    /**
     * Method to read one row of a csv file and return it as a CsvRow object.
     * @param csvFile BufferedReader object that has opened a csv file
     * @return A CsvRow object representing a row of data in the csv file.
     */
    public static CsvRow readCsvRow(BufferedReader csvFile) {
        if(csvFile == null) {
            return null;
        }
        CsvRow row = new CsvRow();

        if(row == null) {
            return row;
        }
        // The count starts at one because every record holds at least one field, even when that
        // field is empty.
        row.initializeFieldCount(1);
        row.initializeLineCount(0);
        char[] ch = new char[1]; //char to read in
        StringBuffer buffer = new StringBuffer(80);
        int state = State__StartRecord;
        int charsRead = 0;
        boolean emptyInput = false;
        try {
            charsRead = csvFile.read(ch);
            // The first character is read before the loop so that the StartRecord state can detect
            // an empty input at once.
            if(ch[0] == Newline[0]) {
                row.increaseLineCount();
            }
            // "continue" re-examines the current character in the new state; "break" reads the next one.
            while(state != State__EndRecord) {
                switch(state) {
                    case State__StartRecord:
                        if(charsRead == EOF) {
                            emptyInput = true;
                            state = State__EndRecord;
                        } else {
                            state = State__StartField;
                        }
                        continue;
                    case State__StartField:
                        // A comma, line feed or end of file right at a field start yields an empty
                        // field, so ",," gives an empty string between the commas.
                        if(ch[0] == Comma[0] || ch[0] == Newline[0] || charsRead == EOF) {
                            state = State__EmptyField;
                            continue;
                        } else if(ch[0] == Quote[0]) {
                            state = State__QuotedField;
                        } else if(ch[0] == CarriageReturn[0]) {
                            state = State__FoundCR;
                        } else {
                            buffer = buffer.append(ch);
                            state = State__UnquotedField;
                        }
                        break;
                    case State__QuotedField:
                        if(charsRead == EOF) {
                            state = State__EndField;
                            continue;
                        } else if(ch[0] == Quote[0]) {
                            state = State__QuotedField_FoundQuote;
                        } else {
                            buffer = buffer.append(ch);
                        }
                        break;
                    case State__QuotedField_FoundQuote:
                        // A closing quote ends the field only when a delimiter follows; a second
                        // quote right after it is an escaped quote, so "a""b" reads as a"b.
                        if(ch[0] == Comma[0] || ch[0] == Newline[0] || charsRead == EOF) {
                            state = State__EndField;
                            continue;
                        } else if(ch[0] == Quote[0]) {
                            buffer = buffer.append(ch);
                            state = State__QuotedField;
                        } else if(ch[0] == CarriageReturn[0]) {
                            state = State__FoundCR;
                        } else {
                            // Characters after the closing quote and before the next delimiter are
                            // dropped, so "ab"x,y gives fields ab and y.
                            state = State__QuotedField_IgnoreTrailing;
                        }
                        break;
                    case State__QuotedField_IgnoreTrailing:
                        if(ch[0] == Comma[0] || ch[0] == Newline[0] || charsRead == EOF) {
                            state = State__EndField;
                            continue;
                        } else if(ch[0] == CarriageReturn[0]) {
                            state = State__FoundCR;
                        }
                        break;
                    case State__UnquotedField:
                        if(ch[0] == Comma[0] || ch[0] == Newline[0] || charsRead == EOF) {
                            state = State__EndField;
                            continue;
                        } else if(ch[0] == CarriageReturn[0]) {
                            state = State__FoundCR;
                        } else {
                            buffer = buffer.append(ch);
                        }
                        break;
                    case State__EmptyField:
                        state = State__EndField;
                        continue;
                    // The field is stored before the decision; the field count is raised only when
                    // another field follows, so it stays equal to the number of stored fields.
                    case State__EndField:
                        row.setField(buffer.toString());
                        if(ch[0] == Newline[0] || charsRead == EOF) {
                            state = State__EndRecord;
                            continue;
                        } else if(ch[0] == CarriageReturn[0]) {
                            state = State__FoundCR;
                        } else {
                            row.increaseFieldCount();
                            // The buffer is reused across fields and must be emptied before the
                            // next field starts.
                            buffer.delete(0, buffer.length());
                            state = State__StartField;
                        }
                        break;
                    // A carriage return is dropped only when a delimiter follows it; in any other
                    // case the next character is appended and the return itself is lost.
                    case State__FoundCR:
                        if(ch[0] == Comma[0] || ch[0] == Newline[0] || charsRead == EOF) {
                            state = State__EndField;
                            continue;
                        } else {
                            buffer = buffer.append(ch);
                        }
                        break;
                } //end switch
                charsRead = csvFile.read(ch);
                // Each line feed read here is counted, including one inside a quoted field, so a
                // quoted field that spans lines raises the line count by more than one.
                if(ch[0] == Newline[0]) {
                    row.increaseLineCount();
                }
            }
        } catch(IOException e) {
            e.printStackTrace();
            Logger.getLogger(CsvFileReader.class.getName()).error("IO Exception " +
                "has occurred while reading the CSV file" + e.getMessage());
            // On a read error the partial row is dropped and null is returned, the same as at end
            // of file.
            row = null;
        } //end catch
        /*
         * Return null when at the end-of-file.
         */
        if(emptyInput) {
            row = null;
        }
        return row;
    }

}
