/*
 * Creates a Player for a raw resource id through MediaPlayer.create, using the game activity as
 * context.
 */
package sevn.android.api.media;

import android.media.MediaPlayer;

import com.seltenor.sevn.game.GameActivity;

/**
 * Makes players for raw resources by id.
 */
public class Manager {
	public static Player createPlayer(int rawId) {
		return new Player(MediaPlayer.create(GameActivity.getInstance(), rawId));
	}
}
