// Stand-in for the gateway's API.
package c5277_interfaces.listeners;

import c5277_interfaces.Packet;

public interface InterfaceReceiveHandler {

	Packet got_packet(Packet l_packet);
}
