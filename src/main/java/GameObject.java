/*
 * Keeps a movable object's position in thousandths of a pixel, steps it along one of eight
 * directions, and paints a placeholder box when no sprite is set. The direction doubles as the
 * animation index, and playAnimation and resetAnimation toggle the moving flag, which tick turns
 * into maxSpeed or zero velocity.
 */
import javax.microedition.lcdui.Graphics;

public class GameObject {

	/**
	 * Index 0 steps right, and each next index turns 45 degrees counterclockwise with y growing
	 * down the screen, so index 2 steps straight up.
	 */
	private static final int[] STEP_X = { 1, 1, 0, -1, -1, -1, 0, 1 };
	private static final int[] STEP_Y = { 0, -1, -1, -1, 0, 1, 1, 1 };

	/**
	 * Screen offset shared by every object and added to its position when painting.
	 */
	public static int originX;
	public static int originY;

	protected int width;
	protected int height;
	protected WorldMap game;

	// position in thousandths of a pixel
	private int posX;
	private int posY;
	private int direction;
	private boolean moving;
	private int velocity;
	private int maxSpeed;
	private byte[] sprite;

	public void setPosition(int x, int y) {
		posX = x * 1000;
		posY = y * 1000;
	}

	public int getX() {
		return posX / 1000;
	}

	public int getY() {
		return posY / 1000;
	}

	/**
	 * The step is in thousandths: from setPosition(10, 10), moveBy(1500) in direction 0 gives posX
	 * 11500, and getX truncates that to 11.
	 */
	public void moveBy(int step) {
		posX += STEP_X[direction] * step;
		posY += STEP_Y[direction] * step;
	}

	public WorldMap getGame() {
		return game;
	}

	public void setAnimation(int animation) {
		direction = animation;
	}

	public int getDirection() {
		return direction;
	}

	public void playAnimation() {
		moving = true;
	}

	public void resetAnimation() {
		moving = false;
	}

	public boolean isMoving() {
		return moving;
	}

	public void setVelocity(int velocity) {
		this.velocity = velocity;
	}

	public int getVelocity() {
		return velocity;
	}

	public void setMaxSpeed(int maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public void tick(long delta) {
		// The delta is not used; velocity only follows the moving flag.
		setVelocity(moving ? maxSpeed : 0);
	}

	public boolean isCrouching() {
		return direction == 2;
	}

	public void setSprite(byte[] sprite) {
		this.sprite = sprite;
	}

	public void paint(Graphics g) {
		if (sprite == null) {
			// placeholder: a plain box standing on the object's position
			int h = isCrouching() ? height / 2 : height;
			g.setColor(0xFFF7D6);
			g.fillRect(originX + getX() - width / 2, originY + getY() - h, width, h);
		}
	}

}
