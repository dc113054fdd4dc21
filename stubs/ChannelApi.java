package stubs;

/**
 * Stand-in methods of the vshare API server (see ApiServer).
 */
class ChannelApi {

	static void register() {
	}

	/** The non-API paths on port 80. */
	static void addContexts(com.sun.net.httpserver.HttpServer server) {
	}
}
