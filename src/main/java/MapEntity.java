/**
 * The base for things placed on a WorldMap. setWorldMap caches the map's grid and tile sizes in
 * public fields, which subclasses and Player use to turn pixel positions into tiles. The owner, a
 * nation id, is saved as one byte and read back unsigned.
 */
public class MapEntity extends GameObject {

	public static final String[] CLASS_NAMES = { "City" };

	public int entityId;
	public int mapCols;
	public int mapRows;
	public int tileWidth;
	public int tileHeight;
	public int wantedX;
	public int wantedY;

	private int owner;

	public void setWorldMap(WorldMap worldMap) {
		game = worldMap;
		mapCols = worldMap.getMapCols();
		mapRows = worldMap.getMapRows();
		tileWidth = worldMap.getTileWidth();
		tileHeight = worldMap.getTileHeight();
	}

	public WorldMap getWorldMap() {
		return game;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public int getOwner() {
		return owner;
	}

	public int getTerrain() {
		return WorldMap.TYPE_PLAINS;
	}

	public int getEntityId() {
		return entityId;
	}

	/**
	 * This compares the full runtime class name, so a subclass of City would not match "City".
	 */
	public boolean isType(String name) {
		return getClass().getName().equals(name);
	}

	public void update(long delta) {
		tick(delta);
	}

	public int getSaveSize() {
		return 1;
	}

	public void save(byte[] buffer, int offset) {
		buffer[offset] = (byte) owner;
	}

	public void load(byte[] buffer, int offset) {
		owner = GameEngine.toUnsigned(buffer[offset]);
	}

}
