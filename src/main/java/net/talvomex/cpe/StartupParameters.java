package net.talvomex.cpe;

/**
 * The options the editor is started with.
 */
public interface StartupParameters {

    String CML_REPOSITORY = "cmlRepository";
    String READ_ONLY = "readOnly";
    String PROHIBIT_SAVE_INVALID = "prohibitSaveInvalid";
    String TABBED_NAVIGATION = "tabbedNavigation";
    String SUPPORT_FILES = "supportFiles";
    String POLICY_PROXY_FILE = "policyProxyFile";
    String DEBUG = "debug";

    /**
     * @return the value of the option, "" for a flag that is set, or null if the option is not set
     */
    String getOption(String name);

    boolean isOptionSet(String name);

    /**
     * @return the root directory of the CML repository, or null if none was given
     */
    String getCmlRepository();

    boolean isReadOnly();

    boolean isProhibitSaveInvalid();

    /**
     * @return the arguments that are not options (for example a policy file), in order
     */
    String[] getArguments();
}
