package net.talvomex.rssp.console.export;

import java.io.File;

import net.talvomex.rssp.entity.ExportTimeSpan;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;

/**
 * Provide access to the parameters currently being used in the
 * export dialog.  Using this allows us to share the user interface
 * to entering and editing the export parameters of an Run Report command
 * during both immediate and scheduled report creation.
 *
 */
public interface ExportParameters {

  /**
   * Expected to throw when the current file name cannot be used for export.
   */
  public void validateFilename() throws DataExportingException;

  /**
   * Returns the numeric output type, whose user-facing name comes from getOutputTypeName.
   */
  public int getOutType();

  public String generateStringForStorage () throws CommandIssueException;

  /**
   * Returns the same numeric source type codes that DataExporter.print switches on.
   */
  public int getSourceType();

  public String getOutFilePathName ();

  public ExportTimeSpan getTimeSpan();

/**
 *
 * @param outputType Integer
 * @return String - the user friendly name of the OutputType.
 */
  public String getOutputTypeName(Integer outputType);

/**
 *
 * @return Returns a DataExportSource object which is used to provide
 * the cell renderers
 * @throws DataExportingException
 */
  public DataExportSource getDataExportSource() throws DataExportingException;

/**
 *
 * @return return a File object.
 * @throws DataExportingException
 */
public File getOutFile() throws DataExportingException;


/**
 * Set the output file pathname.
 * @param aString
 */
public void setOutputFilePathName (String aString);


   /**
    * should we overwrite a current file??
    * @return
    */
   public boolean shouldOverwriteFile();




}
