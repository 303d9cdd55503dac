/*
 * A kind of UncontrolledComponent with no behaviour of its own; each constructor passes its
 * argument, or none, to the matching superclass constructor, which may throw DBSException.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;

public class EventArchiver extends UncontrolledComponent
{
    public EventArchiver() throws DBSException
    {
        super();
    }
    
    public EventArchiver(int id) throws DBSException
    {
        super(id);
    }
    public EventArchiver(IssComponentDAO theIssComponentDAO)
    	throws DBSException
    {
    	super(theIssComponentDAO) ;
    }
}
