import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// starts the real GameMIDlet headless in this JVM, once, then drives its GameState with the engine paused
public class Harness {

	static GameMIDlet midlet;

	static GameState start() throws Exception {
		// The MIDlet starts only once per JVM, so every test shares it, along with its saved game.
		if (midlet == null) {
			// The 208 by 208 screen matches the layout the screens draw.
			Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "208", "208", "GameMIDlet" });
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
			// Gives the MIDlet time to start before pausing it; once paused, only the test calls
			// update.
			Thread.sleep(500);
			midlet.engine.setPaused(true);
			Thread.sleep(100);
		}
		return midlet.engine.getState();
	}

	// a key pressed and let go, as the engine hands them on
	static void press(GameState state, int key) {
		state.keyPressed(key);
		state.keyPressed(GameEngine.KEY_NONE);
	}

	// a key held for a while, then let go
	static void hold(GameState state, int key, int ms) {
		// One 20 ms update is run for every 20 ms held.
		for (int t = 0; t < ms; t += 20) {
			state.keyPressed(key);
			state.update(20);
		}
		state.keyPressed(GameEngine.KEY_NONE);
	}

	// from the start: east to the forest, south, east to the water: the enemy city at (11, 7)
	static void walkToEnemyCity(GameState state) {
		hold(state, Canvas.KEY_NUM6, 3000);
		hold(state, Canvas.KEY_NUM8, 1000);
		hold(state, Canvas.KEY_NUM6, 5000);
	}

	// the game runs on until it leaves the state
	static void runWhile(GameState state, int gameState) {
		// Capped at 120000 ms of game time, so a state that never ends still returns.
		for (int t = 0; state.getState() == gameState && t < 120000; t += 20) {
			state.update(20);
		}
	}

	static void knockOut(Fighter fighter) {
		while (!fighter.isDead()) {
			fighter.takeHit(100);
		}
	}

	// the menu's queued messages
	static Vector messages(GameState state) throws Exception {
		// The messages field is private, so it is read by reflection.
		Field field = MenuScreen.class.getDeclaredField("messages");
		field.setAccessible(true);
		return (Vector) field.get(state.getMenuScreen());
	}

	// New game from the main menu: the map of a fresh world
	static GameState newGame() throws Exception {
		GameState state = start();
		// Clears messages left over from earlier tests.
		messages(state).removeAllElements();
		state.setState(GameState.STATE_MENU);
		// Page 70 is the start page, and its first item is New game.
		state.getMenuScreen().open(70);
		press(state, Canvas.KEY_NUM5);
		return state;
	}
}
