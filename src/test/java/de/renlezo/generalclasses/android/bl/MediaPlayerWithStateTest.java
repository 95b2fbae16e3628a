package de.renlezo.generalclasses.android.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.content.Context;
import android.net.Uri;

import de.renlezo.generalclasses.android.bl.MediaPlayerWithState.State;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerWithStateTest {
	@Test
	public void tracksItsStateThroughPlaying() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Uri uri = Uri.parse("file:///sound.ogg");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(2000, 10));
		List<String> events = new ArrayList<String>();
		MediaPlayerWithState player = new MediaPlayerWithState(null, e -> events.add("error " + e));
		player.setOnPreparedListener(mp -> events.add("prepared " + player.getState()));
		player.setOnCompletionListener(mp -> events.add("completed " + player.getState()));
		try {
			player.prepareAsync();
			throw new AssertionError("prepared without a data source");
		} catch (Exception expected) {
		}

		player.setVolume(0.5f, 0.25f);
		player.seekTo(500);
		player.setDataSource(context, uri);
		assertEquals(State.INITIALIZED, player.getState());
		assertEquals(0.5f, shadowOf(player.getMediaPlayer()).getLeftVolume(), 0);
		player.prepareAsync();
		assertEquals(State.PREPARING, player.getState());
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		assertEquals(State.PREPARED, player.getState());
		assertEquals(Integer.valueOf(2000), player.getDurationIfAvailable());
		assertEquals(Integer.valueOf(500), player.getCurrentPositionIfAvailable());

		player.start();
		assertEquals(State.STARTED, player.getState());
		assertTrue(player.isPlaying());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		player.pause();
		assertEquals(State.PAUSED, player.getState());
		assertEquals(Integer.valueOf(1000), player.getCurrentPositionIfAvailable());
		player.start();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(State.PLAYBACK_COMPLETED, player.getState());
		player.release();
		assertEquals(State.END, player.getState());
		assertEquals("[prepared PREPARED, completed PLAYBACK_COMPLETED]", events.toString());
	}
}
