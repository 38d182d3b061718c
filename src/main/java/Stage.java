/*
 * Holds the objects of a fight scene and, while enabled, clamps each object's x so its full width
 * stays on screen. getGround clears the stage and puts back the shared ground object, so it opens
 * each new scene before fighters are added.
 */
import java.util.Vector;

public class Stage {

	private final Vector objects = new Vector();
	private final GameObject ground = new GameObject();
	private boolean enabled;

	public Stage(GameState gameState) {
		// The ground spans the screen width and sits centred on its bottom edge; the game state
		// argument is not kept.
		ground.width = getWidth();
		ground.setPosition(getWidth() / 2, getHeight());
	}

	// a new scene: the ground alone on the stage
	public GameObject getGround() {
		objects.removeAllElements();
		objects.addElement(ground);
		return ground;
	}

	public void addFighter(Fighter fighter) {
		objects.addElement(fighter);
	}

	public void removeObject(GameObject object) {
		objects.removeElement(object);
	}

	public int getWidth() {
		return Screen.screenWidth;
	}

	public int getHeight() {
		return Screen.screenHeight;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	// keeps everything on the stage inside its width
	public void update(long delta) {
		if (!enabled) {
			return;
		}
		for (int i = 0; i < objects.size(); i++) {
			GameObject object = (GameObject) objects.elementAt(i);
			int half = object.width / 2;
			// A width of 20 on a 176-wide screen limits x to 10 through 166, so an x of 170 is set
			// back to 166 and y is kept.
			int x = Math.max(half, Math.min(getWidth() - half, object.getX()));
			if (x != object.getX()) {
				object.setPosition(x, object.getY());
			}
		}
	}

}
