import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer {

	private int wanted = -1;
	private int playing = -1;
	private Player player;

	// the engine asks through play() and drives update(): nothing of it is kept
	public SoundPlayer(GameEngine engine) {
	}

	// asks for tune /<id>.mid; below 0 is silence
	public void play(int id) {
		wanted = id;
	}

	// starts the asked tune, on the game thread
	public void update() {
		if (wanted == playing) {
			return;
		}
		close();
		playing = wanted;
		if (wanted < 0) {
			return;
		}
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream("/" + wanted + ".mid"), "audio/midi");
			player.setLoopCount(-1);
			player.start();
		} catch (Exception e) {
			// no sound device: the game goes on silently
			close();
		}
	}

	public void stopAll() {
		close();
		wanted = -1;
		playing = -1;
	}

	private void close() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

}
