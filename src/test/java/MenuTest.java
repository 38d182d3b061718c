/*
 * Drives the menus with key presses. The first test follows the in-game menu to the FPS option and
 * back out to the map. The second covers the give-up dialog during a siege, where any key but 5
 * resumes the fight and 5 loses the round.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {

	@Test
	public void theFpsOptionTurnsTheOverlayOnAndOff() throws Exception {
		GameState state = Harness.newGame();
		GameEngine engine = state.getPlatform();
		Harness.press(state, GameEngine.KEY_SOFT_RIGHT);
		assertEquals(GameState.STATE_MENU, state.getState());
		// page 45: Resume, Save, Options; the options: Sound, Vibration, Difficulty, FPS
		Harness.press(state, Canvas.KEY_NUM8);
		Harness.press(state, Canvas.KEY_NUM8);
		// Row 2 of the in-game menu is Options, and on the options page FPS is row 3, which the
		// three presses of 8 reach.
		Harness.press(state, Canvas.KEY_NUM5);
		for (int i = 0; i < 3; i++) {
			Harness.press(state, Canvas.KEY_NUM8);
		}
		Harness.press(state, Canvas.KEY_NUM5);
		assertTrue(engine.isShowFps());
		assertTrue(engine.isShowDebugInfo());
		// A second press toggles FPS off, and the overlay goes off with it because memory is not
		// shown.
		Harness.press(state, Canvas.KEY_NUM5);
		assertFalse(engine.isShowFps());
		assertFalse(engine.isShowDebugInfo());

		// back to page 45, then to the map
		Harness.press(state, GameEngine.KEY_SOFT_RIGHT);
		assertEquals(GameState.STATE_MENU, state.getState());
		Harness.press(state, GameEngine.KEY_SOFT_RIGHT);
		assertEquals(GameState.STATE_MAP, state.getState());
	}

	@Test
	public void givingUpLosesTheRoundAndAnyOtherKeyGoesBackToTheFight() throws Exception {
		GameState state = Harness.newGame();
		Harness.walkToEnemyCity(state);
		Harness.press(state, Canvas.KEY_NUM5);
		state.update(20);
		Harness.press(state, GameEngine.KEY_SOFT_LEFT);
		assertEquals(GameState.STATE_DIALOG, state.getState());
		// Any key other than 5 restores the fight's state without losing the round.
		Harness.press(state, Canvas.KEY_NUM2);
		assertEquals(GameState.STATE_SIEGE, state.getState());

		Harness.press(state, GameEngine.KEY_SOFT_LEFT);
		Harness.press(state, Canvas.KEY_NUM5);
		assertEquals(GameState.STATE_MENU, state.getState());
		assertEquals("[6, 49]", Harness.messages(state).toString());
		// After giving up, the city stays with its owner, and the same loss messages as a lost
		// siege are queued.
		assertEquals(2, state.getPlayer().getCity().getOwner());
	}
}
