/*
 * Ranks overall health statuses numerically so they can be compared and combined, and renders each
 * one as a localized label. The labels are looked up once through I18n when the enum class
 * initializes. toString picks a label by rank, and max keeps the higher-ranked, worse, of two
 * states.
 */
package net.talvomex.rssp.entity.health;

import net.talvomex.rssp.console.I18n;

public enum HealthStatusState
{
    Unclassified(0), Healthy(100), Degenerated(150), Unhealthy(200);
    
    /**
     * Higher rank means worse health; toString and max both depend on these exact numbers.
     */
    protected int rank;
    
    protected static String healthyStatus = I18n.getInstance().getI18n("iss.notification.healthStatus.healthy");
    protected static String unhealthyStatus = I18n.getInstance().getI18n("iss.notification.healthStatus.unhealthy");
    protected static String degeneratedStatus = I18n.getInstance().getI18n("iss.notification.healthStatus.degenerated");
    protected static String unclassifiedStatus = I18n.getInstance().getI18n("iss.notification.healthStatus.unclassifed");
    
    HealthStatusState(int rank)
    {
        this.rank = rank;
    }
    
    @Override
    public String toString()
    {
        String retval = "";
        
        // The switch is on rank rather than on the constant, so any rank other than 100, 150 or
        // 200 falls through to the unclassified label, as Unclassified with rank 0 does.
        switch(rank)
        {
            case 100:
                retval = healthyStatus;
                break;
            case 150:
                retval = degeneratedStatus;
                break;
            case 200:
                retval = unhealthyStatus;
                break;
            default:
                retval = unclassifiedStatus;
        }
        
        return retval;
    }
    
    public static HealthStatusState max(HealthStatusState one, HealthStatusState two)
    {
        // On equal ranks the second argument is returned; for example, max(Healthy, Degenerated)
        // gives Degenerated because 150 > 100.
        return (one.rank > two.rank) ? one : two;
    }
}
