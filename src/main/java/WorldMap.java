/*
 * Holds one level: its tile layers, a slot array of entities whose index plus ENTITY_ID_BASE is
 * the entity id, and the map and tile sizes. allocate must run before layers are added or entities
 * created. The layer of type ENTITY_ID_BASE - 3 becomes the main layer, where placeEntity writes
 * an entity's id and removeEntity clears it. Each frame, update and render walk entities and
 * layers, render clips to a viewport kept in static fields shared by all instances and, in the map
 * state, adds a scrolling minimap. Entities save to and load from a byte buffer in slot order.
 */
import javax.microedition.lcdui.Graphics;

class WorldMap extends Arena {
	
	private final GameState gameState;
	private final long createdTime;
	
	public static final int MAX_TILE_LAYERS = 8;
	public static final int ENTITY_ID_BASE = 7;
	
	public static final int TYPE_PLAINS = 0;
	public static final int TYPE_FOREST = 1;
	public static final int TYPE_WATER = 2;
	public static final int TYPE_HILL = 3;
	public static final int TYPE_CITY = 4;
	public static final int TYPE_COAST = 5;
	public static final int TYPE_MOUNTAIN = 6;

	private TileLayer mainLayer;
	public TileLayer[] layers;
	public MapEntity[] entities;
	private int mapCols;
	private int mapRows;
	private int tileWidth;
	private int tileHeight;
	private int layerCount;

	public int levelIndex;
	public int maxUnits;

	public static int viewX;
	public static int viewY;
	public static int viewWidth;
	public static int viewHeight;
	
	public WorldMap(GameState gs) {
		gameState = gs;
		game = this;
		createdTime = System.currentTimeMillis();
		maxUnits = 10000;
	}

	/**
	 * Builds the class named at arrayIndex by reflection and puts it in the first free slot,
	 * centred on tile (col, row); e.g. col 3 with 16-pixel tiles gives x 56. An unknown name, a
	 * class that is not a MapEntity, a full array or any thrown exception gives null.
	 */
	public final MapEntity createEntity(int arrayIndex, int col, int row, int stackDeep,
			int owner) {		

		try {
			Class baseObjectClass;
			Class objectClass;
			baseObjectClass = Class.forName("MapEntity");
			objectClass = Class.forName(MapEntity.CLASS_NAMES[arrayIndex]);

			if (baseObjectClass.isAssignableFrom(objectClass)) {
				MapEntity obj = (MapEntity) objectClass.newInstance();

				// Find a free slot for object
				for (int i = 0; i < entities.length; i++) {
					if (entities[i] == null) {
						entities[i] = obj;
						// Set object's array index
						obj.entityId = i + ENTITY_ID_BASE;

						obj.setPosition(col * tileWidth + tileWidth / 2, row * tileHeight
								+ tileHeight / 2);

						// Set object's owner
						obj.setOwner(owner);

						// Attach to this map without marking the tile layer
						obj.setWorldMap(this);
						return obj;
					}

				}
			}
		} catch (Exception e) {
		}

		return null;
	}
	
	/**
	 * Fills free slots from the end, unlike createEntity, and writes the id into the main-layer
	 * tile under (cx, cy); with no main layer or no free slot it returns null.
	 */
	public final MapEntity placeEntity(MapEntity obj, int cx, int cy) {
		if (mainLayer != null) {
			for (int i = entities.length - 1; i >= 0; i--) {
				if (entities[i] == null) {
					entities[i] = obj;
					obj.setPosition(cx, cy);
					obj.setWorldMap(this);
					obj.entityId = i + WorldMap.ENTITY_ID_BASE;					
			
					mainLayer.setTile(cx / getTileWidth(), cy
							/ getTileHeight(), obj.getEntityId());

					return obj;
				}
			}				
		}
		
		return null;
	}

	public final void removeEntity(MapEntity obj) {
		// The tile cleared is the one under the entity's current position, so the entity must
		// still be on the tile where its id was written.
		entities[obj.getEntityId() - WorldMap.ENTITY_ID_BASE] = null;
		mainLayer.setTile(obj.getX() / getTileWidth(),
						obj.getY() / getTileHeight(), 0);
	}

	public final TileLayer getMainLayer() {
		return mainLayer;
	}

	public void update(long deltaMs) {
		// Entities update before layers each frame.
		for(int i=0;i<entities.length;i++) {
			if (entities[i] != null) {
				entities[i].update(deltaMs);
			}
		}
		
		for (int i = 0; i < layers.length; i++) {
			layers[i].update(deltaMs);
		}
	}

	public void render(Graphics g) {
		// The caller's clip is saved and restored so its later drawing is unaffected by the
		// viewport clip.
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();

		g.setClip(viewX, viewY, viewWidth, viewHeight);

		for (int i = 0; i < layers.length; i++) {
			layers[i].paint(g);
		}
		
		if(gameState.getState()==GameState.STATE_MAP){
			renderMinimap(g);
		}

		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}
	
	public void renderMinimap(Graphics g){
		Painter painter = gameState.getPainter(); 
		painter.drawPanel(g, 27, 0, 132, 45, 0);
		painter.drawIcon(g, 0, 0, 55, 4);
		int scrollx, scrolly;		

		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();
		
		// The minimap is drawn at 208 by 160 pixels and seen through a 45-by-45 window at (161,
		// 2).
		g.setClip(161, 2, 45, 45);
		
		int screenx=161, screeny=2;
		
		int posx = gameState.getPlayer().getCursor().getX();
		int posy = gameState.getPlayer().getCursor().getY();
		
		int mapWidth = getMapCols() * getTileWidth();
		int mapHeight = getMapRows() * getTileHeight();
		
		// Scrolling keeps the cursor about 22 pixels from the window edge, clamped to 0..163 and
		// 0..115, the minimap size less the window. E.g. mapWidth 1600 and cursor x 800 scale to
		// 104 and scroll by 82, so scrollx is 79 and the cursor mark lands at x 182.
		scrollx = screenx - Math.max(0, Math.min(163, posx * 208 / mapWidth - 22));
		scrolly = screeny - Math.max(0, Math.min(115, posy * 160 / mapHeight - 22));
		
		painter.drawIcon(g, scrollx, scrolly, 93, 0);
		
		// Cities come from the initial screen's entity list, not from this map's.
		MapEntity[] list = gameState.getInitialScreen().entities;
		for(int i=0;i < list.length;i++){
			if (list[i] != null){
				if (list[i].isType("City")){
					City city = (City)list[i];
					if (city.isVisible()){
						int cx = city.getX();
						int cy = city.getY();
						
						// Cities of the player's nation get one colour pair, all others another.
						if (city.getOwner()==gameState.getPlayer().getNation().getId()) {
							g.setColor(0x6666CC);
							g.fillRect(scrollx+(cx*208)/mapWidth-1,scrolly+(cy*160)/mapHeight-1,3,3);
							g.setColor(0x66);
							g.drawRoundRect(scrollx+(cx*208)/mapWidth-2,scrolly+(cy*160)/mapHeight-2,4,4,2,2);
						} else {
							g.setColor(0xCC6666);
							g.fillRect(scrollx+(cx*208)/mapWidth-1,scrolly+(cy*160)/mapHeight-1,3,3);
							g.setColor(0x990000);
							g.drawRoundRect(scrollx+(cx*208)/mapWidth-2,scrolly+(cy*160)/mapHeight-2,4,4,2,2);
						}
					}
				}
			}
		}
		
		
		g.setColor(0xFFFF00);
		g.fillRect(scrollx+(posx*208)/mapWidth-1, scrolly+(posy*160)/mapHeight-1, 3, 3);
		g.setColor(0x00);
		g.drawRoundRect(scrollx+(posx*208)/mapWidth-2, scrolly+(posy*160)/mapHeight-2, 4, 4, 2, 2);

		
		// The clip is restored first so the border can be drawn just outside the window.
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
		
		g.setColor(0x2929);
		g.drawRoundRect(160, 1, 46, 46, 2, 2);
		g.setColor(0xFFF7D6);
		g.drawRoundRect(159, 0, 48, 48, 2, 2);
		
		// Iron, gold and food, centred on x 93.
		String message = new StringBuffer().append(gameState.getProgress().getIron()).append(" ").append(gameState.getProgress().getGold()).append(" ").append(gameState.getProgress().getFood()).toString();
		painter.drawText(g, 93-painter.textWidth(message)/2, 7, message);
	}

	public void addLayer(TileLayer layer) {
		// The array is not checked: more calls than the count given to allocate throw
		// ArrayIndexOutOfBoundsException, and a later main-type layer replaces an earlier one.
		layers[layerCount] = layer;
		layerCount++;

		if (layer.getType() == ENTITY_ID_BASE - 3) {
			mainLayer = layer;
		}
	}

	public void updateViewport() {
		// Update viewport offsets
		int rw = gameState.getStage().getWidth();
		int rh = gameState.getStage().getHeight();

		// A map smaller than the stage is centred; e.g. stage width 240 and 10 columns of 16
		// pixels give viewX 40 and viewWidth 160.
		if (rw > mapCols * tileWidth) {
			viewX = (rw - mapCols * tileWidth) / 2;
			viewWidth = mapCols * tileWidth;
		} else {
			viewX = 0;
			viewWidth = rw;
		}
		
		if (rh > mapRows * tileHeight) {
			viewY = (rh - mapRows * tileHeight) / 2;
			viewHeight = mapRows * tileHeight;
		} else {
			viewY = 0;
			viewHeight = rh;
		}
	}

	public void allocate(int layersCount, int entitiesCount) {
		layers = new TileLayer[layersCount];
		// ENTITY_ID_BASE extra slots beyond entitiesCount.
		entities = new MapEntity[entitiesCount + ENTITY_ID_BASE];
		layerCount = 0;
	}

	public final GameState getGameState() {
		return gameState;
	}

	public final long getCreatedTime() {
		return createdTime;
	}

	public final void setMapSize(int cols, int rows) {
		setMapCols(cols);
		setMapRows(rows);
	}

	public final void setMapCols(int mapCols) {
		this.mapCols = mapCols;
	}

	public final void setMapRows(int mapRows) {
		this.mapRows = mapRows;
	}

	public final int getMapCols() {
		return mapCols;
	}

	public final int getMapRows() {
		return mapRows;
	}

	public final void setTileSize(int width, int height) {
		setTileWidth(width);
		setTileHeight(height);
	}

	public final void setTileWidth(int tileWidth) {
		this.tileWidth = tileWidth;
	}

	public final void setTileHeight(int tileHeight) {
		this.tileHeight = tileHeight;
	}

	public final int getTileWidth() {
		return tileWidth;
	}

	public final int getTileHeight() {
		return tileHeight;
	}
	
	public int getEntityTotalSize() {
		int size = 0;

		for (int i = 0; i < entities.length; i++) {
			if (entities[i] != null) {
				size += entities[i].getSaveSize();
			}
		}
		
		return size;
	}
	
	/**
	 * Entities are packed back to back in slot order, so the buffer needs getEntityTotalSize bytes
	 * from offset.
	 */
	public void saveEntities(byte[] buffer, int offset) {
		int entityOffset = 0;
		
		for (int i = 0; i < entities.length; i++) {
			if (entities[i] != null) {
				entities[i].save(buffer, offset + entityOffset);
				entityOffset += entities[i].getSaveSize();
			}
		}
	}

	/**
	 * Reads in the same order, so the same slots must hold entities with the same save sizes as
	 * when saved.
	 */
	public void loadEntities(byte[] buffer, int offset) {
		int entityOffset = 0;
		
		for (int i = 0; i < entities.length; i++) {
			if (entities[i] != null) {
				entities[i].load(buffer, offset + entityOffset);
				entityOffset += entities[i].getSaveSize();
			}
		}
	}
	
	public void startLayers() {
		// Expects every slot filled by addLayer, as update and render do.
		for (int i = 0; i < layers.length; i++) {
			layers[i].start();
		}
	}

	public void stopLayers() {
		for (int i = 0; i < layers.length; i++) {
			layers[i].stop();
		}
	}	
}
