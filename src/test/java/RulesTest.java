/*
 * Checks the classes directly on the shipped resources: TileMap decoding, StoryDialog page
 * splitting, Sprite animation and collision, HighScoreTable insertion, the hit deduction on the
 * running canvas, and Enemy bomb and attacker moves. Only the deduction test uses the launched
 * game's canvas; the others build their own objects.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the stages rest on: maps, scripts and sprites, read from the shipped files. */
public class RulesTest {

	@BeforeClass
	public static void host() throws Exception {
		// a fresh launch that waits at the music question, so no battle runs beside these
		Game.start();
	}

	@Test
	public void roadMapDecodesWithItsBombTiles() throws Exception {
		TileMap map = new TileMap();
		map.load(Image.createImage("/map4.png"), "map4", false, 4);
		// The map is 40 tiles by 5, each 32 pixels square. The layers index [row][column], and
		// tile 24 at row 4, column 12 matches the third bomb entry, x 12*32 and y 4*32.
		assertEquals(40 * 32, map.mapPixelWidth);
		assertEquals(5 * 32, map.mapPixelHeight);
		assertEquals(1, map.baseLayer[4][39]);
		assertEquals(24, map.topLayer[4][12]);
		assertEquals(0, map.topLayer[4][13]);
		assertArrayEquals(new int[] { 24 * 32, 18 * 32, 12 * 32, 30 * 32 }, map.pixelXs);
		assertArrayEquals(new int[] { 2 * 32, 3 * 32, 4 * 32, 4 * 32 }, map.pixelYs);
	}

	@Test
	public void scriptSplitsSpeakersAndDropsTheCarriageReturn() {
		StoryDialog dialog = new StoryDialog("/1-0.txt", new GameMenu().font, 0, 260, 230, 45, 15);
		assertEquals(2, dialog.pages.length);
		assertEquals(0, dialog.speakers[0][0]);
		assertEquals(1, dialog.speakers[1][0]);
		assertEquals("a new speaker takes the other side", 1, dialog.speakers[1][1]);
		// page joins the wrapped lines of a page, so matching the unwrapped text shows that
		// wrapping lost nothing and that no carriage return was kept.
		assertEquals("前面就是敌人的地盘了，骑上摩托冲过去。", page(dialog, 0));
		assertEquals("哼，看你能跑多远！", page(dialog, 1));
	}

	/** The lines of one page joined again, as they read before wrapping. */
	private static String page(StoryDialog dialog, int index) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < dialog.pages[index].length; i++) {
			text.append(dialog.pages[index][i]);
		}
		return text.toString();
	}

	@Test
	public void animationEndsOnceUnlessLoopedAndPlaysOnWhenAskedAgain() {
		Sprite hero = new Sprite("/hero.sprite", "/hero.png");
		// Animation 23 has 30 cells: 29 updates take pose from 0 to 29, still unfinished.
		// setAnimation with the running animation leaves it alone, and the 30th update reaches 30,
		// steps back to 29 and sets finished. Looping animation 0 wraps pose to 0 instead, so
		// finished stays false.
		hero.setFrame(23, false);
		for (int i = 1; i < 30; i++) {
			hero.update();
		}
		assertFalse(hero.finished);
		hero.setAnimation(23, false);
		hero.updateFrame();
		assertTrue("the death animation plays out after 30 ticks", hero.finished);
		assertEquals(29, hero.getPose());
		hero.setFrame(23, false);
		assertFalse("setFrame starts it again", hero.finished);
		hero.setFrame(0, true);
		for (int i = 0; i < 100; i++) {
			hero.update();
		}
		assertFalse(hero.finished);
	}

	@Test
	public void spritesMeetWhereTheirBoxesOverlapAtCloseDepths() {
		Sprite hero = new Sprite("/hero.sprite", "/hero.png");
		Sprite bomb = new Sprite("/bomb.sprite", "/bomb.png");
		hero.setPosition(100, 200);
		bomb.setPosition(110, 180);
		// Box 0 of the bomb is tested against box 1 of the hero, each offset from its sprite's
		// position, (110,180) and (100,200). The depth form also needs the depths at most 16
		// apart: 210 against 200 is 10 and passes, while 217 is 17 and fails.
		assertTrue(bomb.collidesWith(hero, 0, 1));
		assertTrue(bomb.collidesWith(hero, 0, 1, 210, 200));
		assertFalse("depth lines too far apart", bomb.collidesWith(hero, 0, 1, 217, 200));
		bomb.moveBy(20, 0);
		assertFalse("box 0 of the bomb ends left of the hero's edge", bomb.collidesWith(hero, 0, 1));
		bomb.moveBy(-20, 0);
		hero.setVisible(false);
		assertFalse("a hidden sprite is not hit", bomb.collidesWith(hero, 0, 1, 200, 200));
	}

	@Test
	public void aScoreTakesTheRowOfTheFirstLowerScore() {
		HighScoreTable table = new HighScoreTable();
		table.newScore = 5;
		table.insertScore();
		assertTrue(table.entering);
		// Score 5 lands in row 2, under the score it ties, and inserting it again changes nothing.
		assertEquals("a tie goes below the score it equals", 2, table.currentRow);
		table.insertScore();
		assertEquals("a score is entered once", 2, table.currentRow);
		table = new HighScoreTable();
		table.newScore = 1;
		table.insertScore();
		assertFalse("the lowest score keeps its row", table.entering);
	}

	@Test
	public void aHitTakesOneHundredOnceAndNeverBelowZero() {
		HighScoreTable score = Game.canvas.scoreBoard;
		score.currentScore = 150;
		score.finished = false;
		// One deduction takes 150 to 50 and the second has no effect. With finished cleared again,
		// 50 drops to 0, not to -50.
		Game.canvas.deductHitScore();
		Game.canvas.deductHitScore();
		assertEquals(50, score.currentScore);
		score.finished = false;
		Game.canvas.deductHitScore();
		assertEquals(0, score.currentScore);
	}

	@Test
	public void aBombPutAwayInMidBlastFallsAgainWhenItRespawns() {
		Enemy hero = new Enemy();
		hero.setupSprite("/hero.sprite", "/hero.png", 100, 200);
		Enemy bomb = new Enemy();
		bomb.initSprite("/bomb.sprite", "/bomb.png");
		bomb.hit = true;
		bomb.landed = true;
		bomb.waitTimer = 0;
		bomb.spawnAt(hero, 0, true, 0, 160, 240, 320, 120, 60, 180);
		bomb.fallIfIdle();
		assertTrue("it falls from -20", bomb.posY > -20);
		GameCanvas.battleState = 1;
		// The sprite is moved to the bomb's new position by hand, so chase tests the bomb where it
		// now is. battleState is static, and the next Game.start resets it to 0.
		bomb.sprite.setPosition(bomb.posX, bomb.posY);
		bomb.chase(hero);
		assertEquals("far above the hero it hits nothing", 1, GameCanvas.battleState);
	}

	@Test
	public void anAttackerFacingDownMovesDown() {
		Enemy hero = new Enemy();
		hero.setupSprite("/hero.sprite", "/hero.png", 100, 200);
		Enemy attacker = new Enemy();
		attacker.setupSprite("/bomb.sprite", "/bomb.png", 20, 40);
		attacker.altSpeedY = 8;
		attacker.facing = 8;
		attacker.attackMoveAlt(hero, 0, true);
		// attackMoveAlt moves by altSpeedY, 8 pixels: from 40, facing 8 gives 32, and then facing
		// 7 gives 40 again.
		assertEquals("facing 8 goes up", 32, attacker.posY);
		attacker.facing = 7;
		attacker.attackMoveAlt(hero, 0, true);
		assertEquals("facing 7 goes down", 40, attacker.posY);
	}
}
