/*
 * Sends phone-home requests to agent URIs and retries while the server answers 503 or a 3xx
 * redirect. The first sendPhoneHome reads the URI list from the sensor's LmiLinks document and
 * tries only the links that name the sensor's own hostname or IPv4 address. It returns an empty
 * list once one of them answers, otherwise the links that were not tried; that remainder suits the
 * list overload, which tries each URI in order until one answers. The retries field is a counter
 * shared by tryToPing, checkForSuccess and waitForAWhile.
 */
package net.talvomex.rssp.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.cml.LmiLinks;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.commands.CommandJobContext;
import net.talvomex.security.SecureUtil;

import org.apache.log4j.Logger;

public abstract class AbstractPhoneHomeTask {

	/**
	 * Attempts left in the current tryToPing call: set to 3 there, decremented by checkForSuccess
	 * on each 503 or 3xx answer, and forced to 0 on any other answer, which ends the loop.
	 */
	int retries;
	/**
	 * Milliseconds waitForAWhile sleeps; the first sendPhoneHome overwrites it from
	 * iss.job.retry.sleep.time (default 10000), while the list overload uses whatever value is
	 * current, 5000 if it was never overwritten.
	 */
	long retrySleepTime = 5 * 1000;

	public List sendPhoneHome(CommandJobContext context, SensorInfo sensorInfo,
			DocumentTypeMemento lmiDocTypeMemento)
			throws OperationFailedException {

		// A non-numeric property value makes parseLong throw NumberFormatException, which none of
		// the catch clauses below handle.
		retrySleepTime = Long.parseLong(context.getConfigBundle()
					.getConfigProperty("iss.job.retry.sleep.time", "10000"));
	
		Logger log = context.getCommandJobLogger();

		try {
			
			if(log.isInfoEnabled()){
				log.info("Sending Phone Home: " + sensorInfo.getBestHostName());
			}
			// Fetch the LmiLinks document from the database.
			LmiLinks lmiLinks = fetchLmiLinks(sensorInfo, lmiDocTypeMemento,
					context);
			// Ping the real address sensor is calling from.
			List linksList = lmiLinks.getPhoneHomeLinks();
			String hostname = sensorInfo.getNic().getHostname();
			String ipv4address = sensorInfo.getNic().getIpv4address();
			
			// A link is tried only if it contains the sensor's hostname, compared
			// case-insensitively, or the exact IPv4 text.
			for(Iterator linkIt = linksList.iterator(); linkIt.hasNext(); ){
				String uriString = (String)linkIt.next();
				URI uri = new URI(uriString);
				
				if(uriString != null){
					if(hostname != null && uriString.toLowerCase().contains(hostname.toLowerCase())
							|| ipv4address != null && uriString.contains(ipv4address)){
						try{
							tryToPing(uri, log);
							if(log.isInfoEnabled()){
								log.info("-=*Successful*=- send phone home sent to: " + uri);
							}
							return Collections.EMPTY_LIST;
						} catch (IOException e){
							log.error("Failed when trying to contact "+uri, e);
							// A failed link is dropped, so the returned list keeps only links that
							// were never tried; once the list is empty there is nothing left to
							// fall back on and the failure is raised.
							linkIt.remove();
							if(linksList.size() == 0){
								LocalizedMessage msg =
									new LocalizedMessage("PhoneHomeSensorListTask.PingFailed", 
											new Object[] {uri, e.getMessage()});
								throw new OperationFailedException(msg);
							}
						}
					}
				}
			}
			// Reached when no link names the sensor, so the list still holds every link.
			return linksList;
		} catch (OperationFailedException e) {
			// Rethrown as is, so the later catch clauses do not rewrap it with a different
			// message.
			throw e;
		} catch (ServiceException e) {
			log.error("Failed to read the LmiLinks document from the database.", e);
			LocalizedMessage msg = new LocalizedMessage(
					"PhoneHomeSensorListTask.ReadingLmiLinksFailed");
			throw new OperationFailedException(msg);
		} catch (IOException e) {
			log.error("Failed parsing the LmiLinks document.", e);
			LocalizedMessage msg = new LocalizedMessage(
					"PhoneHomeSensorListTask.ParsingLmiLinksFailed");
			throw new OperationFailedException(msg);
		} catch (URISyntaxException e) {
			log.error("The LmiLinks document did not contain properly formatted URIs.", e);
			LocalizedMessage msg = new LocalizedMessage(
					"PhoneHomeSensorListTask.ParsingLmiLinksFailed");
			throw new OperationFailedException(msg);
		} catch (InterruptedException e) {
			log.warn("Job was interrupted.  Job not complete.", e);
			LocalizedMessage msg = new LocalizedMessage(
					"PhoneHomeSensorListTask.Interupted");
			throw new OperationFailedException(msg);
		}
	
	}

	private LmiLinks fetchLmiLinks(SensorInfo sensorInfo,
			DocumentTypeMemento lmiDocTypeMemento, CommandJobContext context)
			throws IOException, ServiceException {
		
		BinaryData data = context.loadAgentDocument(sensorInfo, lmiDocTypeMemento);
		
		// A missing document is signalled as IOException, so sendPhoneHome reports it with the
		// parsing-failed message.
		if (data == null) {
			throw new IOException("SiteProtector does not know the URL to ping.  No LMI links document.");
		}

		return new LmiLinks(data.getContent());
	}
	
	public void sendPhoneHome(List listOfUris, CommandJobContext context) throws OperationFailedException{
		
		Logger log = context.getCommandJobLogger();
		
		for(Iterator i = listOfUris.iterator(); i.hasNext(); ){
			String phoneHomeUri = (String)i.next(); 
			
			
			// A URI with square brackets carries an IPv6 literal host and is skipped when this
			// server has no IPv6 address; if every URI is skipped, or the list is empty, the
			// method returns without throwing.
			if(phoneHomeUri != null && 
					phoneHomeUri.contains("[") && 
					phoneHomeUri.contains("]") && 
					!this.isIPv6Supported()){
				if(log.isInfoEnabled()){
					log.info("IPv6 is not enabled on server box, IPv6 phonehome URL(" + phoneHomeUri + ") is ignored.");
				}
				continue;
			}
			
			try {			
				tryToPing(new URI(phoneHomeUri), log);
				if(log.isInfoEnabled()){
					log.info("-=+Successful+=- send phone home sent to: " + phoneHomeUri);
				}
				return;
			} catch (IOException e) {
				log.error("Failed when trying to contact "+phoneHomeUri, e);
				// Only a failure on the last URI is raised; earlier failures just move on to the
				// next URI.
				if(!i.hasNext()){
					LocalizedMessage msg =
						new LocalizedMessage("PhoneHomeSensorListTask.PingFailed", 
								new Object[] {phoneHomeUri, e.getMessage()});
					throw new OperationFailedException(msg);
				}
			} catch (URISyntaxException e) {
				log.error("URI sent from the sensor was not a URI "+phoneHomeUri, e);
				if(!i.hasNext()){
					LocalizedMessage msg =
						new LocalizedMessage("PhoneHomeSensorListTask.PingFailed", 
								new Object[] {phoneHomeUri, e.getMessage()});
					throw new OperationFailedException(msg);
				}
			} catch (InterruptedException e) {
				log.warn("Job was interrupted.  Job not complete.", e);
				LocalizedMessage msg = new LocalizedMessage(
						"PhoneHomeSensorListTask.Interupted");
				throw new OperationFailedException(msg);
			}
		}
	}

	private void tryToPing(URI uri, Logger log) throws IOException, InterruptedException{
		// With three 503 answers in a row, retries goes 3, 2, 1, 0, with a sleep before each
		// decrement, and checkForSuccess throws on the third.
		retries = 3;
		if(log.isInfoEnabled()){
			log.info("Trying to send a phone home to: "+uri);
		}
		do{
			// A fresh connection, obtained through SecureUtil.turnOffTrust, is opened on every
			// attempt.
			URLConnection connection = SecureUtil.turnOffTrust(uri.toURL());
			InputStream stream = null;
			try{					
				stream = connection.getInputStream();
				checkForSuccess(connection, log);

				// Zero here means checkForSuccess saw a final answer, so the audit is written
				// once; a 503 or 3xx that left retries above zero loops again without auditing.
				if(retries == 0){
					addAuditRecord(uri);
				}
			} catch (ConnectException ce){
				// A refused connection stops the loop at once instead of spending retries.
				throw ce; // don't retry on connection exception.
			} catch (IOException ioe){
				if(retries > 0){
					// HttpURLConnection.getInputStream throws for error status codes, so the
					// response code is examined here to decide on a retry; this call itself throws
					// once retries run out.
					checkForSuccess(connection, log);
				} else {
					throw ioe;
				}
			} finally {
				if(stream != null){
					stream.close();
				}
			}
		} while(retries > 0);
	}

	/**
	 * A 503 or any 3xx answer waits and spends one retry, throwing when none remain; any other
	 * answer, or a non-HTTP connection, sets retries to 0.
	 */
	private void checkForSuccess(URLConnection connection, Logger log) throws IOException, InterruptedException {
		if(connection instanceof HttpURLConnection){
			HttpURLConnection httpConnection = (HttpURLConnection)connection;
			int response = httpConnection.getResponseCode();
	
			if(response == HttpURLConnection.HTTP_UNAVAILABLE ||
					(response >= 300 && response < 400)){
				waitForAWhile(log, response);
				if(--retries == 0){
					throw new IOException("Failed to contact agent.  Maximum retries exhausted.");
				}
			} else {
				retries = 0;
			}
		} else {
			retries = 0;
		}
	}

	/**
	 * Interruption of the sleep propagates, and both sendPhoneHome methods turn it into the
	 * interrupted message.
	 */
	private void waitForAWhile(Logger log, int response)
			throws InterruptedException {
		log.info("Response code from server was "+response);
		log.info("Retrying up to "+retries+" retries.  Sleeping for "+retrySleepTime);
		Thread.sleep(retrySleepTime);
	}
	
	
	private void addAuditRecord(URI uri) {
		HashMap auditMap = new HashMap();
		ResourceBundle bundle = ResourceManager.getInstance()
				.getServerMessage();
		// Only the host part of the URI is recorded, under the agent-refresh audit type.
		auditMap.put(bundle.getString("Audit.AgentHost"), uri.getHost());
		AuditManager.addAuditEntry(AuditConstant.AGENT_REFRESH, auditMap);
	}


	protected DocumentTypeMemento getDocumentTypeMemento(){
		return new DocumentTypeMemento("http://www.talvomex.net/cml/CommonDocuments/LmiLinks", "1.0");
	}
	
	
	/**
	 * Returns true as soon as any interface holds an IPv6 address, loopback included; if the
	 * interfaces cannot be listed it assumes true, so IPv6 URIs are still attempted.
	 */
	protected boolean isIPv6Supported(){
		try{
			for (Enumeration netInter = NetworkInterface
					.getNetworkInterfaces(); netInter.hasMoreElements();) {
				NetworkInterface ni = (NetworkInterface) netInter
						.nextElement();
				for (Enumeration<InetAddress> addresses = ni
						.getInetAddresses(); addresses.hasMoreElements();) {
					InetAddress address = addresses.nextElement();
					if (address instanceof Inet6Address) {
						return true;
					}
				}
			}
		}catch(SocketException se){
			//We don't know the server, so just shoot a try.
			return true;
		}
		return false;
	}
}
