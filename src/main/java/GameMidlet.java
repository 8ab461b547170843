import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * GameMidlet denotes a single midlet application.
 */
public class GameMidlet extends MIDlet
{
	/** Static application instance used for exiting purposes. */
	public static GameMidlet instance;

	/** Main game canvas. */
	public GameCanvas canvas;

	/**
	 * Default Constructor.
	 */
	public GameMidlet()
	{
		// The canvas exists before startApp runs, since startApp and pauseApp use it without a
		// null check.
		canvas = new GameCanvas();
		instance = this;
	}

	/**
	 * Pass the startApp state to the GameCanvas instance.
	 */
	public void startApp()
	{
		// Resume notice goes to the canvas before it is made current.
		canvas.showNotify();
		Display.getDisplay(this).setCurrent(canvas);
	}

	/**
	 * Pass the pauseApp state to the GameCanvas instance.
	 */
	public void pauseApp()
	{
		canvas.hideNotify();
	}

	/**
	 * Nothing to release when the application is destroyed.
	 */
	public void destroyApp( boolean unconditional )
	{
	}

	/**
	 * Static method for destroying the instance.
	 */
	public static void exit()
	{
		// The instance is nulled afterwards, so exit may be called only once per instance.
		instance.destroyApp( true );
		instance.notifyDestroyed();
		instance = null;
	}
}
