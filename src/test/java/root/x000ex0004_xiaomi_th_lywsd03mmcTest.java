/*
 * Runs the sensor driver end to end through the stub Gateway: each test feeds stdin lines of a
 * service UUID and a hex payload, passes the key as the only argument, and compares all captured
 * stdout. frame builds AES-CCM sealed payloads, and run swaps the standard streams around
 * Gateway.main.
 */
package root;

import gateway.Gateway;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HexFormat;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class x000ex0004_xiaomi_th_lywsd03mmcTest {

	private static final String KEY = "00112233445566778899aabbccddeeff";
	/**
	 * The trailing space separates the two fields that Gateway splits each line into.
	 */
	private static final String UUID = "0000fe95-0000-1000-8000-00805f9b34fb ";
	private static final HexFormat HEX = HexFormat.of();

	// The sensor's encrypted frame
	private static String frame(String l_object) throws Exception {
		String head = "58585b0501a1a2a3a4a5a6";
		String ext = "010203";
		byte[] object = HEX.parseHex(l_object);
		// The nonce is 12 bytes: head hex chars 10..21 (6 bytes), then chars 4..9 (3 bytes), then
		// the 3-byte ext.
		byte[] nonce = HEX.parseHex(head.substring(10) + head.substring(4, 10) + ext);
		CCMBlockCipher cipher = new CCMBlockCipher(new AESEngine());
		// A 32-bit MAC makes processPacket append 4 tag bytes after the ciphertext; the single
		// byte 0x11 is authenticated but never sent.
		cipher.init(true, new AEADParameters(new KeyParameter(HEX.parseHex(KEY)), 32, nonce, new byte[] {0x11}));
		byte[] sealed = cipher.processPacket(object, 0, object.length);
		return UUID + head + HEX.formatHex(sealed, 0, object.length) + ext + HEX.formatHex(sealed, object.length, sealed.length) + "\n";
	}

	private static String run(String l_input, String... l_args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(l_input.getBytes()));
		System.setOut(new PrintStream(buffer, true));
		try {
			Gateway.main(l_args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void start_up_and_shutdown() throws Exception {
		// Only a successful init reaches shutdown, whose disconnect call the stub interface
		// prints.
		assertEquals("init: OK\ndisconnect\n", run("", KEY));
		assertEquals("init: INVALID_DATA\n", run(""));
		assertEquals("init: FAULT\n", run("", "not hex"));
	}

	@Test
	public void receiving() throws Exception {
		String temperature = "OK TEMPERATURE=-5.0 RELATIVE_HUMIDITY=null BATTERY_LEVEL=null\n";
		String humidity = "OK TEMPERATURE=-5.0 RELATIVE_HUMIDITY=46.6 BATTERY_LEVEL=null\n";
		// The second frame changes one hex digit inside the head's chars 4..9, which frame also
		// copied into the nonce.
		assertEquals("init: OK\n" + temperature + temperature + temperature + humidity + humidity + "disconnect\n",
				run(frame("041002ceff") + frame("041002ceff").replace("0501a1", "0502a1")
						+ UUID + "50585b0501a1a2a3a4a5a6061002d20100000000000000\n"
						+ "0000180f-0000-1000-8000-00805f9b34fb 0102\n", KEY));
	}

	@Test
	public void decoding() throws Exception {
		String humidity = "OK TEMPERATURE=null RELATIVE_HUMIDITY=46.6 BATTERY_LEVEL=null\n";
		String battery = "OK TEMPERATURE=null RELATIVE_HUMIDITY=46.6 BATTERY_LEVEL=100\n";
		// Every event gets a fresh measure map, so the humidity value on the battery lines must
		// come from the driver keeping earlier readings.
		assertEquals("init: OK\n" + humidity + humidity + battery + battery
				+ "SENSELESS TEMPERATURE=null RELATIVE_HUMIDITY=null BATTERY_LEVEL=null\ndisconnect\n",
				run(frame("061002d201") + frame("0a100164") + UUID + "0102\n", KEY));
	}
}
