package net.talvomex.rssp.console.report;

import java.util.List;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.document.SitePolicySession;
import net.talvomex.rssp.console.report.parameters.GeneralPolicyParameters;
import net.talvomex.rssp.entity.policy.PolicyVersion;

/**
 * Loads a policy report made of XML the caller already holds (the policy open in the editor,
 * unsaved changes included) instead of XML the server makes from the saved versions.
 */
public class PolicyXmlReportLoader extends PolicyReportLoader
{
    private String xml;

    public PolicyXmlReportLoader(String xml, List<PolicyVersion> policyVersions,
                                 SitePolicySession sitePolicySession, GeneralPolicyParameters parameters)
    {
        super(policyVersions, sitePolicySession, parameters);
        this.xml = xml;
    }

    @Override
    protected String getPolicyXml(TabContext context, BlockableWindow blockableWindow)
    {
        return xml;
    }
}
