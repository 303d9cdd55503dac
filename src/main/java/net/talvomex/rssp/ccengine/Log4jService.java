package net.talvomex.rssp.ccengine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Logging service of the sensor controller: makes sure log4j is configured (from the log4j.xml
 * of the class path when nothing configured it yet) and, when asked, sends what is written to
 * System.out and System.err into log4j (categories STDOUT at INFO and STDERR at ERROR).
 */
public class Log4jService
{
	private static final String DEFAULT_CONFIGURATION = "log4j.xml";

	private URL configurationURL;
	private boolean catchSystemOut = false;
	private boolean catchSystemErr = false;
	private PrintStream originalOut = null;
	private PrintStream originalErr = null;

	public Log4jService() throws MalformedURLException
	{
		URL url = Log4jService.class.getClassLoader().getResource(DEFAULT_CONFIGURATION);
		configurationURL = (url == null) ? null : new URL(url.toExternalForm());
	}

	public void setCatchSystemOut(boolean catchSystemOut)
	{
		this.catchSystemOut = catchSystemOut;
	}

	public void setCatchSystemErr(boolean catchSystemErr)
	{
		this.catchSystemErr = catchSystemErr;
	}

	public void startService() throws Exception
	{
		if (!LogManager.getRootLogger().getAllAppenders().hasMoreElements() && configurationURL != null)
		{
			DOMConfigurator.configure(configurationURL);
		}
		if (catchSystemOut)
		{
			originalOut = System.out;
			System.setOut(new PrintStream(new LoggerStream(Logger.getLogger("STDOUT"), Level.INFO), true));
		}
		if (catchSystemErr)
		{
			originalErr = System.err;
			System.setErr(new PrintStream(new LoggerStream(Logger.getLogger("STDERR"), Level.ERROR), true));
		}
	}

	public void stopService() throws Exception
	{
		if (originalOut != null)
		{
			System.setOut(originalOut);
			originalOut = null;
		}
		if (originalErr != null)
		{
			System.setErr(originalErr);
			originalErr = null;
		}
	}

	/**
	 * Collects the bytes of a line and logs each complete line.
	 */
	private static class LoggerStream extends OutputStream
	{
		private final Logger logger;
		private final Level level;
		private final ByteArrayOutputStream line = new ByteArrayOutputStream();
		private boolean logging = false;

		LoggerStream(Logger logger, Level level)
		{
			this.logger = logger;
			this.level = level;
		}

		public synchronized void write(int b) throws IOException
		{
			if (b == '\n')
			{
				flushLine();
			}
			else if (b != '\r')
			{
				line.write(b);
			}
		}

		public synchronized void flush()
		{
			flushLine();
		}

		private void flushLine()
		{
			if (line.size() == 0 || logging)
			{
				return;
			}
			// an appender that writes to the console must not come back here
			logging = true;
			try
			{
				logger.log(level, line.toString());
			}
			finally
			{
				line.reset();
				logging = false;
			}
		}
	}
}
