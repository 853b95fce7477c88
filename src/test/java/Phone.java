import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Guardian in the emulator inside the test JVM and plays it as a user would, with the
 * game loop running for real.
 */
class Phone
{
	interface Condition
	{
		boolean holds();
	}
	
	final Guardian guardian;
	final GameCanvas canvas;
	final GameScreen screen;
	
	// Extra emulator arguments, such as --propertiesjad and a file path, go before the MIDlet class.
	Phone(String... arguments) {
		String[] all = new String[arguments.length + 3];
		all[0] = "--appclassloader";
		all[1] = "system";
		System.arraycopy(arguments, 0, all, 2, arguments.length);
		all[all.length - 1] = "Guardian";
		Headless.main(all);
		waitFor("Guardian's canvas shown", () -> MIDletBridge.getCurrentMIDlet() instanceof Guardian && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas && ((Canvas)Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent()).isShown());
		guardian = (Guardian)MIDletBridge.getCurrentMIDlet();
		canvas = (GameCanvas)Display.getDisplay(guardian).getCurrent();
		screen = canvas.screen;
	}
	
	// Chooses the plane and waits out the level 1 intro, until the level delay runs.
	Phone play(int plane) {
		for(int index = 1; index < plane; ++index) {
			press(Canvas.DOWN);
		}
		
		press(Canvas.FIRE);
		waitFor("the level 1 intro over", () -> screen.level == 1 && screen.levelDelay > 0);
		return this;
	}
	
	void press(int gameAction) {
		canvas.keyPressed(canvas.getKeyCode(gameAction));
		canvas.keyReleased(canvas.getKeyCode(gameAction));
	}
	
	void hold(int gameAction) {
		canvas.keyPressed(canvas.getKeyCode(gameAction));
	}
	
	void release(int gameAction) {
		canvas.keyReleased(canvas.getKeyCode(gameAction));
	}
	
	boolean ended() {
		return MIDletBridge.getCurrentMIDlet() != guardian;
	}
	
	// Ends the MIDlet if the test has not, once the frame under way is done.
	void close() {
		if(!ended()) {
			screen.stopThread();
			sleep(100L);
			guardian.gameFinished(false, 0);
		}
		
		waitFor("Guardian ended", this::ended);
	}
	
	// A private field of the game screen, such as the painted score
	Object field(String name) {
		try {
			Field field = GameScreen.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(screen);
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
	}
	
	// Stops the world for a change made beside the running loop, and waits out a frame under way.
	void pause() {
		screen.pause();
		sleep(100L);
	}
	
	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ex) {
			throw new AssertionError(ex);
		}
	}
	
	static void waitFor(String what, Condition condition) {
		long end = System.currentTimeMillis() + 20000L;
		while(!condition.holds()) {
			if(System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			
			sleep(10L);
		}
	}
}
