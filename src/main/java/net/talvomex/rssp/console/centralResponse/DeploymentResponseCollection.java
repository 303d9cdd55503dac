package net.talvomex.rssp.console.centralResponse;

import java.io.IOException;
import java.util.List;

import net.talvomex.rssp.console.document.DeploymentJobUpdateListener;
import net.talvomex.rssp.console.document.SitePolicySession;
import net.talvomex.rssp.entity.policy.DeploymentJob;

public interface DeploymentResponseCollection extends DeploymentJobUpdateListener {


    /**
     * Loading the jobs may fail with an IOException.
     */
    List<DeploymentJob> getDeploymentResponses() throws IOException;

    void addResponseListener(DeploymentJobUpdateListener listener);

    //verify name only occurs once in the table
    boolean isNameUnique(String name, List<DeploymentJob> deploymentJobs);

    //centrally provide a ref to the session to the top level
    SitePolicySession getSitePolicySession();

}
