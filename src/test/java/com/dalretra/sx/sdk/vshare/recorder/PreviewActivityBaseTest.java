/*
 * Runs the recorder package's preview screen through the shared publish and cancel scenarios
 * defined in the player package's test, which also provides the layout, the view ids and the start
 * helper. RecorderHost replaces any layout id with that code-built layout and returns the shared
 * ids for publish, cancel and container. Its local player is VideoPlayerBaseTest.Player, so the
 * preview plays through the shadowed MediaPlayer.
 */
package com.dalretra.sx.sdk.vshare.recorder;

import static com.dalretra.sx.sdk.vshare.player.PreviewActivityBaseTest.CANCEL;
import static com.dalretra.sx.sdk.vshare.player.PreviewActivityBaseTest.CONTAINER;
import static com.dalretra.sx.sdk.vshare.player.PreviewActivityBaseTest.PUBLISH;
import static com.dalretra.sx.sdk.vshare.player.PreviewActivityBaseTest.cancel;
import static com.dalretra.sx.sdk.vshare.player.PreviewActivityBaseTest.publish;
import static com.dalretra.sx.sdk.vshare.player.PreviewActivityBaseTest.start;

import com.dalretra.sx.sdk.vshare.player.VideoPlayerBase;
import com.dalretra.sx.sdk.vshare.player.VideoPlayerBaseTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recorder's copy of the preview screen, driven as the player's copy is (see player.PreviewActivityBaseTest). */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityBaseTest {

	public static class RecorderHost extends PreviewActivityBase {
		/**
		 * Any id passed here is swapped for the layout built in code, so the value getLayoutId
		 * returns is never inflated as a resource.
		 */
		public void setContentView(int layoutId) {
			setContentView(com.dalretra.sx.sdk.vshare.player.PreviewActivityBaseTest.layout(this));
		}

		protected int getLayoutId() {
			return 1;
		}

		protected int getPublishButtonId() {
			return PUBLISH;
		}

		protected int getCancelButtonId() {
			return CANCEL;
		}

		protected int getPreviewContainerId() {
			return CONTAINER;
		}

		/**
		 * The recorded video path doubles as the player's video id, as in the player test's
		 * local-file case.
		 */
		protected VideoPlayerBase createLocalPlayer(String videoPath, String imagePath) {
			return new VideoPlayerBaseTest.Player(this, videoPath);
		}

		protected void onRequestLocation() {
		}
	}

	@Test
	public void publishesToTheTopic() throws Exception {
		publish(start(RecorderHost.class));
	}

	@Test
	public void cancelConfirmed() throws Exception {
		cancel(start(RecorderHost.class));
	}
}
