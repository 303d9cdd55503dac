/*
 * Stores a generated report as a JPA entity and turns its saved report document into PDF, HTML,
 * CSV or XLS files. setCompressedReportDocument zips a document file into a single-entry byte
 * array held in the lazily loaded content column, and decompressReportDocument unzips it back to a
 * temp file. createOutput takes an already opened IReportDocument and IRenderTask, applies the
 * document's locale and time-zone parameters, and writes the chosen format to a new temp file.
 * Each persistent getter and setter checks pcStateManager first: when it is null the raw field is
 * used, otherwise OpenJPA is told about the access by field index. The pc* members implement the
 * PersistenceCapable contract over those eight indexes, and readExternal/writeExternal serialize
 * detached copies.
 */
package net.talvomex.rssp.entity.report;

import com.ibm.icu.util.TimeZone;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.talvomex.gui.table.TableEntity;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.reporting.BirtReportEngine;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;

import org.apache.log4j.Logger;
import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.DataCache;
import org.apache.openjpa.util.IntId;
import org.apache.openjpa.util.InternalException;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IDataExtractionTask;
import org.eclipse.birt.report.engine.api.IExtractionOption;
import org.eclipse.birt.report.engine.api.IRenderOption;
import org.eclipse.birt.report.engine.api.IRenderTask;
import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.birt.report.engine.api.IResultSetItem;
import org.eclipse.birt.report.engine.api.PDFRenderOption;
import org.eclipse.birt.report.engine.api.RenderOption;
import org.eclipse.birt.report.engine.dataextraction.CSVDataExtractionOption;
import org.eclipse.birt.report.engine.dataextraction.ICSVDataExtractionOption;

/**
 * DataCache(enabled = false) keeps Report rows out of OpenJPA's data cache, so every load reads
 * the database.
 */
@Entity(name = "Report")
@Table(name = "Report")
@DataCache(enabled = false)
public class Report implements Serializable, TableEntity, PersistenceCapable, Externalizable
{
   /**
    * Used only for the debug timing messages of compression and decompression.
    */
   private static final Logger log = Logger.getLogger(Report.class);
   /**
    * Suffix of the temp file that decompressReportDocument creates.
    */
   public static final String REPORT_DOCUMENT_EXTENSION = ".rptdocument";
   /**
    * Zipped report document bytes, state-manager index 0; lazily fetched, see getContent.
    */
   private byte[] content;
   /**
    * Index 2; a mutable Date, which is why readExternal notifies the state manager after restoring
    * it.
    */
   private Date createdOn; //date created
   private User createdBy;//owner
   /**
    * Index 3; null until the database identity column assigns a value, which canBeSavedToDatabase
    * and equals rely on.
    */
   private Integer id;
   /**
    * Index 4; being primitive, it is serialized with writeBoolean and reset to false rather than
    * null by pcClearFields.
    */
   private boolean isShared;
   private ReportTemplate reportTemplate;
   private ReportSettings reportSettings;
   /**
    * Index 5; its join column is nullable, so a report may exist with no linked record, and the
    * constructor leaves it null.
    */
   private QuartzTriggerFiredRecord record;

   /**
    * The no-argument constructor is required by JPA and is used by pcNewInstance and by the static
    * registration block.
    */
   public Report()
   {
   }

   /**
    * Assigns fields directly because a fresh instance has no state manager yet; id stays null,
    * isShared false and record null.
    */
   public Report(ReportTemplate reportTemplate, ReportSettings settings, byte[] content, Date createdOn, User createdBy)
   {
      this.reportTemplate = reportTemplate;
      this.content = content;
      this.createdOn = createdOn;
      this.createdBy = createdBy;
      this.reportSettings = settings;
   }

   /**
    * With property access, mapping annotations sit on getters; IDENTITY means the id is set only
    * after the insert runs.
    */
   @Id
   @GeneratedValue(strategy = GenerationType.IDENTITY)
   @Column(name = "ReportID")
   public Integer getId()
   {
      // Unmanaged instances return the raw field; managed ones first call accessingField with the
      // absolute index (pcInheritedFieldCount + 3) so OpenJPA can load the value before it is
      // read.
      if (pcStateManager == null)
         return pcgetId();
      pcStateManager.accessingField(pcInheritedFieldCount + 3);
      return pcgetId();
   }

   public void setId(Integer id)
   {
      if (pcStateManager == null)
      {
         pcsetId(id);
         return;
      }
      // On the managed path this setter never assigns the field itself; the state manager receives
      // the old and new values and records the change.
      pcStateManager.settingObjectField(this, pcInheritedFieldCount + 3, pcgetId(), id, 0);
   }

   /**
    * Required, eagerly loaded; getValue returns it as column 2.
    */
   @ManyToOne(fetch = FetchType.EAGER)
   @JoinColumn(name = "ReportTemplateID", nullable = false)
   public ReportTemplate getReportTemplate()
   {
      if (pcStateManager == null)
         return pcgetReportTemplate();
      pcStateManager.accessingField(pcInheritedFieldCount + 7);
      return pcgetReportTemplate();
   }

   public void setReportTemplate(ReportTemplate reportTemplate)
   {
      if (pcStateManager == null)
      {
         pcsetReportTemplate(reportTemplate);
         return;
      }
      pcStateManager.settingObjectField(this, pcInheritedFieldCount + 7, pcgetReportTemplate(), reportTemplate, 0);
   }

   /**
    * PERSIST is cascaded, so persisting a new Report also persists its settings; getValue
    * dereferences this object for columns 0 and 1.
    */
   @OneToOne(fetch = FetchType.EAGER, cascade = {CascadeType.MERGE, CascadeType.REFRESH, CascadeType.PERSIST})
   @JoinColumn(name = "ReportSettingsID", nullable = false)
   public ReportSettings getReportSettings()
   {
      if (pcStateManager == null)
         return pcgetReportSettings();
      pcStateManager.accessingField(pcInheritedFieldCount + 6);
      return pcgetReportSettings();
   }

   public void setReportSettings(ReportSettings reportSettings)
   {
      if (pcStateManager == null)
      {
         pcsetReportSettings(reportSettings);
         return;
      }
      pcStateManager.settingObjectField(this, pcInheritedFieldCount + 6, pcgetReportSettings(), reportSettings, 0);
   }

   /**
    * LAZY means the bytes are not loaded with the row; the accessingField call in this getter is
    * what triggers the fetch.
    */
   @Basic(fetch = FetchType.LAZY)
   @Column(name = "ReportContent")
   public byte[] getContent()
   {
      if (pcStateManager == null)
         return pcgetContent();
      pcStateManager.accessingField(pcInheritedFieldCount + 0);
      return pcgetContent();
   }

   public void setContent(byte[] content)
   {
      if (pcStateManager == null)
      {
         pcsetContent(content);
         return;
      }
      pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetContent(), content, 0);
   }

   /** accesses the lazily fetched content so that it gets loaded */
   public void loadContent()
   {
       // Call this while the entity is still managed: decompressReportDocument reads the content
       // field directly and never goes through the state manager, so an unloaded field stays null
       // there.
       this.getContent();
    }

   /**
    * Zip the report document to save space
    */
   public void setCompressedReportDocument(File reportDocument) throws IOException
   {
      // Reads the whole file into an in-memory zip, stores it through setContent, then deletes the
      // source file.
      long startTime = System.currentTimeMillis();

      // The archive is built entirely in memory, so the heap must hold the full compressed
      // document.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ZipOutputStream outputStream = new ZipOutputStream(new BufferedOutputStream(baos));
      // The entry takes the file's name, but decompressReportDocument ignores entry names and
      // reads only the first entry.
      ZipEntry entryOut = new ZipEntry(reportDocument.getName());
      entryOut.setMethod(ZipEntry.DEFLATED);
      outputStream.putNextEntry(entryOut);

      // Closed in the finally block so the file handle is released even if reading or deflating
      // fails.
      RandomAccessFile raf = new RandomAccessFile(reportDocument, "r");
      try
      {
         byte[] buf = new byte[4096]; // 4kb buffer
         int len;
         while ((len = raf.read(buf, 0, buf.length)) != -1)
         {
            outputStream.write(buf, 0, len);
         }
      }
      finally
      {
         raf.close();
      }

      // Closing the zip stream writes the last deflated bytes and the central directory;
      // toByteArray must come after it, or the stored archive would be incomplete.
      outputStream.closeEntry();
      outputStream.flush();
      outputStream.close();

      // Goes through the state manager, so a managed report has its content marked dirty.
      setContent(baos.toByteArray());
      baos.close();
      // The caller's file is gone after this call, so it must not be reused.
      reportDocument.delete();

      long runTime = System.currentTimeMillis() - startTime;
      log.debug("Compressing report document " + reportDocument.getName() + " took "
         + runTime + " milliseconds");
   }

   /** extracts the report document from the compressed zip file */
   public File decompressReportDocument() throws IOException
   {
      // Returns a new temp file holding the unzipped document; nothing here deletes it, so the
      // caller owns that file.
      long startTime = System.currentTimeMillis();
      // Reads the raw content field, bypassing lazy loading; a null array makes
      // ByteArrayInputStream throw NullPointerException.
      ZipInputStream inputStream = new ZipInputStream(new BufferedInputStream(new ByteArrayInputStream(content)));
      // Moves to the first entry only; any later entries are never extracted.
      inputStream.getNextEntry();
      byte[] buf = new byte[4096]; // 4kb buffer
      // unzip the in memory data out to a temp file
      File reportDocumentFile = File.createTempFile("report", Report.REPORT_DOCUMENT_EXTENSION);

      //read compressed report document into a temp file
      FileOutputStream outFileInputStream = new FileOutputStream(reportDocumentFile);
      // The output buffer uses the same 4096-byte size as the read buffer.
      BufferedOutputStream destinationStream = new BufferedOutputStream(outFileInputStream, buf.length);

      int len;
      // read returns -1 at the end of the current entry, which ends the copy.
      while ((len = inputStream.read(buf, 0, buf.length)) != -1)
      {
         destinationStream.write(buf, 0, len);
      }

      // Flush and close before returning, so the file is complete when the caller opens it.
      destinationStream.flush();
      destinationStream.close();
      inputStream.close();

      long runTime = System.currentTimeMillis() - startTime;
      log.debug("Decompressing report document " + reportDocumentFile + " took "
         + runTime + " milliseconds");
      return reportDocumentFile;
   }

   @ManyToOne(cascade = {CascadeType.MERGE, CascadeType.REFRESH})
   @JoinColumn(name = "CreatedByPrincipalID")
   public User getCreatedBy()
   {
      if (pcStateManager == null)
         return pcgetCreatedBy();
      pcStateManager.accessingField(pcInheritedFieldCount + 1);
      return pcgetCreatedBy();
   }

   public void setCreatedBy(User createdBy)
   {
      if (pcStateManager == null)
      {
         pcsetCreatedBy(createdBy);
         return;
      }
      pcStateManager.settingObjectField(this, pcInheritedFieldCount + 1, pcgetCreatedBy(), createdBy, 0);
   }

   @Column(name = "DateCreated")
   public Date getCreatedOn()
   {
      if (pcStateManager == null)
         return pcgetCreatedOn();
      pcStateManager.accessingField(pcInheritedFieldCount + 2);
      return pcgetCreatedOn();
   }

   public void setCreatedOn(Date createdOn)
   {
      if (pcStateManager == null)
      {
         pcsetCreatedOn(createdOn);
         return;
      }
      pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, pcgetCreatedOn(), createdOn, 0);
   }

   @Column(name = "Shared")
   public boolean getIsShared()
   {
      if (pcStateManager == null)
         return pcgetIsShared();
      pcStateManager.accessingField(pcInheritedFieldCount + 4);
      return pcgetIsShared();
   }

   public void setIsShared(boolean shared)
   {
      if (pcStateManager == null)
      {
         pcsetIsShared(shared);
         return;
      }
      pcStateManager.settingBooleanField(this, pcInheritedFieldCount + 4, pcgetIsShared(), shared, 0);
   }

   @OneToOne(fetch = FetchType.EAGER, cascade = {CascadeType.MERGE, CascadeType.REFRESH, CascadeType.PERSIST})
   @JoinColumn(name = "ScheduledJobRunId", nullable = true)
   public QuartzTriggerFiredRecord getRecord()
   {
      if (pcStateManager == null)
         return pcgetRecord();
      pcStateManager.accessingField(pcInheritedFieldCount + 5);
      return pcgetRecord();
   }

   /**
    * True only while id is null, meaning the report has not been inserted; getId may notify the
    * state manager.
    */
   public boolean canBeSavedToDatabase()
   {
      return getId() == null;
   }

   /**
    * Returns a new list each call with PDF, HTML and CSV; createOutput also accepts XLS, which
    * this list leaves out.
    */
   public List<ReportType> getSupportedReportTypes()
   {
      List<ReportType> types = new ArrayList<ReportType>();
      types.add(ReportType.PDF);
      types.add(ReportType.HTML);
      types.add(ReportType.CSV);

      return types;
   }

   public void setRecord(QuartzTriggerFiredRecord record)
   {
      if (pcStateManager == null)
      {
         pcsetRecord(record);
         return;
      }
      pcStateManager.settingObjectField(this, pcInheritedFieldCount + 5, pcgetRecord(), record, 0);
   }

   /**
    * Sets locale and time zone on the render task from document parameters, then dispatches on the
    * requested type; any type not matched returns null, so callers must check the result.
    */
   public ReportOutput createOutput(IRenderTask task, BirtReportEngine reportEngine, ReportType newReportType, IReportDocument reportDocument)
      throws IOException, EngineException
   {
      // Parameter values recorded in the document when it was run, as a raw Map keyed by parameter
      // name.
      Map paramValues = reportDocument.getParameterValues();
      if(paramValues.containsKey("pLocale") && paramValues.get("pLocale") != null)
      {
         // The value goes to Locale(String) as a language code, so "fr" gives French with no
         // country.
         task.setLocale(new Locale((String)paramValues.get("pLocale"))); 
      }
      if(paramValues.containsKey("pTZLabel") && paramValues.get("pTZLabel") != null)
      {
         // The label is resolved with ICU's TimeZone rather than java.util.TimeZone.
         task.setTimeZone(TimeZone.getTimeZone((String)paramValues.get("pTZLabel")));
      }

       // Locale and time zone are set before branching, but the CSV branch uses a separate
       // extraction task, so they do not reach it.
       if (newReportType.equals(ReportType.PDF))
       {
         return createPdfOutput(task);
       }
         else if (newReportType.equals(ReportType.HTML))
       {
         return createHtmlOutput(task);
      }
         //Convert the result to an csv file from binary data
       else if (newReportType.equals(ReportType.CSV))
       {
         return createCSVOutput(reportEngine, reportDocument);
      }
       else if(newReportType.equals(ReportType.XLS))
       {
          return createXLSOutput(task);
       }
   return null;
   }

   /**
    * Renders through the given task with a plain RenderOption whose output format is "xls".
    */
   private ReportOutput createXLSOutput(IRenderTask task) throws EngineException, IOException
   {
      File outputFile = File.createTempFile("report", ".xls");
      OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
      IRenderOption options = new RenderOption();
      options.setOutputFormat("xls");
      options.setOutputStream(outputStream);

      task.setRenderOption(options);
      task.render();
      // Closing flushes the buffered stream so the file is complete before ReportOutput wraps it.
      outputStream.close();
      return new ReportOutput(ReportType.XLS, outputFile);
   }

   /**
    * Builds a new data-extraction task on the same document rather than using the render task,
    * writing raw result-set data instead of laid-out pages.
    */
   private ReportOutput createCSVOutput(BirtReportEngine reportEngine, IReportDocument reportDocument)
      throws EngineException, IOException
   {
      IDataExtractionTask iDataExtract = reportEngine.getEngine().createDataExtractionTask(reportDocument);
      ArrayList list = (ArrayList)iDataExtract.getResultSetList();
      File exractedDataFile = File.createTempFile("report", ".csv");
      OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(exractedDataFile));
      // extract every result set of the document into the same csv file
      for (int ln = 0; ln < list.size(); ln++)
      {
         IResultSetItem resultItem = (IResultSetItem)list.get(ln);
         String reportName = resultItem.getResultSetName();
         iDataExtract.selectResultSet(reportName);
         // A fresh option object per result set, each using a comma separator and the shared
         // output stream.
         ICSVDataExtractionOption option = new CSVDataExtractionOption();
         option.setOutputFormat("csv");
         option.setSeparator(","); //Sets the seperator between field values
         option.setOutputStream(outputStream);
         try
         {
            iDataExtract.extract((IExtractionOption)option);
         }
         catch (BirtException e)
         {
            // Wraps BirtException so the method keeps its declared EngineException and
            // IOException.
            throw new EngineException(e);
         }
      }

      // The task is closed before the stream, and the stream is closed before the file is
      // returned.
      iDataExtract.close();
      outputStream.close();
      return new ReportOutput(ReportType.CSV, exractedDataFile);
   }

   /**
    * Renders the whole document to a temp PDF file with text wrapping and hyphenation turned on.
    */
   private ReportOutput createPdfOutput(IRenderTask task) throws IOException, EngineException
   {
      PDFRenderOption pdfRenderOption = new PDFRenderOption();
      File outputFile = File.createTempFile("report", ".pdf");
      OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
      pdfRenderOption.setOutputStream(outputStream);
      pdfRenderOption.setOutputFormat("pdf");
      //line wrapping
      pdfRenderOption.setOption("pdfRenderOption.textWrapping", Boolean.TRUE);
      pdfRenderOption.setOption("pdfRenderOption.hyphenation", Boolean.TRUE);
      // Formats the PDF emitter may embed directly; these are passed as one semicolon-separated
      // string.
      pdfRenderOption.setSupportedImageFormats("PNG;GIF;JPG;BMP;SVG");
      task.setRenderOption(pdfRenderOption);

      task.render();
      outputStream.close();
      return new ReportOutput(ReportType.PDF, outputFile);
   }

   private ReportOutput createHtmlOutput(IRenderTask task) throws EngineException, IOException
   {
      // htmlPagination set to true asks the HTML emitter for paged output instead of one
      // continuous page.
      HTMLRenderOption options = new HTMLRenderOption();
      options.setOption("htmlPagination", Boolean.TRUE);
      File outputFile = File.createTempFile("report", ".html");
      OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
      options.setOutputStream(outputStream);
      options.setOutputFormat("html");
      // Only SVG is listed as a supported image format for the HTML output.
      options.setSupportedImageFormats("SVG");
      task.setRenderOption(options);

      task.render();
      outputStream.close();
      return new ReportOutput(ReportType.HTML, outputFile);
   }

   /**
    * Table column values: 0 name, 1 description, 2 template, 3 creation date, 4 creator, matching
    * getColumnCount's 5; any other index gives "" rather than null.
    */
   public Object getValue(int i)
   {
      switch (i)
      {
         case 0:
         {
            return getReportSettings().getReportName();
         }
         case 1:
         {
            return getReportSettings().getReportDescription();
         }
         case 2:
         {
            return getReportTemplate();
         }

         case 3:
         {
            return getCreatedOn();
         }
         case 4:
         {
            return getCreatedBy();
         }
      }
      return "";
   }

   public void setValue(int i, Object value)
   {
   }

   /**
    * Transient stops JPA from treating this getter as a mapped property, which property access
    * would otherwise do.
    */
   @Transient
   public int getColumnCount()
   {
      return 5;
   }

 /**
  * Identity is the id alone, read from the raw field; two reports with null ids compare equal, and
  * getClass excludes subclasses.
  */
 @Override
   public boolean equals(Object obj)
   {
      if ( obj == null )
         return false;
      if ( this == obj )
         return true;
      if ( obj == null || getClass() != obj.getClass() )
         return false;

      final Report other = (Report) obj;
      if ( id != null ? !id.equals( other.id ) : other.id != null )
         return false;
      return true;
   }

   @Override
   public int hashCode()
   {
      // Consistent with equals: equal ids give equal hashes, and every unsaved report hashes to 0.
      return id != null ? id.hashCode() : 0;
   }

   /**
    * Null for new or transient instances; transient so default serialization skips it, while
    * writeExternal handles it explicitly.
    */
   protected transient StateManager pcStateManager;
   /**
    * Nothing assigns this, so it keeps its default 0 and absolute field indexes equal local ones.
    */
   private static int pcInheritedFieldCount;
   private transient Object pcDetachedState;
   /**
    * Cached Class objects, each filled on first use by classForName inside the ternaries below.
    */
   static Class byteArrayClass;
   static Class userClass;
   static Class dateClass;
   static Class integerClass;
   static Class quartzTriggerFiredRecordClass;
   static Class reportSettingsClass;
   static Class reportTemplateClass;
   static Class reportClass;
   /**
    * Field names in index order, alphabetical; every pc* switch uses the same order, 0 content
    * through 7 reportTemplate.
    */
   private static String pcFieldNames[] = {
      "content", "createdBy", "createdOn", "id", "isShared", "record", "reportSettings", "reportTemplate"
   };
   /**
    * Parallel to pcFieldNames; isShared uses Boolean.TYPE because it is a primitive.
    */
   private static Class pcFieldTypes[] = {
      byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B")),
      userClass != null ? userClass : (userClass = classForName("net.talvomex.rssp.entity.dash.User")),
      dateClass != null ? dateClass : (dateClass = classForName("java.util.Date")),
      integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer")), Boolean.TYPE,
      quartzTriggerFiredRecordClass != null ? quartzTriggerFiredRecordClass : (quartzTriggerFiredRecordClass = classForName("net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord")),
      reportSettingsClass != null ? reportSettingsClass : (reportSettingsClass = classForName("net.talvomex.rssp.entity.report.ReportSettings")),
      reportTemplateClass != null ? reportTemplateClass : (reportTemplateClass = classForName("net.talvomex.rssp.entity.report.ReportTemplate"))
   };
   /**
    * One flag byte per field, in the same order, passed to PCRegistry along with names and types.
    */
   private static byte pcFieldFlags[] = {
      21, 26, 26, 26, 26, 26, 26, 26
   };
   /**
    * Never assigned, so null is registered, meaning no persistent superclass.
    */
   private static Class pcPCSuperclass;

   /**
    * Registers field metadata and a prototype instance when the class loads; the prototype's
    * pcNewInstance methods are how new managed instances get built.
    */
   static
   {
      PCRegistry.register(reportClass != null ? reportClass : (reportClass = classForName("net.talvomex.rssp.entity.report.Report")), pcFieldNames, pcFieldTypes, pcFieldFlags,
         pcPCSuperclass, "Report", new Report());
   }

   public int pcGetEnhancementContractVersion()
   {
      return 2;
   }

   /**
    * Turns the checked ClassNotFoundException into NoClassDefFoundError so it can be called from
    * static initializers.
    */
   static Class classForName(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException cnfe)
      {
         throw new NoClassDefFoundError(cnfe.getMessage());
      }
   }

   /**
    * Resets every managed field to its default, with false for the primitive isShared.
    */
   protected void pcClearFields()
   {
      pcsetContent(null);
      pcsetCreatedBy(null);
      pcsetCreatedOn(null);
      pcsetId(null);
      pcsetIsShared(false);
      pcsetRecord(null);
      pcsetReportSettings(null);
      pcsetReportTemplate(null);
   }

   /**
    * Builds a blank instance, optionally clears it, attaches sm, then copies the id out of oid,
    * which must be an IntId.
    */
   public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear)
   {
      Report result = new Report();
      if ( clear )
         result.pcClearFields();
      result.pcStateManager = sm;
      result.pcCopyKeyFieldsFromObjectId(oid);
      return result;
   }

   public PersistenceCapable pcNewInstance(StateManager sm, boolean clear)
   {
      Report result = new Report();
      if ( clear )
         result.pcClearFields();
      result.pcStateManager = sm;
      return result;
   }

   /**
    * Eight, matching the lengths of the three metadata arrays.
    */
   protected static int pcGetManagedFieldCount()
   {
      return 8;
   }

   /**
    * Converts the absolute index to a local one, then stores whatever the state manager supplies;
    * for example 3 calls replaceObjectField(this, 3) and passes the result to pcsetId. Negative or
    * above-7 indexes throw.
    */
   public void pcReplaceField(int index)
   {
      index -= pcInheritedFieldCount;
      if ( index < 0 )
         throw new IllegalArgumentException();
      switch ( index )
      {
         case 0:
            pcsetContent((byte[])pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount));
            return;
         case 1:
            pcsetCreatedBy((User)pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount));
            return;
         case 2:
            pcsetCreatedOn((Date)pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount));
            return;
         case 3:
            pcsetId((Integer)pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount));
            return;
         case 4:
            // The primitive field uses the boolean-specific call, so no boxing is involved.
            pcsetIsShared(pcStateManager.replaceBooleanField(this, index + pcInheritedFieldCount));
            return;
         case 5:
            pcsetRecord((QuartzTriggerFiredRecord)pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount));
            return;
         case 6:
            pcsetReportSettings((ReportSettings)pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount));
            return;
         case 7:
            pcsetReportTemplate((ReportTemplate)pcStateManager.replaceObjectField(this, index + pcInheritedFieldCount));
            return;
      }
      throw new IllegalArgumentException();
   }

   /**
    * Processes indexes in the given order; a bad index throws after earlier ones are already
    * replaced.
    */
   public void pcReplaceFields(int indices[])
   {
      for ( int i = 0; i < indices.length; i++ )
         pcReplaceField(indices[i]);

   }

   /**
    * The reverse of pcReplaceField: hands the current raw value at the index to the state manager.
    */
   public void pcProvideField(int index)
   {
      index -= pcInheritedFieldCount;
      if ( index < 0 )
         throw new IllegalArgumentException();
      switch ( index )
      {
         case 0:
            pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, pcgetContent());
            return;
         case 1:
            pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, pcgetCreatedBy());
            return;
         case 2:
            pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, pcgetCreatedOn());
            return;
         case 3:
            pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, pcgetId());
            return;
         case 4:
            pcStateManager.providedBooleanField(this, index + pcInheritedFieldCount, pcgetIsShared());
            return;
         case 5:
            pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, pcgetRecord());
            return;
         case 6:
            pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, pcgetReportSettings());
            return;
         case 7:
            pcStateManager.providedObjectField(this, index + pcInheritedFieldCount, pcgetReportTemplate());
            return;
      }
      throw new IllegalArgumentException();
   }

   public void pcProvideFields(int indices[])
   {
      for ( int i = 0; i < indices.length; i++ )
         pcProvideField(indices[i]);

   }

   /**
    * Copies raw fields from another instance, bypassing the state manager; index rules match
    * pcReplaceField.
    */
   protected void pcCopyField(Report fromObject, int index)
   {
      index -= pcInheritedFieldCount;
      if ( index < 0 )
         throw new IllegalArgumentException();
      switch ( index )
      {
         case 0:
            pcsetContent(fromObject.pcgetContent());
            return;
         case 1:
            pcsetCreatedBy(fromObject.pcgetCreatedBy());
            return;
         case 2:
            pcsetCreatedOn(fromObject.pcgetCreatedOn());
            return;
         case 3:
            pcsetId(fromObject.pcgetId());
            return;
         case 4:
            pcsetIsShared(fromObject.pcgetIsShared());
            return;
         case 5:
            pcsetRecord(fromObject.pcgetRecord());
            return;
         case 6:
            pcsetReportSettings(fromObject.pcgetReportSettings());
            return;
         case 7:
            pcsetReportTemplate(fromObject.pcgetReportTemplate());
            return;
      }
      throw new IllegalArgumentException();
   }

   /**
    * Both instances must share one state manager and it must not be null; both checks run before
    * anything is copied.
    */
   public void pcCopyFields(Object fromObject, int indices[])
   {
      Report other = (Report)fromObject;
      if ( other.pcStateManager != pcStateManager )
         throw new IllegalArgumentException();
      if ( pcStateManager == null )
         throw new IllegalStateException();
      for ( int i = 0; i < indices.length; i++ )
         pcCopyField(other, indices[i]);

   }

   /**
    * This and the following status methods return null or false when no state manager is attached.
    */
   public Object pcGetGenericContext()
   {
      if ( pcStateManager == null )
         return null;
      else
         return pcStateManager.getGenericContext();
   }

   public Object pcFetchObjectId()
   {
      return pcStateManager != null ? pcStateManager.fetchObjectId() : null;
   }

   public boolean pcIsDeleted()
   {
      return pcStateManager != null && pcStateManager.isDeleted();
   }

   /**
    * Lets RedefinitionHelper run its dirty check before the dirty flag is read.
    */
   public boolean pcIsDirty()
   {
      if ( pcStateManager == null )
      {
         return false;
      }
      else
      {
         StateManager sm = pcStateManager;
         RedefinitionHelper.dirtyCheck(sm);
         return sm.isDirty();
      }
   }

   public boolean pcIsNew()
   {
      return pcStateManager != null && pcStateManager.isNew();
   }

   public boolean pcIsPersistent()
   {
      return pcStateManager != null && pcStateManager.isPersistent();
   }

   public boolean pcIsTransactional()
   {
      return pcStateManager != null && pcStateManager.isTransactional();
   }

   public boolean pcSerializing()
   {
      return pcStateManager != null && pcStateManager.serializing();
   }

   public void pcDirty(String fieldName)
   {
      if ( pcStateManager == null )
      { return; }
      else
      {
         pcStateManager.dirty(fieldName);
         return;
      }
   }

   public StateManager pcGetStateManager()
   {
      return pcStateManager;
   }

   public Object pcGetVersion()
   {
      return pcStateManager != null ? pcStateManager.getVersion() : null;
   }

   /**
    * If a manager is already attached, it chooses the replacement through replaceStateManager,
    * which may throw SecurityException; otherwise sm is taken as is.
    */
   public synchronized void pcReplaceStateManager(StateManager sm)
      throws SecurityException
   {
      if ( pcStateManager != null )
         pcStateManager = pcStateManager.replaceStateManager(sm);
      else
         pcStateManager = sm;
   }

   /**
    * Always throws; ids for this class are built by pcNewObjectIdInstance instead.
    */
   public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid)
   {
      throw new InternalException();
   }

   public void pcCopyKeyFieldsToObjectId(Object oid)
   {
      throw new InternalException();
   }

   /**
    * Stores the IntId's int value boxed as Integer at absolute index 3, the id field.
    */
   public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid)
   {
      IntId o = (IntId)oid;
      consumer.storeObjectField(3 + pcInheritedFieldCount, Integer.valueOf(o.getId()));
   }

   public void pcCopyKeyFieldsFromObjectId(Object oid)
   {
      IntId o = (IntId)oid;
      pcsetId(Integer.valueOf(o.getId()));
   }

   public Object pcNewObjectIdInstance(Object oid)
   {
      // Builds an IntId from the string form of an id.
      return new IntId(reportClass != null ? reportClass : (reportClass = classForName("net.talvomex.rssp.entity.report.Report")), (String)oid);
   }

   public Object pcNewObjectIdInstance()
   {
      return new IntId(reportClass != null ? reportClass : (reportClass = classForName("net.talvomex.rssp.entity.report.Report")), pcgetId());
   }

   /**
    * Raw accessors from here down skip the state manager; the pc* plumbing and serialization use
    * them so they do not trigger loading or dirty tracking.
    */
   protected byte[] pcgetContent()
   {
      return content;
   }

   protected void pcsetContent(byte content[])
   {
      this.content = content;
   }

   protected User pcgetCreatedBy()
   {
      return createdBy;
   }

   protected void pcsetCreatedBy(User createdBy)
   {
      this.createdBy = createdBy;
   }

   protected Date pcgetCreatedOn()
   {
      return createdOn;
   }

   protected void pcsetCreatedOn(Date createdOn)
   {
      this.createdOn = createdOn;
   }

   protected Integer pcgetId()
   {
      return id;
   }

   protected void pcsetId(Integer id)
   {
      this.id = id;
   }

   protected boolean pcgetIsShared()
   {
      return isShared;
   }

   protected void pcsetIsShared(boolean isShared)
   {
      this.isShared = isShared;
   }

   protected QuartzTriggerFiredRecord pcgetRecord()
   {
      return record;
   }

   protected void pcsetRecord(QuartzTriggerFiredRecord record)
   {
      this.record = record;
   }

   protected ReportSettings pcgetReportSettings()
   {
      return reportSettings;
   }

   protected void pcsetReportSettings(ReportSettings reportSettings)
   {
      this.reportSettings = reportSettings;
   }

   protected ReportTemplate pcgetReportTemplate()
   {
      return reportTemplate;
   }

   protected void pcsetReportTemplate(ReportTemplate reportTemplate)
   {
      this.reportTemplate = reportTemplate;
   }

   /**
    * Returns detached state if any and null otherwise
    */
   public java.lang.Object pcGetDetachedState()
   {
      return this.pcDetachedState;
   }

   /**
    * Sets detached state
    */
   public void pcSetDetachedState(java.lang.Object state)
   {
      this.pcDetachedState = state;
   }

   /**
    * Returns whether this instance is detached, or null if that cannot be determined
    */
   public Boolean pcIsDetached()
   {
      if (pcStateManager != null)
      {
         if (pcStateManager.isDetached())
            return Boolean.TRUE;
         return Boolean.FALSE;
      }
      if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
         return Boolean.TRUE;
      if (pcgetId() != null)
         return Boolean.TRUE;
      if (!pcisDetachedStateDefinitive())
         return null;
      return Boolean.FALSE;
   }

   private boolean pcisDetachedStateDefinitive()
   {
      return false;
   }

   /**
    * Must read in exactly the order writeExternal writes: unmanaged data, detached state, state
    * manager, then the fields in index order.
    */
   public void readExternal(java.io.ObjectInput in)
      throws java.io.IOException, java.lang.ClassNotFoundException
   {
      pcReadUnmanaged(in);
      pcSetDetachedState(in.readObject());
      pcReplaceStateManager((StateManager)in.readObject());
      pcsetContent((byte[])in.readObject());
      // After content (0) and createdOn (2) are restored, an attached state manager is told
      // through proxyDetachedDeserialized.
      if (pcStateManager != null)
         pcStateManager.proxyDetachedDeserialized(0);
      pcsetCreatedBy((User)in.readObject());
      pcsetCreatedOn((Date)in.readObject());
      if (pcStateManager != null)
         pcStateManager.proxyDetachedDeserialized(2);
      pcsetId((Integer)in.readObject());
      pcsetIsShared(in.readBoolean());
      pcsetRecord((QuartzTriggerFiredRecord)in.readObject());
      pcsetReportSettings((ReportSettings)in.readObject());
      pcsetReportTemplate((ReportTemplate)in.readObject());
   }

   protected void pcReadUnmanaged(java.io.ObjectInput in)
      throws java.io.IOException, java.lang.ClassNotFoundException
   {
   }

   public void writeExternal(java.io.ObjectOutput out)
      throws java.io.IOException
   {
      // With a state manager, writeDetached may write the object itself and return true, ending
      // the method; with none, the detached state and a null placeholder fill the two slots
      // readExternal reads first.
      pcWriteUnmanaged(out);
      if (pcStateManager != null)
      {
         if (pcStateManager.writeDetached(out))
            return;
      }
      else 
      {
         out.writeObject(pcGetDetachedState());
         out.writeObject(null);
      }
      out.writeObject(pcgetContent());
      out.writeObject(pcgetCreatedBy());
      out.writeObject(pcgetCreatedOn());
      out.writeObject(pcgetId());
      out.writeBoolean(pcgetIsShared());
      out.writeObject(pcgetRecord());
      out.writeObject(pcgetReportSettings());
      out.writeObject(pcgetReportTemplate());
   }

   protected void pcWriteUnmanaged(java.io.ObjectOutput out)
      throws java.io.IOException
   {
   }
}
