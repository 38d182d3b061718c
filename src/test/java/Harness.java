import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// starts the real GameMIDlet headless in this JVM, once, then drives its GameState with the engine paused
public class Harness {

	static GameMIDlet midlet;

	static GameState start() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "208", "208", "GameMIDlet" });
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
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

	static void run(GameState state, int ms) {
		for (int t = 0; t < ms; t += 20) {
			state.update(20);
		}
	}

	// New game from the main menu: state 2 on a fresh world
	static GameState newGame() throws Exception {
		GameState state = start();
		state.setState(8);
		state.getMenuScreen().open(70);
		press(state, Canvas.KEY_NUM5);
		return state;
	}
}
