/*
 * Builds the engine at the first startApp and runs it on its own thread; later startApp and
 * pauseApp calls only flip its pause flag, and destroyApp stops it.
 */
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

	GameEngine engine;

	protected void startApp() {
		if (engine == null) {
			engine = new GameEngine(this);
			engine.getState().start();
			engine.getState().getMenuScreen().useWorld();
			new Thread(engine).start();
		} else {
			engine.setPaused(false);
		}
	}

	protected void pauseApp() {
		engine.setPaused(true);
	}

	protected void destroyApp(boolean unconditional) {
		engine.stop();
	}

	public void exit() {
		notifyDestroyed();
	}

}
