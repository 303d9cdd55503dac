/*
 * Holds one boolean per group of action menu entries, each read and written through an is/set
 * pair. Each flag is independent: a setter changes only its own field and does no checking. The
 * two constructors choose the starting values: the no-argument one shows every group except agent
 * policy version migration, while the boolean one sets all twelve flags to the same value.
 */
package net.talvomex.rssp.console;

public class ActionMenuState 
{
    /**
     * These initial values survive only in the no-argument constructor, because
     * ActionMenuState(boolean) overwrites every one of them.
     */
    private boolean showStartStopGroup = true;
    private boolean showScanGroup = true;
    private boolean showViewRules = true;
    private boolean showNetworkBehavior = true;
    private boolean showManagePolicy = true;
    private boolean showVPN = true;
    private boolean showGroupUngrouped = true;
    private boolean showApply = true;
    private boolean showUpdates = true;
    private boolean showConfigureAgents = true;
    private boolean showWebAppSecurity = true;
    /**
     * This is the only flag that starts false, so a default-built state hides migration while
     * every other group shows.
     */
    private boolean showMigrateAgentPolicyVersion = false;
    
    /**
     * Keeps the field defaults: eleven groups shown and migration hidden.
     */
    public ActionMenuState() 
    {
    }
    
    /**
     * Sets every flag, migration included, to showAll, so new ActionMenuState(true) differs from
     * new ActionMenuState() only in isShowMigrateAgentPolicyVersion returning true. A flag added
     * later must be assigned here too, or it keeps its field default whatever showAll is.
     */
    public ActionMenuState(boolean showAll) 
    {
        showStartStopGroup = showAll;
        showScanGroup = showAll;
        showViewRules = showAll;
        showNetworkBehavior = showAll;
        showManagePolicy = showAll;
        showVPN = showAll;
        showWebAppSecurity = showAll;
        showGroupUngrouped = showAll;
        showApply = showAll;
        showUpdates = showAll;
        showConfigureAgents = showAll;
        showMigrateAgentPolicyVersion = showAll;
    }

    /**
     * Like every getter here, this returns the stored flag as is, and no flag is derived from
     * another.
     */
    public boolean isShowStartStopGroup() 
    {
        return showStartStopGroup;
    }

    /**
     * @param showStartStopGroup
     *            The showStartStopGroup to set.
     */
    public void setShowStartStopGroup(boolean showStartStopGroup)
    {
        this.showStartStopGroup = showStartStopGroup;
    }

    /**
     * @return Returns the showScanGroup.
     */
    public boolean isShowScanGroup()
    {
        return showScanGroup;
    }

    /**
     * @param showScanGroup
     *            The showScanGroup to set.
     */
    public void setShowScanGroup(boolean showScanGroup)
    {
        this.showScanGroup = showScanGroup;
    }

    /**
     * @return Returns the showViewRules.
     */
    public boolean isShowViewRules()
    {
        return showViewRules;
    }

    /**
     * @param showViewRules
     *            The showViewRules to set.
     */
    public void setShowViewRules(boolean showViewRules)
    {
        this.showViewRules = showViewRules;
    }

    /**
     * @return Returns the showNetworkBehavior.
     */
    public boolean isShowNetworkBehavior()
    {
        return showNetworkBehavior;
    }

    /**
     * @param showNetworkBehavior
     *            The showNetworkBehavior to set.
     */
    public void setShowNetworkBehavior(boolean showNetworkBehavior)
    {
        this.showNetworkBehavior = showNetworkBehavior;
    }
    
    /**
     * @return Returns the showManagePolicy.
     */
    public boolean isShowManagePolicy()
    {
        return showManagePolicy;
    }

    /**
     * @param showManagePolicy
     *            The showManagePolicy to set.
     */
    public void setShowManagePolicy(boolean showManagePolicy)
    {
        this.showManagePolicy = showManagePolicy;
    }

    /**
     * @return Returns the showVPN.
     */
    public boolean isShowVPN()
    {
        return showVPN;
    }

    /**
     * @param showVPN
     *            The showVPN to set.
     */
    public void setShowVPN(boolean showVPN)
    {
        this.showVPN = showVPN;
    }

    /**
     * True unless cleared by the setter below or by ActionMenuState(false).
     */
    public boolean isShowWebAppSecurity()
    {
      return showWebAppSecurity;
    }

    /**
     * Changes only this flag, and the other groups keep their values.
     */
    public void setShowWebAppSecurity(boolean showWebAppSecurity)
    {
      this.showWebAppSecurity = showWebAppSecurity;
    }



    /**
     * @return Returns the showMigrateAgentPolicyVersion.
     */
    public boolean isShowMigrateAgentPolicyVersion()
    {
        return showMigrateAgentPolicyVersion;
    }

    /**
     * @param showMigrateAgentPolicyVersion
     *            The showMigrateAgentPolicyVersion to set.
     */
    public void setShowMigrateAgentPolicyVersion(
            boolean showMigrateAgentPolicyVersion)
    {
        this.showMigrateAgentPolicyVersion = showMigrateAgentPolicyVersion;
    }

	/**
	 * @return the showGroupUngrouped
	 */
	public boolean isShowGroupUngrouped() {
		return showGroupUngrouped;
	}

	/**
	 * @param showGroupUngrouped the showGroupUngrouped to set
	 */
	public void setShowGroupUngrouped(boolean showGroupUngrouped) {
		this.showGroupUngrouped = showGroupUngrouped;
	}

	/**
	 * @return the showApply
	 */
	public boolean isShowApply() {
		return showApply;
	}

	/**
	 * @param showApply the showApply to set
	 */
	public void setShowApply(boolean showApply) {
		this.showApply = showApply;
	}

	/**
	 * Defaults to true, and only ActionMenuState(false) or setShowUpdates(false) hides the updates
	 * group.
	 */
	public boolean isShowUpdates() {
		return showUpdates;
	}

	public void setShowUpdates(boolean showUpdates) {
		this.showUpdates = showUpdates;
	}

	/**
	 * Follows the same rule as the other shown-by-default flags: true until set false.
	 */
	public boolean isShowConfigureAgents() {
		return showConfigureAgents;
	}

	public void setShowConfigureAgents(boolean showConfigureAgents) {
		this.showConfigureAgents = showConfigureAgents;
	}
    
}
