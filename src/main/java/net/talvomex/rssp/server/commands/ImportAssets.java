/*
 * Imports hosts and groups from an XML asset document in two SAX passes over the same buffer. The
 * first pass counts elements to set the progress maximum, and the second pass uses this handler.
 * startElement builds a Host from each asset element, fills its addresses from nic elements with
 * optional DNS and NetBIOS lookups, and creates or reuses groups by pushing them onto groupPaths.
 * endElement saves each finished host in its own DBTransaction into the innermost open group and
 * pops a group when its element closes. Assets without a usable address are skipped, and hasErrors
 * is set so the warning message is returned.
 */
package net.talvomex.rssp.server.commands;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.DBTransaction;
import net.talvomex.rssp.entity.AssetFunction;
import net.talvomex.rssp.entity.AssetOwner;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.GroupRules;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.database.GroupHandler;
import net.talvomex.rssp.server.database.HostHandler;
import net.talvomex.util.IPUtils;
import net.talvomex.util.StringBufferReader;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ImportAssets extends DefaultHandler implements CommandExecution
{
	/**
	 * Set by execute before parsing starts; every SAX callback uses it for the job logger and
	 * progress, so the callbacks need execute to have run first.
	 */
	CommandJobContext context;
	/**
	 * Host under construction between an asset start tag and its end tag; null outside an asset.
	 */
	Host current = null;
	GroupBroker broker;
	/**
	 * The first entry is the constructor's root group, and only group end tags remove entries, so
	 * getLast() is always the innermost open group.
	 */
	LinkedList groupPaths;// behaves as a stack of groups being created.
	StringBuffer assetData;
	String filename;
	/**
	 * Defaults to "dns" and is overridden by the resolveBy attribute of an assets element; it is
	 * only consulted when a host has more than one identifier.
	 */
	String resolveBy = "dns";
	boolean shouldLookupDns = false;
	boolean shouldLookupNetbios = false;
	/**
	 * Set once any asset is skipped for lack of a valid address, and never reset by this class.
	 */
	boolean hasErrors = false;
	private static final String WARNING_MESSAGE = " Warning ---- Unable to save some assets. Check logs for details.";

	public ImportAssets(Group group, String aFilename, StringBuffer assetData,
			boolean shouldLookupDns, boolean shouldoLookupNetbios,
			GroupBroker broker)
	{
		groupPaths = new LinkedList();
		groupPaths.add(group);
		this.broker = broker;
		this.assetData = assetData;
		this.filename = aFilename;
		this.shouldLookupDns = shouldLookupDns;
		this.shouldLookupNetbios = shouldoLookupNetbios;
	}

	public void updateActionDetail(ActionDetailsDAO actionDetail)
	{
		actionDetail.setRoleID(ComponentConstants.Roles.ROLE_SP_CORE);
		actionDetail.setActionType(CommandConstants.HOST_IMPORT);
		// Before execute runs, the last path entry is the group passed to the constructor.
		actionDetail.setHostGroupID(((Group) groupPaths.getLast()).getId());
		actionDetail.setComponentGroupID(((Group) groupPaths.getLast()).getId());
		actionDetail.setArguments(filename);
	}

	public String getCommandExecutionMessages()
	{
		if (hasErrors)
			return WARNING_MESSAGE;
		else
			return "";
	}

	public void execute(CommandJobContext context) throws Exception
	{
		this.context = context;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities or DTDs from the imported document
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser parser = factory.newSAXParser();
		// First pass: the counter only counts elements, so the second pass can report progress
		// against a known total.
		SAXElementCounter counter = new SAXElementCounter(assetData);
		InputSource inputSource = makeInputSource(assetData);
		parser.parse(inputSource, counter);
		// Matches endElement, which advances progress by one for every closing tag.
		context.setMaximum(counter.getElementCount());

		// Builds a fresh parser and a new reader over the buffer so the second pass starts from
		// the beginning of the document.
		parser = factory.newSAXParser();
		inputSource = makeInputSource(assetData);
		parser.parse(inputSource, this);
		context.broadcastStatusUpdate();
	}

	private InputSource makeInputSource(StringBuffer buffer)
	{
		return new InputSource(new StringBufferReader(buffer));
	}

	public void setDocumentLocator(Locator locator)
	{

	}

	public void startDocument() throws SAXException
	{
		// Clears any host left over from an earlier parse so nic and function elements can't
		// attach to it.
		current = null;// reset
	}

	public void endDocument() throws SAXException
	{

	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException
	{

		try
		{
			Logger logger = context.getCommandJobLogger();
			if (qName.equalsIgnoreCase("asset"))
			{
				if (logger.isInfoEnabled())
					logger.info("Parsing asset...");

				Host host = new Host();
				host.setNetBiosDomain(cleanString(atts
						.getValue("netBiosDomain")));
				host.setNetBiosName(cleanString(atts.getValue("netBiosName")));
				host.setHostOs(cleanString(atts.getValue("os")));
				host.setHostOsVersion(cleanString(atts.getValue("osVersion")));
				host.setInventoryTag(cleanString(atts.getValue("inventoryTag")));
				// The value is parsed with new Integer, so a non-numeric criticality throws
				// NumberFormatException; the catch below only handles ServiceException, so this
				// aborts the parse.
				if (atts.getValue("criticality") != null)
				{
					host.setCriticality(new Integer(atts
							.getValue("criticality")));
				}
				if (atts.getValue("owner") != null)
				{
					host.setOwner(new AssetOwner(atts.getValue("owner")));
				}
				current = host;
			}
			else if (qName.equalsIgnoreCase("nic"))
			{
				// Attribute spellings are tried in order, so "ipv4" wins over "ipV4" when both are
				// present; blank values become null through cleanString.
				current.setIpAddress(cleanString(getAttributeByValues(atts,
						"ipv4", "ipV4")));
				current.setDnsName(cleanString(atts.getValue("dnsName")));
				String ipv6addr = cleanString(getAttributeByValues(atts,
						"ipv6", "ipV6"));
				if (ipv6addr != null)
				{
					try
					{
						// An IPv6 value that can't be parsed or resolved is stored as null instead
						// of failing the whole asset.
						current.setIpV6(InetAddress.getByName(ipv6addr));
					}
					catch (UnknownHostException e)
					{
						current.setIpV6((InetAddress) null);
					}
				}
				current.setMacAddress(cleanString(getAttributeByValues(atts,
						"mac", "macAddress")));

				// Lookups run when either flag is set or the IPv4 address is invalid; for example,
				// a nic with only a dnsName still goes through resolveNetworkAddresses to obtain
				// an IP.
				if (shouldLookupDns || shouldLookupNetbios
						|| !current.isValidIPAddress())
				{
					resolveNetworkAddresses(current, logger, shouldLookupDns,
							shouldLookupNetbios);
				}
			}
			else if (qName.equalsIgnoreCase("assets"))
			{
				String r = atts.getValue("resolveBy");
				if (r != null)
				{
					this.resolveBy = r;
				}
			}
			else if (qName.equalsIgnoreCase("group"))
			{
				String name = atts.getValue("name");
				String description = atts.getValue("description");

				Group parent = (Group) groupPaths.getLast();
				Group newgroup = new Group(parent, name);
				newgroup.setDescription(description);
				// getChild swaps in an existing sibling with the same name (compared
				// case-insensitively), so re-importing a file reuses groups instead of duplicating
				// them.
				newgroup = getChild(parent, newgroup);

				// An unassigned group is new, so it is persisted and replaced by the instance the
				// broker returns.
				if (newgroup.isAssigned() == false)
				{
					newgroup = broker.addGroup(newgroup);
					logger.info("Adding group " + newgroup.getName());
				}
				else
				{
					logger.info("Group name " + newgroup.getName()
							+ " already exists.");
				}

				// The group is pushed whether it is new or existing, so nested assets and iprule
				// elements target it until its end tag pops it.
				groupPaths.add(newgroup);
			}
			else if (qName.equalsIgnoreCase("function"))
			{

				// Scans the attributes so that "name" is matched case-insensitively; each matching
				// attribute adds one AssetFunction to the current host.
				for (int i = 0; i < atts.getLength(); i++)
				{
					String attributeName = atts.getQName(i);
					if (attributeName.equalsIgnoreCase("name"))
					{
						AssetFunction function = new AssetFunction(atts
								.getValue(i));
						current.getAssetFunctions().add(function);
					}
				}
			}
			else if (qName.equalsIgnoreCase("iprule"))
			{
				String ruleValue = atts.getValue("value");

				Group currentGroup = (Group) groupPaths.getLast();
				GroupRules currentRules = currentGroup.getRules();

				// Rule type 1 is the type this code creates for IP autogroup rules; a missing rule
				// or one of another type is replaced by a new rule holding only this value.
				if (currentRules == null
						|| currentRules.getRuleType().intValue() != 1)
				{
					currentRules = new GroupRules(new Integer(1));// create new rule
					currentRules.setValue(ruleValue);
					currentGroup.setRules(currentRules);
					logger.info("Autogroup rule either doesn't exist or is of a different type -- creating new rules");
				}
				else
				// rules exist and is of proper type
				{
					// Otherwise the value is appended, and the rules are set again only when
					// appendRuleValue reports a change.
					boolean valueWasChanged = currentRules
							.appendRuleValue(ruleValue);
					if (valueWasChanged)
						currentGroup.setRules(currentRules);

				}
				if (logger.isInfoEnabled())
					logger.info("Adding IP autogroup rule to group '"
							+ currentGroup.getName() + "' (ID#"
							+ currentGroup.getId() + "): "
							+ currentRules.getValue());
			}
		}
		catch (ServiceException e)
		{
			// Wraps the ServiceException with its cause so the parser aborts and execute rethrows
			// it.
			throw (SAXException) new SAXException(e.getMessage()).initCause(e);
		}
	}

	// Determine whether a child of the Parent group is of the same name
	private Group getChild(Group parent, Group newChild) throws ServiceException
	{

		// Fetches the whole group tree for every group element and returns the first child whose
		// name matches case-insensitively, or newChild when none does.
		Tree tree = broker.getGroupTree(Boolean.FALSE);
		List children = tree.getChildrenFor(parent.getId());
		for (int i = 0; i < children.size(); i++)
		{
			Group g = (Group) children.get(i);
			if (g.getName().equalsIgnoreCase(newChild.getName()))
			{// duplicate group found
				return g;
			}
		}

		return newChild;
	}

	/**
	 * The first three branches handle a host with exactly one identifier and return; the resolveBy
	 * setting only decides the case where a host has several.
	 */
	private void resolveNetworkAddresses(Host host, Logger logger,
			boolean shouldLookupDns, boolean shouldoLookupNetbios)
	{
		// DNS name only: a forward lookup sets the IP, then NetBIOS lookup runs regardless of the
		// shouldoLookupNetbios flag.
		if (host.getDnsName() != null && !host.isValidIPAddress()
				&& host.getNetBiosName() == null)
		{
			try
			{
				InetAddress address = InetAddress
						.getByName(host.getDnsName());
				host.setIpAddress(address.getHostAddress());
				host.lookupNetBios();
			}
			catch (UnknownHostException e)
			{
				logger.warn(host.getDnsName()
						+ " could not be resolved into an IP address.", e);
			}
			return;
		}
		else if (host.isValidIPAddress() && host.getDnsName() == null
				&& host.getNetBiosName() == null)
		{
			try
			{
				// Valid IP only: reverse DNS and NetBIOS lookups run only if their flags are set;
				// these parameters shadow the fields of the same name.
				if (shouldLookupDns)
					host.reverseDns();
				if (shouldoLookupNetbios)
					host.lookupNetBios();
			}
			catch (UnknownHostException e)
			{
				logger.warn(host.getIpAddress()
						+ " could not be resolved into a DNS name.", e);
			}
			return;
		}
		else if (host.getNetBiosName() != null && !host.isValidIPAddress()
				&& host.getDnsName() == null)
		{
			// NetBIOS name only: it is resolved through InetAddress, and the host name from the
			// result becomes the DNS name.
			try
			{
				InetAddress address = InetAddress.getByName(host
						.getNetBiosName());
				host.setIpAddress(address.getHostAddress());
				host.setDnsName(address.getHostName());
			}
			catch (UnknownHostException e)
			{
				logger.warn(host.getNetBiosName()
						+ " could not be resolved into an IP address.", e);
			}
			return;
		}
		// Several identifiers: resolveBy picks the source. For example, resolveBy "ip" with a
		// valid IP and a DNS name runs reverseDns, and an unrecognized value does nothing.
		if (resolveBy.equalsIgnoreCase("dns") && host.getDnsName() != null)
		{
			try
			{
				InetAddress address = InetAddress
						.getByName(host.getDnsName());
				host.setIpAddress(address.getHostAddress());
			}
			catch (UnknownHostException e)
			{
				logger.warn(host.getDnsName()
						+ " could not be resolved into an IP address.", e);
			}
		}
		else if (resolveBy.equalsIgnoreCase("ip") && host.isValidIPAddress())
		{
			try
			{
				host.reverseDns();
			}
			catch (UnknownHostException e)
			{
				logger.warn(host.getDnsName()
						+ " could not be resolved into an IP address.", e);
			}

		}
		else if (resolveBy.equalsIgnoreCase("netBios")
				&& host.getNetBiosName() != null)
		{
			try
			{
				InetAddress address = InetAddress.getByName(host
						.getNetBiosName());
				host.setIpAddress(address.getHostAddress());
				host.setDnsName(address.getHostName());
			}
			catch (UnknownHostException e)
			{
				logger.warn(host.getNetBiosName()
						+ " could not be resolved into an IP address.", e);
			}
		}
	}

	private String getAttributeByValues(Attributes atts, String key1, String key2)
	{
		// The first key wins whenever it is present.
		if (atts.getValue(key1) != null)
		{
			return atts.getValue(key1);
		}
		else
		{
			return atts.getValue(key2);
		}
	}

	private String cleanString(String value)
	{
		// Maps empty and null alike to null, so absent and blank attributes look the same to Host.
		if (StringUtil.isNullOrEmpty(value))
			return null;
		else
			return value;
	}

	/**
	 * Counts every closing tag, so its final value matches the total from the first pass.
	 */
	int currentElement = 0;

	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		DBTransaction transaction = null;
		try
		{
			if (qName.equalsIgnoreCase("asset"))
			{
				Logger logger = context.getCommandJobLogger();
				// A transaction is opened even for assets that are skipped; the finally block
				// closes it in every case.
				transaction = new DBTransaction();
				// An asset is saved only if its IPv4 address is valid, or it has an IPv6 value and
				// getIpAddress() passes IPUtils.isValidCIDR.
				if (!current.isValidIPAddress()
						&& (current.getIpV6() == null || !IPUtils
								.isValidCIDR(current.getIpAddress())))
				{
					logger
							.warn("Asset "
									+ current.getBestHostName()
									+ " was not saved!  Couldn't resolve asset to a valid IP Address!");
					hasErrors = true;
				}
				else
				{
					HostHandler hostHandler = broker.getHostHandler();
					GroupHandler groupHandler = broker.getGroupHandler();

					// save asset to database
					hostHandler.writeAsset(current, transaction);
					if (logger.isInfoEnabled())
						logger.info("Saving asset "
								+ current.getBestHostName() + " hostID="
								+ current.getNicId());

					// add to current group
					Group group = (Group) groupPaths.getLast();
					groupHandler.addHostToGroup(group, current, transaction);
					// Auto-group rules are recomputed only for groups that carry rules.
					if (group.getRules() != null)
					{
						broker.updateAutoGroupRules(group, transaction);
					}
					if (logger.isInfoEnabled())
						logger.info("Adding asset "
								+ current.getBestHostName() + " to group "
								+ group.getName());
					transaction.commit();
				}
				// Cleared after both a save and a skip, so a stray nic outside an asset finds no
				// host.
				current = null;
			}
			else if (qName.equalsIgnoreCase("group"))
			{
				// Closing a group returns later assets to the enclosing group.
				groupPaths.removeLast();
			}

			// Incremented for every element, not just assets, to line up with the counted maximum.
			currentElement++;
			context.setProgress("placeHolder", currentElement);
		}
		catch (ServiceException e)
		{
			throw (SAXException) new SAXException(e.getMessage()).initCause(e);
		}
		finally
		{
			if (transaction != null)
			{
				transaction.close();
			}
		}
	}

	public static void main(String[] args)
	{

	}

}
