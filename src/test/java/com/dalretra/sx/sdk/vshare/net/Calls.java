package com.dalretra.sx.sdk.vshare.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.SDKInit;
import com.dalretra.sx.sdk.vshare.TestSupport;

import org.robolectric.RuntimeEnvironment;

/**
 * For the net tests: the request classes' anonymous subclasses count their callbacks here, and a call waits for
 * its one callback.
 */
public class Calls {

	public final Application app = RuntimeEnvironment.getApplication();
	public final RequestQueue queue = SDKInit.requestQueue(app);
	public int ready;
	public int error;

	/** Runs start, waits for one callback and checks that it was onReady. */
	public void ok(Runnable start) {
		expect(start, 1, 0);
	}

	/** Runs start, waits for one callback and checks that it was onError. */
	public void fails(Runnable start) {
		expect(start, 0, 1);
	}

	/** Syncs the requests together and waits until each has called onReady. */
	public void ok(BaseRequest... rs) {
		expect(() -> {
			for (BaseRequest r : rs) {
				r.sync();
			}
		}, rs.length, 0);
	}

	public void fails(BaseRequest r) {
		fails(r::sync);
	}

	private void expect(Runnable start, int readies, int errors) {
		int r0 = ready, e0 = error;
		start.run();
		TestSupport.await(() -> ready + error >= r0 + e0 + readies + errors);
		assertEquals("onReady calls", readies, ready - r0);
		assertEquals("onError calls", errors, error - e0);
	}
}
