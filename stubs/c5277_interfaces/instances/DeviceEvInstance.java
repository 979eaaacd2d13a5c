// Stand-in for the gateway's API.
package c5277_interfaces.instances;

import c5277_interfaces.DeviceHandler;
import c5277_interfaces.LogHandler;

public abstract class DeviceEvInstance extends Instance {

	public DeviceEvInstance(LogHandler l_log, long l_time_delta) {
		super(l_log, l_time_delta);
	}

	public abstract void receiver_init(DeviceHandler l_handler);
}
