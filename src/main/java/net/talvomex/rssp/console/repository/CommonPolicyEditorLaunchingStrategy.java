/*
 * Launches an external policy editor process for a policy file. Each launchEditor call first
 * checks that the CML repository matches the policy and offers a resync if it does not. It then
 * builds the editor command line and passes it to the inherited launchEditorProcess. The command
 * line points the editor at the CML repository, the support files directory and the policy file,
 * plus a small temporary proxy XML file naming the policy. Every argument holding a path is
 * wrapped in double quotes.
 */
package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.utils.CpeSchemaValidator;
import net.talvomex.util.XmlUtil;

public class CommonPolicyEditorLaunchingStrategy extends EditorLaunchingStrategy implements RepositoryItemEditorLaunchingStrategy
{
    public CommonPolicyEditorLaunchingStrategy(TabContext context)
    {
        super(context);
    }

    public boolean launchEditor(Component parent, File file)
    {
        return launchEditor(parent, file, false);
    }

    public boolean launchEditor(Component parent, File file, boolean prohibitSaveInvalid)
    {
        resyncRepository(file, parent);
        return launchEditorProcess(getEditorCmdLine(file, prohibitSaveInvalid), file, parent);
    }

    public boolean launchEditor(Component parent, RepositoryItem item, File file)
    {
        return launchEditor(parent, item, file, false);
    }

    /**
     * The RepositoryItem argument is not used, so this overload behaves like the File-only one and
     * prohibitSaveInvalid is the only input that changes the launched command.
     */
    public boolean launchEditor(Component parent, RepositoryItem item, File file, boolean prohibitSaveInvalid)
    {
        resyncRepository(file, parent);
        return launchEditorProcess(getEditorCmdLine(file, prohibitSaveInvalid), file, parent);
    }


    /**
     * Validates the policy against the CML repository root by file name and content, and runs the
     * resync dialog when that fails. A resync error is shown to the user but not rethrown, so the
     * caller still goes on to launch the editor.
     */
    private void resyncRepository(File file, Component parent)
    {
        File cmlRepositoryRoot = context.getSiteProtectorRepository().getCmlRepository().getRepositoryPath();
        boolean isOK = CpeSchemaValidator.isCmlRepositoryOkForPolicy(file.getName(), file, cmlRepositoryRoot);
        if (!isOK)
        {
            // repository out of sync
            // try to resync first
            try
            {
                CmlRepositoryResyncDialog.resyncCmlRepository(SwingUtilities.windowForComponent(parent), context);
            }
            catch (Exception e)
            {
                context.showError(SwingUtilities.windowForComponent(parent), e.getMessage(), I18nCommon.ERROR.getString(), e);
            }
        }
    }

    //==========================================================================
    // overrides of EditorLaunchingStrategy

    public String getEditorKey()
    {
        return "CommonPolicyEditor";
    }

    protected String[] getEditorCmdLine(File file, boolean prohibitSaveInvalid)
    {
        ArrayList commands = new ArrayList();
        String editorPath = getEditorPath();
        // When no editor path is configured the list stays empty and a zero-length array is
        // returned.
        if (editorPath != null)
        {
            commands.add(editorPath);
            if (trace.isDebugEnabled())
            {
                commands.add("ConsoleTrace");
                commands.add("--debug");
            }
            // Example with debug off, prohibitSaveInvalid true and a proxy created: editor,
            // --prohibitSaveInvalid, --cmlRepository, "repo", --supportFiles, "support",
            // --policyProxyFile, "proxy", "policy" gives nine entries, with the policy file last.
            if (prohibitSaveInvalid)
            {
                commands.add("--prohibitSaveInvalid");
            }
            commands.add("--cmlRepository");
            commands.add("\"" + context.getSiteProtectorRepository().getCmlRepositoryDir() + "\"");
            commands.add("--supportFiles");
            commands.add("\"" + context.getSiteProtectorRepository().getSupportFilesDirectory().getPath() + "\"");

            String policyProxy = getPolicyProxy(file);
            if (policyProxy != null)
            {
                commands.add("--policyProxyFile");
                commands.add("\"" + policyProxy + "\"");
            }

            commands.add("\"" + file.getAbsolutePath() + "\"");
        }

        String[] retCommands = new String[commands.size()];
        for (int i=0; i<commands.size(); i++)
        {
            retCommands[i] = (String)commands.get(i);
        }

        return retCommands;
    }

    private String getPolicyProxy(File policyFile)
    {
        File proxyFile = null;
        try
        {
            // The proxy is created beside the policy file with a policyProxy_ prefix and .xml
            // suffix, and is marked for deletion when the JVM exits. Any IOException returns null,
            // so the caller leaves out the --policyProxyFile option instead of failing the launch.
            proxyFile = File.createTempFile("policyProxy_", ".xml", policyFile.getParentFile());
            proxyFile.deleteOnExit();
            createPolicyProxy(proxyFile, policyFile.getAbsolutePath());

        }
        catch (IOException ioe)
        {
            return null;
        }

        return proxyFile.getAbsolutePath();
    }

    private void createPolicyProxy(File proxyFile, String absolutePath) throws IOException, UnsupportedEncodingException
    {
        FileOutputStream fileStream = new FileOutputStream(proxyFile);
        OutputStreamWriter streamWriter = new OutputStreamWriter(fileStream, "UTF-8");

        // The path goes through XmlUtil.convertToXml before being placed inside the single-quoted
        // policyFilename attribute. The writer is closed before the underlying stream.
        String policyData = "<proxy policyFilename='" + XmlUtil.convertToXml(absolutePath) + "'/>";
        writePolicyWithHeader(policyData, streamWriter);

        streamWriter.close();
        fileStream.close();
    }

    private void writePolicyWithHeader(String policyData, OutputStreamWriter streamWriter) throws IOException
    {
        // The declaration and the proxy element are written back to back with no line break,
        // giving one line of UTF-8 that matches the writer's encoding.
        String header = "<?xml version='1.0' encoding='UTF-8'?>";
        streamWriter.write(header, 0, header.length());
        streamWriter.write(policyData, 0, policyData.length());
    }
}
