/*
 * Restricts a Swing file chooser to one export format chosen by a FILE_ code, giving its localized
 * description and the extension exporters can use. The constructor stores the code first because
 * setDescription and setExtension both read it. The description array is indexed by that code, so
 * its order must match the constant values 0 to 6.
 */
package net.talvomex.rssp.console.export;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import net.talvomex.rssp.i18n.I18nCommon;

public class BasicFileFilter extends FileFilter {

       /**
        * The codes double as desc indexes, so a new format needs a constant, a description at the
        * matching array position and a switch case.
        */
       public static final int FILE_PDF = 0;
       public static final int FILE_HTML = 1;
       public static final int FILE_CSV = 2;
       public static final int FILE_XLS = 3;
       public static final int FILE_GIF = 4;
       public static final int FILE_JPG = 5;
       public static final int FILE_TXT = 6;
       
       private String[] desc;
       private int fileType;
       protected String fileExtension;

       /**
        * A code outside 0 to 6 still constructs, with a placeholder extension that no dotted file
        * extension equals, but getDescription then throws ArrayIndexOutOfBoundsException.
        */
       public BasicFileFilter(int fileType) {
              super();
              this.fileType = fileType;
              setDescription();
              setExtension();
       }

       private void setDescription() {
              String fileStr = I18nCommon.FILE.getString();
              String pdf = "PDF " + fileStr + " (*.pdf)";
              String html ="HTML " + fileStr + " (*.html)";
              String csv = "CSV " + fileStr + " (*.csv)";
              String xls ="XLS " + fileStr + " (*.xls)";
              String gif = "GIF " + fileStr + " (*.gif)";
              String jpg = "JPG " + fileStr + " (*.jpg)";
              String txt = "TXT " + fileStr + " (*.txt)";
              desc = new String[] {pdf, html, csv, xls, gif, jpg, txt};
       }
       
       public boolean accept (File file) {
              // Directories always pass so the user can browse into them.
              if (file.isDirectory()) {
                     return true;
              }

              String extension = null;
              String fileName = file.getName();
              // The extension runs from the last dot to the end, dot included, and is compared
              // ignoring case. Example: Report.CSV gives .csv and matches the CSV filter, while
              // .csv (dot at index 0) and report. (trailing dot) have no extension and are
              // rejected.
              int dotIndex = fileName.lastIndexOf('.');

              if (dotIndex > 0 && dotIndex < fileName.length()-1) {
                     extension = fileName.substring(dotIndex).toLowerCase();
              }

              if (extension != null) {
                     return extension.equalsIgnoreCase(fileExtension);
              }
              return false;
       }


       public String getDescription() {
              return desc[fileType];
       }
       
       /**
        * Includes the leading dot, such as .pdf.
        */
       public String getExtension() {
              return fileExtension;
       }

       public int getFileType() {
              return fileType;
       }

       private void setExtension() {
              switch(fileType) {
                     case FILE_CSV:
                            fileExtension = ".csv";
                            break;
                     case FILE_HTML:
                            fileExtension = ".html";
                            break;
                     case FILE_PDF:
                            fileExtension = ".pdf";
                            break;
                     case FILE_GIF:
                            fileExtension = ".gif";
                            break;
                     case FILE_JPG:
                            fileExtension = ".jpg";
                            break;
                     case FILE_TXT:
                            fileExtension = ".txt";
                            break;
                     case FILE_XLS:
                            fileExtension = ".xls";
                            break;
                     default:
                            fileExtension = "unspported";
              }
       }       
      
}
