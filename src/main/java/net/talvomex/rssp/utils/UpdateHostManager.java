package net.talvomex.rssp.utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.entity.Host;

public class UpdateHostManager
{
	public class UpdateHostThread extends Thread
	{
		protected Host host;

		public UpdateHostThread(ThreadGroup threadGroup, Host hostToUpdate)
		{
			// The thread is named after the host's IP address, which eases thread dumps.
			super(threadGroup, hostToUpdate.getIpAddress());
			host = hostToUpdate;
		}
		
		public void run()
		{
			// DNS lookup runs before NetBIOS in the same thread; a failed DNS lookup does not stop
			// the NetBIOS attempt.
			resolveDns(host);
			resolveNetBios(host);
		}

		protected void resolveDns(Host host)
		{
		  try 
      {
        host.reverseDns();
      }
      catch (UnknownHostException uhe)
      { 
        /* If we can't resolve, we can't resolve - no issue */
      }
		}

		private void resolveNetBios(Host host)
		{
			// NBT
		  NetbiosComponent netbios = new NetbiosComponent(host.getIpAddress(), NetbiosComponent.TYPE_IP);
		  
		  // Empty NetBIOS results leave the host's existing values unchanged.
		  if (netbios.getName().length()>0)
		  {
		    host.setNetBiosName(netbios.getName());
		  }
		  
		  if (netbios.getDomain().length()>0)
		  {
		    host.setNetBiosDomain(netbios.getDomain());
		  }
		}
	}
	
	/**
	 * Resolves DNS and NetBIOS names for all hosts in parallel and waits
	 * until every host has been processed.
	 * 
	 * @param hosts A list of net.talvomex.rssp.entity.Host objects
	 */
	public UpdateHostManager(List hosts)
	{
	  // The constructor blocks until every host thread has ended, with no overall timeout; one
	  // thread is started per host with no limit.
	  List listUpdateHostThreads = new ArrayList(hosts.size());
	  
	  ThreadGroup threadGroup = new ThreadGroup(this.getClass().getName());

	  // Start one resolver thread per host
		Host host;
		UpdateHostThread updateHostThread;
		Iterator iteratorHosts = hosts.iterator();
		while (iteratorHosts.hasNext())
		{
			host = (Host) iteratorHosts.next();
			updateHostThread = new UpdateHostThread(threadGroup, host);
			listUpdateHostThreads.add(updateHostThread);
			updateHostThread.start();
		}

		Thread.yield();
		// Wait till all threads exit
		Iterator iteratorThreads = listUpdateHostThreads.iterator();
		while (iteratorThreads.hasNext())
		{
			updateHostThread = (UpdateHostThread) iteratorThreads.next();
			synchronized(updateHostThread)
			{
				try
				{
					// An interrupt while waiting is swallowed, and the loop moves on without
					// waiting for that thread.
					updateHostThread.join();
				}
				catch (InterruptedException ie) {}
			}
		}
	}
}
