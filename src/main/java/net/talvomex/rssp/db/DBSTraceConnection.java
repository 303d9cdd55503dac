package net.talvomex.rssp.db;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.StringTokenizer;

import net.talvomex.rssp.i18n.LocalizedMessage;

/*
 * Simple JDBC trace tool.
 * Wraps a connection and prints a trace line with the calling stack when the
 * connection is obtained and when it is closed. Traces go to the given
 * PrintStream, or to System.out if none is given.
 * 
 * The system property can be used to control the stack depth printed in the trace log by setting it to an integer.
 * Default value is five.
 * To set: -Diss.debug.jdbc.trace.depth=8 on the command line.
 */
public class DBSTraceConnection extends  ConnectionDecorator
{
    private static int counterId = 0;
    private PrintStream out;
    private Object[] args = new Object[1];
    private static synchronized int getNextId()
    {
        return ++counterId;
    }
    public static final int DEFAULT_TRACE_DEPTH = 5;
    private int traceDepth;
    /**
     * Each wrapper takes a process-wide sequence number for its trace lines. A null stream falls
     * back to System.out.
     */
    public DBSTraceConnection(Connection conn, PrintStream ps)
    {
        super(conn);
        args[0] = new Integer(getNextId());
        
        if ( ps == null)
            out = System.out;
        else
            out = ps;
        //
        // Set the trace depth.
        //
        String depthString = System.getProperty("iss.debug.jdbc.trace.depth");
        if (depthString != null )
        {
            try
            {
                // A non-numeric depth falls back to 5. A zero or negative depth prints no stack
                // frames.
                traceDepth = new Integer(depthString);
            }
            catch (Exception e)
            {
                // Catch everything possible.
                traceDepth = DEFAULT_TRACE_DEPTH;
            }
        }
        else
            traceDepth = DEFAULT_TRACE_DEPTH;
        
        LocalizedMessage bmsg = new LocalizedMessage("DBSTraceConnection.GotConnection", args); 
        traceInfo(bmsg,3);
    }
    
    /**
     * Finds this method's own frame in a fresh stack trace, then skips depth further "at " entries
     * to drop wrapper frames. The next traceDepth frames are printed with the "at" prefix removed.
     */
    private void traceInfo(LocalizedMessage  bmsg, int depth)
    {
        String tag = "DBS TRACE ---> ";
        //
        // Get the last X entries in the stack trace
        //
        String stack = "";
        String search = "at " + DBSTraceConnection.class.getName() + ".traceInfo(" ;
        String trace = null;
        StringWriter strWriter = new StringWriter();
        PrintWriter prntWriter = new PrintWriter(strWriter);
        Throwable t = new Throwable();
        t.printStackTrace(prntWriter);
        trace = strWriter.toString();
        // Chop off the entries before this trace class.
        int idx = trace.indexOf(search);
        // Skip the on depth.
        for (int i = 0;  i < depth; i++)
            idx = trace.indexOf("at ",idx+4);
        trace = trace.substring(idx);
        // Filter only X entries out.
        idx = 0;
        StringTokenizer strtk = new StringTokenizer(trace, "\t"); // tabs.
        while( strtk.hasMoreElements() && idx < traceDepth)
        {
            stack += ((String)strtk.nextElement()).trim().substring(2); // Skip "at".
            idx++;
        }
        // PrintStream will flush on a println.
        out.println(tag + bmsg.safeRenderMessage() + ", " + stack);
    }
    public void close() throws SQLException
    {
        LocalizedMessage  bmsg = null;
        try
        {
            super.close();
        }
        catch (SQLException s)
        {
            bmsg = new LocalizedMessage("DBSTraceConnection.ClosedConnectionException", args);
            
            // Logs a failed close before rethrowing, so the failure still reaches the caller.
            traceInfo(bmsg,2);
            throw s;
        }
        bmsg = new LocalizedMessage("DBSTraceConnection.ClosedConnection", args);
        traceInfo(bmsg,2);
    }
}
