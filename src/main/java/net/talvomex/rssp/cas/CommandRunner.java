/*
 * Runs an external command on a helper thread and waits for it by polling against a timeout.
 * executeProgram creates a second CommandRunner and starts it, so that runner's run launches the
 * process; the caller polls every half second. Afterwards the child's Process handle is copied
 * into the caller's proc, so the getters and destroyProcess act on it. The result is the exit
 * code, 16 on timeout, or -1 when no process was created.
 */
package net.talvomex.rssp.cas;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

/**
 * Runs an external command on a separate thread with a timeout. Each runner keeps its own process
 * handle, so concurrent runs do not overwrite each other's proc.
 */
public class CommandRunner extends Thread {
	private String[] commandToRun;

	protected transient Logger trace = Logger.getLogger("net.talvomex.rssp.cas");

	private int retValue;

	protected Process proc;

	/**
	 * A failure to launch or to wait is only logged; the caller reads the exit code from proc.
	 */
	public void run() {
		try {
			Runtime t = Runtime.getRuntime();
			proc = null;
			proc = t.exec(commandToRun);
			if (proc.waitFor() != 0) {

			}
		} catch (IOException ioe) {
			LocalizedMessage msg = new LocalizedMessage(
					"CAS.UserDefinedIOException");
			trace.error(msg);
			trace.error(ioe.toString());
		} catch (InterruptedException ie) {
			LocalizedMessage msg = new LocalizedMessage(
					"CAS.UserDefinedIinterruptedException");
			trace.debug(msg);

		}
	}

	public Process getProcessObj() {
		return proc;
	}

	public OutputStream getProccessOutputStream() {
		return proc.getOutputStream();
	}

	public InputStream getProccessErrorStream() {
		return proc.getErrorStream();
	}

	/**
	 * Returns -1 while the process is still running and also when there is no process, because the
	 * null access falls into the general catch.
	 */
	public int getExitValue() {
		int i;
		try {
			i = proc.exitValue();
			return i;
		} catch (IllegalThreadStateException itse) {
			return -1;
		} catch (Exception e) {
			return -1;
		}
	}

	protected void destroyProcess() {
		proc.destroy();
	}

	/**
	 * Waits for at most 240 polls of 500 ms, about two minutes; on timeout it destroys the process
	 * and returns 16.
	 */
	public int executeProgram(String[] commandToRun)
			throws InterruptedException {
		CommandRunner crThrd = new CommandRunner();
		crThrd.commandToRun = commandToRun;
		crThrd.start();

		int iwaitfor = 240;
		while (crThrd.isAlive() && (iwaitfor > 0)) {
			iwaitfor--;
			sleep(500);
		}
		proc = crThrd.proc;
		if (crThrd.isAlive()) {
			proc.destroy();
			retValue = 16;
		} else {
			if (proc == null) {
				retValue = -1;
			} else {
				retValue = proc.exitValue();
			}
		}
		return retValue;
	}

	/**
	 * iTimeout is in seconds, at two polls per second, so 10 gives 20 polls; zero or a negative
	 * value skips the wait entirely.
	 */
	public int executeProgram(String[] commandToRun, int iTimeout)
			throws InterruptedException {
		CommandRunner crThrd = new CommandRunner();
		crThrd.commandToRun = commandToRun;
		crThrd.start();

		int iwaitfor = iTimeout * 2;
		while (crThrd.isAlive() && (iwaitfor > 0)) {
			iwaitfor--;
			sleep(500);
		}
		proc = crThrd.proc;
		if (crThrd.isAlive()) {
			proc.destroy();
			retValue = 16;
		} else if (proc == null)
			retValue = -1;
		else
			retValue = proc.exitValue();
		return retValue;
	}

	/**
	 * Manual check that runs one fixed command with the default timeout and prints the result.
	 */
	public static void main(String[] args) {
		try {
			CommandRunner cr = new CommandRunner();
			int i = cr
					.executeProgram(new String[] {
							"C:\\CR Attachments\\Console-Logger.exe",
							"C:\\Central Responses\\centralresponsestest.txt",
							"test", "test3" });
			System.out.println("The process executed returned the value:" + i);

		} catch (InterruptedException ie) {
			System.out.println("ie = " + ie);
		}
	}
}
