package any.any;

/**
 * A parameter of the collector's own config file (openssh_config.txt).
 */
public class ConfigParam {

	private String name;
	private boolean first;
	private boolean second;

	public ConfigParam(String name, boolean first, boolean second) {
		this.name = name;
		this.first = first;
		this.second = second;
	}
}
