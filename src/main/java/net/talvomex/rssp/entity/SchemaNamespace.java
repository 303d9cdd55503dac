/*
 * Maps a row of the Namespace table to one namespace string and its database-generated id, with
 * the entity data cache turned off. Equality and hashing use only the namespace string, so two
 * instances with different ids but the same string are equal. getShortNamespace derives a shorter
 * name from that string.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.openjpa.persistence.DataCache;

@Entity
@Table(name = "Namespace")
@DataCache(enabled=false)
public class SchemaNamespace implements Serializable {

	private static final String CCKN_SUBS = "http://www.schemas.example/cml/";

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "NamespaceID")
	private Integer id;

	/**
	 * The column is unique, which is why equals and hashCode can rely on this field alone.
	 */
	@Column(name = "Namespace", unique = true)
	private String namespace;
	
	public SchemaNamespace() 
	{
	}

	public SchemaNamespace(String namespace) {
		this.namespace = namespace;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof SchemaNamespace))
			return false;

		final SchemaNamespace dt = (SchemaNamespace) o;

		// namespace is unique
		if (this.namespace != null ? !this.namespace.equals(dt.namespace) : dt.namespace != null)
			return false;

		return true;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return (namespace != null ? namespace.hashCode() : 0);
	}

	/**
	 * Keeps the text after the CCKN_SUBS prefix when present, otherwise after the last slash, then
	 * turns any remaining slashes into underscores. For example, x/y/z gives z, and a string with
	 * no slash is returned whole because lastIndexOf gives -1 and adding 1 gives 0. A null
	 * namespace throws NullPointerException.
	 */
	public String getShortNamespace() {
		int lastSlash = 0;
		if (namespace.startsWith(CCKN_SUBS)) {
			lastSlash = CCKN_SUBS.length();
		} else {
			lastSlash = namespace.lastIndexOf('/') + 1;
		}
		String sval = namespace.substring(lastSlash);
		sval = sval.replace('/', '_');
		return sval;
	}

	@Override
	public String toString() {
		return namespace;
	}
}
