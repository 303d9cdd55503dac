/*
 * Callbacks that ObjectCache fires as proxies are added, removed or updated.
 */
package net.talvomex.rssp.utils;

public interface ObjectCacheListener
{
	void added( ReferenceProxy proxy );
	void removed( ReferenceProxy proxy );
	void updated( ReferenceProxy proxy );
}
