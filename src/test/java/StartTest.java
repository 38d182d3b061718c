/*
 * Checks that the game starts at the main menu with no save and that New game opens the world map
 * with a home city owned by player 1.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

	@Test
	public void opensAtTheMainMenuAndNewGameShowsTheMap() throws Exception {
		GameState state = Harness.start();
		assertEquals(GameState.STATE_MENU, state.getState());
		// String id 200 holds the label of the menu's first item.
		assertEquals("New game", state.getPlatform().getStrings().get(200));
		assertFalse(state.isSaveAvailable());

		// the first item of page 70 is New game
		Harness.press(state, Canvas.KEY_NUM5);
		assertEquals(GameState.STATE_MAP, state.getState());
		assertSame(state.getInitialScreen(), state.getCurrentScreen());
		City home = state.getPlayer().getCity();
		assertNotNull(home);
		assertEquals(1, home.getOwner());
	}
}
