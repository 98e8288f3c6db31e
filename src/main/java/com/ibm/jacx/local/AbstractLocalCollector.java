package com.ibm.jacx.local;

import com.ibm.jac.LocalizedException;
import com.ibm.jacx.AbstractCollector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the collectors that run commands on the local machine.
 */
abstract public class AbstractLocalCollector extends AbstractCollector {

	/**
	 * Runs a command line through the system's shell ("cmd /c" on Windows, "sh -c" elsewhere).
	 * @return an Iterator over the lines the command wrote to its standard output
	 */
	protected Iterator runCmdCommand(String commandLine) throws LocalizedException {
		String[] command = OS_NAME.startsWith(OS_WIN)
				? new String[] { "cmd", "/c", commandLine }
				: new String[] { "sh", "-c", commandLine };
		List lines = new ArrayList();
		try {
			ProcessBuilder builder = new ProcessBuilder(command);
			builder.redirectError(ProcessBuilder.Redirect.INHERIT);
			Process process = builder.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			reader.close();
			process.waitFor();
		} catch (IOException e) {
			throw new LocalizedException("HCVHC0012E", "com.ibm.jac.msg.CollectorMessages",
					"An error occurred attempting to run the following executable file: {0}.",
					new Object[] { commandLine });
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return lines.iterator();
	}
}
