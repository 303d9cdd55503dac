/*
 * Supplies the application's DataSource by looking it up in JNDI under a fixed name. init must
 * store the DB properties before createDataSource runs, since that method reads them to decide
 * whether to wrap the result.
 */
package net.talvomex.rssp.db;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

public class JNDIDataSourceFactory implements
		DataSourceFactory {
	
	private DBProperties props;
	private static final Logger log = Logger.getLogger(JNDIDataSourceFactory.class.getName());
	
	public void init(DBProperties props) {
		this.props = props;
	}

	public DataSource createDataSource() throws DBSException {
		try {
			DataSource ret = (DataSource)new InitialContext().lookup("java:/iss.datasource");
			// The wrapper is applied only when a SQL user is configured and NT authentication is
			// off; otherwise the JNDI DataSource is returned unchanged.
			if (props.getUser() != null && !props.getNtAuth()) {
				log.debug("wrapping JNDI datasource, non-null sql user and not using NT auth, Dbproperties: " + props.toString());
				ret = new DataSourceWrapper(ret, props);
			}
			return ret;
		} catch (NamingException e) {
			LocalizedMessage msg = new LocalizedMessage("Server.CreatedJDBCURL", e.getMessage());
			throw new DBSException(msg,e);
		}
	}
}
