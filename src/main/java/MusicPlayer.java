/*
 * Plays one bundled MIDI track on a loop through a single Player, created on the first play and
 * dropped by stop so the next play builds a new one.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

//Offers settings for playing midi files
public class MusicPlayer
{

	public Player player; 
	public String[] tracks = {
			"/001.mid"
	};

	public MusicPlayer() {
	}
	//play the given track, looping
	public void play(int trackNumber) {
		// -1 means no music; other values index tracks, which holds one entry.
		if (trackNumber != -1) {
			if (player == null)
				player = createPlayer( tracks[trackNumber] );
			if (player != null) {
				try {
					// Each branch runs only the transitions still missing before start; a player
					// that is already started is left alone.
					if (player.getState() == Player.UNREALIZED) {
						player.realize();
						player.prefetch();
						player.setLoopCount(-1);	//replay indefinitely
						player.start();
					} else if (player.getState() == Player.REALIZED) {
						player.prefetch();
						player.setLoopCount(-1);	//replay indefinitely
						player.start();
					} else if (player.getState() == Player.PREFETCHED) {
						player.setLoopCount(-1);	//replay indefinitely
						player.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	//stop playing
	public void stop() {
		if (player != null) {
			if (player.getState() != Player.CLOSED)
				player.close();
			if (player.getState() == Player.CLOSED)
				player = null;
		}
	}
	//create player
	private Player createPlayer(String file) {
		Player p = null;
		try {
			// On failure null is returned and play skips playback.
			p = Manager.createPlayer( getClass().getResourceAsStream(file), "audio/midi" );
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}
}
