package any.common;

import com.ibm.jac.CollectorV2;

/**
 * Definition of one collector parameter: how many values it takes and its default value.
 */
public class CollectorParameter {

	private String name;
	private int minCount;
	private int maxCount;
	private String defaultValue;

	public CollectorParameter(String name, CollectorV2 collector, int type, int minCount, int maxCount,
			String defaultValue) {
		this.name = name;
		this.minCount = minCount;
		this.maxCount = maxCount;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	int getMinCount() {
		return minCount;
	}

	int getMaxCount() {
		return maxCount;
	}

	String getDefaultValue() {
		return defaultValue;
	}
}
