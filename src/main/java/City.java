/**
 * A map entity that remembers whether the player has come near it. update marks it seen once the
 * cursor's tile is within two tiles of its own on both axes, and the flag stays set after that.
 * isVisible is also true for cities the player's nation owns. The save adds the seen byte after
 * MapEntity's owner byte.
 */
public class City extends MapEntity {

	private boolean active;
	private boolean seen;

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isVisible() {
		return seen || getOwner() == getWorldMap().getGameState().getPlayer().getNation().getId();
	}

	public void update(long delta) {
		super.update(delta);
		MapEntity cursor = getWorldMap().getGameState().getPlayer().getCursor();
		if (Math.abs(cursor.getX() / tileWidth - getX() / tileWidth) <= 2
				&& Math.abs(cursor.getY() / tileHeight - getY() / tileHeight) <= 2) {
			seen = true;
		}
	}

	public int getSaveSize() {
		return 2;
	}

	public void save(byte[] buffer, int offset) {
		super.save(buffer, offset);
		buffer[offset + 1] = (byte) (seen ? 1 : 0);
	}

	public void load(byte[] buffer, int offset) {
		super.load(buffer, offset);
		seen = buffer[offset + 1] != 0;
	}

}
