package stubs;

/**
 * Stand-in methods of the vshare API server (see ApiServer).
 */
class SocialApi {

	static void register() {
	}
}
