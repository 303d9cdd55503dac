/*
 * Stand-in for the jargs command-line parser (jargs.gnu.CmdLineParser), which no Maven registry
 * serves: the members the install tools call. Options are given as "-s value", "--long value" or
 * "--long=value"; boolean options take no value; "--" ends the options; everything else is a
 * remaining argument.
 */
package jargs.gnu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CmdLineParser
{
	public static abstract class OptionException extends Exception
	{
		OptionException(String message)
		{
			super(message);
		}
	}

	public static class UnknownOptionException extends OptionException
	{
		UnknownOptionException(String optionName)
		{
			super("unknown option '" + optionName + "'");
		}
	}

	public static class IllegalOptionValueException extends OptionException
	{
		IllegalOptionValueException(Option opt, String value)
		{
			super("illegal value '" + value + "' for option --" + opt.longForm());
		}
	}

	public static abstract class Option
	{
		private final String shortForm;
		private final String longForm;
		private final boolean wantsValue;

		protected Option(char shortForm, String longForm, boolean wantsValue)
		{
			this.shortForm = String.valueOf(shortForm);
			this.longForm = longForm;
			this.wantsValue = wantsValue;
		}

		public String shortForm()
		{
			return shortForm;
		}

		public String longForm()
		{
			return longForm;
		}

		public boolean wantsValue()
		{
			return wantsValue;
		}

		abstract Object getValue(String arg) throws IllegalOptionValueException;
	}

	private static class BooleanOption extends Option
	{
		BooleanOption(char shortForm, String longForm)
		{
			super(shortForm, longForm, false);
		}

		Object getValue(String arg)
		{
			return Boolean.TRUE;
		}
	}

	private static class StringOption extends Option
	{
		StringOption(char shortForm, String longForm)
		{
			super(shortForm, longForm, true);
		}

		Object getValue(String arg)
		{
			return arg;
		}
	}

	private final Map<String, Option> options = new HashMap<String, Option>();
	private final Map<Option, Object> values = new HashMap<Option, Object>();
	private String[] remainingArgs = new String[0];

	private Option addOption(Option opt)
	{
		options.put("-" + opt.shortForm(), opt);
		options.put("--" + opt.longForm(), opt);
		return opt;
	}

	public final Option addStringOption(char shortForm, String longForm)
	{
		return addOption(new StringOption(shortForm, longForm));
	}

	public final Option addBooleanOption(char shortForm, String longForm)
	{
		return addOption(new BooleanOption(shortForm, longForm));
	}

	/**
	 * @return the value given for the option, or null when it was not given
	 */
	public final Object getOptionValue(Option opt)
	{
		return values.get(opt);
	}

	public final String[] getRemainingArgs()
	{
		return remainingArgs;
	}

	public final void parse(String[] argv) throws IllegalOptionValueException, UnknownOptionException
	{
		values.clear();
		List<String> rest = new ArrayList<String>();
		int i = 0;
		while (i < argv.length)
		{
			String arg = argv[i++];
			if (arg.equals("--"))
			{
				while (i < argv.length)
					rest.add(argv[i++]);
				break;
			}
			if (!arg.startsWith("-") || arg.length() == 1)
			{
				rest.add(arg);
				continue;
			}
			String name = arg;
			String value = null;
			int equals = arg.indexOf('=');
			if (arg.startsWith("--") && equals > 0)
			{
				name = arg.substring(0, equals);
				value = arg.substring(equals + 1);
			}
			Option opt = options.get(name);
			if (opt == null)
				throw new UnknownOptionException(arg);
			if (opt.wantsValue())
			{
				if (value == null)
				{
					if (i >= argv.length)
						throw new IllegalOptionValueException(opt, "");
					value = argv[i++];
				}
				values.put(opt, opt.getValue(value));
			}
			else
			{
				values.put(opt, opt.getValue(null));
			}
		}
		remainingArgs = rest.toArray(new String[rest.size()]);
	}
}
