package net.talvomex.rssp.console.export;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ExportTimeSpan;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public abstract class AbstractExportParameters implements ExportParameters, Serializable
{
  private Integer sourceType;    
  private String outFilePathName;
  private ExportTimeSpan timeSpan;
  private Integer outType;
  private File outputFile;
  private Boolean shouldOverwriteFile;
  /**
   * These English names are defaults. The static block at the end replaces them with localized
   * text, which is why they are not final.
   */
  private static String HTMLFile = "HTML File";
  private static String PDFFile = "PDF File";
  private static String CSVFile = "CSV File";
  private static String XLSFile = "XLS File";
  private static String UnknownFile = "File type not supported";

  public AbstractExportParameters(){}
  
  public AbstractExportParameters(Integer sourceType,
                                  String outFilePathName,
                                  ExportTimeSpan timeSpan,
                                  Integer outType,
                                  Boolean shoudlOverwriteFile)
  {
    this.sourceType = sourceType;
    this.outFilePathName = outFilePathName;
    this.timeSpan = timeSpan;
    this.outType = outType;
    shouldOverwriteFile = shoudlOverwriteFile;
  }
  
  public abstract String generateStringForStorage()
    throws CommandIssueException;
  
  public int getOutType()
  {
    // An unset output type reads as 0, which getOutputTypeName maps to PDF.
    return outType == null ? 0 : outType.intValue();
  }
  
  /**
   * Codes are 0 PDF, 1 HTML, 2 CSV and 3 XLS, and any other code gives the unsupported text. A
   * null argument throws on unboxing.
   */
  public String getOutputTypeName(Integer outputType)
  {
      switch (outputType.intValue())
      {
      case 0:   return PDFFile;
      case 1:   return HTMLFile;
      case 2:   return CSVFile;
      case 3:   return XLSFile;
      default:  return UnknownFile;
      }
  }
  
  public int getSourceType()
  {
    return sourceType == null ? 0 : sourceType.intValue();
  }

  public String getOutFilePathName()
  {
    return outFilePathName;
  }
  
  public void setOutFilePathName(String outFilePathName)
  {
    this.outFilePathName = outFilePathName;
  }

  public ExportTimeSpan getTimeSpan()
  {
    return timeSpan;
  }
  
  /**
   * The File is built once and cached. Later calls still run validateFilename, which can throw,
   * but then return the cached file.
   */
  public File getOutFile() throws DataExportingException
  {
    // Runs first because it may append the default extension, and the name built below must
    // include it.
    validateFilename();
    if (outputFile == null)
    {
      if (shouldOverwriteFile())
      {
        outputFile = new File(getOutFilePathName());
      }
      else
      {
        String fileName = getOutFilePathName();
        outputFile = new File(fileName);
        try
        {   // get a different name if necessary
          // When the path is a directory, the export is written to a file named "export" inside
          // it, which then gets a date.
          if (outputFile.isDirectory())
          {
            outputFile = new File(outputFile, "export");
            fileName = outputFile.getPath();
          }
          // Without overwrite, a timestamp goes into the name, so two names differ only when their
          // times differ by at least a second.
          fileName = fixupFileName(fileName, new Date());
          outputFile = new File(fileName);
        }
        catch (SecurityException exc)
        {
          // Thrown by isDirectory when file access is denied.
          throw new DataExportingException(new LocalizedMessage("exportFileSecurityRestriction"));
        }
      }
    }
    // The output file path name could be set using only the file name.  While an attempt was made
    // to fix this in validateFilename, we still make sure the path name is complete 
    outFilePathName = outputFile.getAbsolutePath();

    return outputFile;
  }
  
  /**
   * Returns where necessary a modified filename which consists of the original name broken up so 
   * that the date fits between the filename and its extension (if it has one).  It is assumed that
   * fileName is a valid file path name
   * @param fileName - the filename we attempt to convert to a unique name
   * @param date - The date used to make the name unique
   * @return a filename which is unique to the supplied date
   */
  public static String fixupFileName(String fileName, Date date)
  {
      /* Place the date between the name and extension if there is one; a date already
       * present in that position is replaced
       */
      int indexExt = fileName.lastIndexOf('.');
      // The dot before the extension dot, if any. When there is no dot at all, both indexes are -1
      // and the date check is skipped.
      int indexDate = fileName.lastIndexOf('.',indexExt -1);
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
      if(indexDate != -1 && indexDate+1<indexExt)
      {
          String dateStr = fileName.substring(indexDate+1,indexExt);
          try
          {
              // parse only needs the start of the segment to match the pattern, and it is lenient,
              // so such a segment is treated as an old date and removed.
              dateFormat.parse(dateStr);
              fileName = fileName.substring(0,indexDate) + fileName.substring(indexExt);
              // After the old date is removed, its dot becomes the start of the extension.
              indexExt = indexDate;
          }
          catch(ParseException ex){}
      }
      if (indexExt != -1)
      {
        // For example, "report.csv" becomes "report.<yyyy-MM-dd-HH-mm-ss>.csv". Likewise
        // "report.<old stamp>.csv" becomes "report.<new stamp>.csv", with no second stamp added.
        fileName = fileName.substring(0,indexExt) + "." + dateFormat.format(date) + fileName.substring(indexExt,fileName.length());
      }
      else
      {
        // A name with no dot keeps a trailing dot: "report" becomes "report.<stamp>.".
        fileName += ("." + dateFormat.format(date) + ".");
      }
      
      return fileName;
  }

  /**
   * The following checks are performed on the File Name:
   * 1. Does the directory exist if a directory structure has been provided?
   * 2. The system uses a Generic file filter to check if the name matches a supported filter 
   *    or if it has a file extension.  If it does not have an extension the default out put
   *    extension is appended to the file name.
   *    
   * @throws DataExportingException  
   */
  public void validateFilename() throws DataExportingException
  {
    // A null path name makes the File constructor throw NullPointerException.
    File file = new File(getOutFilePathName());
    File parent = file.getParentFile();

    //Check to see if the directory specified for the file name exists
    if (parent != null)
    {
      // Only an explicit parent directory is checked. A bare file name has no parent and passes.
      if (!parent.exists())
      {
          throw new DataExportingException(new LocalizedMessage("exportDirNotExist"));
      }
    }
    
    //We do not want any errors being thrown for missing file extensions
    //If none is found, we will add the default extension
    BasicFileFilter fileFilter = new BasicFileFilter(getOutType());
    if (!fileFilter.accept(file))
    {
      // Only the stored path name changes; the local file is not rebuilt. Once the extension is
      // added the filter accepts the name, so repeated calls do not append it again.
      setOutFilePathName(getOutFilePathName() + fileFilter.getExtension());
    }
  }
  
  @Override
  public void setOutputFilePathName(String filePathName)
  {
      this.outFilePathName = filePathName;
  }
  
  public boolean shouldOverwriteFile() 
  {
      // An unset flag means do not overwrite.
      return (shouldOverwriteFile != null) ? shouldOverwriteFile.booleanValue() : false;
  }

  static {
      // Any failure here keeps the English defaults so that loading the class does not fail.
      try 
      {
          HTMLFile = I18n.getInstance().getI18n("AbstractExportParameters.HTMLFile");
          PDFFile = I18n.getInstance().getI18n("AbstractExportParameters.PDFFile");
          CSVFile = I18n.getInstance().getI18n("AbstractExportParameters.CSVFile");
          XLSFile = I18n.getInstance().getI18n("AbstractExportParameters.XLSFile");
          UnknownFile = I18n.getInstance().getI18n("AbstractExportParameters.UnknownFile");
      } catch (Exception ex) {
          // keep the default names
      }
  }
}
