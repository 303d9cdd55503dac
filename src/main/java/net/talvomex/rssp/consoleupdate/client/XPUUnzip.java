/*
 * Unpacks an update archive and starts its installer, all relative to one working directory.
 * unzipXPU extracts the first non-null archive named in the list into a folder named after it
 * without its extension. writeOutInstallerScript writes ExternalScript.policy: one
 * LaunchExternalXPU block per listed file after index 0, then a closing block that runs SpCon.exe.
 * launchUpdateExecutable takes the "Update Executable" line from xpu.policy in the extracted
 * folder, fills its placeholders with real paths, appends the path of that script and runs it.
 * isXPUReadyToApply reports whether the script file exists.
 */
package net.talvomex.rssp.consoleupdate.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.talvomex.rssp.utils.WindowsCommand;

import org.apache.log4j.Logger;

public class XPUUnzip
{
    protected static Logger trace = Logger.getLogger(XPUUnzip.class);
    protected static final int BUFFER = 4096;
    protected static final String EXTERNAL_SCRIPT_FILE= "ExternalScript.policy";
    /**
     * MessageFormat pattern used by getScriptBlock: {0} becomes the file's full path under
     * workingDir and {1} its bare name.
     */
    protected static final String SCRIPT_SHELL = "[\\ISS Update\\Updates\\Update1\\];\n" +
                                                 "Action =S LaunchExternalXPU;\n" +
                                                 "UpdateFile =S {0};\n" +
                                                 "LogEntry =S --- About to run XPU {1} ---;\n" +
                                                 "ExecAfterErr =B 0;\n" +
                                                 "\n";
    /**
     * Always written after all per-file blocks, even when no block was written.
     */
    protected static final String SCRIPT_END = "\n[\\ISS Update\\Updates\\Update1\\];\n" +
                                                 "Action =S RunExecutable;\n" +
                                                 "FileName =S SpCon.exe;\n" +
                                                 "Directory =S $InstallDir\\bin;\n" +
                                                 "StdOutLog =S ConsoleOut.txt;\n" +
                                                 "WaitToComplete =B 0;\n" +
                                                 "AllArguments =S None;\n" +
                                                 "LogEntry =S ---Running the console---;\n" +
                                                 "ExecAfterErr =B 0;\n";
    protected static final String XPU_POLICY_FILE = "xpu.policy";
    protected static final String EXECUTABLE = "Update Executable";
    private File workingDir;
    /**
     * Compiled once from SCRIPT_SHELL in the constructor and reused for every block getScriptBlock
     * formats.
     */
    private MessageFormat format;
    
    public XPUUnzip(File workingDir)
    {
        this.workingDir = workingDir;
        format = new MessageFormat(SCRIPT_SHELL);
    }

    /**
     * True only when workingDir exists and already holds ExternalScript.policy, which is the file
     * writeOutInstallerScript creates.
     */
    public boolean isXPUReadyToApply()
    {
        if (workingDir.exists())
        {
            File externalPolicy = new File(workingDir, EXTERNAL_SCRIPT_FILE);
            if (externalPolicy.exists()){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Overwrites any existing script; an IOException is only logged, so callers cannot tell from
     * the return whether the file was written.
     */
    public void writeOutInstallerScript(String[] xpuFilenames)
    {
        File externalPolicy = new File(workingDir, EXTERNAL_SCRIPT_FILE);
        try 
        {
            FileWriter writer = new FileWriter(externalPolicy);
        
            for(int i=0; i < xpuFilenames.length ; i++)
            {
                String xpuFilename = xpuFilenames[i];
                if (xpuFilename != null)
                {
                    // The element at index 0 never gets a block, and null elements are skipped;
                    // with {"a.xpu", "b.xpu"} only b.xpu is written before SCRIPT_END.
                    if (i != 0) {
                        writer.write(getScriptBlock(xpuFilename));
                    }
                }
            }

            // add final script block
            writer.write(SCRIPT_END);
            writer.close();
        } 
        catch (IOException e) 
        {
            trace.error("Could not create external script file " + externalPolicy.getAbsolutePath(), e);
        }
    }
    
    /**
     * Returns the extraction folder, or null when every name is null or the archive cannot be read
     * or written.
     */
    public File unzipXPU(String[] xpuFilenames)
    {
        String firstXPUFilename = getFirstFilename(xpuFilenames);
        if (firstXPUFilename==null) {
            return null;
        }
            
        try {
            FileInputStream fis = new FileInputStream(new File(workingDir, firstXPUFilename));
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            
            // Folder is the archive name minus its last extension, e.g. workingDir/update.xpu is
            // extracted into workingDir/update.
            File writeDir = new File(workingDir.getAbsolutePath() + File.separator + unzipDir(firstXPUFilename));
            // Clearing the folder first means no files from an earlier extraction are left beside
            // the new ones.
            deleteDir(writeDir);                              //nuke the old XPU if it exists
            writeDir.mkdirs();                                //create the directory if it does not exist
            // The trailing separator makes the check below reject a sibling such as "update2" that
            // merely shares the prefix "update".
            String writeDirPrefix = writeDir.getCanonicalPath() + File.separator;
            
            while((entry = zis.getNextEntry()) != null) {
                int count;
                byte data[] = new byte[BUFFER];

                // write the files to the disk
                File filenameToCreate = new File(writeDir.getAbsolutePath(), entry.getName());
                // skip entries that would end up outside the unzip directory
                if (!filenameToCreate.getCanonicalPath().startsWith(writeDirPrefix)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    filenameToCreate.mkdirs();
                } else {
                    (filenameToCreate.getParentFile()).mkdirs();
    
                    FileOutputStream fos = new FileOutputStream(filenameToCreate);
                    BufferedOutputStream output = new BufferedOutputStream(fos, BUFFER);
                    // ZipInputStream.read returns -1 at the end of the current entry, not the
                    // whole archive, so each loop copies exactly one file.
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                }
            }
            zis.close();
                
            // Reached only after every entry has been processed; entries skipped by the prefix
            // check are simply absent from the folder.
            return writeDir;
        } catch (FileNotFoundException e) {
            trace.error("Unable to unzip XPU file " + firstXPUFilename, e);
            e.printStackTrace();
        } catch (IOException e) {
            trace.error("Could not write out contents of XPU file to disk", e);
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Deletes depth-first so each directory is empty before its own delete; returns only the
     * result of deleting unzipDir itself, so false if it did not exist.
     */
    public boolean deleteDir(File unzipDir) 
    {
        if (unzipDir.exists())
        {
            File[] files = unzipDir.listFiles();
            for (int i=0; i<files.length; i++) {
               if (files[i].isDirectory()) {
                  deleteDir(files[i]);
               }
               else {
                  files[i].delete();
               }
            }
        }
        
        return( unzipDir.delete() );
     }
    
    /**
     * Cuts at the last dot, e.g. "pack.v2.xpu" gives "pack.v2".
     */
    private String unzipDir(String xpuFilename)
    {
        return xpuFilename.substring(0, xpuFilename.lastIndexOf("."));
    }

    /**
     * Builds the command from the extracted xpu.policy, creating xpuDir/__LOGS on every platform,
     * and runs it with xpuDir as working directory only on Windows; elsewhere returns false.
     */
    public boolean launchUpdateExecutable(File xpuDir, File consoleHomeDir) throws IOException
    {
        boolean isLaunched=false;
        String commandline = getLaunchCommandlineFromXPU(xpuDir);
        commandline = prepareCommandline(commandline,xpuDir, consoleHomeDir);
        trace.debug("XPUUnzip.launchUpdateExecutable() command line= " + commandline);
        //executables are currently only available on windows
        if (WindowsCommand.isWindowsPlatform()) {
            Process p = Runtime.getRuntime().exec(commandline, null, xpuDir);
            //     If the process has exited already, then there was an error in launch. 
            //     If it has not, then the launch was successful.
            isLaunched = isUpdateLaunched(p);
        }    
        return isLaunched;
    }
    
    /**
     * Returns the first line that starts with "Update Executable", unchanged; throws IOException
     * if no line does.
     */
    private String getLaunchCommandlineFromXPU(File xpuUnzipDir) throws IOException
    {
        BufferedReader in = new BufferedReader(new FileReader(new File(xpuUnzipDir, XPU_POLICY_FILE)));

        for (String readLine = in.readLine(); readLine != null; readLine = in.readLine()) {
            if (readLine.startsWith(EXECUTABLE)) {
                return readLine;
            }
        }
        
        trace.error("No commandline was available in xpu.policy");
        throw new IOException("No commandline was available in" + XPU_POLICY_FILE);
    }    

    /**
     * Turns a policy line into a MessageFormat pattern, then fills {0} with xpuDir, {1} with
     * consoleHomeDir and {2} with the new __LOGS folder. For "Update
     * Executable\t=S\tISS_Installer.exe -e $enginepath;" the result is "<xpuDir>\ISS_Installer.exe
     * -e <consoleHome> "<workingDir>\ExternalScript.policy"".
     */
    private String prepareCommandline(String rawCommandline, File xpuDir, File consoleHomeDir)
    {
        File externalPolicy =  new File(workingDir, EXTERNAL_SCRIPT_FILE);
        File logDir = new File(xpuDir, "__LOGS");
        logDir.mkdir();
        
        Object[] arguments = {xpuDir.getAbsolutePath(), consoleHomeDir.getAbsolutePath(), logDir.getAbsolutePath()};
        
        // Removes the key and the tab-separated "=S" marker so only the command remains.
        rawCommandline = rawCommandline.replaceAll(EXECUTABLE + "\\t=S\\t", "");
        rawCommandline = rawCommandline.replaceAll(";", "");
        rawCommandline = rawCommandline.replaceAll("\\$tempdir", "{0}");
        // In the replacement string the doubled backslash yields one literal backslash, placing
        // the installer under {0}.
        rawCommandline = rawCommandline.replaceAll("ISS_Installer.exe", "{0}\\\\ISS_Installer.exe");
        rawCommandline = rawCommandline.replaceAll("\\$enginepath", "{1}");
        rawCommandline = rawCommandline.replaceAll("\\$enginename", "");
        rawCommandline = rawCommandline.replaceAll("\\$daemonpath", "{2}");
        rawCommandline = rawCommandline.replaceAll("\\$packname", "");
        // Quotes the script path so a working directory with spaces stays one argument in the
        // rendered text.
        rawCommandline += " \"" + externalPolicy.getAbsolutePath() + "\"";
        
        // A new MessageFormat is needed because the pattern differs per policy line, unlike the
        // shared field used for script blocks.
        MessageFormat format = new MessageFormat(rawCommandline);
        return format.format(arguments);
    }
    
    /**
     * exitValue throws IllegalThreadStateException while the process still runs; only that case
     * counts as launched, so a process that has already ended, whatever its code, gives false.
     */
    private boolean isUpdateLaunched(Process p)
    {
        boolean isLaunched = false;
        
        try {
            int iExitValue = p.exitValue();
            trace.debug("XPUUnzip.isUpdateLaunched(), Process.exitValue()=" + iExitValue);
        } catch (IllegalThreadStateException e) {
            isLaunched=true;
        }
        
        return isLaunched;
    }
    
    /**
     * Returns the first non-null name with any path before the last "/" removed, or null if all
     * are null.
     */
    private String getFirstFilename(String[] xpuFilenames) 
    {
        for (int i=0; i<xpuFilenames.length; i++) {
            String xpuFilename = xpuFilenames[i];
            if (xpuFilename != null) {
                return justTheName(xpuFilename);
            }
        }
        
        return null;
    }
    
    /**
     * Both arguments come from the stripped name, so "dir/b.xpu" becomes the full path
     * workingDir/b.xpu and the label "b.xpu".
     */
    private String getScriptBlock(String filename)
    {
        Object[] arg = {workingDir.getAbsolutePath() + File.separator + justTheName(filename), justTheName(filename)};
        
        return format.format(arg);
    }

    /**
     * Only "/" is treated as a separator; a name without one is returned whole because lastIndexOf
     * gives -1 and the start becomes 0.
     */
    private String justTheName(String filename)
    {
        return filename.substring(filename.lastIndexOf("/")+1, filename.length());
    }
    
    /**
     * Extracts the first archive named in args from C:/temp; no script is written and nothing is
     * launched.
     */
    public static void main(String[] args)
    {
        XPUUnzip unzip = new XPUUnzip(new File("C:/temp"));
        unzip.unzipXPU(args);
    }    
}
