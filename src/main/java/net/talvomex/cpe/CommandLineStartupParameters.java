package net.talvomex.cpe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Startup parameters read from command line style arguments. An option is written "--name=value",
 * "--name value" (for the options that take a value) or "--name" (a flag); empty arguments are
 * skipped. For example {"--cmlRepository", "/cml", "--readOnly", ""}.
 */
public class CommandLineStartupParameters implements StartupParameters {

    private static final List VALUE_OPTIONS = Arrays.asList(new String[]{
            CML_REPOSITORY, TABBED_NAVIGATION, SUPPORT_FILES, POLICY_PROXY_FILE});

    private final Map options = new HashMap();
    private final List arguments = new ArrayList();

    public CommandLineStartupParameters(String[] args) {
        for (int i = 0; args != null && i < args.length; i++) {
            String arg = args[i];
            if (arg == null || arg.length() == 0) {
                continue;
            }
            if (!arg.startsWith("--")) {
                arguments.add(arg);
                continue;
            }
            String name = arg.substring(2);
            String value = "";
            int equals = name.indexOf('=');
            if (equals >= 0) {
                value = name.substring(equals + 1);
                name = name.substring(0, equals);
            } else if (VALUE_OPTIONS.contains(name) && i + 1 < args.length && args[i + 1] != null
                    && !args[i + 1].startsWith("--")) {
                value = args[++i];
            }
            options.put(name, value);
        }
    }

    public String getOption(String name) {
        return (String) options.get(name);
    }

    public boolean isOptionSet(String name) {
        return options.containsKey(name);
    }

    public String getCmlRepository() {
        String repository = getOption(CML_REPOSITORY);
        return repository == null || repository.length() == 0 ? null : repository;
    }

    public boolean isReadOnly() {
        return isOptionSet(READ_ONLY);
    }

    public boolean isProhibitSaveInvalid() {
        return isOptionSet(PROHIBIT_SAVE_INVALID);
    }

    public String[] getArguments() {
        return (String[]) arguments.toArray(new String[arguments.size()]);
    }

    public String toString() {
        return options + " " + arguments;
    }
}
