/*
 * Walks from the main menu through the difficulty list (scene 211) and the stage list (scene 221)
 * to the payment screen (scene 1333). It checks which SmsPayment.currentState and wrapped text
 * that screen shows for unpaid, partly recorded and paid sends. SmsBilling.paid decides each
 * send's answer, and sceneManager.loadState and saveState hold the record of the messages already
 * sent.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PaymentTest {

	@Test
	public void difficultyChoiceSetsMenuSelectionAndBackLeavesEachList() throws Exception {
		GameCanvas canvas = Game.toMenu();
		Game.press(Game.FIRE);
		Game.waitScene(211);
		Game.settle();
		Game.show();
		Game.press(Game.RIGHT_SOFT);
		Game.waitScene(2);
		Game.settle();
		Game.press(Game.FIRE);
		Game.waitScene(211);
		Game.settle();
		// The selection starts at row 0, so wrapping up to 2 shows that the list holds three
		// difficulties.
		Game.press(Game.UP);
		assertEquals(2, canvas.renderer.selectedIndex);
		Game.press(Game.FIRE);
		Game.waitScene(221);
		assertEquals(2, canvas.difficulty);
		Game.settle();
		Game.press(Game.RIGHT_SOFT);
		Game.waitScene(211);
	}

	@Test
	public void onlyUnlockedStagesCanBeChosen() throws Exception {
		GameCanvas canvas = Game.toMenu();
		// With stage 3 unlocked the list holds three rows, and row 2 is chosen as stage 3.
		canvas.saveStageRms(3);
		Game.press(Game.FIRE);
		Game.waitScene(211);
		Game.settle();
		Game.press(Game.FIRE);
		Game.waitScene(221);
		Game.settle();
		assertEquals(3, canvas.levelIndex);
		Game.show();
		Game.press(Game.UP);
		assertEquals("the selection wraps over the three unlocked stages", 2, canvas.renderer.selectedIndex);
		Game.press(Game.FIRE);
		Game.waitScene(1333);
		assertEquals(3, canvas.chosenStage);
	}

	@Test
	public void unpaidSendShowsFailureAndBackReturnsToIntroThenMenu() throws Exception {
		GameCanvas canvas = Game.toMenu();
		Game.toPayment(0, 0);
		assertEquals(9, SmsPayment.currentState);
		assertArrayEquals(new GameMenu().wrapText(canvas.sceneManager.smsIntro), canvas.menuTexts);
		Game.show();
		Game.press(Game.LEFT_SOFT);
		Game.waitFor("the failure text", new Game.Check() {
			public boolean ok() {
				return SmsPayment.currentState == 12;
			}
		}, 5000);
		assertArrayEquals(new GameMenu().wrapText(canvas.sceneManager.sendFailText), canvas.menuTexts);
		Game.show();
		// -1 means the failed send recorded nothing.
		assertEquals(-1, canvas.sceneManager.loadState());
		Game.press(Game.RIGHT_SOFT);
		assertEquals(9, SmsPayment.currentState);
		Game.press(Game.RIGHT_SOFT);
		Game.waitScene(2);
	}

	@Test
	public void oneRecordedMessageIsReadAgainOnTheNextVisit() throws Exception {
		GameCanvas canvas = Game.toMenu();
		// With stateOne stored, the screen opens on state 10 with the return hint instead of the
		// intro in state 9.
		canvas.sceneManager.saveState(canvas.sceneManager.stateOne);
		Game.toPayment(0, 0);
		assertEquals(10, SmsPayment.currentState);
		assertArrayEquals(new GameMenu().wrapText(canvas.sceneManager.smsReturnHint), canvas.menuTexts);
		Game.press(Game.FIRE);
		Game.ticks(3);
		// Unpaid, the send fails to state 12 within three ticks, and RIGHT_SOFT returns to state
		// 10 rather than 9.
		assertEquals(12, SmsPayment.currentState);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(10, SmsPayment.currentState);
		Game.press(Game.RIGHT_SOFT);
		Game.waitScene(2);
	}

	@Test
	public void paidSendRecordsBothMessagesAndLoadsTheStage() throws Exception {
		GameCanvas canvas = Game.toMenu();
		Game.toPayment(2, 0);
		SmsBilling.paid = true;
		// Here FIRE sends with paid set, and the game goes on to loading (scene 7).
		Game.press(Game.FIRE);
		Game.waitScene(7);
		// pay writes 101 after the first message and 102 over it after the second
		assertEquals(102, canvas.sceneManager.loadState());
		Game.waitFor("the level to load", new Game.Check() {
			public boolean ok() {
				return Game.canvas.subState == 10;
			}
		}, 5000);
		assertEquals(1, canvas.selectedStage);
		assertEquals("difficulty 2 on stage 1 drops bombs 9 to 14 pixels a tick", 9, canvas.actors[1].rangeMin);
		assertTrue(canvas.actors[1].rangeMax == 14);
		Game.show();
	}
}
