/*
 * Sets both channels of a MediaPlayer to the level divided by 100, so 50 gives 0.5; without a
 * MediaPlayer it does nothing.
 */
package sevn.android.api.media;

import android.media.MediaPlayer;

/**
 * The MIDP volume control of the port: level 0 to 100 on the player's MediaPlayer.
 */
public class VolumeControl {
	private final MediaPlayer mp;

	VolumeControl(MediaPlayer mp) {
		this.mp = mp;
	}

	public void setLevel(int level) {
		if (mp != null)
			mp.setVolume(level / 100f, level / 100f);
	}
}
