package net.talvomex.rssp.config;

/**
 * The ConsoleMode of a server, as its config files set it.
 */
public class ConsoleModeServerConfigFileImpl implements ConsoleMode
{
    private static final long serialVersionUID = 1L;

    private static final ConsoleModeServerConfigFileImpl instance = new ConsoleModeServerConfigFileImpl();

    private ConsoleModeServerConfigFileImpl()
    {
    }

    public static ConsoleModeServerConfigFileImpl getInstance()
    {
        return instance;
    }
}
