/*
 * Checks cursor movement on the world map, the far city's visibility as the cursor nears it, and
 * loadLevel's results for good and bad level names.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WorldMapTest {

	@Test
	public void theCursorWalksOnPlainsAndIsStoppedByTerrainAndEdges() throws Exception {
		GameState state = Harness.newGame();
		WorldMap map = state.getInitialScreen();
		MapEntity cursor = state.getPlayer().getCursor();
		// Tiles are 16 pixels wide, so 2 * 16 + 8 = 40 is the centre of column 2, and x / 16 gives
		// back the column.
		assertEquals(2 * 16 + 8, cursor.getX());
		assertEquals(4 * 16 + 8, cursor.getY());

		// east along row 4 until the forest at column 7
		Harness.hold(state, Canvas.KEY_NUM6, 3000);
		assertEquals(6, cursor.getX() / 16);
		// The main layer stores the cursor's entity id at its current tile and resets the tile it
		// left to 0.
		assertEquals(cursor.getEntityId(), map.getMainLayer().getTile(6, 4));
		assertEquals(0, map.getMainLayer().getTile(2, 4));

		// west along row 4, held by the map's edge
		Harness.hold(state, Canvas.KEY_NUM4, 5000);
		// Eight pixels is the centre of column 0, the leftmost tile.
		assertEquals(8, cursor.getX());

		// north, held by the water in row 3
		Harness.hold(state, Canvas.KEY_NUM2, 2000);
		// An unchanged y after holding north shows that the move was refused.
		assertEquals(4 * 16 + 8, cursor.getY());
	}

	@Test
	public void aFarCityComesIntoViewOnlyWhenTheCursorNears() throws Exception {
		GameState state = Harness.newGame();
		City far = (City) state.getInitialScreen().entities[4];
		MapEntity cursor = state.getPlayer().getCursor();
		// The far city belongs to owner 2 and is hidden at the start and at the enemy city, and it
		// shows only once the cursor reaches row 11.
		assertEquals(2, far.getOwner());
		state.update(20);
		assertFalse(far.isVisible());
		Harness.walkToEnemyCity(state);
		assertFalse(far.isVisible());
		Harness.hold(state, Canvas.KEY_NUM8, 5000);
		assertEquals(11, cursor.getY() / 16);
		assertTrue(far.isVisible());
	}

	@Test
	public void aMissingOrMalformedLevelGivesNull() throws Exception {
		GameEngine engine = Harness.start().getPlatform();
		// Both a name with no level and a malformed level give null rather than an exception,
		// while "0" loads.
		assertNull(engine.loadLevel("missing"));
		assertNull(engine.loadLevel("bad"));
		assertNotNull(engine.loadLevel("0"));
	}
}
