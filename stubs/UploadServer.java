package stubs;

/**
 * Stand-in for the raw TCP upload service on upload-host.example:9100.
 */
public class UploadServer {

	public static final int PORT = 9100;

	static void start() {
	}
}
