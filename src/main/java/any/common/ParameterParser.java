package any.common;

import com.ibm.jac.CollectorV2;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Reads the values the host handed to a collector for its parameter definitions.
 */
public class ParameterParser {

	private CollectorV2 collector;
	private Logger log;

	public ParameterParser(CollectorV2 collector, Logger log) {
		this.collector = collector;
		this.log = log;
	}

	/**
	 * @return a Hashtable from each parameter name to a Vector of its trimmed, non-empty values;
	 * with fewer values than the minimum the default value fills in
	 * @throws CollectorException when a parameter has more values than its maximum
	 */
	public Hashtable parseParameters(CollectorParameter[] params) throws CollectorException {
		Hashtable parsed = new Hashtable();
		for (int i = 0; i < params.length; i++) {
			String name = params[i].getName();
			Vector values = new Vector();
			for (Iterator it = collector.getParameterValues(name).iterator(); it.hasNext();) {
				Object value = it.next();
				if (value != null && value.toString().trim().length() != 0) {
					values.add(value.toString().trim());
				}
			}
			if (values.size() < params[i].getMinCount() && params[i].getDefaultValue() != null) {
				values.add(params[i].getDefaultValue());
			}
			if (values.size() > params[i].getMaxCount()) {
				throw new CollectorException("HCVHC0010E", "Parameter {0} cannot have more than {1} values.",
						new String[] { name, String.valueOf(params[i].getMaxCount()) });
			}
			if (log.isDebugEnabled()) {
				log.debug(name + " = " + values);
			}
			parsed.put(name, values);
		}
		return parsed;
	}

	/**
	 * @return the environment of this process
	 */
	public static Properties getEnvVariables() {
		Properties env = new Properties();
		env.putAll(System.getenv());
		return env;
	}
}
