// Stand-in for the gateway's API.
package c5277_interfaces;

import java.util.HexFormat;

public class Utils {

	public static byte[] parseHexBinary(String l_hex) {
		return null == l_hex ? null : HexFormat.of().parseHex(l_hex);
	}
}
