/*
 * Checks that saving and then choosing Continue restores the player's position, the captured city,
 * the upgrade level, gold, strength, score and the far city's visibility. The test wins the enemy
 * city, walks south, buys an upgrade and saves through the menus. It then starts a new game so
 * that the restored values can only come from the save.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveTest {

	@Test
	public void continueBringsBackWhatWasSaved() throws Exception {
		GameState state = Harness.newGame();
		Harness.walkToEnemyCity(state);
		Harness.press(state, Canvas.KEY_NUM5);
		state.update(20);
		Harness.knockOut(state.getDuel().getPlayerTwo());
		Harness.runWhile(state, 6);
		Harness.press(state, Canvas.KEY_NUM5);
		// south to the water, past the far city
		Harness.hold(state, Canvas.KEY_NUM8, 5000);
		Harness.press(state, GameEngine.KEY_STAR);
		Harness.press(state, Canvas.KEY_NUM5);
		Harness.press(state, GameEngine.KEY_SOFT_RIGHT);
		// Gold and strength are read just before saving, so the later checks compare against the
		// exact saved values.
		int gold = state.getProgress().getGold();
		int strength = state.getInitialScreen().getStrength();
		assertEquals(2, state.getPlayer().getUpgrade(0).getLevel());

		// page 45: Save
		Harness.press(state, GameEngine.KEY_SOFT_RIGHT);
		Harness.press(state, Canvas.KEY_NUM8);
		Harness.press(state, Canvas.KEY_NUM5);
		assertTrue(state.isSaveAvailable());

		// After this new game the same state object reads column 2 and level 1 again, so the later
		// values at column 11 and level 2 prove that loading happened.
		Harness.newGame();
		assertEquals(2, state.getPlayer().getCursor().getX() / 16);
		assertEquals(1, state.getPlayer().getUpgrade(0).getLevel());

		// the main menu's second item is Continue
		state.setState(GameState.STATE_MENU);
		state.getMenuScreen().open(70);
		Harness.press(state, Canvas.KEY_NUM8);
		Harness.press(state, Canvas.KEY_NUM5);
		assertEquals(GameState.STATE_MAP, state.getState());
		MapEntity[] cities = state.getInitialScreen().entities;
		// Owner 1 is the player's side, as StartTest's home city shows, so index 2 is the city won
		// before saving.
		assertEquals(1, cities[2].getOwner());
		assertEquals(11, state.getPlayer().getCursor().getX() / 16);
		assertEquals(11, state.getPlayer().getCursor().getY() / 16);
		assertEquals(2, state.getPlayer().getUpgrade(0).getLevel());
		assertEquals(gold, state.getProgress().getGold());
		assertEquals(strength, state.getInitialScreen().getStrength());
		assertEquals(100, state.getScore());
		assertTrue(((City) cities[4]).isVisible());
	}
}
