import javax.microedition.midlet.MIDlet;

public class TheMidlet extends MIDlet {

	GameScreen game;

	public TheMidlet() {
		game = new GameScreen(this);
	}

	/**
	 * Called when a MIDlet is started. Starts the app.
	 */
	public void startApp() {
		game.show();
	}

	/**
	 * Called when a MIDlet has been paused. Sets <code>resumeFlag</code>
	 * in <code>GameScreen.java</code>, which handles the pausing.
	 */
	public void pauseApp() {
		// Only raises the flag; GameScreen reacts to it on its own loop.
		game.resumeFlag = true;
	}

	/**
	 * Called when a MIDlet is being destroyed. Does nothing,
	 * <code>quit()</code> method is used for exit handling.
	 */
	public void destroyApp(boolean unconditional) {

	}

	/**
	 * Exits the application.
	 */
	public void quit() {
		// Drops the screen reference before notifying the platform that the MIDlet has been
		// destroyed.
		game = null;
		destroyApp(false);
		this.notifyDestroyed();
	}

}
