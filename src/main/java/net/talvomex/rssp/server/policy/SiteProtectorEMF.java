/*
 * Builds a JPA EntityManager for the "siteprotector" persistence unit, using database settings
 * read from the container's properties file. The URL, driver, user and password are passed as
 * OpenJPA connection properties. A new factory is created on every call.
 */
package net.talvomex.rssp.server.policy;

import java.io.IOException;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.PersistenceException;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.db.DBProperties;

public class SiteProtectorEMF {
	
	public static EntityManager getEntityManager() {
		try {
			DBProperties dbProperties = DBProperties.createContainerFileBasedProperties();
			Properties properties = new Properties();
			// These properties override the connection settings defined for the persistence unit.
			properties.setProperty("openjpa.ConnectionURL", dbProperties.getUrl());
			properties.setProperty("openjpa.ConnectionDriverName", dbProperties.getDriverClass());
			properties.setProperty("openjpa.ConnectionUserName", dbProperties.getUser());
			properties.setProperty("openjpa.ConnectionPassword", dbProperties.getPassword());
			EntityManagerFactory factory =
				Persistence.createEntityManagerFactory("siteprotector", properties);
			return factory.createEntityManager();
		}
		catch(ConfigBundleException ex) {
			// Checked configuration and I/O errors are wrapped in the unchecked
			// PersistenceException, so callers see a single JPA exception type.
			throw new PersistenceException(ex);
		} catch (IOException ex) {
			throw new PersistenceException(ex);
		}
	}
}
