/*
 * Tests the SDK's video player view under Robolectric by clicking its first child and reading the
 * MediaPlayer the view creates. The nested Player supplies the two drawable ids the base view
 * needs. newPlayer registers the source with the MediaPlayer shadow before building a Player, and
 * collects each MediaPlayer the view creates into players. The test then watches the visibility of
 * child 3, the play button, and child 4, the loading image. visits asks the server for a video
 * id's visit total, so the first test can check that opening a remote video logs exactly one
 * visit.
 */
package com.dalretra.sx.sdk.vshare.player;

import static com.dalretra.sx.sdk.vshare.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.dalretra.sx.sdk.vshare.SDKInit;
import com.dalretra.sx.sdk.vshare.TestSupport;
import com.dalretra.sx.sdk.vshare.net.LogVisitTotalRequest;
import com.dalretra.sx.sdk.vshare.utils.HashUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerBaseTest {

	/** The host app's player: it only hands in the two drawables. */
	public static class Player extends VideoPlayerBase {
		public Player(Context context, String videoId) {
			super(context, videoId);
		}

		protected int getPlayDrawableId() {
			return android.R.drawable.ic_media_play;
		}

		protected int getLoadingDrawableId() {
			return android.R.drawable.ic_popup_sync;
		}
	}

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the shadow's create listener in creation order, so index 0 is the MediaPlayer made
	 * for the first player a test builds.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/**
	 * MediaInfo(1000, 0) gives the source a 1000 ms duration and no preparation delay. The
	 * listener is set before the constructor because the view creates its MediaPlayer while being
	 * built. The method returns only once child 3 has become visible.
	 */
	private Player newPlayer(String source, String videoId) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		Player player = new Player(app, videoId);
		await(() -> player.getChildAt(3).getVisibility() == View.VISIBLE);
		return player;
	}

	/**
	 * Builds a fresh total request on each call and polls until it is ready, so each call returns
	 * the server's current count for target. Callers wrap it in await to wait for a count to
	 * appear.
	 */
	private int visits(String target) {
		LogVisitTotalRequest total = new LogVisitTotalRequest(app, SDKInit.requestQueue(app), target);
		total.sync();
		await(total::isReady);
		return total.getTotal();
	}

	@Test
	public void playsAVideoByIdAndLogsTheVisit() throws Exception {
		// A random video id means its visit total can only come from this test's own player.
		TestSupport.signIn(TestSupport.newMobile());
		String id = HashUtils.getRandomId();
		Player player = newPlayer("http://d.media-host.example/vshare/video/" + id + ".mp4", id);
		MediaPlayer mp = players.get(0);
		View surface = player.getChildAt(0);
		View button = player.getChildAt(3);
		await(() -> visits(id) == 1);

		// The first surface click starts playback and hides the play button; the second pauses it
		// and shows the button again.
		surface.performClick();
		assertTrue(mp.isPlaying());
		assertEquals(View.INVISIBLE, button.getVisibility());
		surface.performClick();
		assertFalse(mp.isPlaying());
		assertEquals(View.VISIBLE, button.getVisibility());

		// Playing again and idling the main looper for 2 s, past the 1000 ms duration, runs the
		// clip to its end. The player then stops at position 0 with the button showing.
		surface.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(mp.isPlaying());
		assertEquals(0, mp.getCurrentPosition());
		assertEquals(View.VISIBLE, button.getVisibility());
	}

	@Test
	public void playsALocalFile() throws Exception {
		// The temp file's path serves as both the media source and the video id. The data-source
		// check shows the path reaches MediaPlayer as given.
		String path = File.createTempFile("video", ".mp4").getAbsolutePath();
		Player player = newPlayer(path, path);
		MediaPlayer mp = players.get(0);
		assertEquals(DataSource.toDataSource(path), shadowOf(mp).getDataSource());
		// play() starts playback without a click on the surface.
		player.play();
		assertTrue(mp.isPlaying());

		// a file the player cannot open stops the loading image and says so
		Player broken = new Player(app, path + ".missing");
		// No media info is registered for the .missing path, which is what makes the shadow player
		// fail to open it.
		assertEquals(View.INVISIBLE, broken.getChildAt(4).getVisibility());
		assertEquals("播放错误，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}
}
