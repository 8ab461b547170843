import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts GameMidlet as MicroEmulator does, with no window, and plays it with keys the way a
 * user would. Each start is a fresh launch: the game of the last start is stopped first, and
 * the static state a new VM would have is laid again.
 */
class Game {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static GameCanvas canvas;

	static GameCanvas start() throws Exception {
		if (canvas != null && canvas.running) {
			canvas.running = false;
			canvas.gameThread.join(5000);
		}
		SmsBilling.paid = false;
		SmsPayment.currentState = -1;
		GameCanvas.battleState = 0;
		GameCanvas.lastKeyCode = 0;
		GameMidlet.instance = null;
		Thread host = new Thread(new Runnable() {
			public void run() {
				Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMidlet" });
			}
		});
		host.setDaemon(true);
		host.start();
		waitFor("the MIDlet to start", new Check() {
			public boolean ok() {
				return GameMidlet.instance != null && GameMidlet.instance.canvas.isShown();
			}
		}, 10000);
		canvas = GameMidlet.instance.canvas;
		return canvas;
	}

	interface Check {
		boolean ok();
	}

	static void waitFor(String what, Check check, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(5);
		}
	}

	static void waitScene(final int scene) throws InterruptedException {
		waitFor("scene " + scene + " (now " + GameCanvas.sceneId + ")", new Check() {
			public boolean ok() {
				return GameCanvas.sceneId == scene;
			}
		}, 10000);
		ticks(2);
	}

	static void ticks(int n) throws InterruptedException {
		Thread.sleep(20 * n + 10);
	}

	/** Presses and holds a key for about three ticks, as a finger does. */
	static void press(int keyCode) throws InterruptedException {
		hold(keyCode, 3);
	}

	static void hold(int keyCode, int ticks) throws InterruptedException {
		canvas.keyPressed(keyCode);
		ticks(ticks);
		canvas.keyReleased(keyCode);
		ticks(2);
	}

	/**
	 * Sends the payment with the billing stand-in set to paid, doing the phone's part: while a
	 * message is sent the system prompt hides the canvas and shows it again, once a message.
	 */
	static void sendPaid() throws InterruptedException {
		SmsBilling.paid = true;
		canvas.keyPressed(LEFT_SOFT);
		while (SmsPayment.currentState != 11) {
			Thread.yield();
		}
		for (int message = 0; message < 2; message++) {
			canvas.hideNotify();
			canvas.showNotify();
		}
		canvas.keyReleased(LEFT_SOFT);
		waitScene(7);
		SmsBilling.paid = false;
	}

	/** Pays for stage row stageRow of the list, loads it and starts the battle. */
	static GameCanvas play(int stageRow) throws Exception {
		toMenu();
		if (stageRow > 0) {
			canvas.saveStageRms(stageRow + 1);
		}
		toPayment(0, stageRow);
		sendPaid();
		startLoaded();
		return canvas;
	}

	/** Waits for the loading bar to fill and starts the battle with fire. */
	static void startLoaded() throws InterruptedException {
		waitFor("the level to load", new Check() {
			public boolean ok() {
				return GameCanvas.sceneId == 7 && canvas.subState == 10;
			}
		}, 10000);
		press(FIRE);
		waitScene(8);
	}

	/** Presses fire until the dialog of the battle has ended. */
	static void readDialog() throws InterruptedException {
		for (int i = 0; i < 200 && !canvas.dialogBox.finished; i++) {
			press(FIRE);
		}
		if (!canvas.dialogBox.finished) {
			throw new AssertionError("the dialog did not end");
		}
	}

	/** Paints the current screen as the display would. */
	static Image show() {
		Image screen = Image.createImage(240, 320);
		canvas.paint(screen.getGraphics());
		return screen;
	}

	/** From the start to the main menu, music off. */
	static GameCanvas toMenu() throws Exception {
		start();
		press(RIGHT_SOFT);
		waitScene(21);
		press(FIRE);
		waitScene(2);
		settle();
		return canvas;
	}

	/** Waits for a sliding list to come to rest, when it starts reading keys. */
	static void settle() throws InterruptedException {
		waitFor("the list to settle", new Check() {
			public boolean ok() {
				return canvas.renderer.slideY == canvas.renderer.restingY;
			}
		}, 5000);
	}

	/** From the main menu through the difficulty and stage lists to the payment screen. */
	static void toPayment(int difficulty, int stageRow) throws InterruptedException {
		press(FIRE);
		waitScene(211);
		settle();
		for (int i = 0; i < difficulty; i++) {
			press(DOWN);
		}
		press(FIRE);
		waitScene(221);
		settle();
		for (int i = 0; i < stageRow; i++) {
			press(DOWN);
		}
		press(FIRE);
		waitScene(1333);
	}
}
