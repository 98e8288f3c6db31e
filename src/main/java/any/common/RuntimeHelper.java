package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * this class provide some tools for starting a runtime
 *
 */
public class RuntimeHelper {
    /**
     * Inserted before the last dot of the name only on a 64-bit amd64 JVM, e.g. "probe.exe"
     * becomes "probe_amd64.exe"; a name without a dot is left unchanged.
     */
    private static final String AMD64_SUFFIX = "_amd64";
    private static final String SCRIPTS_DIR = "scripts";
    /* Java system properties names */
    private static final String OS_ARCH = "os.arch";
    /**
     * Both properties describe the running JVM, so a 32-bit JVM reports "32" here and gets no
     * suffix even on a 64-bit system.
     */
    private static final String DATA_MODEL_PROPERTY = "sun.arch.data.model";
        
    /**
     * Run the specified command and arguments; same as
     * outlined in the <code>Runtime.exec</code> method.
     * <p>
     * @param runtimeName the executable filename of the runtime
     * @param log the <code>log4j Logger</code>
     * @return the <code>Process</code> of the command
     * @throws IOException
     */
    public static Process exec(String runtimeName, CollectorV2 caller, Logger log) throws IOException {
        return exec(runtimeName, caller, false, log);
    }  

    /**
     * Run the specified command and arguments; same as
     * outlined in the <code>Runtime.exec</code> method.
     * <p>
     * @param runtimeName the executable filename of the runtime
     * @param ignorePlatform if <code>true</code> the executable filename
     * won't be built with the platform suffix
     * @param log the <code>log4j Logger</code>
     * @return the <code>Process</code> of the command
     * @throws IOException
     */
    public static Process exec(String runtimeName, CollectorV2 caller, boolean ignorePlatform, Logger log) throws IOException {
        return exec(runtimeName, (String[])null, caller, ignorePlatform, log);
    }
    
    /**
     * Run the specified command and arguments; same as
     * outlined in the <code>Runtime.exec</code> method.
     * <p>
     * @param runtimeName the executable filename of the runtime
     * @param args the string array of arguments to the runtime
     * @param log the <code>log4j Logger</code>
     * @return the <code>Process</code> of the command
     * @throws IOException
     */
    public static Process exec(String runtimeName, String[] args, CollectorV2 caller, Logger log) throws IOException {
        return exec(runtimeName, args, caller, false, log);
    }
    
    /**
     * Run the specified command and arguments; same as
     * outlined in the <code>Runtime.exec</code> method.
     * <p>
     * @param runtimeName the executable filename of the runtime
     * @param args the string array of arguments to the runtime
     * @param ignorePlatform if <code>true</code> the executable filename
     * won't be built with the platform suffix 
     * @param log the <code>log4j Logger</code>
     * @return the <code>Process</code> of the command
     * @throws IOException
     */
    public static Process exec(String runtimeName, String[] args, CollectorV2 caller, boolean ignorePlatform, Logger log) throws IOException {
        return exec(runtimeName, args, null, caller, ignorePlatform, log);
    }
    
    /**
     * Run the specified command and arguments; same as
     * outlined in the <code>Runtime.exec</code> method.
     * <p>
     * @param runtimeName the executable filename of the runtime
     * @param args the string array of arguments to the runtime
     * @param envp the array of environment variable settings
     * @param log the <code>log4j Logger</code>
     * @return the <code>Process</code> of the command
     * @throws IOException
     */
    public static Process exec(String runtimeName, String[] args, String[] envp, CollectorV2 caller, Logger log) throws IOException {
        return exec(runtimeName, args, envp, caller, false, log);
    }
    
    /**
     * Run the specified command and arguments; same as
     * outlined in the <code>Runtime.exec</code> method.
     * <p>
     * @param runtimeName the executable filename of the runtime
     * @param args the string array of arguments to the runtime
     * @param envp the array of environment variable settings
     * @param ignorePlatform if <code>true</code> the executable filename
     * won't be built with the platform suffix 
     * @param log the <code>log4j Logger</code>
     * @return the <code>Process</code> of the command
     * @throws IOException
     */
    public static Process exec(String runtimeName, String[] args, String[] envp, CollectorV2 caller, boolean ignorePlatform, Logger log) throws IOException {
        // Element 0 is the resolved executable path and the caller's arguments follow unchanged.
        String[] cmdArray = buildCmdArray(runtimeName, args, caller, ignorePlatform, log);
        if (log.isDebugEnabled()) {
            log.debug("Launching: " + Arrays.asList(cmdArray));
        }
        // The array form keeps every argument a separate token. A null envp makes the child
        // inherit this JVM's environment.
        return Runtime.getRuntime().exec(cmdArray, envp);
    }
    
    /**
     * Runs the specified command.
     * <p>
     * @param runtimeName the executable filename of the runtime
     * @param args the string of arguments to the runtime
     * @param log the <code>log4j Logger</code>
     * @return the <code>Process</code> of the command
     * @throws IOException
     */
    protected static Process exec(String runtimeName, String args, CollectorV2 caller, Logger log) throws IOException {
        // Runtime.exec(String) splits this command on whitespace, so a path or argument containing
        // spaces becomes several tokens.
        String command = getRuntimePath(runtimeName, caller, log);
        if (args != null) {
            command = command + " ";
            command = command + args;
        }
        return Runtime.getRuntime().exec(command);
    }
        
    /**
     * Given a process and a string, use the specified process to
     * pipe the string contents to the process via a stream. Appends a
     * null character at the end of the input string.
     * <p>  
     * @param process the process
     * @param string the string to send through the pipe
     * @throws IOException 
     */
    public static void procPassStringByPipe(Process process, String string) throws IOException {
        OutputStream os = process.getOutputStream();
        // The text goes out as UTF-16LE, and the two zero bytes form a UTF-16 null character, e.g.
        // "ab" is sent as 61 00 62 00 00 00.
        byte[] bytes = string.getBytes("UTF-16LE");
        os.write(bytes);
        os.write(0);
        os.write(0);
        // The stream is flushed but left open, so the process may be written to again.
        os.flush();
    }
        
    /**
     * 
     * @param runtimeName the executable filename of the runtime
     * @param args the string array of arguments to the runtime
     * @param ignorePlatform if <code>true</code> the executable filename
     * won't be built with the platform suffix
     * @param log the <code>log4j Logger</code>
     * @return the arguments array including the executable filename
     */
    private static String[] buildCmdArray(String runtimeName, String[] args, CollectorV2 caller, boolean ignorePlatform, Logger log) {
        // One slot for the executable plus one per argument; null args yields just the executable.
        int cmdSize = args != null ? args.length + 1 : 1;
        String[] cmdArray = new String[cmdSize];
        cmdArray[0] = getRuntimePath(runtimeName, caller, ignorePlatform, log);
        if (args != null) {
            System.arraycopy(args, 0, cmdArray, 1, args.length);
        }
        return cmdArray;
    }
    
    /**
     * @param runtimeName the executable filename
     * @param log the <code>log4j Logger</code>
     * @return a relative path to the specified executable filename
     */
    public static String getRuntimePath(String runtimeName, CollectorV2 caller, Logger log) {
        return getRuntimePath(runtimeName, caller, false, log);
    }
    
    /**
     * @param runtimeName the executable filename
     * @param ignorePlatform if <code>true</code> the executable filename
     * won't be built with the platform suffix
     * @param log the <code>log4j Logger</code>
     * @return a relative path to the specified executable filename
     */
    public static String getRuntimePath(String runtimeName, CollectorV2 caller, boolean ignorePlatform, Logger log) {
        return getFilteredRuntimePath(runtimeName, caller, null, ignorePlatform, log);
    }
    
    
    /**
     * Same as the five-argument variant, with the platform suffix applied.
     */
    public static String getFilteredRuntimePath(String runtimeName, CollectorV2 caller, String[] excludedExtensions, Logger log) {
        return getFilteredRuntimePath(runtimeName, caller, excludedExtensions, false, log);
    }
    
    /**
     * Builds the relative path scripts/&lt;collector&gt;/&lt;runtime&gt;. Names ending
     * with one of the excluded extensions (case-insensitive) are used as is,
     * other names may get the platform suffix.
     */
    public static String getFilteredRuntimePath(String runtimeName, CollectorV2 caller, String[] excludedExtensions, 
            boolean ignorePlatform, Logger log) {
        // Always a relative path, scripts/<collector>/<name>, resolved against the working
        // directory. An empty collector name yields two consecutive separators.
        String runtimePath = SCRIPTS_DIR + File.separator + getRunningCollectorName(caller, log) + File.separator;
        boolean excluded = false;
        // Filtering is skipped when either array or name is null. A null name is then appended by
        // string concatenation as the text "null".
        if (excludedExtensions != null && runtimeName != null) {
            String runtimeNameLC = runtimeName.toLowerCase();
            // Stops at the first matching extension. Null entries are skipped and matching is
            // case-insensitive, so "RUN.VBS" matches ".vbs".
            for (int i = 0; i < excludedExtensions.length && !excluded; i++) {
                String extension = excludedExtensions[i];
                if (extension != null) {
                    excluded = runtimeNameLC.endsWith(extension.toLowerCase());
                }
            }
        }
        
        if (!excluded) {
            runtimePath += getPlatformExeName(runtimeName, ignorePlatform);
        } else {
            runtimePath += runtimeName;
        }
        
        return runtimePath;
    }
    
    /**
     * @param runtimeName
     * @param ignorePlatform if <code>true</code> the executable filename
     * will be built without the platform suffix
     * @return the executable filename for a platform
     */
    private static String getPlatformExeName(String runtimeName, boolean ignorePlatform) {
        String exeName = runtimeName;
        // Same condition as getPlatformSuffix; change both together.
        if (!ignorePlatform && runtimeName != null && is64BitArchitecture() && isAMD64Architecture()) {
            int dotIdx = runtimeName.lastIndexOf('.');
            if (dotIdx != -1) {
                exeName = runtimeName.substring(0, dotIdx) + AMD64_SUFFIX 
                                        + runtimeName.substring(dotIdx);
            }
        }
        return exeName;        
    }   
    
    /**
     * @return A suffix related to the architecture the program is running on
     */
    public static String getPlatformSuffix() {
        // Empty on every platform except a 64-bit amd64 JVM.
        return (RuntimeHelper.is64BitArchitecture() && RuntimeHelper.isAMD64Architecture()) ? AMD64_SUFFIX : ""; //$NON-NLS-1$
    }
        
    /**
     * @return <code>true</code> if is X86 architecture
     */
    public static boolean isX86Architecture() {
        return "x86".equalsIgnoreCase(System.getProperty(OS_ARCH));
    }
    
    /**
     * @return <code>true</code> if is AMD64 architecture
     */
    public static boolean isAMD64Architecture() {
        return "amd64".equalsIgnoreCase(System.getProperty(OS_ARCH));
    }
    
    /**
     * @return <code>true</code> if is a 32 bit architecture
     */
    public static boolean is32BitArchitecture() {
        return "32".equals(System.getProperty(DATA_MODEL_PROPERTY));
    }
    
    /**
     * @return <code>true</code> if is a 64 bit architecture
     */
    public static boolean is64BitArchitecture() {
        return "64".equals(System.getProperty(DATA_MODEL_PROPERTY));
    }
    
    /**
     * Resolves the collector name used as the directory under scripts.
     */
    public static String getRunningCollectorName(CollectorV2 collector, Logger log) {
        // Check the classloader that loaded the executing class
        String collectorName = "";
        ClassLoader classLoader = null;
        if (collector != null) {
            // The collector's own class loader is checked, so the name reflects the collector that
            // loaded it rather than this helper.
            classLoader = collector.getClass().getClassLoader();
        } else {
            classLoader = RuntimeHelper.class.getClassLoader();
        }
        
        if (classLoader instanceof CollectorClassLoader) {
            // We are inside a collector 
            collectorName = ((CollectorClassLoader)classLoader).getCollectorClassName();
        } else {
            // We are outside a collector, e.g. an embedded test case
            collectorName = (collector != null) ? collector.getClass().getName() : "";  
        }
        // log must not be null; it is dereferenced on every call.
        if (log.isDebugEnabled()) {
            log.debug("Running program embedded in collector: " + collectorName);
        }
        return collectorName;
    }
}
