package any.utils.DB2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Drains a stream of a child process on its own thread and keeps its lines.
 */
public class StreamManager extends Thread {

	private InputStream stream;
	private ArrayList outputLines = new ArrayList();

	public StreamManager(InputStream stream, String name) {
		super(name);
		this.stream = stream;
	}

	public void run() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String line;
			while ((line = reader.readLine()) != null) {
				outputLines.add(line);
			}
		} catch (IOException e) {
			// the stream was closed: keep what was read
		}
	}

	/**
	 * @return the lines read, once the stream has ended
	 */
	public ArrayList getOutputLines() {
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return outputLines;
	}
}
