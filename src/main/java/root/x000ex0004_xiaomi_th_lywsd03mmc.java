/*
 * Listens for advertisement packets from temperature and humidity sensors on a service UUID
 * matching DATA_SERVICE_UUID, decrypts them with AES-CCM when needed, and turns the readings into
 * measures. init must run first: it parses the bind key from the token parameter, creates the
 * cipher and connects the interface. receiver_init installs a handler that passes each decoded
 * record, then the raw packet, to the DeviceHandler. event parses one record and updates the temp,
 * humidity and bat_level fields, which persist between calls.
 */
package root;

import c5277_interfaces.DeviceHandler;
import c5277_interfaces.DeviceInfo;
import c5277_interfaces.LogHandler;
import c5277_interfaces.Packet;
import c5277_interfaces.Utils;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.EMeasureType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.events.Event;
import c5277_interfaces.instances.DeviceEvInstance;
import c5277_interfaces.instances.Instance;
import c5277_interfaces.interfaces.Interface;
import c5277_interfaces.listeners.InterfaceReceiveHandler;

import java.util.HashMap;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

public class x000ex0004_xiaomi_th_lywsd03mmc extends DeviceEvInstance {

	/**
	 * Matches an optional run of four zeros, then "fe95-", then anything; a UUID is accepted when
	 * replaceFirst removes the whole string.
	 */
	private static final String DATA_SERVICE_UUID = "(0{4})?fe95-.*";

	private byte[] bind_key = null;
	private CCMBlockCipher cipher;

	/**
	 * Last decoded values, kept across records so each event call reports all three; each is null
	 * until its first record arrives.
	 */
	private Float temp;
	private Float humidity;
	private Integer bat_level;

	public x000ex0004_xiaomi_th_lywsd03mmc(LogHandler l_log, long l_time_delta) {
		super(l_log, l_time_delta);
		version = "0.1.0";
	}

	@Override
	public EProcResult init(Instance l_parent_gateway, Interface l_iface, HashMap<Integer, String> l_params) {

		EProcResult result = super.init(l_parent_gateway, l_iface, l_params);

		if (EProcResult.OK == result) {
			try {
				bind_key = Utils.parseHexBinary(l_params.get(EParamType.TOKEN.get_id()));

				// An empty or missing hex key gives INVALID_DATA and the interface is not
				// connected.
				if (null == bind_key || 0 == bind_key.length) {
					result = EProcResult.INVALID_DATA;
				} else {
					cipher = new CCMBlockCipher(new AESEngine());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				result = EProcResult.FAULT;
			}

			if (EProcResult.OK == result) {
				// Connecting happens only after the key and cipher are ready, so received packets
				// can always be decrypted.
				result = iface.connect(iface.get_params());
			}
		}

		return result;
	}

	@Override
	public void receiver_init(final DeviceHandler l_handler) {

		iface.set_handler(new InterfaceReceiveHandler() {

			@Override
			public Packet got_packet(Packet l_packet) {

				String service_uuid = (String) l_packet.get_seq_num();

				// If packet from Xiaomi sensors arrived
				if (null != service_uuid && !service_uuid.isEmpty() && service_uuid.replaceFirst(DATA_SERVICE_UUID, "").isEmpty()) {

					try {
						// 22 bytes is the shortest frame handled; shorter frames skip decoding but
						// are still forwarded raw below.
						if (22 <= l_packet.get_length()) {

							// Both header fields are little-endian 16-bit values: byte 0 low, byte
							// 1 high.
							int frame_ctrl = (l_packet.get_data()[1] & 0xFF) * 256 + (l_packet.get_data()[0] & 0xFF);
							int device_type = (l_packet.get_data()[3] & 0xFF) * 256 + (l_packet.get_data()[2] & 0xFF);

							if (0x055B == device_type && 0x5040 == (0xF040 & frame_ctrl)) {
								// Bit 0x0008 of frame_ctrl selects the encrypted layout; without
								// it the payload is copied out as is.
								if (0 == (frame_ctrl & 0x0008)) {
									// Just retranslate
									byte[] data = new byte[l_packet.get_length() - 18];
									System.arraycopy(l_packet.get_data(), 11, data, 0, data.length);
									l_handler.event(inst, new Packet(data, 0, data.length));
								} else {
									// Nonce: MAC address, device type, frame counter, extended counter
									byte[] nonce = new byte[12];
									System.arraycopy(l_packet.get_data(), 5, nonce, 0, 6);
									System.arraycopy(l_packet.get_data(), 2, nonce, 6, 2);
									System.arraycopy(l_packet.get_data(), 4, nonce, 8, 1);
									System.arraycopy(l_packet.get_data(), l_packet.get_length() - 7, nonce, 9, 3);

									// For a 22-byte frame this is 8 bytes: ciphertext from bytes
									// 11..14 plus the 4-byte tag from bytes 18..21; bytes 15..17
									// went into the nonce.
									byte[] encrypted_data = new byte[l_packet.get_length() - 14];
									System.arraycopy(l_packet.get_data(), 11, encrypted_data, 0, encrypted_data.length - 4);
									System.arraycopy(l_packet.get_data(), l_packet.get_length() - 4, encrypted_data, encrypted_data.length - 4, 4);

									// The 32-bit MAC size matches the 4-byte tag appended above.
									AEADParameters params = new AEADParameters(new KeyParameter(bind_key), 32, nonce);

									cipher.init(false, params);

									byte[] data = new byte[l_packet.get_length() - 18];
									cipher.processAADByte((byte) 17);
									int len = cipher.processBytes(encrypted_data, 0, encrypted_data.length, data, 0);
									// doFinal checks the tag and throws on a mismatch; the catch
									// logs it and no decoded record is sent.
									cipher.doFinal(data, len);

									l_handler.event(inst, new Packet(data, 0, data.length));
								}
							}
						}
					} catch (Exception ex) {
						log(ex);
					}

					// The raw packet is forwarded after any decoded record, even when decoding
					// failed.
					l_handler.event(inst, l_packet);
				}

				return null;
			}

		});
	}

	public EProcResult event(Packet l_packet, HashMap<Integer, Object> l_measures) {

		EProcResult result = EProcResult.SENSELESS;

		if (null != l_packet.get_data() && 4 <= l_packet.get_data().length) {

			switch (l_packet.get_data()[0] & 0xFF) {
				case 0x04:
					// Signed 16-bit little-endian in tenths of a degree: bytes 0x38, 0xFF give
					// 0x7F38 = 32568, minus 0x8000 = -200, so -20.0.
					int _temp = (l_packet.get_data()[4] & 0x7F) * 256 + (l_packet.get_data()[3] & 0xFF);
					if (0 != (l_packet.get_data()[4] & 0x80)) {
						_temp -= 0x8000;
					}
					temp = ((float) _temp) / 10;
					break;
				case 0x06:
					// Unsigned little-endian tenths: bytes 0x58, 0x02 give 600, so 60.0 percent.
					humidity = ((float)((l_packet.get_data()[4] & 0xFF) * 256 + (l_packet.get_data()[3] & 0xFF))) / 10;
					break;
				case 0x0A:
					bat_level = l_packet.get_data()[3] & 0xFF;
				default:
					break;
			}

			// All three values are put on every record, so stale or null values are reported for
			// types not in this record.
			l_measures.put(EMeasureType.TEMPERATURE.get_id(), temp);
			l_measures.put(EMeasureType.RELATIVE_HUMIDITY.get_id(), humidity);
			l_measures.put(EMeasureType.BATTERY_LEVEL.get_id(), bat_level);

			result = EProcResult.OK;
		}

		return result;
	}

	@Override
	public EProcResult inquire(HashMap<Integer, Object> l_measures, HashMap<Integer, Event> l_events) {
		return EProcResult.SENSELESS;
	}

	@Override
	public EProcResult connect(HashMap<Integer, String> l_iface_params) {
		return EProcResult.OK;
	}

	@Override
	public EProcResult disconnect() {
		return EProcResult.OK;
	}

	@Override
	public void shutdown() {
		// Only the interface is disconnected; the cipher and last readings stay as they were.
		if (null != iface) {
			iface.disconnect();
		}
	}

	@Override
	public EProcResult exec(ECommandType ect, int i, byte[] l_param) {
		return EProcResult.UNSUPPORTED;
	}

	@Override
	public EProcResult info(DeviceInfo l_info, boolean l_uid_addressing) {
		throw new java.lang.UnsupportedOperationException("Not supported yet.");
	}

}
