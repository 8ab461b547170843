/*
 * Plays stages end to end through key presses: the loading bar and typed opening dialog, then the
 * motorbike's boost gauge and its ride to the map's end on stage 1. It then covers the walking
 * stages 2 and 3 with their jumps and goals, and the car on stage 4 through the last stage, 5, to
 * the credits and the score table. The long tests set lifeLocked after each stage loads.
 * walkToGoal steers the hero onto the goal's depth line, and rideToTheEnd waits for the closing
 * script.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

	/**
	 * Holds right at the goal's depth, and presses fire while the goal's script runs, until the
	 * scene changes.
	 */
	static void walkToGoal(GameCanvas canvas) throws InterruptedException {
		Enemy hero = canvas.actors[0];
		// The 150-second deadline covers a whole stage; on timeout the assert below reports the
		// state, position and scroll.
		long end = System.currentTimeMillis() + 150000;
		while (GameCanvas.sceneId == 8 && System.currentTimeMillis() < end) {
			// depth is how far the hero stands below canvas.bombY; beyond 8 pixels he steps toward
			// it two ticks at a time. For example, posY 150 against bombY 130 gives 20, so UP.
			// Within 8 he walks right for ten ticks with RIGHT held down. battleState 14 is the
			// goal's script, which FIRE pages through.
			int depth = hero.posY - canvas.bombY;
			if (GameCanvas.battleState == 14) {
				Game.press(Game.FIRE);
			} else if (Math.abs(depth) > 8) {
				Game.hold(depth > 0 ? Game.UP : Game.DOWN, 2);
			} else {
				canvas.keyPressed(Game.RIGHT);
				Game.ticks(10);
			}
		}
		canvas.keyReleased(Game.RIGHT);
		assertTrue("the goal was not reached: state " + GameCanvas.battleState + " at " + hero.posX + "," + hero.posY
				+ " scroll " + canvas.mapScroller.scrollX, GameCanvas.sceneId != 8);
	}

	/** Waits for a ride to reach the map's end, where its closing script is loaded. */
	static void rideToTheEnd() throws InterruptedException {
		Game.waitFor("the end of the map", new Game.Check() {
			public boolean ok() {
				return Game.canvas.dialogBox.loaded;
			}
		}, 30000);
	}

	@Test
	public void loadingBarFillsAndOpeningDialogTypesThenStartsTheBattle() throws Exception {
		final GameCanvas canvas = Game.toMenu();
		Game.toPayment(0, 0);
		Game.sendPaid();
		Game.show();
		Game.waitFor("the loading bar to fill", new Game.Check() {
			public boolean ok() {
				return canvas.subState == 10;
			}
		}, 5000);
		Game.show();
		Game.ticks(5);
		assertEquals("the stage waits for fire", 7, GameCanvas.sceneId);
		Game.press(Game.FIRE);
		Game.waitScene(8);
		assertEquals(0, GameCanvas.battleState);
		assertEquals(0, canvas.dialogBox.currentSpeaker);
		assertTrue(canvas.dialogBox.charIndex > 0);
		Game.show();
		// Up to ten FIRE presses: each one completes the typed lines or scrolls them away, until
		// page 1 comes.
		for (int i = 0; i < 10 && canvas.dialogBox.pageIndex == 0; i++) {
			Game.press(Game.FIRE);
		}
		assertEquals("fire completed the lines, scrolled them away and turned the page", 1, canvas.dialogBox.pageIndex);
		assertEquals(1, canvas.dialogBox.currentSpeaker);
		Game.readDialog();
		Game.ticks(20);
		assertEquals(1, GameCanvas.battleState);
	}

	@Test
	public void motorbikeBoostFillsTheGaugeUntilItOverheatsAndLeftBrakes() throws Exception {
		GameCanvas canvas = Game.play(0);
		canvas.lifeLocked = true;
		Game.readDialog();
		Game.ticks(30);
		Enemy rider = canvas.actors[0];
		// A single RIGHT tap starts a boost: power at least 30 and speed above 6.
		Game.press(Game.RIGHT);
		assertTrue(rider.boosting);
		assertTrue(rider.power >= 30);
		assertTrue(rider.velocityX > 6);
		Game.ticks(20);
		// A second tap 20 ticks later overheats the engine and drops the speed to 1.
		Game.press(Game.RIGHT);
		assertTrue("a second boost passes the top of the gauge", rider.overheated);
		assertEquals(1, rider.velocityX);
		Game.show();
		int x = rider.posX;
		Game.hold(Game.LEFT, 5);
		assertTrue("left brakes", rider.posX <= x);
	}

	@Test
	public void rideEndsAtTheMapEndWithItsScriptAndUnlocksTheNextStage() throws Exception {
		GameCanvas canvas = Game.play(0);
		canvas.lifeLocked = true;
		Game.readDialog();
		rideToTheEnd();
		// posX at least mapPixelWidth - screenWidth puts the rider on the map's last screen.
		assertTrue(canvas.actors[0].posX >= canvas.mapScroller.mapPixelWidth - canvas.screenWidth);
		Game.readDialog();
		Game.waitScene(7);
		Game.startLoaded();
		assertEquals(2, canvas.selectedStage);
		assertEquals("a started stage unlocks in the stage list", 2, canvas.loadStageRms(0));
	}

	@Test
	public void walkingStagesJumpFaceThePlaneAndReachTheirGoals() throws Exception {
		GameCanvas canvas = Game.play(1);
		canvas.lifeLocked = true;
		Game.readDialog();
		Game.hold(Game.UP, 8);
		Enemy hero = canvas.actors[0];
		int x = hero.posX;
		Game.hold(Game.RIGHT, 10);
		assertTrue(hero.posX > x);
		Game.press(Game.FIRE);
		assertEquals("fire jumps forward", 7, GameCanvas.battleState);
		Game.ticks(30);
		x = hero.posX;
		// '3' is the key code of the digit 3 key, which jumps back.
		Game.press('3');
		assertEquals("key 3 jumps back", 6, GameCanvas.battleState);
		Game.ticks(30);
		assertTrue(hero.posX < x);
		assertEquals(1, GameCanvas.battleState);
		assertFalse(hero.gameOver);
		Game.hold(Game.RIGHT, 100);
		assertTrue("the plane comes once the hero is under way", canvas.planeSprite.isVisible());
		assertTrue(canvas.enemyParachutes[0].isVisible());
		Game.show();
		// Stages 2 and 3 are walked in turn, and lifeLocked is set again after each load.
		for (int stage = 2; stage <= 3; stage++) {
			walkToGoal(canvas);
			Game.waitScene(7);
			Game.startLoaded();
			assertEquals(stage + 1, canvas.selectedStage);
			canvas.lifeLocked = true;
			Game.readDialog();
		}
	}

	@Test
	public void carChangesLaneMeetsRoadBombsAndTheLastStageEndsInCredits() throws Exception {
		GameCanvas canvas = Game.play(3);
		canvas.lifeLocked = true;
		Game.readDialog();
		assertEquals(4, canvas.carSprites.length);
		int y = canvas.actors[0].posY;
		Game.ticks(20);
		Game.hold(Game.UP, 12);
		assertTrue("up changes lane", canvas.actors[0].posY < y);
		// carSprites[1] is the road bomb in the lane just entered; it is hidden once it blows up
		// on the car, while carSprites[2] stays in the lane left behind.
		final Sprite laneBomb = canvas.carSprites[1];
		Game.waitFor("the road bomb in the new lane to blow up", new Game.Check() {
			public boolean ok() {
				return !laneBomb.isVisible();
			}
		}, 10000);
		assertTrue("it hit the car", canvas.hitPending);
		assertTrue("the bomb in the lane left behind stays", canvas.carSprites[2].isVisible());
		rideToTheEnd();
		Game.readDialog();
		Game.waitScene(7);
		Game.startLoaded();
		assertEquals(5, canvas.selectedStage);
		canvas.lifeLocked = true;
		Game.readDialog();
		// Stage 5 walks to its goal, which leads to the credits (scene 16) and then to the score
		// table.
		walkToGoal(canvas);
		Game.waitScene(16);
		Game.show();
		Game.press(Game.RIGHT_SOFT);
		Game.waitScene(161);
		assertTrue("the score is entered in the table", canvas.scoreBoard.entering);
	}
}
