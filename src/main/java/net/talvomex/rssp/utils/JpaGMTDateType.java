/*
 * Custom OpenJPA class strategy that loads a date from the first embedding column using a GMT
 * calendar. Stored timestamps are therefore read as GMT rather than in the JVM's zone, and the
 * result is stored in the state manager at that column's index.
 */
package net.talvomex.rssp.utils;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.openjpa.jdbc.kernel.JDBCFetchConfiguration;
import org.apache.openjpa.jdbc.kernel.JDBCStore;
import org.apache.openjpa.jdbc.meta.strats.AbstractClassStrategy;
import org.apache.openjpa.jdbc.schema.Column;
import org.apache.openjpa.jdbc.sql.Result;
import org.apache.openjpa.kernel.OpenJPAStateManager;

public class JpaGMTDateType extends AbstractClassStrategy {
	private Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	
	@Override
    public boolean customLoad(OpenJPAStateManager sm, JDBCStore store, JDBCFetchConfiguration fetch, Result result) throws SQLException {
        Column[] cols = cls.getEmbeddingMapping().getColumns();
        Date d = result.getTimestamp(cols[0], calendar);
        sm.store(cols[0].getIndex(), d);
        // Returning true reports the load as handled, so the default loading is not used.
        return true;
    }
}
