package net.talvomex.rssp.db;

import javax.sql.DataSource;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.spring.SpringUtils;

import org.apache.log4j.Logger;

/**
 * Creates a DataSource from the Spring context.
 * 
 */
public class SpringDataSourceFactory implements DataSourceFactory {

    private DBProperties props;
    
    /** Logger for this class. */
    private static final Logger log = Logger.getLogger(SpringDataSourceFactory.class.getName());

    /**
     * @param props the properties to use to initialize the factory
     */
    public void init(DBProperties props) {
        this.props = props;
    }


    /**
     * Creates a new DataSource.
     * 
     * @return the Spring "iss.datasource" bean; if props specify a user name and
     *     NT authentication is not used, it is wrapped in a DataSourceWrapper.
     * @throws DBSException if no datasource bean is available
     */
    public DataSource createDataSource() throws DBSException {

        // The bean must be named "iss.datasource"; a null result is reported as DBSException.
        DataSource ret = (DataSource)SpringUtils.getBean("iss.datasource");

        if (ret == null) {
            LocalizedMessage msg = new LocalizedMessage(
                    "Server.CreatedJDBCURL", "No datasource"); 
            throw new DBSException(msg);
        }

        // With a user set and without NT authentication, the wrapper applies the props
        // credentials; otherwise the bean is returned as is.
        if ((props.getUser() != null) && (!props.getNtAuth())) {
            log.debug("wrapping JNDI datasource, non-null sql user and not using NT auth, Dbproperties: " + props.toString());
            ret = new DataSourceWrapper(ret, props);
        }

        return ret;
    }

}
