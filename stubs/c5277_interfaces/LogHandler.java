// Stand-in for the gateway's API.
package c5277_interfaces;

public interface LogHandler {

	void log(Exception l_ex);
}
