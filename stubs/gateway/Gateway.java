// Stand-in for the gateway program: feeds the driver advertisements from standard input.
package gateway;

import c5277_interfaces.Packet;
import c5277_interfaces.Utils;
import c5277_interfaces.enums.EMeasureType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.interfaces.Interface;
import c5277_interfaces.listeners.InterfaceReceiveHandler;
import root.x000ex0004_xiaomi_th_lywsd03mmc;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

public class Gateway {

	private static InterfaceReceiveHandler receiver;

	public static void main(String[] l_args) throws Exception {
		x000ex0004_xiaomi_th_lywsd03mmc driver = new x000ex0004_xiaomi_th_lywsd03mmc(System.err::println, 0);

		Interface ble = new Interface() {
			public EProcResult connect(HashMap<Integer, String> l_params) {
				return EProcResult.OK;
			}

			public void disconnect() {
				System.out.println("disconnect");
			}

			public HashMap<Integer, String> get_params() {
				return new HashMap<>();
			}

			public void set_handler(InterfaceReceiveHandler l_handler) {
				receiver = l_handler;
			}
		};

		HashMap<Integer, String> params = new HashMap<>();
		if (0 < l_args.length) {
			params.put(EParamType.TOKEN.get_id(), l_args[0]);
		}
		EProcResult result = driver.init(null, ble, params);
		System.out.println("init: " + result);
		if (EProcResult.OK != result) {
			return;
		}

		driver.receiver_init((l_inst, l_packet) -> {
			HashMap<Integer, Object> measures = new HashMap<>();
			String line = driver.event(l_packet, measures).toString();
			for (EMeasureType type : EMeasureType.values()) {
				line += " " + type + "=" + measures.get(type.get_id());
			}
			System.out.println(line);
		});

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; null != (line = in.readLine());) {
			String[] fields = line.split(" ");
			byte[] data = Utils.parseHexBinary(fields[1]);
			receiver.got_packet(new Packet(data, fields[0], data.length));
		}
		driver.shutdown();
	}
}
