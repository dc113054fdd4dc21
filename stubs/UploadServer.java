package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the raw TCP upload service on upload-host.example:9100. A client sends a 72-byte big-endian header
 * ("TM", short version, int length, 32-byte user id, 32-byte upload id); the server answers with the int count of
 * bytes it already holds for that upload id, then keeps what follows until the client closes. A later connection
 * for the same id resumes from there; ids never seen before are accepted (clients make their own).
 */
public class UploadServer {

	public static final int PORT = 9100;

	static class Upload {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int length;
	}

	/** Upload id → what was received for it. */
	private static final Map<String, Upload> uploads = new ConcurrentHashMap<String, Upload>();

	private static ServerSocket server;

	static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
		} catch (BindException e) {
			throw new IOException("port " + PORT + " is taken: is another stub running?", e);
		}
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					Thread t = new Thread(() -> serve(s), "upload " + s.getPort());
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, "upload server");
		accept.setDaemon(true);
		accept.start();
	}

	/** The bytes held for this upload id (waiting for a connection still sending to it), or null if none came. */
	public static byte[] bytes(String uploadId) {
		Upload u = uploads.get(uploadId);
		if (u == null) {
			return null;
		}
		synchronized (u) {
			return u.bytes.toByteArray();
		}
	}

	/** True once the bytes held for this upload id reach the length its header announced. */
	public static boolean complete(String uploadId) {
		Upload u = uploads.get(uploadId);
		if (u == null) {
			return false;
		}
		synchronized (u) {
			return u.bytes.size() == u.length;
		}
	}

	private static void serve(Socket s) {
		try (Socket socket = s) {
			socket.setSoTimeout(10000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			byte[] marker = new byte[2];
			in.readFully(marker);
			if (marker[0] != 'T' || marker[1] != 'M') {
				return;
			}
			in.readShort();
			int length = in.readInt();
			byte[] id = new byte[32];
			in.readFully(id); // the user id: the upload id alone names the upload
			in.readFully(id);
			String uploadId = new String(id, StandardCharsets.US_ASCII);
			Upload u = uploads.computeIfAbsent(uploadId, k -> new Upload());
			// One connection per upload at a time: a resumed one waits until the one before has been read to its end.
			synchronized (u) {
				u.length = length;
				out.writeInt(u.bytes.size());
				out.flush();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					u.bytes.write(buf, 0, n);
				}
			}
		} catch (IOException e) {
			// the client went away: what arrived is kept
		}
	}
}
