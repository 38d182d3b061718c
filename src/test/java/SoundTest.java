/*
 * Checks, through reflection, which tune the engine's SoundPlayer wants as fights start, the sound
 * switch toggles and the map returns.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class SoundTest {

	// the tune the engine's SoundPlayer was last asked for
	private static int wantedTune(GameEngine engine) throws Exception {
		Field player = GameEngine.class.getDeclaredField("soundPlayer");
		player.setAccessible(true);
		Field wanted = SoundPlayer.class.getDeclaredField("wanted");
		wanted.setAccessible(true);
		// A value of -1 means no tune is wanted, as the first assertion after a new game shows.
		return wanted.getInt(player.get(engine));
	}

	@Test
	public void fightsAskForTheirTuneAndTheSoundSwitchStopsAndResumesIt() throws Exception {
		GameState state = Harness.newGame();
		GameEngine engine = state.getPlatform();
		assertEquals(-1, wantedTune(engine));
		state.getPlayer().startFight(GameState.STATE_FIELD_BATTLE, null);
		assertEquals(2, wantedTune(engine));
		engine.setSoundEnabled(false);
		assertEquals(-1, wantedTune(engine));
		engine.setSoundEnabled(true);
		// Turning sound back on brings back tune 2 without a new fight, so the engine keeps track
		// of the current tune.
		assertEquals(2, wantedTune(engine));
		state.setState(GameState.STATE_MAP);
		assertEquals(-1, wantedTune(engine));
	}
}
