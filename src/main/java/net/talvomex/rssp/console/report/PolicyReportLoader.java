package net.talvomex.rssp.console.report;

import java.util.List;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.document.SitePolicySession;
import net.talvomex.rssp.console.report.parameters.GeneralPolicyParameters;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportOutput;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.entity.report.ReportType;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Loads the report of one or more policy versions: the policy broker turns the versions into their
 * printing XML and the report broker makes a PDF report of it. Policy reports are made on demand;
 * they are not rerun, scheduled or saved in the database.
 */
public class PolicyReportLoader extends ReportLoader
{
    private List<PolicyVersion> policyVersions;
    private SitePolicySession sitePolicySession;
    private ReportSettings settings;
    private Report report;
    private boolean cancelled = false;

    public PolicyReportLoader(List<PolicyVersion> policyVersions, SitePolicySession sitePolicySession,
                              GeneralPolicyParameters parameters)
    {
        this.policyVersions = policyVersions;
        this.sitePolicySession = sitePolicySession;
        this.settings = new ReportSettings(parameters.getReportName(), parameters.getDescription());
    }

    /**
     * The XML the report is made of, in the form Policy.getPrintingXml gives.
     */
    protected String getPolicyXml(TabContext context, BlockableWindow blockableWindow) throws Exception
    {
        PolicyBroker broker = (PolicyBroker) context.getRemoteObject(PolicyBroker.class, blockableWindow);
        return broker.generatePolicyXml(policyVersions);
    }

    @Override
    public ReportOutput getReportOutput(TabContext context, BlockableWindow blockableWindow) throws Exception
    {
        String xml = getPolicyXml(context, blockableWindow);
        ReportBroker broker = (ReportBroker) context.getRemoteObject(ReportBroker.class, blockableWindow);
        report = broker.generatePolicyReport(xml, settings.getReportName(), settings.getReportDescription());
        if (report == null)
        {
            return null;
        }
        return getReportOutput(report, broker, ReportType.PDF);
    }

    @Override
    public Report getReport()
    {
        return report;
    }

    @Override
    public ReportTemplate getReportTemplate()
    {
        return (report != null) ? report.getReportTemplate() : null;
    }

    @Override
    public ReportSettings getReportSettings()
    {
        return settings;
    }

    @Override
    public SiteMemento getSiteMemento(TabContext context)
    {
        return sitePolicySession.getSiteMemento();
    }

    /**
     * Policy reports are not rerun; RerunReportAction is disabled for them.
     */
    @Override
    public void rerunReport(ReportViewerContentController controller)
    {
    }

    /**
     * A PolicyReport cannot be saved to the database (PolicyReport.canBeSavedToDatabase).
     */
    @Override
    public void saveReportToDatabase(TabContext context) throws ServiceException
    {
    }

    @Override
    public boolean canSchedule()
    {
        return false;
    }

    @Override
    public String getReportTitle()
    {
        return settings.getReportName();
    }

    /**
     * Only sets the flag; the viewer then drops the output when it arrives.
     */
    @Override
    public void cancel(TabContext context, BlockableWindow window) throws Exception
    {
        cancelled = true;
    }

    @Override
    public boolean isCancelled()
    {
        return cancelled;
    }
}
