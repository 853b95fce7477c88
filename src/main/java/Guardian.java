import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the game on the first start and runs its loop while the MIDlet is active.
 */
public class Guardian extends MIDlet
{
	public Resources resources;
	private GameScreen screen;
	
	protected void startApp() {
		if(screen == null) {
			Settings.load(this);
			resources = new Resources();
			Display display = Display.getDisplay(this);
			GameCanvas canvas = new GameCanvas();
			screen = new GameScreen(this, new GameText(), new SoundPlayer(display), canvas);
			canvas.screen = screen;
			display.setCurrent(canvas);
			if(screen.backlightOn) {
				display.flashBacklight(Integer.MAX_VALUE);
			}
		}
		
		screen.startThread();
	}
	
	protected void pauseApp() {
		screen.pause();
		screen.stopThread();
	}
	
	protected void destroyApp(boolean unconditional) {
		screen.stopThread();
	}
	
	/**
	 * Ends the MIDlet. The screen is released only once a plane was chosen, since release()
	 * needs the player.
	 */
	void gameFinished(boolean gameOver, int score) {
		screen.stopThread();
		if(screen.planeChosen) {
			screen.release();
		}
		
		notifyDestroyed();
	}
}
