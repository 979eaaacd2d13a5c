// Stand-in for the gateway's API.
package c5277_interfaces;

import c5277_interfaces.instances.Instance;

public interface DeviceHandler {

	void event(Instance l_inst, Packet l_packet);
}
