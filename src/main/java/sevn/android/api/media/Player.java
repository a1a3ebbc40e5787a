/*
 * MIDP-style player whose state moves among the MIDP constants, while start, stop and close act on
 * the wrapped MediaPlayer whenever there is one.
 */
package sevn.android.api.media;

import android.media.MediaPlayer;

/**
 * The MIDP player of the port over Android's MediaPlayer. Where the device gives no
 * MediaPlayer (as under Robolectric) it keeps only its state and stays silent.
 */
public class Player {
	public static final int CLOSED = 0;
	public static final int UNREALIZED = 100;
	public static final int REALIZED = 200;
	public static final int PREFETCHED = 300;
	public static final int STARTED = 400;

	private MediaPlayer mp;
	private int state = UNREALIZED;

	Player(MediaPlayer mp) {
		this.mp = mp;
	}

	public void realize() {
		// realize and prefetch only raise the state, never lower it.
		if (state < REALIZED)
			state = REALIZED;
	}

	public void prefetch() {
		if (state < PREFETCHED)
			state = PREFETCHED;
	}

	public void start() {
		if (mp != null)
			mp.start();
		// The state becomes STARTED even without a MediaPlayer.
		state = STARTED;
	}

	public void stop() {
		// Pausing rather than stopping lets a later start resume from the same point.
		if (mp != null && mp.isPlaying())
			mp.pause();
		if (state == STARTED)
			state = PREFETCHED;
	}

	public void deallocate() {
		stop();
		state = REALIZED;
	}

	public void close() {
		if (mp != null)
			mp.release();
		// After close, every call skips the MediaPlayer, and getControl hands out a VolumeControl
		// that has none.
		mp = null;
		state = CLOSED;
	}

	public int getState() {
		// Once playback has ended, the state falls back to PREFETCHED, so polling shows a finished
		// sound as stopped.
		if (state == STARTED && mp != null && !mp.isPlaying())
			state = PREFETCHED;
		return state;
	}

	/** -1 loops for ever. */
	public void setLoopCount(int count) {
		// Only -1 loops; any other count plays once.
		if (mp != null)
			mp.setLooping(count == -1);
	}

	public Object getControl(String name) {
		return "VolumeControl".equals(name) ? new VolumeControl(mp) : null;
	}
}
