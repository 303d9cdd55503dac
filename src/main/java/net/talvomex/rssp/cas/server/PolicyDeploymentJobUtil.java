/*
 * Fires policy deployment responses. For each deployment job id it loads the job, writes one audit
 * entry per deployment target, runs the job as the user who scheduled it, and records that its
 * trigger fired. Each audit entry combines the scheduling user as domain\name, the policy
 * repository, a comma-separated list of policy names and the target label.
 */
package net.talvomex.rssp.cas.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.DeploymentJobDao;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.security.server.DefaultUserSecurityManagerFactory;
import net.talvomex.rssp.security.server.UserSecurityManager;

import org.apache.log4j.Logger;

public class PolicyDeploymentJobUtil {

    private static Logger logger = Logger.getLogger("net.talvomex.rssp.cas");

    
    /**
     * Stops at the first id that fails and returns false; jobs already run for earlier ids are not
     * undone, and later ids are not tried. An empty list returns true.
     */
    public static boolean firePolicyDeploymentResponses(List<String> idList) {

        DeploymentJobDao dao = new DeploymentJobDao(JpaSessionManager
                .getEntityManager());

        for (String id : idList) {
            try {
                // Each id must parse as an int, so "12" loads job 12, while "abc" throws
                // NumberFormatException, which the catch below turns into a false result.
                DeploymentJob job = dao.find(Integer.parseInt(id));
                PolicyDeploymentJob appServerJob = new PolicyDeploymentJob(
                        logger);
                // Audit entries are written before the job runs, so they exist even when execution
                // later fails.
                addAuditEntry(job);

                User user = job.getScheduledBy();
                UserSecurityManager userSecurityManager = DefaultUserSecurityManagerFactory
                        .createInstance();
                // The thread takes on the scheduling user's token here so that execute runs under
                // that user.
                userSecurityManager.matchThreadToTokenForScheduledJob(user);

                try {
                    appServerJob.execute(job);
                    // The trigger is recorded as fired only when execute returns normally.
                    appServerJob.addEventFired(job);
                } finally {
                    // The thread is unmatched from that user even if execute throws.
                    userSecurityManager.unmatchThreadToToken();
                }
            } catch (Exception e) {
                logger.error("Failed to deploy policy: ", e);
                return false;
            }
        }
        return true;
    }

    private static void addAuditEntry(DeploymentJob job) {
        for (DeploymentTarget target : job.getTargets()) {
            addAuditDetails( job, target );
        }
    }

    private static void addAuditDetails(DeploymentJob job, DeploymentTarget target ) {
        Map auditValues = new HashMap();

        User user = job.getScheduledBy();
        if ( user != null ) {
            // The Java literal "\\" is one backslash, so domain ADMINS and name ops give
            // "ADMINS\ops".
            String userName = user.getDomain() + "\\" + user.getName();
            auditValues.put( I18n.getInstance().getI18n( "auditEntityUser" ), userName );
        }

        auditValues.put( I18n.getInstance().getI18n( "auditSourceWorkspaceName" ), job.getPolicyRepository() );

        StringBuffer policiesStringBuilder = new StringBuffer();
        for ( PolicyVersion version : job.getPolicyVersions() ) {
            String policyName = version.getPolicy().getName();

            // Named policies are listed by name. An unnamed policy is described by its namespace
            // and schema version, each under its localized label, and every part ends with ", ".
            if ( policyName != null ) {
                policiesStringBuilder.append(  policyName ).append( ", " );
            }
            else {
                policiesStringBuilder.append( I18n.getInstance().getI18n( "auditEntityNamespace" ) ).append( " = " );
                policiesStringBuilder.append( version.getPolicy().getNamespace().getNamespace() ).append( ", " );
                policiesStringBuilder.append( I18n.getInstance().getI18n( "auditEntitySchemaVersion" ) ).append( " = " );
                policiesStringBuilder.append( version.getPolicy().getSchemaVersion() ).append( ", " );
            }
        }

        // trim drops the trailing space, and then the final comma is cut off, so "A, B, " becomes
        // "A, B".
        String policiesString = policiesStringBuilder.toString().trim();
        if ( policiesString.charAt( policiesString.length() - 1 ) == ',' ) {
            policiesString = policiesString.substring( 0, policiesString.length() - 1 );
        }

        auditValues.put( I18n.getInstance().getI18n( "auditEntityPolicyName" ), policiesString);
        auditValues.put( I18n.getInstance().getI18n( "auditEntityDeploymentTarget" ), target.getLabel() );

        AuditManager.addAuditEntry( AuditConstant.EVENT_DRIVEN_POLICY_APPLY, auditValues);
    }
    
    
    
}
