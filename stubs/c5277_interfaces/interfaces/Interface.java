// Stand-in for the gateway's API.
package c5277_interfaces.interfaces;

import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.listeners.InterfaceReceiveHandler;

import java.util.HashMap;

public interface Interface {

	EProcResult connect(HashMap<Integer, String> l_params);

	void disconnect();

	HashMap<Integer, String> get_params();

	void set_handler(InterfaceReceiveHandler l_handler);
}
