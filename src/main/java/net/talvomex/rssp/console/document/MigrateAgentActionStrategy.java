/*
 * Supplies the selected agent and site policy session for agent migration.
 */
package net.talvomex.rssp.console.document;

import net.talvomex.rssp.entity.Agent;

public interface MigrateAgentActionStrategy {

    public Agent getSelectedAgent();

    public SitePolicySession getSitePolicySession();

}
