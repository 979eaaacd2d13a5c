// Stand-in for the gateway's API.
package c5277_interfaces;

public class Packet {

	private final byte[] data;
	private final Object seq_num;
	private final int length;

	public Packet(byte[] l_data, Object l_seq_num, int l_length) {
		data = l_data;
		seq_num = l_seq_num;
		length = l_length;
	}

	public byte[] get_data() {
		return data;
	}

	public Object get_seq_num() {
		return seq_num;
	}

	public int get_length() {
		return length;
	}
}
