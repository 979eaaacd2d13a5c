// Stand-in for the gateway's API.
package c5277_interfaces.enums;

public enum EMeasureType {
	TEMPERATURE, RELATIVE_HUMIDITY, BATTERY_LEVEL;

	public int get_id() {
		return ordinal();
	}
}
