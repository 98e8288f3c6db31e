package any.common;

import com.ibm.jac.CollectorV2;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A generic class to run native program or script: shell script, VBS scripts, and native executables
 *
 */
public class ScriptRuntime {

  /**
   * It is an executable.
   */
  public static final int TYPE_EXE = 1;
  /**
   * It is a VBS script.
   */
  public static final int TYPE_VBS = 2;
  /**
   * The WOW64 directory name.
   */
  public static final String WOW64_DIRECTORY = "SysWOW64";
  /**
   * The name of the windows VBScript Executable.
   */
  public static final String CSCRIPT_EXECUTABLE = "cscript.exe";
  /**
   * The no logo parameter for cscript.
   */
  public static final String CSCRIPT_NOLOGO_PARAMETER = "/nologo";
  
  private Process process = null;
  private File runtimeFile = null;
  private int runtimeType = 0;
  private boolean shouldRunAs32bit = false;
  private ArrayList arguments = new ArrayList();
  private String[] environment = null;
  private String[] processExecString = null;
  /**
   * Seconds. 0 makes join wait without limit, because Thread.join(0) waits forever.
   */
  private int timeout = 0;
  /**
   * Stays -1 until the watcher thread sees the process exit. Volatile, as the watcher thread
   * writes it and the caller's thread reads it.
   */
  private volatile int exitValue = -1;
  /**
   * True once the process has exited with any code, and then getExitValue holds that code. It
   * does not mean success; callers check getExitValue.
   */
  private volatile boolean cleanlyFinished = false;
  private Thread watcher = null;
  private Logger log = null;

  /**
   * Return the exit value of the program.
   *
   * @return int
   */
  public int getExitValue() {
    return exitValue;
  }

  /**
   * Return a boolean to indice if the program cleanely finished.
   *
   * @return boolean
   */
  public boolean isCleanlyFinished() {
    return cleanlyFinished;
  }

  /**
   * Instanciate the ScriptRuntime for the program or script whose relative name is specified.
   *
   * @param runtimeName String
   * @param collector CollectorV2
   * @param log Logger
   */
  public ScriptRuntime(String runtimeName, CollectorV2 collector, Logger log) {
    this.log = log;
    String runtimePath = RuntimeHelper.getFilteredRuntimePath(runtimeName, collector,
        new String[] {".vbs", ".bat", ".sh"}, log);
    if (runtimePath != null && runtimePath.trim().length() != 0) {
      runtimeFile = new File(runtimePath);

      // The type is taken from the resolved path, case-insensitively.
      if (runtimePath.trim().toLowerCase().endsWith(".vbs")) {
        runtimeType = TYPE_VBS;
      } else {
        runtimeType = TYPE_EXE;
      }
      return;
    }
    IllegalArgumentException e = new IllegalArgumentException("Empty runtime path");
    logWarn(e.getLocalizedMessage());
    throw e;
  }

  /**
   * Instanciate a ScriptRuntime for a for the program or script whose relative name is specified. 
   * Run the program as 32- or 64-bit application.
   *
   * @param runtimeName String
   * @param collector CollectorV2
   * @param shouldRunAs32bit boolean
   * @param log Logger
   */
  public ScriptRuntime(String runtimeName, CollectorV2 collector, boolean shouldRunAs32bit,
      Logger log) {
    this(runtimeName, collector, log);
    // Assigned after delegation because this(...) must be the first statement.
    this.shouldRunAs32bit = shouldRunAs32bit;
  }

  /**
   * Add one argument to the command line to execute.
   *
   * @param argument String
   */
  public void addArgument(String argument) {
    arguments.add(argument);
  }

  /**
   * Add several arguments to the command line to execute.
   *
   * @param params String[]
   */
  public void addArgument(String[] params) {
    addArgument(Arrays.asList(params));
  }

  /**
   * Add several arguments to the command line to execute.
   *
   * @param params Collection
   */
  public void addArgument(Collection params) {
    arguments.addAll(params);
  }

  /**
   * Set the environment of the program to execute.
   *
   * @param env String[]
   */
  public void setEnvironment(String[] env) {
    environment = env;
  }

  /**
   * Set a timeout to the command timeout limitation length of time
   *
   * @param seconds int
   */
  public void setTimeout(int seconds) {
    // Zero and negative values are ignored, so a timeout once set cannot be cleared.
    if (seconds > 0) {
      timeout = seconds;
    }
  }

  /**
   * Start the running of the command.
   *
   * @throws CollectorException
   */
  public void start() throws CollectorException {
    String absolutePath = runtimeFile.getAbsolutePath();

    // The path is relative, so existence depends on the current working directory.
    if (!runtimeFile.exists()) {
      CollectorException ce = new CollectorException(
          "HCVHC0003E",
          "The {0} does not exist.", new String[] {runtimeFile.getAbsolutePath()});
      logError(ce.getLocalizedMessage());
      throw ce;
    }

    try {
      int commandLineIndex = 0;
      String[] command = getCommandLine(absolutePath);
      // Interpreter and script come first, then the added arguments in insertion order.
      processExecString = new String[command.length + arguments.size()];

      System.arraycopy(command, 0, processExecString, 0, command.length);
      commandLineIndex = command.length;

      Iterator argIterator = arguments.iterator();
      while (argIterator.hasNext()) {
        // Elements added through addArgument(Collection) must be Strings. Anything else throws
        // ClassCastException here, which is wrapped into CollectorException below.
        processExecString[commandLineIndex++] = (String) argIterator.next();
      }

      logDebug("Full command line (total of " + commandLineIndex + " entries in array)");
      for (int i = 0; i < processExecString.length; i++) {
        logDebug(i + "|" + processExecString[i] + "|");
      }

      if (environment != null) {
        logDebug("Program environment: " + environment);
        for (int i = 0; i < environment.length; i++) {
          logDebug(i + "|" + environment[i] + "|");
        }
      }
      process = Runtime.getRuntime().exec(processExecString, environment);
      // The watcher sets cleanlyFinished only after waitFor returns and the exit value is stored. An
      // interrupt is swallowed and leaves it false.
      watcher = new Thread() {
        @Override
        public void run() {
          try {
            process.waitFor();
            exitValue = process.exitValue();
            cleanlyFinished = true;
            logDebug("The program " + runtimeFile.getAbsolutePath() + " has cleanly finished and returned code "
                + exitValue);
          } catch (Exception e) {
          }
        }
      };
      watcher.start();
    } catch (Exception e) {
      CollectorException ce =
          new CollectorException("HCVHC0012E", "An error occured attempting to run the {0} command",
              new String[] {array2String(processExecString)}, e);
      logError(e.getLocalizedMessage());
      logError(ce.getLocalizedMessage());
      throw ce;
    }
  }

  /**
   * Create a string out of an array of strings
   *
   * @param array String[]
   * @return String
   */
  private String array2String(String[] array) {
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < array.length; i++) {
      sb.append(array[i]).append(" ");
    }

    return sb.toString();
  }

  /**
   * Wait for the end off the running command.
   *
   * @throws CollectorException
   */
  public void join() throws CollectorException {
    try {
      // Requires a successful start(), otherwise watcher is null. Seconds are converted to
      // milliseconds, e.g. 30 gives 30000.
      watcher.join(timeout * 1000);

      // Still running after the wait means a timeout: the process is destroyed and reported as an
      // error.
      if (!cleanlyFinished) {
        logInfo("A timeout (" + timeout + " s) occured during running the program "
            + array2String(processExecString));
        process.destroy();
        throw new CollectorException("HCVHC0012E",
            "An error occured during running the {0} command", new String[] {array2String(processExecString)});
      }
    } catch (CollectorException ce) {
      // Rethrown as is so the generic handler below does not wrap the timeout error again.
      throw ce;
    } catch (Exception e) {
      logError(e.getLocalizedMessage());
      throw new CollectorException("HCVHC0012E", "An error occured attempting to run the {0} command",
          new String[] {array2String(processExecString)}, e);
    }
  }

  /**
   * Create the commands line according to the command and the operating system
   *
   * @param absolutePath String
   * @return String[]
   */
  String[] getCommandLine(String absolutePath) {
    // Any os.name not starting with "Win" runs the file directly, so it must be executable by
    // itself.
    if (!System.getProperty("os.name").startsWith("Win")) {
      logInfo("Script configure to be run on Unix like machine");
      return new String[] {absolutePath};
    } else {
      if (runtimeType == TYPE_VBS) {
        // The 32-bit cscript under <SYSTEMROOT>\SysWOW64 is chosen only when the JVM is 64-bit and
        // 32-bit was requested.
        if (RuntimeHelper.is64BitArchitecture() && shouldRunAs32bit) {
          logInfo("Script configure to be run on 64 bit architecture but with 32 bit version of cscript");
          String windowsRoot = ParameterParser.getEnvVariables().getProperty("SYSTEMROOT");
          return new String[] {
              windowsRoot + File.separator + WOW64_DIRECTORY + File.separator + CSCRIPT_EXECUTABLE,
              CSCRIPT_NOLOGO_PARAMETER, "\"" + absolutePath + "\""};
        } else {
          logInfo("Script configure to be run with the default version of cscript");
          // The bare name is resolved through the process search path.
          return new String[] {CSCRIPT_EXECUTABLE, CSCRIPT_NOLOGO_PARAMETER, "\"" + absolutePath + "\""};
        }
      } else {
        logInfo("Command configure to be executed on Windows");
        // Quoted so a path containing spaces stays one token on the Windows command line.
        return new String[] {"\"" + absolutePath + "\""};
      }
    }
  }

  /**
   * Return the running Process.
   *
   * @return Process
   */
  public Process getProcess() {
    return process;
  }

  /**
   * Generate the string corresponding to the strack trace of an exception.
   *
   * @param e Throwable
   * @return String
   */
  protected String stackTraceToString(Throwable e) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    e.printStackTrace(pw);
    return sw.toString();
  }

  /**
   * Log a debug message.
   *
   * @param msg String
   */
  protected void logDebug(String msg) {
    if (log.isDebugEnabled()) {
      log.debug(msg);
    }
  }

  /**
   * Log an informative message.
   *
   * @param msg String
   */
  protected void logInfo(String msg) {
    if (log.isInfoEnabled()) {
      log.info(msg);
    }
  }

  /**
   * Log an error message.
   *
   * @param msg String
   */
  protected void logError(String msg) {
    if (log.isEnabledFor(Level.ERROR)) {
      log.error(msg);
    }
  }

  /**
   * Log a warning message.
   *
   * @param msg String
   */
  protected void logWarn(String msg) {
    if (log.isEnabledFor(Level.WARN)) {
      log.warn(msg);
    }
  }
}
