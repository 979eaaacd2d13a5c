// Stand-in for the gateway's API.
package c5277_interfaces.instances;

import c5277_interfaces.DeviceInfo;
import c5277_interfaces.LogHandler;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.events.Event;
import c5277_interfaces.interfaces.Interface;

import java.util.HashMap;

public abstract class Instance {

	private final LogHandler log_handler;
	protected String version;
	protected Interface iface;
	protected Instance inst = this;

	public Instance(LogHandler l_log, long l_time_delta) {
		log_handler = l_log;
	}

	public EProcResult init(Instance l_parent_gateway, Interface l_iface, HashMap<Integer, String> l_params) {
		iface = l_iface;
		return EProcResult.OK;
	}

	protected void log(Exception l_ex) {
		log_handler.log(l_ex);
	}

	public abstract EProcResult inquire(HashMap<Integer, Object> l_measures, HashMap<Integer, Event> l_events);

	public abstract EProcResult connect(HashMap<Integer, String> l_iface_params);

	public abstract EProcResult disconnect();

	public abstract void shutdown();

	public abstract EProcResult exec(ECommandType l_type, int l_id, byte[] l_param);

	public abstract EProcResult info(DeviceInfo l_info, boolean l_uid_addressing);
}
