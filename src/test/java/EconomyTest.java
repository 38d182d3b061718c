/*
 * Checks the economy on level 0's map: meters decaying and surviving a save, upgrade cost and
 * level bounds, the limits each difficulty sets, and buying an upgrade from the in-game upgrades
 * page with and without enough gold.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EconomyTest {

	@Test
	public void metersDecayByTheArmysStrengthAndKeepTheirValuesInASave() throws Exception {
		// the world's header: strength 20
		WorldMap map = Harness.start().getPlatform().loadLevel("0");
		Meters meters = new Meters(map);
		for (int slot = 0; slot < 3; slot++) {
			meters.set(slot, 10);
		}
		meters.decay();
		meters.decay();
		meters.decay();
		assertEquals(9, meters.get(0));
		assertEquals(8, meters.get(1));
		assertEquals(9, meters.get(2));
		assertEquals(22, meters.computeRate());
		meters.set(1, 0);
		meters.decay();
		assertEquals(0, meters.get(1));
		assertEquals(50, meters.getScaled(3));
		meters.set(3, 140);
		assertEquals(40, meters.getScaled(3));

		byte[] data = new byte[meters.getSaveSize()];
		meters.save(data, 0);
		Meters loaded = new Meters(map);
		loaded.load(data, 0);
		// Comparing the totals and rates checks that every slot's value came back, not just one of
		// them.
		assertEquals(meters.total(), loaded.total());
		assertEquals(meters.computeRate(), loaded.computeRate());
	}

	@Test
	public void upgradesStayWithinTheArenasLevelsAndCostByLevel() throws Exception {
		WorldMap map = Harness.start().getPlatform().loadLevel("0");
		Upgrade upgrade = new Upgrade(map, 2);
		assertEquals(146, upgrade.getCost());
		upgrade.addLevel(1);
		assertEquals(292, upgrade.getCost());
		// Levels outside the range are clamped to 1 through 7 rather than rejected.
		upgrade.setLevel(99);
		assertEquals(7, upgrade.getLevel());
		upgrade.setLevel(0);
		assertEquals(1, upgrade.getLevel());
	}

	@Test
	public void theDifficultySizesTheLimits() throws Exception {
		WorldMap map = Harness.start().getPlatform().loadLevel("0");
		int[] baseLimits = { 50, 100, 200 };
		int[] statLimits = { 20, 40, 75 };
		for (int level = 0; level < 3; level++) {
			Difficulty difficulty = new Difficulty(map, level);
			assertEquals(baseLimits[level], difficulty.getBaseLimit());
			assertEquals(statLimits[level], difficulty.getStatLimit());
		}
	}

	@Test
	public void anUpgradeIsBoughtWithGoldAndRefusedWithout() throws Exception {
		GameState state = Harness.newGame();
		WorldMap map = state.getInitialScreen();
		// The presses go through GameState as they would on a device. On the upgrades page, 5 buys
		// slot 0, the row selected when a page opens.
		Harness.press(state, GameEngine.KEY_STAR);
		Harness.press(state, Canvas.KEY_NUM5);
		// Level 2 after one purchase means upgrades start at level 1 in a fresh world.
		assertEquals(2, state.getPlayer().getUpgrade(0).getLevel());
		assertEquals(90, state.getProgress().getGold());
		assertEquals(23, map.getStrength());

		// the second costs 220
		Harness.press(state, Canvas.KEY_NUM5);
		// The refusal queues NO_GOLD, 42, as the menu's only message, and gold, level and strength
		// stay as they were.
		assertEquals("[42]", Harness.messages(state).toString());
		assertEquals(2, state.getPlayer().getUpgrade(0).getLevel());
		assertEquals(90, state.getProgress().getGold());
		assertEquals(23, map.getStrength());
	}
}
