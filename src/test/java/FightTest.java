/*
 * Plays fights through the running game: a siege lost and then won against an enemy city, practice
 * returning to the main menu, field battles decided by whose army runs out, and the damage rules
 * for heavy blows. Each test starts from Harness.newGame and reads its results from the game
 * state, the city owners and the menu's queued messages.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FightTest {

	@Test
	public void anEnemyCityIsCapturedByAWinAndHoldsOutAfterALoss() throws Exception {
		GameState state = Harness.newGame();
		Harness.walkToEnemyCity(state);
		City city = state.getPlayer().getCity();
		assertEquals(2, city.getOwner());

		// lost: the idle player is beaten by the AI
		Harness.press(state, Canvas.KEY_NUM5);
		assertEquals(GameState.STATE_SIEGE, state.getState());
		// runWhile steps 20 ms frames until the state changes from the given one, so the test
		// waits for the fight's end instead of timing it.
		Harness.runWhile(state, 6);
		assertEquals("[6, 49]", Harness.messages(state).toString());
		assertEquals(2, city.getOwner());
		assertTrue(state.getProgress().getGold() < 150);
		// Two confirms dismiss both queued messages. The menu page is still -1, so dismissing the
		// last one returns to the map.
		Harness.press(state, Canvas.KEY_NUM5);
		Harness.press(state, Canvas.KEY_NUM5);
		assertEquals(GameState.STATE_MAP, state.getState());

		// won: the city turns to the player's nation, with gold and score sized by the difficulty
		int gold = state.getProgress().getGold();
		Harness.press(state, Canvas.KEY_NUM5);
		state.update(20);
		Harness.knockOut(state.getDuel().getPlayerTwo());
		Harness.runWhile(state, 6);
		assertEquals("[39]", Harness.messages(state).toString());
		assertEquals(1, city.getOwner());
		// The city is no longer active, so the flag set by startFight is cleared again after the
		// win.
		assertFalse(city.isActive());
		assertTrue(state.getProgress().getGold() >= gold + 100 - 2);
		assertEquals(100, state.getScore());
		Harness.press(state, Canvas.KEY_NUM5);
		assertEquals(GameState.STATE_MAP, state.getState());
	}

	@Test
	public void practiceEndsBackAtTheMainMenu() throws Exception {
		GameState state = Harness.newGame();
		state.setState(GameState.STATE_MENU);
		// Page 70 is the start page. With no save, row 1 is Practice, which is why a single 8
		// reaches it.
		state.getMenuScreen().open(70);
		Harness.press(state, Canvas.KEY_NUM8);
		Harness.press(state, Canvas.KEY_NUM5);
		assertEquals(GameState.STATE_PRACTICE, state.getState());
		assertTrue(state.getDuel().getPlayerTwo().isFrozen());
		Harness.knockOut(state.getDuel().getPlayerOne());
		Harness.runWhile(state, 10);
		assertEquals("[3, 73]", Harness.messages(state).toString());
		Harness.press(state, Canvas.KEY_NUM5);
		Harness.press(state, Canvas.KEY_NUM5);
		assertEquals(GameState.STATE_MENU, state.getState());
		assertEquals(20, state.getInitialScreen().getStrength());
	}

	@Test
	public void aScoredRoundIsLostByTheSideWhoseArmyRunsOut() throws Exception {
		GameState state = Harness.newGame();
		WorldMap map = state.getInitialScreen();

		// the opponent's army is its own: it runs out, the player's holds
		state.getPlayer().startFight(GameState.STATE_FIELD_BATTLE, null);
		state.update(20);
		Arena enemyArmy = state.getBattleScreen().getPlayerTwo().getArena();
		// Adding 1 - strength leaves the army at exactly 1; for a strength of 20 that means adding
		// -19.
		enemyArmy.notifyStunEnd(1 - enemyArmy.getStrength());
		Harness.runWhile(state, 5);
		assertEquals("[51]", Harness.messages(state).toString());
		assertTrue(map.getStrength() > 10);
		Harness.press(state, Canvas.KEY_NUM5);

		state.getPlayer().startFight(GameState.STATE_FIELD_BATTLE, null);
		state.update(20);
		map.notifyStunEnd(1 - map.getStrength());
		Harness.runWhile(state, 5);
		// The player's army reaches 0 while the fighter is still alive, so the round is lost on
		// army and not on health.
		assertEquals(0, map.getStrength());
		assertFalse(state.getBattleScreen().getPlayerOne().isDead());
		assertEquals("[6]", Harness.messages(state).toString());

		// no army, no fight
		Harness.press(state, Canvas.KEY_NUM5);
		// The first 5 dismisses the loss message and returns to the map. The second asks for a
		// field battle, which startFight refuses with NO_ARMY because the strength is 0.
		Harness.press(state, Canvas.KEY_NUM5);
		assertEquals(GameState.STATE_MENU, state.getState());
		assertEquals("[" + MenuScreen.NO_ARMY + "]", Harness.messages(state).toString());
	}

	// a charged heavy blow from the attacker, until one lands: the health it took
	private static int landHeavyBlow(Fighter attacker, Fighter defender) {
		// Each try lets the attacker rest for 1000 ms, presses 5, then runs 600 ms for the blow to
		// land. If the defender's health never drops in 30 tries, the result is 0.
		for (int tries = 0; tries < 30; tries++) {
			int health = defender.getHealth();
			attacker.tick(1000);
			attacker.handleInput(Canvas.KEY_NUM5);
			attacker.tick(600);
			if (defender.getHealth() < health) {
				return health - defender.getHealth();
			}
		}
		return 0;
	}

	@Test
	public void aGuardHalvesTheBlowAndAHitWhileAttackingCountsMore() throws Exception {
		GameState state = Harness.newGame();
		state.getPlayer().startFight(GameState.STATE_PRACTICE, null);
		Fighter player = state.getDuel().getPlayerOne();
		Fighter opponent = state.getDuel().getPlayerTwo();
		player.setPosition(100, 124);
		opponent.setPosition(120, 124);

		// a heavy blow is 40, and 20 on a guard, plus a fifth to a quarter of it
		assertEquals(48, landHeavyBlow(player, opponent), 1);
		opponent.setDefending(true);
		assertEquals(24, landHeavyBlow(player, opponent), 1);
		opponent.setDefending(false);
		// caught attacking: two thirds to one and a half times more
		opponent.setAnimation(2);
		int blow = landHeavyBlow(player, opponent);
		assertTrue(blow >= 40 + 26 && blow <= 40 + 60);
	}
}
