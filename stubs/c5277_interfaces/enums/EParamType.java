// Stand-in for the gateway's API.
package c5277_interfaces.enums;

public enum EParamType {
	TOKEN;

	public int get_id() {
		return ordinal();
	}
}
