/*
 * Persists a BIRT report design as a JPA entity and drives generating reports from it. The entity
 * records where the design file sits under the server's configured report directory, along with
 * its category, ACL, optional analysis view and running averages of run and render times.
 * getTemplate opens the design once and caches it, and the other methods work on that cached
 * design. getReportSettings and updateReportSettings turn the design's parameter definitions into
 * ReportParameter lists. createReport places a database connection in the task context, applies
 * parameters, locale and time zone, and rewrites the design around fresh analysis data when an
 * analysis view is attached. It then runs the task into a Report. Further methods gather or write
 * the design's side files relative to its directory, and check permissions as owner or through the
 * ACL.
 */
package net.talvomex.rssp.entity.report;

import com.ibm.icu.util.TimeZone;

import java.awt.image.BufferedImage;
import java.io.Externalizable;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;
import net.talvomex.rssp.security.acl.api.Acl;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.xml.parsers.ParserConfigurationException;

import net.talvomex.gui.table.TableEntity;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.BaselineTableCellRenderer;
import net.talvomex.rssp.console.analysis.filters.Factory;
import net.talvomex.rssp.console.analysis.filters.FilterBuilderStrategy;
import net.talvomex.rssp.console.export.AnalysisExportTable;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.renderers.CvssCellRenderer;
import net.talvomex.rssp.console.report.parameters.FilterParameterComponent;
import net.talvomex.rssp.console.report.parameters.GroupParameterComponent;
import net.talvomex.rssp.console.report.parameters.GroupRecursionParameterComponent;
import net.talvomex.rssp.console.report.parameters.LocaleParameterComponent;
import net.talvomex.rssp.console.report.parameters.MaxRowCountParameterComponent;
import net.talvomex.rssp.console.report.parameters.ParameterComponent;
import net.talvomex.rssp.console.report.parameters.TimezoneIdParameterComponent;
import net.talvomex.rssp.console.report.parameters.TimezoneOffsetParameterComponent;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.analysis.FilterCategory;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.ReportException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.reporting.BirtChartFactory;
import net.talvomex.rssp.reporting.BirtReportEngine;
import net.talvomex.rssp.reporting.ReportImageParser;
import net.talvomex.rssp.reporting.ServerFilterBuilderStrategy;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclFactory;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.acl.AclUtil;
import net.talvomex.rssp.security.acl.AclValue;
import net.talvomex.rssp.security.acl.ObjectAclBroker;
import net.talvomex.rssp.security.acl.RemoteAclBroker;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.PrincipalUtil;
import net.talvomex.rssp.utils.ClassLoaderUtil;
import net.talvomex.util.FileUtil;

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
import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IEngineTask;
import org.eclipse.birt.report.engine.api.IGetParameterDefinitionTask;
import org.eclipse.birt.report.engine.api.IParameterGroupDefn;
import org.eclipse.birt.report.engine.api.IParameterSelectionChoice;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunTask;
import org.eclipse.birt.report.engine.api.impl.ScalarParameterDefn;
import org.eclipse.birt.report.model.api.CellHandle;
import org.eclipse.birt.report.model.api.CssSharedStyleHandle;
import org.eclipse.birt.report.model.api.DataItemHandle;
import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.EmbeddedImageHandle;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.IncludeScriptHandle;
import org.eclipse.birt.report.model.api.LabelHandle;
import org.eclipse.birt.report.model.api.LibraryHandle;
import org.eclipse.birt.report.model.api.MasterPageHandle;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.RowHandle;
import org.eclipse.birt.report.model.api.ScriptDataSetHandle;
import org.eclipse.birt.report.model.api.StructureFactory;
import org.eclipse.birt.report.model.api.TableHandle;
import org.eclipse.birt.report.model.api.TextItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.structures.CachedMetaData;
import org.eclipse.birt.report.model.api.elements.structures.ColumnHint;
import org.eclipse.birt.report.model.api.elements.structures.ComputedColumn;
import org.eclipse.birt.report.model.api.elements.structures.ResultSetColumn;
import org.eclipse.birt.report.model.api.elements.structures.TOC;
import org.eclipse.birt.report.model.api.metadata.DimensionValue;
import org.eclipse.birt.report.model.api.util.DimensionUtil;
import org.eclipse.birt.report.model.core.DesignElement;
import org.xml.sax.SAXException;

/**
 * Equality, hashCode and compareTo all use templateName only, so two rows with the same name count
 * as equal and sort together. As a TableEntity, each instance supplies the four cells of one table
 * row.
 */
@Entity(name = "ReportTemplate")
@Table(name = "ReportTemplate")
@DataCache(enabled = false)
@SuppressWarnings(value = {"unchecked"})
public class ReportTemplate implements TableEntity, Serializable, Comparable {
    private static final Logger log = Logger.getLogger(ReportTemplate.class);

    // The opened design, cached by getTemplate. It is transient, so it is not serialized.
    // createChart reads this field directly, so getTemplate must have run on this instance before
    // createChart is called.
    protected transient IReportRunnable template;

	private Integer id;

	private ReportCategory category;

	private ReportSettings defaultSettings;

	private String templateName;

	private String templateDesc;

	private String templateFilePath;

	private Date modificationDate;

	private User modifiedBy;

	private boolean isSystem;

    // The stored ACL value. getAclId returns it only when no analysis view is attached.
    private AclValue aclId;

    // A non-null value makes this an analysis report, which changes the ACL source, the
    // read-permission shortcut and the whole data path in prepareReport.
    private AnalysisView analysisView;

    // Path of a resource bundle, relative to the template directory handed to getI18n. Its last
    // segment is the bundle base name.
    private String bundleName;

    // Set by getI18n on first success and then kept, so later calls ignore the directory they
    // pass.
    private transient ResourceBundle bundle;

    // Running mean in the same units the caller passes to updateAverageRunTime. Null means nothing
    // has been recorded yet.
    private Long averageRunTime;

    // Number of samples folded into averageRunTime; it is the divisor in the incremental mean.
    private Long runCount;

    // Running mean maintained by updateAverageRenderTime, counted by renderCount.
    private Long averageRenderTime;

    private Long renderCount;

    private List<ReportRole> roles;

	public ReportTemplate() {
	}

    public ReportTemplate(String name) {
        this.templateName = name;
    }

    // Presets the cached design, so getTemplate returns it without opening the file. The name is
    // taken from the runnable's report name.
    public ReportTemplate(IReportRunnable template) {
        this.template = template;
        this.templateName = template.getReportName();
    }

    public ReportTemplate(String name, String templateFilePath, ReportCategory category, Date md, User mb, boolean sys) {
		this.templateName = name;
		this.templateFilePath = templateFilePath;
		this.category = category;
		this.modifiedBy = mb;
		this.isSystem = sys;
		this.modificationDate = md;
	}

	// Stamps the modification time with the current moment and leaves the modifying user null.
	public ReportTemplate(String name, String templateFilePath, ReportCategory category, boolean sys) {
		this(name, templateFilePath, category, new Date(), null, sys);
	}

	public ReportTemplate(String name, String templateFilePath, boolean sys) {
		this(name, templateFilePath, null, new Date(), null, sys);
	}

	// The mapping annotations sit on getters, so JPA uses property access and reads and writes
	// every persisted value through these accessors. The identity column fills the id on insert,
	// so it is null until the entity is persisted.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name="ReportTemplateID")
	public Integer getId() {
		return this.id;
	}

	public void setId(Integer value) {
		this.id = value;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "ReportCategoryID", nullable = true)
	public ReportCategory getCategory() {
		return this.category;
	}

	public void setCategory(ReportCategory value) {
		this.category = value;
	}

	@Column(name = "ReportTemplateNameKey")
	public String getTemplateName() {
		return this.templateName;
	}

	public void setTemplateName(String value) {
		this.templateName = value;
	}

	@Column(name = "ReportTemplateDescKey")
	public String getTemplateDesc() {
		return this.templateDesc;
	}

	public void setTemplateDesc(String value) {
		this.templateDesc = value;
	}

	@Column(name = "ReportTemplateFilePath")
	public String getTemplateFilePath() {
		return this.templateFilePath;
	}

	public void setTemplateFilePath(String value) {
		this.templateFilePath = value;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "LastModifiedBy")
	public User getModifiedBy() {
		return this.modifiedBy;
	}

	public void setModifiedBy(User value) {
		this.modifiedBy = value;
	}

	@Column(name = "LastModifiedAt")
	public Date getModificationDate() {
		return this.modificationDate;
	}

	public void setModificationDate(Date value) {
		this.modificationDate = value;
	}

	@Column(name = "IsSystem")
	public boolean isSystem() {
		return this.isSystem;
	}

	public void setSystem(boolean system) {
		this.isSystem = system;
	}

    // An analysis report uses the ACL of its analysis view
    @OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL, targetEntity = AclValue.class)
    @JoinColumn(name = "ACLID", nullable = true)
    public AclValue getAclId() {
        // For an analysis report the view's ACL replaces the stored one. Under property access,
        // that value is also what JPA reads for the ACLID column.
        if (analysisView == null) {
            return aclId;
        }
        return analysisView.getAclId();
    }

    public void setAclId(AclValue aclId) {
        this.aclId = aclId;
    }

    @OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @JoinColumn(name = "DefaultReportSettingsID", nullable = true)
    public ReportSettings getDefaultReportSettings() {
        return this.defaultSettings;
    }

    @OneToOne(fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST, CascadeType.REFRESH, CascadeType.MERGE})
    @JoinColumn(name = "AnalysisViewID", nullable = true)
    public AnalysisView getAnalysisView() {
        return analysisView;
    }

    public void setAnalysisView(AnalysisView analysisView) {
        this.analysisView = analysisView;
    }

    @Transient
    public boolean isAnalysisReport() {
        return (this.analysisView != null);
    }

    @Column(name = "ResourceBundle")
    public String getBundleName() {
        return bundleName;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    // Resolves templateDirectory/bundleName to a directory URL plus a base name and loads the
    // bundle for the JVM default locale through that directory. For example, bundleName
    // "i18n/msgs" loads base "msgs" from templateDirectory/i18n. Any failure returns the key
    // unchanged: a null bundleName, a missing bundle or a missing key.
    public String getI18n(String key, File templateDirectory) {
        try {
            if (bundle == null) {
                File bundleFile = new File(templateDirectory, this.bundleName);
                String baseName = bundleFile.getName();
                URL bundleDirUrl = bundleFile.getParentFile().toURI().toURL();
                bundle = ClassLoaderUtil.getBundle(bundleDirUrl, baseName, Locale.getDefault());
            }
            return bundle.getString(key);
        } catch (Exception e) {}

        return key;
    }

	public void setDefaultReportSettings(ReportSettings value) {
		this.defaultSettings = value;
	}

    @OneToMany(mappedBy = "reportTemplate", fetch = FetchType.EAGER, cascade = CascadeType.ALL, targetEntity = ReportRole.class)
    public List<ReportRole> getRoles() {
        return roles;
    }

    public void setRoles(List<ReportRole> roles) {
        this.roles = roles;
    }

    @Column(name = "AvgRunTime")
    public Long getAverageRunTime() {
        return averageRunTime;
    }

    public void setAverageRunTime(Long averageRunTime) {
        this.averageRunTime = averageRunTime;
    }

    @Column(name = "TimesRun")
    public Long getRunCount() {
        return runCount;
    }

    public void setRunCount(Long runCount) {
        this.runCount = runCount;
    }

    @Transient
    public void updateAverageRunTime(Long latestRuntime) {
        // Folds the new sample into an incremental mean: avg += (x - avg) / n, after n is
        // incremented. For example, avg 100 over 1 run plus latest 200 gives n = 2 and avg = 100 +
        // 100/2 = 150. The first sample starts from 0 with n = 1, so it becomes the average. Long
        // division truncates: 100 + (101 - 100)/3 stays 100.
        this.runCount = (runCount == null) ? 1L : runCount + 1L;
        if (averageRunTime == null) averageRunTime = 0L;

        averageRunTime = averageRunTime + (latestRuntime - averageRunTime) / runCount;
    }

    @Column(name = "AvgRenderTime")
    public Long getAverageRenderTime() {
        return averageRenderTime;
    }

    public void setAverageRenderTime(Long averageRenderTime) {
        this.averageRenderTime = averageRenderTime;
    }

    @Column(name = "TimesRendered")
    public Long getRenderCount() {
        return renderCount;
    }

    public void setRenderCount(Long renderCount) {
        this.renderCount = renderCount;
    }

    @Transient
    public void updateAverageRenderTime(Long latestRenderTime) {
        // Same incremental mean as updateAverageRunTime, applied to render samples and
        // renderCount.
        this.renderCount = (renderCount == null) ? 1L : renderCount + 1L;
        if (averageRenderTime == null) averageRenderTime = 0L;

        averageRenderTime = averageRenderTime + (latestRenderTime - averageRenderTime) / renderCount;
    }

    @Transient
    public IReportRunnable getTemplate(BirtReportEngine reportEngine) throws ConfigBundleException, EngineException {
        // The design is opened only once per instance. A later change to templateFilePath does not
        // reopen it while the cached runnable is set.
        if (template == null) {
            File templateFile = getTemplateFile();

            template = reportEngine.getEngine().openReportDesign(templateFile.getAbsolutePath());
        }

        return template;
    }

    @Transient
    public File getTemplateFile() throws ConfigBundleException {
        // Joins the configured server base directory with the relative templateFilePath stored in
        // the database.
        String templateDir = getTemplateDirectoryOnServer();

        return new File(templateDir, getTemplateFilePath());
    }

    @Transient
    public String getTemplateDirectoryOnServer() throws ConfigBundleException {
        // Reads the report base directory from the "iss.server.report.base" property of the
        // application's config bundle.
        ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
        ConfigBundle configBundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());

        return configBundle.getConfigProperty("iss.server.report.base");
    }

    public File saveToFile(byte templateBytes[]) throws ConfigBundleException, IOException {
        // Builds the relative path imported/<current millis>/<templateName>.rptdesign, so each
        // import gets its own directory and imports of the same name do not collide. The path is
        // stored on the entity before it is validated.
        String templateFilePath = "imported" + File.separator + System.currentTimeMillis() + File.separator + getTemplateName() + ".rptdesign";

        setTemplateFilePath(templateFilePath);

        String dir = getTemplateDirectoryOnServer();
        File templateFile = new File(dir, templateFilePath);
        // Canonical containment check: a name that resolves outside the imported directory is
        // rejected with IOException before anything is created or written, for example one
        // containing "../../".
        if (!isWithinDirectory(new File(dir, "imported"), templateFile)) {
            throw new IOException("Invalid template name '" + getTemplateName() + "'");
        }
        templateFile.getParentFile().mkdirs();

        FileUtil.writeFile(templateFile, templateBytes);

        return templateFile;
    }

    // Reads the PNG kept next to the template file. Returns null when none exists rather than
    // throwing.
    @Transient
    public byte[] getSampleImage(File templateRootDirectory) throws IOException {
        File sampleImageFile = getSampleImageFile(templateRootDirectory);

        if (sampleImageFile.exists()) {
            return FileUtil.readFile(sampleImageFile);
        }

        return null;
    }

    // Writes the image as PNG to the sample-image location, then reads the file back, so the bytes
    // returned are exactly what is on disk.
    public byte[] saveSampleImage(BufferedImage image, File templateRootDirectory) throws IOException {
        File file = getSampleImageFile(templateRootDirectory);
        ImageIO.write(image, "PNG", file);

        return FileUtil.readFile(file);
    }

    // The PNG sits beside the design and is named after templateName. For example, path
    // "imported/5/Weekly.rptdesign" with name "Weekly" gives root/imported/5/Weekly.png.
    @Transient
    private File getSampleImageFile(File templateRootDirectory) {
        File templateFile = new File(templateRootDirectory, getTemplateFilePath());
        File templateDirectory = templateFile.getParentFile();

        return new File(templateDirectory, this.getTemplateName().concat(".png"));
    }

    @Override
	public boolean equals(Object o) {
        if (o instanceof ReportTemplate) {
            return this.templateName.equals(((ReportTemplate)o).getTemplateName());
        }

        return false;
    }

    // BIRT's JDBC driver picks up the connection from the task context during the run, so it is
    // placed there before preparation and execution and closed afterwards. The result is null when
    // the run was cancelled.
    public Report createReport(IRunTask task, ReportSettings settings, ServerFilterBuilderStrategy strategy, BirtReportEngine reportEngine, User loggedInUser) throws Exception {
        setJdbcConnection(task);

        prepareReport(task, settings, strategy, reportEngine, loggedInUser);

        Report report = executeReport(task, settings);

        closeJdbcConnection(task);

        return report;
    }

    // Refreshes the parameter list against the current design before setting values, so values are
    // only applied to parameters the design still defines. Locale is built from the language code
    // alone. The ICU time zone goes on the task, while the zone id and offset are passed to the
    // analysis data read.
    private void prepareReport(IRunTask task, ReportSettings settings, ServerFilterBuilderStrategy strategy, BirtReportEngine reportEngine, User loggedInUser) throws Exception {
        strategy.setUser(loggedInUser);
        updateReportSettings(settings, reportEngine);


        setParameterValues(task, settings, strategy);

        Locale locale = new Locale(getLocaleLanguage(settings.getParameters()));
        task.setLocale(locale);
        String timeZoneId = getTimeZoneId(settings.getParameters());
        int timeZoneOffset = getTimeZoneOffset(settings.getParameters());
        task.setTimeZone(TimeZone.getTimeZone(timeZoneId));

        // Analysis path: load the persistence view from the filter parameter, scope it to a group,
        // read at most maxRowCount rows, then build the export table that both the rewritten
        // design and the scripted data sets read through the "table" context key.
        if (isAnalysisReport()) {
            List<ReportParameter> parameters = settings.getParameters();

            PersistenceView persistenceView = getPersistenceView(strategy, parameters);

            setGroup(persistenceView, strategy, parameters);

            int maxRowCount = getMaxRowCount(parameters);

            boolean groupRecursion = getGroupRecursion(parameters);

            AnalysisViewResult result = strategy.readAnalysisData(persistenceView, maxRowCount, loggedInUser, groupRecursion, timeZoneOffset, timeZoneId);

            // Fills in AVP columns only when the view has none and the result reports some. This
            // also rewrites the filter parameter's stored value, so the settings carry the chosen
            // columns.
            if (persistenceView.getAVPColumns().size() <= 0
                    && result.getAvailableAvpColumns() != null
                    && result.getAvailableAvpColumns().size() > 0) {
                setAVPColumns(result.getAvailableAvpColumns(), persistenceView, settings, parameters);
            }

            AnalysisExportTable table = new AnalysisExportTable(result, persistenceView, java.util.TimeZone.getTimeZone(timeZoneId), locale);

            updateReportDesign(task.getReportRunnable(), table);

            Map appContext = task.getAppContext();
            appContext.put("table", table);

            ChartSettings chartSettings = settings.getChartSettings();
            // Validates and parses the chart XML before use. A chart is built only when the result
            // is non-null and names a chart type.
            ChartSettingsUtil util = new ChartSettingsUtil(strategy.getCmlRepository());
            chartSettings = util.validateAndParseXml(chartSettings);

            if (chartSettings != null && chartSettings.getChartType() != null) {
                populateSeriesColumns(chartSettings, strategy);

                createChart(chartSettings, table);

                appContext.put("chartTable", table);
                appContext.put("chartSettings", chartSettings);
            }

            //Dont show sort item when no data is displayed in the table.
            if (persistenceView.getSortedColumns().size() > 0
                && (chartSettings == null || !chartSettings.isSuppressTableData())) {
                createSortTextElement(task.getReportRunnable(), persistenceView);
            }

            // FALSE only when the table has rows, a chart exists and table data is suppressed.
            // Every other case sets TRUE, including a table with 10 rows and no chart.
            if (table.getRowCount() > 0 && chartSettings != null && chartSettings.isSuppressTableData()) {
                appContext.put("bIsReportEmpty", Boolean.FALSE);
            }
            else {
                appContext.put("bIsReportEmpty", Boolean.TRUE);
            }
        }
    }

    // getDataType later reads each series column's filter category, so this copies it from the
    // strategy's column with the same database name. The x column is handled first, then each y
    // series. With several matches the last one wins, and with none the category is left as it
    // was.
    private void populateSeriesColumns(ChartSettings chartSettings, ServerFilterBuilderStrategy strategy) {
        List<ObservanceColumn> obsColumns = strategy.getAllColumns();
        String xDbName = chartSettings.getXAxisColumn().getColumn().getDatabaseName();

        for (ObservanceColumn col : obsColumns) {
            if (col.getDatabaseName().equals(xDbName)) {
                chartSettings.getXAxisColumn().getColumn().setFilterCategory(col.getFilterCategory());
            }
        }

        for(ChartSeriesData yCol : chartSettings.getYAxisColumns()) {
            String yDbName = yCol.getColumn().getDatabaseName();
            for (ObservanceColumn col : obsColumns) {
                if (col.getDatabaseName().equals(yDbName)) {
                    yCol.getColumn().setFilterCategory(col.getFilterCategory());
                }
            }

        }
    }

    // Renders into a temporary .rptdocument file. Any engine error deletes it and throws
    // ReportException carrying the error list. On a cancelled run the method returns null instead
    // of a Report.
    private Report executeReport(IRunTask task, ReportSettings settings) throws IOException, EngineException, ReportException{
        File tempFile = File.createTempFile("report", ".rptdocument");
        task.run(tempFile.getAbsolutePath());

        List errors = task.getErrors();

        if (errors.size() > 0) {
            tempFile.delete();
            throw new ReportException(errors, "Failed to execute report because of report engine errors.  Check the log file for more details.");
        }

        if (task.getStatus() != IEngineTask.STATUS_CANCELLED) {
            Report report = new Report();
            report.setReportTemplate(this);
            report.setReportSettings(settings);
            // The temp file is deleted right after setCompressedReportDocument returns. The
            // creator is the current user.
            report.setCompressedReportDocument(tempFile);
            report.setCreatedOn(new Date());
            report.setCreatedBy(User.getCurrentUser());

            tempFile.delete();

            return report;
        }
        else {
            return null;
        }
    }

    // Opens a fresh connection from DBSManager and stores it under the key the BIRT JDBC ODA
    // driver reads. closeJdbcConnection closes whatever sits under that key, so the two calls must
    // use the same task.
    private void setJdbcConnection(IEngineTask task) throws SQLException {
        Map appContext = task.getAppContext();
        appContext.put("OdaJDBCDriverPassInConnection", DBSManager.getConnection());
    }

    private void closeJdbcConnection(IEngineTask task) {
        Map appContext = task.getAppContext();
        Connection conn = (Connection) appContext.get("OdaJDBCDriverPassInConnection");

        DAOCommon.close(conn);
    }

    // Builds new settings from the design's parameter definitions, passing true so groups are
    // included. Group members are flattened into the list with their group name recorded. Every
    // entry is cast to ScalarParameterDefn. The connection lets dynamic selection lists run their
    // data-set queries.
    public ReportSettings getReportSettings(BirtReportEngine reportEngine) throws EngineException, ConfigBundleException, SQLException {
        IReportRunnable template = getTemplate(reportEngine);
        IGetParameterDefinitionTask task = reportEngine.getEngine().createGetParameterDefinitionTask(template);

        setJdbcConnection(task);

        ReportSettings settings = new ReportSettings();

        Collection parameters = task.getParameterDefns(true);
        for (Object o : parameters) {
            if (o instanceof IParameterGroupDefn) {
                IParameterGroupDefn parameterGroup = (IParameterGroupDefn) o;
                List groupParameters = parameterGroup.getContents();
                for (Object p : groupParameters) {
                    ReportParameter reportParameter = createReportParameter(task, (ScalarParameterDefn)p, settings);
                    reportParameter.setGroup(parameterGroup.getName());
                    settings.addParameter(reportParameter);
                }
            } else {
                ReportParameter reportParameter = createReportParameter(task, (ScalarParameterDefn)o, settings);
                settings.addParameter(reportParameter);
            }
        }

        closeJdbcConnection(task);
        task.close();

        return settings;
    }

    // Reconciles stored settings with the current design. A parameter with a matching name is
    // reused, keeping its value, and gets its definition properties refreshed. New definitions get
    // new parameters, and parameters no longer in the design are dropped. The resulting list
    // follows the design's order.
    public ReportSettings updateReportSettings(ReportSettings settings, BirtReportEngine reportEngine) throws EngineException, ConfigBundleException, SQLException {
        IReportRunnable template = getTemplate(reportEngine);
        IGetParameterDefinitionTask task = reportEngine.getEngine().createGetParameterDefinitionTask(template);

        setJdbcConnection(task);

        List<ReportParameter> oldParameters = settings.getParameters();
        List<ReportParameter> newParameters = new ArrayList<ReportParameter>();
        Collection parameters = task.getParameterDefns(true);
        for (Object o : parameters) {
            if (o instanceof IParameterGroupDefn) {
                IParameterGroupDefn parameterGroup = (IParameterGroupDefn) o;
                List groupParameters = parameterGroup.getContents();
                for (Object p : groupParameters) {
                    ScalarParameterDefn scalarParameter = (ScalarParameterDefn)p;
                    
                    // Reused parameters do not have their custom XML refreshed; only
                    // createReportParameter sets it.
                    ReportParameter reportParameter = findReportParameter(task, scalarParameter, settings, oldParameters);
                    setCommonProperties(task, reportParameter, scalarParameter);
                    reportParameter.setGroup(parameterGroup.getName());

                    newParameters.add(reportParameter);
                }
            } else {
               ScalarParameterDefn scalarParameter = (ScalarParameterDefn)o;
               
               ReportParameter reportParameter = findReportParameter(task, scalarParameter, settings, oldParameters);
                setCommonProperties(task, reportParameter, scalarParameter);

                newParameters.add(reportParameter);
            }
        }

        closeJdbcConnection(task);
        task.close();

        settings.setParameters(newParameters);

        return settings;
    }

    // Returns the first stored parameter with the same name, skipping null names. Otherwise it
    // creates a fresh parameter tied to the settings.
    private ReportParameter findReportParameter(IGetParameterDefinitionTask task, ScalarParameterDefn scalarParameter, ReportSettings settings, List<ReportParameter> parameters) {
        for (ReportParameter parameter : parameters) {
            if (parameter.getName() != null && parameter.getName().equals(scalarParameter.getName())) {
                return parameter;
            }
        }

        return createReportParameter(task, scalarParameter, settings);
    }

    private ReportParameter createReportParameter(IGetParameterDefinitionTask task, ScalarParameterDefn scalarParameter, ReportSettings settings) {
        ReportParameter parameter = new ReportParameter();
        parameter.setReportSettings(settings);
        parameter.setName(scalarParameter.getName());

        setCommonProperties(task, parameter, scalarParameter);
        setXmlProperty(scalarParameter, parameter);

        return parameter;
    }

    // Copies the hidden flag, required flag, default value and data type from the definition, then
    // rebuilds the selection options and the UI class. This runs both for new and for reused
    // parameters.
    private void setCommonProperties(IGetParameterDefinitionTask task, ReportParameter parameter, ScalarParameterDefn scalarParameter) {
        parameter.setHidden(scalarParameter.isHidden());
        parameter.setRequired(scalarParameter.isRequired());
        parameter.setDefaultValue(scalarParameter.getDefaultValue());
        parameter.setDataType(ParameterDataType.valueOf(scalarParameter.getDataType()));
        addParameterOptions(task, scalarParameter, parameter);

        setUiClassProperty(scalarParameter, parameter);
    }

    // Reads a private field named customProperties by reflection, starting at the runtime class
    // and walking up superclasses. Any exception, such as the field not being declared at that
    // level, moves on to the superclass. Returns null once Object's superclass is passed.
    private Map getCustomProperties(ScalarParameterDefn scalarParameter) {
        Class clazz = scalarParameter.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField("customProperties");
                field.setAccessible(true);
                return (Map)field.get(scalarParameter);
            } catch (Exception e) {
                // try similar named field in superclass
                clazz = clazz.getSuperclass();
            }
        }

        return null;
    }

    // A "uiClass" entry holding a Class is stored as its name; any other value uses toString. With
    // no entry, the parameter's existing uiClass is kept.
    private void setUiClassProperty(ScalarParameterDefn scalarParameter, ReportParameter reportParameter) {
        Map customProperties = getCustomProperties(scalarParameter);
        if (customProperties != null) {
            Object uiClass = customProperties.get("uiClass");
            if (uiClass != null) {
                reportParameter.setUiClass(uiClass instanceof Class ? ((Class) uiClass).getName() : uiClass.toString());
            }
        }
    }

    // Stores the "xml" custom property as text. With no entry, the parameter's custom XML is
    // untouched.
    private void setXmlProperty(ScalarParameterDefn scalarParameter, ReportParameter reportParameter) {
        Map customProperties = getCustomProperties(scalarParameter);
        if (customProperties != null) {
            Object xmlValue = customProperties.get("xml");
            if (xmlValue != null) {
                reportParameter.setCustomXml(xmlValue.toString());
            }
        }
    }

    // Options are built only when the selection list type is 1 or 2; other types leave them
    // untouched. Multiple selection is allowed when the scalar type equals "multi-value", ignoring
    // case.
    private void addParameterOptions(IGetParameterDefinitionTask task, ScalarParameterDefn scalarParameter, ReportParameter parameter) {
        int selectionListType = scalarParameter.getSelectionListType();
        
        if (selectionListType == 2 || selectionListType == 1) {
            boolean multipleSelection = scalarParameter.getScalarParameterType().equalsIgnoreCase("multi-value");
            parameter.setAllowMultipleSelections(multipleSelection);

            ParameterOptions options = parameter.getParameterOptions();

            DesignElement designElement = scalarParameter.getHandle().getElement();

            // Sort settings come from the design element's raw property map. Direction is true
            // only for "asc", ignoring case. Without sortBy, the existing sort settings stay.
            Object sortDirection = getProperty(designElement, "sortDirection");
            Object sortBy = getProperty(designElement, "sortBy");

            if (sortBy != null) {
                options.setSort(sortBy.toString());
                options.setSortDirection((sortDirection != null && sortDirection.toString().equalsIgnoreCase("asc")));
            }

            // Clears the existing options before adding choices, so repeated updates do not
            // duplicate them. Each choice keeps its label and value in the engine's order.
            options.clearOptions();

            Collection selections = task.getSelectionList(scalarParameter.getName());
            for (Object o : selections) {
                IParameterSelectionChoice choice = (IParameterSelectionChoice) o;
                ParameterOption parameterOption = new ParameterOption(choice.getLabel(), choice.getValue());

                options.addOption(parameterOption);
            }
        }
    }

    // Reflectively reads the map field propValues from the first class in the element's hierarchy
    // that declares it and looks up the property. The result is null when no class declares the
    // field or the map has no such key.
    private Object getProperty(DesignElement designElement, String property) {
        Class clazz = designElement.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField("propValues");
                field.setAccessible(true);
                Map propValues = (Map) field.get(designElement);

                return propValues.get(property);
            }
            catch (Exception e) {
                clazz = clazz.getSuperclass();
            }
        }

        return null;
    }

    // Worklist loop. Each pass takes any remaining name and lets its component set the task value
    // with a freshly fetched full parameter map. It then removes from the worklist every name
    // missing from that full map, plus the processed one. For example, with A, B and C, if C is
    // absent after handling A, only B remains. Names are removed only from the worklist map.
    private void setParameterValues(IRunTask task, ReportSettings settings, FilterBuilderStrategy strategy) throws Exception {
        Map<String, ReportParameter> parameters = settings.getParametersMap();

        while (parameters.size() > 0) {
            String name = parameters.keySet().iterator().next();

            ReportParameter parameter = parameters.get(name);
            ParameterComponent parameterComponent = parameter.getParameterComponent();

            Map<String, ReportParameter> allParameters = settings.getParametersMap();

            parameterComponent.setParameterValue(task, allParameters, strategy);

            parameters.keySet().retainAll(allParameters.keySet());
            parameters.remove(name);
        }
    }

    // Lists the design's include-resource bundle files: those in that directory whose names start
    // with the resource name and end in .properties, such as msgs.properties and
    // msgs_de.properties. Keys start at the resource name within the absolute path. When none
    // exist and no bytes are wanted, a single msgs.properties key with a null value is still
    // returned.
    public Map<String, byte[]> getProperties(BirtReportEngine reportEngine, boolean readBytes) throws EngineException, ConfigBundleException, IOException {
        Map<String, byte[]> propertiesMap = new HashMap<String, byte[]>();

        IReportRunnable template = getTemplate(reportEngine);
        String propertiesName = getPropertiesName(reportEngine);
        if (propertiesName != null) {
            // The report name can be a file URL. Stripping "file:/" and URL-decoding turns it back
            // into a filesystem path.
            String reportFile = removeFilePrefixAndDecode(template.getReportName());
            File templateFile = new File(reportFile);
            File propertiesFile = new File(templateFile.getParent(), propertiesName);

            File[] properties  = propertiesFile.getParentFile().listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    return (pathname.getName().startsWith(propertiesName) && pathname.getName().endsWith(".properties"));
                }
            });

            if (properties.length == 0 && !readBytes) {
                propertiesMap.put(propertiesName + ".properties", null);
            }
            
            for (File propertyFile : properties) {
                String propertyFilePath = propertyFile.getAbsolutePath();

                int startIndex = propertyFilePath.indexOf(propertiesName);
                String relativeFilePath = propertyFilePath.substring(startIndex, propertyFilePath.length());

                byte[] bytes = null;
                if (readBytes) {
                    bytes = FileUtil.readFile(propertyFile);
                }
                
                propertiesMap.put(relativeFilePath, bytes);
            }
        }

        return propertiesMap;
    }

    // The include-resource name from the design's module. It is null when the design declares
    // none, and getProperties then returns an empty map.
    public String getPropertiesName(BirtReportEngine reportEngine) throws EngineException, ConfigBundleException {
        IReportRunnable template = getTemplate(reportEngine);
        return template.getDesignHandle().getModuleHandle().getIncludeResource();
    }

    // Keys are library paths exactly as the design records them, resolved against the directory
    // holding the design. Values stay null unless readBytes is set.
    public Map<String, byte[]> getLibraries(BirtReportEngine reportEngine, boolean readBytes) throws EngineException, ConfigBundleException, IOException {
        Map<String, byte[]> librariesMap = new HashMap<String, byte[]>();

        IReportRunnable template = getTemplate(reportEngine);
        String templateFilePath = removeFilePrefixAndDecode(template.getReportName());
        File templateDir = new File(templateFilePath).getParentFile();

        ModuleHandle moduleHandle = getModuleHandle(reportEngine);

        List libraries = moduleHandle.getLibraries();
        for (Object o : libraries) {
            LibraryHandle handle = (LibraryHandle) o;
            String relativeFilePath = handle.getRelativeFileName();

            byte[] bytes = null;
            if (readBytes) {
                bytes = FileUtil.readFile(new File(templateDir, relativeFilePath));
            }

            librariesMap.put(relativeFilePath, bytes);
        }
        
        return librariesMap;
    }

    // ReportImageParser collects image paths referenced in the design file. Those whose names
    // match an embedded image are skipped. With readBytes, missing files are left out; without it,
    // every non-embedded path is listed with a null value.
    public Map<String, byte[]> getImages(BirtReportEngine reportEngine, boolean readBytes) throws EngineException, ConfigBundleException, IOException, ParserConfigurationException, SAXException {
        Map<String, byte[]> imagesMap = new HashMap<String, byte[]>();

        ReportImageParser imageParser = new ReportImageParser();
        Set<String> relativeFilePaths = imageParser.getImages(getTemplateFile());

        IReportRunnable template = getTemplate(reportEngine);
        String templateFilePath = removeFilePrefixAndDecode(template.getReportName());
        File templateDir = new File(templateFilePath).getParentFile();

        //Skip images that are embedded in the template
        ModuleHandle moduleHandle = getModuleHandle(reportEngine);

        List embeddedImages = moduleHandle.getAllImages();
       
        for (String relativeImagePath : relativeFilePaths) {
            byte[] bytes = null;

            if (!isEmbeddedImage(relativeImagePath, embeddedImages)) {
                if (readBytes) {
                    File imageFile = new File(templateDir, relativeImagePath);
                    if (imageFile.exists()) {
                        bytes = FileUtil.readFile(imageFile);

                        imagesMap.put(relativeImagePath, bytes);
                    }
                } else {
                    imagesMap.put(relativeImagePath, bytes);
                }
            } 
        }


        return imagesMap;
    }

    // Matches embedded image names case-insensitively against the referenced path. Non-embedded
    // image handles in the list are ignored.
    private boolean isEmbeddedImage(String relativeImagePath, List embeddedImages) throws EngineException, ConfigBundleException {
        for (Object o : embeddedImages) {
            if (o instanceof EmbeddedImageHandle) {
                String imageName = ((EmbeddedImageHandle)o).getName();
                if (imageName != null && imageName.equalsIgnoreCase(relativeImagePath)) {
                    return true;
                }
            } 
        }

        return false;
    }

    // Many shared styles can come from one stylesheet, so each file name is added once. Files are
    // resolved against the template file's directory.
    public Map<String, byte[]> getCascadingStyleSheets(BirtReportEngine reportEngine, boolean readBytes) throws EngineException, ConfigBundleException, IOException {
        Map<String, byte[]> cssMap = new HashMap<String, byte[]>();

        ModuleHandle moduleHandle = getModuleHandle(reportEngine);

        List styles = moduleHandle.getAllStyles();
        for (Object o : styles) {
            if (o instanceof CssSharedStyleHandle) {
                CssSharedStyleHandle styleHandle = (CssSharedStyleHandle)o;
                String relativeFilePath = styleHandle.getCssStyleSheetHandle().getFileName();
               
                //Only add the file if it is not already present
                if (!cssMap.containsKey(relativeFilePath)) {
                    File templateDir = this.getTemplateFile().getParentFile();

                    byte[] bytes = null;
                    if (readBytes) {
                        bytes = FileUtil.readFile(new File(templateDir, relativeFilePath));
                    }

                    cssMap.put(relativeFilePath, bytes);
                }
            }
        }

        return cssMap;
    }

    // Collects included script files by their design-relative names, resolved against the template
    // file's directory. Bytes are read only when readBytes is set.
    public Map<String, byte[]> getJavaScripts(BirtReportEngine reportEngine, boolean readBytes) throws EngineException, ConfigBundleException, IOException {
        Map<String, byte[]> javaScriptMap = new HashMap<String, byte[]>();

        File templateDir = this.getTemplateFile().getParentFile();

        ModuleHandle moduleHandle = getModuleHandle(reportEngine);

        List scripts = moduleHandle.getAllIncludeScripts();
        for (Object o : scripts) {
            IncludeScriptHandle scriptHandle = (IncludeScriptHandle)o;
            String relativeFilePath = scriptHandle.getFileName();

            byte[] bytes = null;
            if (readBytes) {
                bytes = FileUtil.readFile(new File(templateDir, relativeFilePath));
            }

            javaScriptMap.put(relativeFilePath, bytes);
        }

        return javaScriptMap;
    }

    // Writes exported resources back beside the template, keyed by relative path. An entry that
    // resolves outside the template directory, such as "../x.js", or that has null bytes is logged
    // and skipped. The check uses "." when the template file has no parent.
    public void saveResourceFiles(Map<String, byte[]> resourceFiles) throws ConfigBundleException, IOException {
        File templateDir = this.getTemplateFile().getParentFile();
        File baseDir = (templateDir != null) ? templateDir : new File(".");

        for (String relativeFilePath : resourceFiles.keySet()) {
            File resourceFile = new File(templateDir, relativeFilePath);

            if (!isWithinDirectory(baseDir, resourceFile)) {
                log.error("Could not write out file '" + relativeFilePath + "' because it is outside the template directory");
            } else if (resourceFiles.get(relativeFilePath) != null) {
                FileUtil.writeFile(resourceFile, resourceFiles.get(relativeFilePath));
            } else {
                log.error("Could not write out file '" +resourceFile.getName()+"' because the provided byte[] was null");
            }
            
        }
    }

    // Canonical paths resolve ".." and symbolic links before comparing. Appending a separator
    // keeps a sibling such as /base/imported2/x from matching /base/imported. The directory itself
    // does not count as within itself.
    private static boolean isWithinDirectory(File directory, File file) throws IOException {
        String basePath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    private ModuleHandle getModuleHandle(BirtReportEngine reportEngine) throws EngineException, ConfigBundleException {
        IReportRunnable template = getTemplate(reportEngine);

        return template.getDesignHandle().getModuleHandle();
    }

    // Example: "file:/C:/Reports/My%20Report.rptdesign" becomes "C:/Reports/My Report.rptdesign".
    // A path without the prefix is only decoded. If decoding fails, the stripped path is returned
    // as is.
    private String removeFilePrefixAndDecode(String filePath) {
        if (filePath != null && filePath.startsWith("file:/")) {
            filePath = filePath.substring("file:/".length(), filePath.length());
        }

        try {
            return URLDecoder.decode(filePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error("Could not URL decode filePath " + filePath);
            return filePath;
        }
    }

    // Reshapes the design's element named "table" to match the model's columns. It relies on a
    // first header row and a first detail row, and on the first master page for sizing. The page
    // is then widened to fit the columns plus the side margins.
    private void updateReportDesign(IReportRunnable design, JTable table) throws SemanticException {
        TableModel tableModel = table.getModel();
        ElementFactory elementFactory = design.getDesignHandle().getElementFactory();
        ScriptDataSetHandle scriptDataSet = (ScriptDataSetHandle) ((ReportDesignHandle) design.getDesignHandle()).findDataSet("ScriptedDataSet");

        TableHandle tableHandle = (TableHandle) ((ReportDesignHandle) design.getDesignHandle()).findElement("table");
        RowHandle tableHeader = (RowHandle) tableHandle.getHeader().get(0);
        RowHandle detailRow = (RowHandle) tableHandle.getDetail().get(0);

        //Remove any extra columns that are not in the table
        if (tableModel.getColumnCount() < tableHeader.getCells().getCount()) {
            // Drops surplus header cells and columns from the highest index down, so the indices
            // still to be dropped do not shift.
            for (int i = tableHeader.getCells().getCount() - 1; i >= tableModel.getColumnCount(); i--) {
                tableHeader.getCells().get(i).drop();
                tableHandle.findColumn(i).drop();
            }
        }
        
        float pageWidth = 0;       
        boolean isNumeric = false;

        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            if (i >=  tableHeader.getCells().getCount()) {
                tableHandle.insertColumn(i, 1);
            } 

            // Columns whose row-0 renderer is a baseline or CVSS renderer count as numeric and are
            // right-aligned in both the header and the detail cell.
            if ((table.getCellRenderer(0, i) instanceof BaselineTableCellRenderer)
               || (table.getCellRenderer(0, i) instanceof CvssCellRenderer)) {
               isNumeric = true;
            } else {
                isNumeric = false;
            }
            
            String columnDisplayName = tableModel.getColumnName(i);

            CellHandle cellHandle = (CellHandle) tableHeader.getCells().get(i);
            LabelHandle labelHandle = (LabelHandle) cellHandle.getContent().get(0);
            // A header cell without a label gets a new one, styled like the first header cell's
            // label when that label has a style.
            if (labelHandle == null) {
                LabelHandle sourceLabel = (LabelHandle) ((CellHandle) tableHeader.getCells().get(0)).getContent().get(0);
                labelHandle = createLabel(elementFactory, columnDisplayName, sourceLabel);
                cellHandle.getContent().add(labelHandle);
            }
            labelHandle.setText(columnDisplayName);
            if (isNumeric) {
                labelHandle.setProperty("textAlign", "right");
            }

            //Calculates the width of the individual cell
            tableHandle.findColumn(i + 1).getWidth().getDefaultUnit();
            // Width in points from the export table is scaled by 0.8, rounded up and converted to
            // inches. For example, 100 becomes 80, and 80pt gives about 1.11in. Each result adds
            // to pageWidth.
            float colWidth = getWidth(table, columnDisplayName);
            colWidth = (float)(colWidth*0.8);
            DimensionValue widthValue = DimensionUtil.convertTo(Math.ceil(colWidth), "pt", "in");           
            tableHandle.findColumn(i + 1).getWidth().setValue(widthValue);

            pageWidth = (float)(pageWidth + widthValue.getMeasure());

            //If there are more columns in the header than in the datarows, add more
            CellHandle detailCellHandle = (CellHandle)detailRow.getCells().get(i);
            DataItemHandle dataItemHandle = (DataItemHandle) detailCellHandle.getContent().get(0);
            // A detail cell without content gets a data item for the column's display name, plus a
            // table binding dataSetRow["name"], so the scripted data set's column reaches the
            // cell.
            if (dataItemHandle == null) {
                dataItemHandle = elementFactory.newDataItem(columnDisplayName);
                dataItemHandle.setResultSetColumn(columnDisplayName);
                detailCellHandle.getContent().add(dataItemHandle);

                ComputedColumn computedColumn = StructureFactory.createComputedColumn();
                computedColumn.setName(columnDisplayName);
                computedColumn.setExpression("dataSetRow[\"" + columnDisplayName + "\"]");
                tableHandle.getColumnBindings().addItem(computedColumn);
            }

            if (isNumeric) {
                detailCellHandle.setProperty("textAlign", "right");
            }
        }
       
        // Get the master page
        MasterPageHandle masterPageHandle = (MasterPageHandle) ((ReportDesignHandle) design.getDesignHandle()).getMasterPages().get(0);

        // The page type becomes custom. A page height that cannot be converted to inches falls
        // back to 8.5.
        float height = (float)getValueInInches(masterPageHandle.getPageHeight().getMeasure(), masterPageHandle.getPageHeight().getUnits());

        masterPageHandle.setPageType("custom");
        if (height == -1) {
            height = (float)8.5;
        }
        masterPageHandle.getHeight().setAbsolute(height);

        if (log.isDebugEnabled()) {
            log.debug("Converted height in Inches = " + height);
            log.debug("Masterpage height = " + masterPageHandle.getHeight());
        }

        //Convert margins
        float rtMargin = (float) getValueInInches( masterPageHandle.getRightMargin().getMeasure(), masterPageHandle.getRightMargin().getUnits());
        if (log.isDebugEnabled()) {
            log.debug("Converted rtMargin in Inches = " + rtMargin);
        }

        // A margin that cannot be converted to inches falls back to 1 inch.
        if (rtMargin == -1) {
            rtMargin = (float)1.0;
        }

        float lfMargin = (float) getValueInInches( masterPageHandle.getLeftMargin().getMeasure(), masterPageHandle.getLeftMargin().getUnits());
        if (log.isDebugEnabled()) {
            log.debug("Converted lfMargin in Inches = " + lfMargin);
        }
        if (lfMargin == -1) {
            lfMargin = (float)1.0;
        }

        // Page width is the columns' total plus both margins, rounded up, and never less than 11
        // inches. For example, 9.2 + 1 + 1 gives 12, while 3 + 1 + 1 gives 11.
        float pageWidthInInches = (float)Math.max(Math.ceil(pageWidth + rtMargin + lfMargin), 11.0);
        masterPageHandle.getWidth().setAbsolute(pageWidthInInches);

        if (log.isDebugEnabled()) {
            log.debug("pageWidth in Inches = " + pageWidthInInches);
            log.debug("Masterpage width = " + masterPageHandle.getWidth());
        }

    }

    // Returns -1 as an error sentinel for relative units such as percent, and for units that
    // DimensionUtil rejects. Callers test for -1 and substitute defaults. For example, 72 "pt"
    // gives 1.0.
    private double getValueInInches(double value, String units) {
        // convert supplied units to inches. Return -1 on error
        try {
            if (log.isDebugEnabled()) {
                log.debug("Value = " + value + " units = " + units);
            }

            if (!DimensionUtil.isAbsoluteUnit(units)) {
                log.error("Not absoluteUnits: " + units);
                return -1;
            }

            double convertedValue = DimensionUtil.convertTo(value, units, "in").getMeasure();

            if (log.isDebugEnabled()) {
                log.debug("Converted Value in Inches = " + convertedValue);
            }

            return convertedValue;
        }
        catch (IllegalArgumentException e) {
            log.error("Illegal Unit", e);
            return -1;
        }
    }

    // The table must be an AnalysisExportTable; any other JTable fails the cast.
    private float getWidth(JTable table, String colName) {

        AnalysisExportTable exTable = (AnalysisExportTable) table;
        return exTable.getColumnWidth(colName);
    }

    private LabelHandle createLabel(ElementFactory elementFactory, String name, LabelHandle sourceLabel) throws SemanticException {
        LabelHandle labelHandle = elementFactory.newLabel(name);
        if (sourceLabel != null && sourceLabel.getStyle() != null) {
            labelHandle.setStyleName(sourceLabel.getStyle().getName());
        }

        return labelHandle;
    }
    
    // Uses data and chart settings the caller has already read. Parameters are not reconciled and
    // no data is read here. Unlike the other overload, it rewrites the design before setting
    // parameter values, places the connection only after that, and sets the locale just before
    // running.
    public Report createReport(IRunTask task, ReportSettings settings, ChartSettings chartSettings, PersistenceView persistenceView, AnalysisViewResult result, ServerFilterBuilderStrategy strategy) throws Exception {
        Locale locale = new Locale(getLocaleLanguage(settings.getParameters()));
        String timeZoneId = getTimeZoneId(settings.getParameters());
        getTimeZoneOffset(settings.getParameters());

        AnalysisExportTable table = new AnalysisExportTable(result, persistenceView, java.util.TimeZone.getTimeZone(timeZoneId), locale);

        updateReportDesign(task.getReportRunnable(), table);
        setParameterValues(task, settings, strategy);
        setJdbcConnection(task);

        Map appContext = task.getAppContext();
        appContext.put("table", table);

        if (chartSettings != null && chartSettings.getChartType() != null) {
            createChart(chartSettings, table);

            appContext.put("chartTable", table);
            appContext.put("chartSettings", chartSettings);
        }

		//Don't show sort item when no data shows in the table.
        if (persistenceView.getSortedColumns().size() > 0
            && (chartSettings == null || !chartSettings.isSuppressTableData())) {
            createSortTextElement(task.getReportRunnable(), persistenceView);
        }

        if (table.getRowCount() > 0 && chartSettings != null && chartSettings.isSuppressTableData()) {
            appContext.put("bIsReportEmpty", Boolean.FALSE);
        }
        else {
            appContext.put("bIsReportEmpty", Boolean.TRUE);
        }

        task.setLocale(locale);

        Report report = executeReport(task, settings);

        closeJdbcConnection(task);

        return report;
    }

    // Inserts a new first header row with one cell spanning all header cells. The cell holds the
    // sort description as HTML in the "sort-text" style, so it prints above the column titles.
    private void createSortTextElement(IReportRunnable reportRunnable, PersistenceView persistenceView) throws SemanticException {
        ElementFactory elementFactory = reportRunnable.getDesignHandle().getElementFactory();
        
        TableHandle tableHandle = (TableHandle) ((ReportDesignHandle) reportRunnable.getDesignHandle()).findElement("table");
        RowHandle tableHeader = (RowHandle) tableHandle.getHeader().get(0);

        TextItemHandle sortTextHandle = elementFactory.newTextItem(null);        
        sortTextHandle.setContent(buildSortTextContent(persistenceView));

        sortTextHandle.setStyleName("sort-text");
        sortTextHandle.setProperty("fontWeight", "normal");
        sortTextHandle.setProperty("marginTop", "0pt");
        sortTextHandle.setProperty("paddingLeft", "1pt");
        sortTextHandle.setContentType("html");

        RowHandle sortRowHandle = elementFactory.newTableRow();        
        CellHandle cellHandle = elementFactory.newCell();
        sortRowHandle.getCells().add(cellHandle);
        cellHandle.setColumnSpan(tableHeader.getCells().getCount());
        cellHandle.setRowSpan(1);
        cellHandle.getContent().add(sortTextHandle);               

        tableHandle.getHeader().add(sortRowHandle, 0);
    }
    
    // Labels come from the template's bundle. If the config lookup throws, English defaults are
    // used instead. A missing bundle or key still yields the key itself, such as "asc", through
    // getI18n.
    private String buildSortTextContent(PersistenceView view) {
        StringBuffer sortBuffer = new StringBuffer();
        List<ObservanceColumn> sortedColumns = view.getSortedColumns();
        String asc;
        String desc;
        String sortLabel;

        try {
            File templateDirectory = new File(getTemplateDirectoryOnServer());
            asc = getI18n("asc", templateDirectory);
            desc = getI18n("desc", templateDirectory);
            sortLabel = getI18n("t_SortedBy", templateDirectory);
        } catch (ConfigBundleException e) {
            asc = "Ascending";
            desc = "Descending";
            sortLabel = "Sorted By:";
        }

        int count = 0;
        int len = sortedColumns.size();
        for (ObservanceColumn column : sortedColumns) {
            sortBuffer.append(column.getI18nName());
            // Sort order 0 reads as ascending; any other value reads as descending. Commas go
            // between entries but not after the last. For example, with label "Sorted by":
            // "<B>Sorted by : </B>Host (Ascending), Severity (Descending)".
            sortBuffer.append((column.getSortOrder() == 0) ? " (" + asc + ")" : " (" + desc + ")");

            if (count++ < len - 1) {
                sortBuffer.append(", ");
            }
        }

        return "<B>" + sortLabel + " : </B>" + sortBuffer.toString();
    }


	// Builds a chart item that reads its own scripted data set through the named event handler
	// class, then places it before the element named "table". It works on the cached template
	// field rather than a task's runnable.
	public void createChart(ChartSettings chartSettings, JTable table) throws SemanticException, CloneNotSupportedException {
        ElementFactory elementFactory = template.getDesignHandle().getElementFactory();
        ReportDesignHandle designHandle = (ReportDesignHandle) template.getDesignHandle();
        TableHandle tableHandle = (TableHandle) designHandle.findElement("table");

        ExtendedItemHandle extendedItemHandle = elementFactory.newExtendedItem("ChartItem", "Chart");

		try {
            extendedItemHandle.setProperty("outputFormat", "SVG");

            ScriptDataSetHandle chartScriptedDataSet = elementFactory.newScriptDataSet("ChartScriptedDataSet");
            chartScriptedDataSet.setDataSource("ScriptedDataSource");
            chartScriptedDataSet.setEventHandlerClass("net.talvomex.rssp.reporting.dataset.JChartTableScriptedDataSet");

            chartSettings = updateChartSeriesDataAndDesign(chartSettings, table, chartScriptedDataSet, extendedItemHandle);
          
            // With table data suppressed, the table element is removed from the body and only the
            // chart is shown.
            if (chartSettings.isSuppressTableData()) {
                designHandle.getBody().drop(tableHandle);
            }


            
			Chart chart = BirtChartFactory.createChart(chartSettings);            
						
			chart.setScript("net.talvomex.rssp.reporting.dataset.JChartEventHandler");
					
			extendedItemHandle.getReportItem().setProperty("chart.instance", chart);

			extendedItemHandle.setDataSet(chartScriptedDataSet);

            // The chart takes a fixed 10in by 7.5in area and always forces a page break after it.
            extendedItemHandle.setProperty("pageBreakAfter", "always");
            
			extendedItemHandle.setWidth("10in");
			extendedItemHandle.setHeight("7.5in");

            int tablePos = designHandle.getBody().findPosn(tableHandle);

            designHandle.getDataSets().add(chartScriptedDataSet);

            //Place the chart before the table
            designHandle.getBody().add(extendedItemHandle, tablePos);

            tablePos = designHandle.getBody().findPosn(tableHandle);   
            
            TOC chartToc = StructureFactory.createTOC("getLocalString(\"t_Chart\")");

            extendedItemHandle.addTOC(chartToc);

        } catch (SemanticException e) {
			throw e;
		} 
	}

    // Maps the x series first, then each y series in list order. Every mapping adds columns to the
    // same data set and chart item.
    private ChartSettings updateChartSeriesDataAndDesign(ChartSettings chartSettings, JTable table, ScriptDataSetHandle chartScriptedDataSet, ExtendedItemHandle extendedItemHandle) throws SemanticException {
        CachedMetaData cachedM = StructureFactory.createCachedMetaData();
        chartScriptedDataSet.setCachedMetaData(cachedM);
       
        ChartSeriesData xSeries = chartSettings.getXAxisColumn();

        createColumnMapping(xSeries, table, chartScriptedDataSet, extendedItemHandle);

        List<ChartSeriesData> ySeriesList = chartSettings.getYAxisColumns();

        for (ChartSeriesData ySeries : ySeriesList) {
            createColumnMapping(ySeries, table, chartScriptedDataSet, extendedItemHandle);
        }

        return chartSettings;
    }

    // Each series column is registered under its i18n name in four places: column hints, result
    // set, cached metadata and the chart item's bindings. The result-set position is 1-based from
    // the model index; for example, model index 2 gives position 3.
    private void createColumnMapping(ChartSeriesData series, JTable table, ScriptDataSetHandle chartScriptedDataSet, ExtendedItemHandle extendedItemHandle) throws SemanticException {
        int columnIndex = getColumnIndex(table, series.getColumn().getI18nName());
        String columnName = series.getColumn().getI18nName();
        series.setComputedColumnName(columnName);

        ColumnHint columnHint = StructureFactory.createColumnHint();
        columnHint.setProperty("columnName", columnName);

        chartScriptedDataSet.getPropertyHandle("columnHints").addItem(columnHint);

        ResultSetColumn resultSetColumn = StructureFactory.createResultSetColumn();
        resultSetColumn.setColumnName(columnName);
        resultSetColumn.setPosition(columnIndex + 1);
        resultSetColumn.setDataType(getDataType(series));

        chartScriptedDataSet.getPropertyHandle("resultSet").addItem(resultSetColumn);
        chartScriptedDataSet.getCachedMetaDataHandle().getResultSet().addItem(resultSetColumn);

        ComputedColumn computedColumn = StructureFactory.createComputedColumn();
        computedColumn.setName(columnName);
        computedColumn.setExpression("dataSetRow[\"" + columnName + "\"]");
        computedColumn.setDataType(getDataType(series));
        extendedItemHandle.getColumnBindings().addItem(computedColumn);
    }

    // Translates the series column's filter category into a BIRT data type. Numeric and Severity
    // both give integer, and categories without a match fall back to string. The category must
    // already be set, as populateSeriesColumns does in prepareReport.
    private String getDataType(ChartSeriesData series) {
        if (series.getColumn().getFilterCategory().getCategory() == FilterCategory.DateTime.getCategory()) {
            return "date-time";
        } else if (series.getColumn().getFilterCategory().getCategory() == FilterCategory.Numeric.getCategory()) {
            return "integer";
        } else if (series.getColumn().getFilterCategory().getCategory() == FilterCategory.Severity.getCategory()) {
            return "integer";
        } else if (series.getColumn().getFilterCategory().getCategory() == FilterCategory.Decimal.getCategory()) {
            return "float";
        } else {
            return "string";
        }
    }
    // Loads the view from the filter parameter. With several filter parameters the last one wins;
    // with none the result is null, which prepareReport then uses directly.
    public PersistenceView getPersistenceView(FilterBuilderStrategy strategy, List<ReportParameter> parameters) throws Exception{
        PersistenceView persistenceView = null;

        for (ReportParameter parameter : parameters) {
            ParameterComponent component = parameter.getParameterComponent();
            if (component instanceof FilterParameterComponent) {
                Factory factory = new Factory(strategy);
                persistenceView = ((FilterParameterComponent) component).loadPersistenceView(null, strategy, factory);
            }
        }

        return persistenceView;
    }

    // Runs only when the view has no AVP columns. It stores the available ones, then sets each
    // filter parameter's value to the view's string form so the change persists with the settings.
    private void setAVPColumns (List<ObservanceColumn> availableAvpColumns, PersistenceView persistenceView, ReportSettings settings, List<ReportParameter> parameters) throws Exception {
        if (persistenceView.getAVPColumns() != null && persistenceView.getAVPColumns().size() <= 0) {
            persistenceView.setAVPColumns(availableAvpColumns);
            for (ReportParameter parameter : parameters) {
                ParameterComponent component = parameter.getParameterComponent();
                if (component instanceof FilterParameterComponent) {
                    parameter.setValue(persistenceView.toString());
                }
            }

            settings.setParameters(parameters);
        }
    }

    // Group id "1" is used when no group parameter exists, and the last group parameter wins. The
    // value is parsed as an int, so a non-numeric id throws NumberFormatException.
    private void setGroup(PersistenceView persistenceView, ServerFilterBuilderStrategy strategy, List<ReportParameter> parameters) throws Exception {
        //Default to group 1
        String groupId = "1";

        for (ReportParameter parameter : parameters) {
            ParameterComponent component = parameter.getParameterComponent();
            if (component instanceof GroupParameterComponent) {
                groupId = (String) parameter.getValueAsType();
            }
        }

        GroupNode groupNode = new GroupNode(strategy.getGroup(Integer.parseInt(groupId)));
        persistenceView.setManagedObject(groupNode); 
    }

    // The first matching parameter decides: "Y" in any case means true, and any other value,
    // including null, means false. With no such parameter, recursion defaults to true.
    private boolean getGroupRecursion(List<ReportParameter> parameters) throws Exception {
        for (ReportParameter parameter : parameters) {
            if (parameter.getParameterComponent() instanceof GroupRecursionParameterComponent) {
                return (parameter.getValue() != null && parameter.getValue().equalsIgnoreCase("Y"));
            }
        }

        return true;
    }

    // The first matching parameter's value is returned. With none, the limit is 65000 rows.
    private Integer getMaxRowCount(List<ReportParameter> parameters) throws Exception {
        for (ReportParameter parameter : parameters) {
            if (parameter.getParameterComponent() instanceof MaxRowCountParameterComponent) {
                return (Integer) parameter.getValueAsType();
            }
        }

        return 65000;
    }

    // Only a language code is returned, for example "de", which callers turn into new
    // Locale("de"). The default is the JVM default locale's language.
    private String getLocaleLanguage(List<ReportParameter> parameters) throws Exception {
        for (ReportParameter parameter : parameters) {
            if (parameter.getParameterComponent() instanceof LocaleParameterComponent) {
                return (String) parameter.getValueAsType();
            }
        }

        return Locale.getDefault().getLanguage();
    }

    // The first matching parameter's value is used; otherwise the JVM default time zone id.
    private String getTimeZoneId(List<ReportParameter> parameters) throws Exception {
        for (ReportParameter parameter : parameters) {
            if (parameter.getParameterComponent() instanceof TimezoneIdParameterComponent) {
                return (String) parameter.getValueAsType();
            }
        }

        return java.util.TimeZone.getDefault().getID();
    }

    // Without a matching parameter, this returns the JVM default zone's offset in milliseconds at
    // the current moment, so daylight saving time is included.
    private int getTimeZoneOffset(List<ReportParameter> parameters) throws Exception {
        for (ReportParameter parameter : parameters) {
            if (parameter.getParameterComponent() instanceof TimezoneOffsetParameterComponent) {
                return (Integer) parameter.getValueAsType();
            }
        }

        return java.util.TimeZone.getDefault().getOffset(new Date().getTime());
    }
    
    // Returns the first column whose model name equals columnName exactly, or -1 when none does.
    private int getColumnIndex(JTable table, String columnName) {
        TableModel tableModel = table.getModel();
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            if (tableModel.getColumnName(i).equals(columnName)) {
                return i;
            }
        }

        return -1;
    }


    // Built from templateName alone to agree with equals. A null name hashes to 0.
    @Override
    public int hashCode()
    {
        int result = 0;
        result = 31 * result + (getTemplateName() != null ? getTemplateName().hashCode() : 0);
        return result;
    }
    
    // Orders by templateName. A non-ReportTemplate argument throws UnsupportedOperationException,
    // and a null argument throws NullPointerException when it reaches o.getClass().
    public int compareTo(Object o) {
        if (o instanceof ReportTemplate) {
            return this.templateName.compareTo(((ReportTemplate)o).getTemplateName());
        } else {
            throw new UnsupportedOperationException("Cannot compare ReportTemplate to " +  o.getClass());
        }
    }

    // Columns 0 and 1 both return the entity itself, column 2 returns the modifying user and
    // column 3 the modification date. Any other index yields an empty string.
    public Object getValue(int column) {
        switch (column) {
            case 0:
                return this;
            case 1:
                return this;
            case 2:
                return this.getModifiedBy();
            case 3:
                return this.getModificationDate();
            default:
            	return "";
        }
    }

    // Table edits are ignored, so rows built from templates cannot change the entity.
    public void setValue(int i, Object o) {
    }

    // Matches the four cases handled by getValue.
    @Transient
    public int getColumnCount() {
        return 4;
    }

    // Reports on system analysis views are readable without an ACL check. Otherwise REPORT_READ is
    // checked against the effective ACL and its owner.
    @Transient
    public boolean isReadReportPermissionGrantedServer() throws ServiceException {

        if(isAnalysisReport() && getAnalysisView().isSystem()) {
            return true;
        }

        return PermissionUtil.
                checkPermission(
                        PermissionUtil.REPORT_READ,
                        AclFactory.create(this.getAclId()),
                        this.getAclId().getOwner());
    }

    // Checks the user bound to the current context; it throws on denial like
    // isPermissionGrantedUser.
    @Transient
    public void isPermissionGranted(AclPermission perm) throws ServiceException {
        User currentUser = User.getCurrentUser();

        isPermissionGrantedUser(perm, currentUser);
    }

    // Grants access when the user is the ACL owner or the ACL allows perm. There is no return
    // value: a denial throws the exception built by PermissionUtil.
    @Transient
    public void isPermissionGrantedUser(AclPermission perm, User user) throws ServiceException {
        // authorize user as owner or from acl
        boolean allowed = PrincipalUtil.findIn(user, getAclId().getOwner())
                || AclUtil.checkPermission(AclFactory.create(getAclId()), user, perm);

        if (!allowed) {
            throw PermissionUtil.constructPermissionException(perm, this);
        }
    }

    // Client-side variant. It loads the site's global ACL broker and this template's object ACL by
    // id, then grants access to the owner or to users the checked-out ACL allows, evaluated with
    // the global ACL. A denial throws.
    @Transient
    public void isPermissionGrantedClient(AclPermission perm, TabContext context) throws ServiceException {
        final User user = context.getAppBusinessModel().getUser(context.getCurrentSite());
        RemoteAclBroker remoteAclBroker = context.getAppBusinessModel().getSite(context.getCurrentSite()).getAclBroker();
        remoteAclBroker.loadGlobal();
        ObjectAclBroker templateAclBroker = context.getAppBusinessModel().getSite(context.getCurrentSite()).getObjectAclBroker();
        templateAclBroker.load(this.getAclId().getID());
        Acl acl = templateAclBroker.checkout();

        boolean allowed = PrincipalUtil.findIn(user, (DbPrincipal)templateAclBroker.getOwner())
                || AclUtil.checkPermission(acl, user, perm, remoteAclBroker.checkout());
        if (!allowed) {
            throw PermissionUtil.constructPermissionException(perm, this);
        }
    }

    // Returns only the template name, so lists and tables showing the entity display the name.
    @Override
     public String toString() {
        return this.templateName;
    }
}
