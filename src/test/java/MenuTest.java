/*
 * Drives the title and the main menu of a fresh launch. The music question (scene 5) leads through
 * scene 21 to the main menu (scene 2). Its six entries wrap: index 1 asks about music again, 2 and
 * 3 open help (scene 4) and about (scene 3), 4 opens the high scores (scene 161) and 5 exits. Help
 * and about open with LEFT_SOFT, and RIGHT_SOFT comes back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

	@Test
	public void startAsksForMusicAndLeftSoftKeyPlaysIt() throws Exception {
		GameCanvas canvas = Game.start();
		assertEquals(5, GameCanvas.sceneId);
		Game.show();
		Game.press(Game.LEFT_SOFT);
		Game.waitScene(21);
		assertTrue(canvas.renderer.musicOn);
		// with no sound device here the player opens no line and stays unstarted
		assertNotNull(canvas.renderer.player.player);
		Game.show();
		// DOWN leaves scene 21 for the menu here, where toMenu uses FIRE.
		Game.press(Game.DOWN);
		Game.waitScene(2);
		Game.show();
	}

	@Test
	public void rightSoftKeyLeavesMusicOff() throws Exception {
		GameCanvas canvas = Game.toMenu();
		assertFalse(canvas.renderer.musicOn);
		assertNull(canvas.renderer.player.player);
	}

	@Test
	public void menuSelectionWrapsOverSixEntries() throws Exception {
		GameCanvas canvas = Game.toMenu();
		// UP from entry 0 wraps to 5, and two DOWN presses from 5 pass 0 to reach 1.
		Game.press(Game.UP);
		assertEquals(5, canvas.renderer.selectedIndex);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		assertEquals(1, canvas.renderer.selectedIndex);
		Game.show();
	}

	@Test
	public void musicSettingAsksAgainAndReturnsToMenu() throws Exception {
		GameCanvas canvas = Game.toMenu();
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.waitScene(5);
		Game.show();
		Game.press(Game.LEFT_SOFT);
		Game.waitScene(2);
		assertTrue(canvas.renderer.musicOn);
	}

	@Test
	public void helpAndAboutScrollAndGoBack() throws Exception {
		GameCanvas canvas = Game.toMenu();
		for (int scene = 4; scene >= 3; scene--) {
			// back on the menu the selection starts at the top again: help is 2, about 3
			for (int i = 0; i < 6 - scene; i++) {
				Game.press(Game.DOWN);
			}
			Game.press(Game.LEFT_SOFT);
			Game.waitScene(scene);
			Game.show();
			Game.press(Game.DOWN);
			Game.press(Game.UP);
			// One DOWN and then one UP must bring the text back to offset 0.
			assertEquals(0, canvas.renderer.scrollOffset);
			Game.press(Game.RIGHT_SOFT);
			Game.waitScene(2);
		}
	}

	@Test
	public void highScoresShowAndGoBack() throws Exception {
		Game.toMenu();
		for (int i = 0; i < 4; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
		Game.waitScene(161);
		Game.show();
		Game.press(Game.RIGHT_SOFT);
		Game.waitScene(2);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Game.toMenu();
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		// start waited until instance was set, so null here means the exit cleared it.
		Game.waitFor("the MIDlet to end", new Game.Check() {
			public boolean ok() {
				return GameMidlet.instance == null;
			}
		}, 5000);
	}
}
