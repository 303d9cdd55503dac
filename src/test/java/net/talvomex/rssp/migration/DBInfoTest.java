package net.talvomex.rssp.migration;

import static org.junit.Assert.assertEquals;

import java.sql.DriverPropertyInfo;

import net.sourceforge.jtds.jdbc.Driver;

import org.junit.Test;

/**
 * The connection settings as the jTDS driver reads them, without connecting.
 */
public class DBInfoTest
{
    private static String driverValue(DBInfo info, String name) throws Exception
    {
        for (DriverPropertyInfo property : new Driver().getPropertyInfo(info.getUrl(), info.getConnectionProperties()))
        {
            if (property.name.equalsIgnoreCase(name))
            {
                return property.value;
            }
        }
        return null;
    }

    @Test
    public void passwordWithSemicolonReachesTheDriverWhole() throws Exception
    {
        DBInfo info = new DBInfo("sa", "Secret;1".getBytes(), false);
        info.setIPAddress("localhost");

        assertEquals("Secret;1", driverValue(info, "password"));
        assertEquals("sa", driverValue(info, "user"));
    }
}
