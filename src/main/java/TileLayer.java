/*
 * Stores one map layer's tile values in a row-major array and draws them from a shared tileset
 * image. start fetches the tileset and stop drops it, and without it update and paint do nothing.
 * The tileset has two frame rows, which alternate every half second.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TileLayer {

	private static final int FRAME_TIME = 500;

	private final LevelLoader loader;
	private final int type;
	private final int cols;
	private final int rows;
	private final int tileWidth;
	private final int tileHeight;
	private final int[] tiles;

	private Image tileset;
	private int frame;
	private long frameTimer;

	public TileLayer(LevelLoader loader, int type, int cols, int rows, int tileWidth, int tileHeight) {
		this.loader = loader;
		this.type = type;
		this.cols = cols;
		this.rows = rows;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.tiles = new int[cols * rows];
	}

	public int getType() {
		return type;
	}

	public int getTile(int col, int row) {
		// Cells off the map read as -1 instead of throwing.
		if (col < 0 || row < 0 || col >= cols || row >= rows) {
			return -1;
		}
		return tiles[row * cols + col];
	}

	public void setTile(int col, int row, int value) {
		// There is no bounds check, so the caller must keep col and row inside the layer.
		tiles[row * cols + col] = value;
	}

	public void start() {
		tileset = loader.getImage("tiles");
	}

	public void stop() {
		tileset = null;
	}

	public void update(long delta) {
		if (tileset != null) {
			frameTimer += delta;
			// Flips at most one frame per call, and the extra time carries over to the next call.
			if (frameTimer >= FRAME_TIME) {
				frameTimer -= FRAME_TIME;
				frame = 1 - frame;
			}
		}
	}

	public void paint(Graphics g) {
		if (tileset == null) {
			return;
		}
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				// terrains have a cell each, everything on the map shares the unit cell
				int cell = Math.min(tiles[row * cols + col], WorldMap.ENTITY_ID_BASE);
				// The tile's cell picks the tileset column and the frame picks the row, placed
				// from the map's view offset.
				g.drawRegion(tileset, cell * tileWidth, frame * tileHeight, tileWidth, tileHeight, Sprite.TRANS_NONE,
						WorldMap.viewX + col * tileWidth, WorldMap.viewY + row * tileHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

}
