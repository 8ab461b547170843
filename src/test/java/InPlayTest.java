/*
 * Plays battles through Game's helpers and checks the ways of losing: a hit that flashes and then
 * takes a life, the soft-key pause and game menu, the motorbike's game over and restart, and the
 * game over on foot with its paid revival or high-score entry. Every test begins with Game.play,
 * which relaunches the game and pays for a stage row, and then Game.readDialog to get past the
 * opening script. rideInto and fallBehind then drive the hero into the two ways of losing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InPlayTest {

	/** Rides on, boosting into the overheat, until the rider is hit or the game is over. */
	static void rideInto(final boolean gameOver) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		// With gameOver true the loop waits for the rider's game over; otherwise it waits for
		// battleState 3, which the first test then checks as a pending hit. Each pass taps RIGHT
		// for one tick, pressing and then releasing it.
		while (!(gameOver ? Game.canvas.actors[0].gameOver : GameCanvas.battleState == 3)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the rider was not hit");
			}
			Game.canvas.keyPressed(Game.RIGHT);
			Game.ticks(1);
			Game.canvas.keyReleased(Game.RIGHT);
		}
	}

	/** On foot: walks until the screen scrolls and the score shows, then falls behind the left edge. */
	static void fallBehind(final GameCanvas canvas) throws InterruptedException {
		// The check sends another RIGHT press on every poll, about every 5 ms, so the hero keeps
		// walking until the screen scrolls and the score reaches 10.
		Game.waitFor("the score to grow", new Game.Check() {
			public boolean ok() {
				if (canvas.scrolling && canvas.scoreBoard.currentScore >= 10) {
					return true;
				}
				canvas.keyPressed(Game.RIGHT);
				return false;
			}
		}, 30000);
		// Each poll presses LEFT until the scroll leaves the hero behind and actors[0].gameOver is
		// set.
		Game.waitFor("the hero to fall behind", new Game.Check() {
			public boolean ok() {
				canvas.keyPressed(Game.LEFT);
				return canvas.actors[0].gameOver;
			}
		}, 10000);
		canvas.keyReleased(Game.LEFT);
		Game.ticks(5);
	}

	@Test
	public void hitFlashesTheHeroThenTakesALifeShownOnTheHud() throws Exception {
		final GameCanvas canvas = Game.play(0);
		Game.readDialog();
		rideInto(false);
		assertTrue(canvas.hitPending);
		assertTrue(canvas.hitFlashTimer > 0);
		Game.show();
		// Play starts with four lives, as the restart test shows, so one hit leaves three once the
		// flash ends; the hero then plays animation 3.
		Game.waitFor("the life to go", new Game.Check() {
			public boolean ok() {
				return canvas.lifeCount == 3;
			}
		}, 3000);
		assertEquals(3, canvas.heroSprite.getFrame());
		assertFalse(canvas.hitPending);
	}

	@Test
	public void softKeysPauseOpenTheGameMenuAndResume() throws Exception {
		GameCanvas canvas = Game.play(0);
		canvas.lifeLocked = true;
		Game.readDialog();
		Game.ticks(10);
		Game.press(Game.LEFT_SOFT);
		assertTrue("the menu bar shows", canvas.pauseMenuOpen);
		Game.show();
		Game.press(Game.RIGHT_SOFT);
		assertFalse(canvas.pauseMenuOpen);
		// Each pass opens the game menu (scene 164) with two LEFT_SOFT presses, the first only
		// showing the menu bar. It picks entry 0, 1 or 2 with DOWN presses, which open the music,
		// help and about scenes (5, 4, 3). Two RIGHT_SOFT presses come back to a paused battle,
		// and a third resumes it.
		for (int entry = 0; entry < 3; entry++) {
			Game.press(Game.LEFT_SOFT);
			Game.press(Game.LEFT_SOFT);
			Game.waitScene(164);
			Game.show();
			for (int i = 0; i < entry; i++) {
				Game.press(Game.DOWN);
			}
			Game.press(Game.FIRE);
			Game.waitScene(new int[] { 5, 4, 3 }[entry]);
			Game.press(Game.RIGHT_SOFT);
			Game.waitScene(164);
			Game.press(Game.RIGHT_SOFT);
			Game.waitScene(8);
			assertTrue(canvas.paused);
			Game.show();
			int x = canvas.actors[0].posX;
			Game.ticks(10);
			assertEquals("the game stands while paused", x, canvas.actors[0].posX);
			Game.press(Game.RIGHT_SOFT);
			assertFalse(canvas.paused);
		}
		Game.ticks(10);
		Game.press(Game.LEFT_SOFT);
		Game.press(Game.LEFT_SOFT);
		Game.waitScene(164);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Game.waitScene(2);
	}

	@Test
	public void motorbikeGameOverAsksToContinueAndRestartsTheStage() throws Exception {
		GameCanvas canvas = Game.play(0);
		Game.readDialog();
		rideInto(true);
		assertEquals(0, canvas.lifeCount);
		Game.show();
		Game.press(Game.FIRE);
		Game.waitScene(7);
		Game.startLoaded();
		assertEquals(1, canvas.selectedStage);
		assertEquals(4, canvas.lifeCount);
		assertFalse(canvas.actors[0].gameOver);
	}

	@Test
	public void gameOverOnFootOffersARevivalThatOnlyAPaidMessageGrants() throws Exception {
		GameCanvas canvas = Game.play(1);
		Game.readDialog();
		fallBehind(canvas);
		Game.show();
		Game.press(Game.FIRE);
		Game.waitScene(1333);
		assertEquals(14, SmsPayment.currentState);
		assertArrayEquals(new GameMenu().wrapText(canvas.sceneManager.resumeText), canvas.menuTexts);
		Game.show();
		Game.press(Game.LEFT_SOFT);
		assertEquals("unpaid, the offer stays", 14, SmsPayment.currentState);
		assertEquals(1333, GameCanvas.sceneId);
		// paid stays true after this press; the next Game.start sets it false again.
		SmsBilling.paid = true;
		Game.press(Game.LEFT_SOFT);
		Game.waitScene(8);
		assertEquals(4, canvas.lifeCount);
		assertEquals(4, canvas.heroSprite.getFrame());
		assertFalse(canvas.actors[0].gameOver);
		assertTrue("revived where he fell", canvas.actors[0].posX > -canvas.mapScroller.scrollX);
		assertEquals(1, GameCanvas.battleState);
	}

	@Test
	public void backFromThePromptEntersTheScoreWithThreeLetters() throws Exception {
		GameCanvas canvas = Game.play(1);
		canvas.lifeLocked = true;
		Game.readDialog();
		fallBehind(canvas);
		Game.press(Game.RIGHT_SOFT);
		Game.waitScene(161);
		HighScoreTable table = canvas.scoreBoard;
		assertTrue(table.entering);
		// Letters run from 0 to 25, so LEFT from A at index 0 wraps to 25.
		Game.press(Game.LEFT);
		assertEquals("left from A wraps to Z", 25, table.letterIndex);
		Game.press(Game.FIRE);
		assertTrue(table.firstLetterSet);
		Game.press(Game.RIGHT);
		Game.press(Game.LEFT_SOFT);
		Game.show();
		Game.press(Game.RIGHT_SOFT);
		assertEquals("no leaving before the third letter", 161, GameCanvas.sceneId);
		Game.press(Game.FIRE);
		assertFalse(table.entering);
		Game.press(Game.RIGHT_SOFT);
		Game.waitScene(2);
	}
}
