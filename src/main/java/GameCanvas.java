import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: paints the screen and hands it the keys and the Exit command.
 */
class GameCanvas extends Canvas implements FullCn, CommandListener
{
	GameScreen screen;
	
	GameCanvas() {
		setFullScreenMode(true);
		addCommand(new Command("Exit", Command.EXIT, 1));
		setCommandListener(this);
	}
	
	protected void paint(Graphics graphics) {
		screen.paint(graphics);
	}
	
	// Once the game is over, any key ends it.
	protected void keyPressed(int keyCode) {
		if(screen.isGameOver()) {
			screen.finish();
		} else {
			screen.keyPressed(keyCode);
		}
	}
	
	protected void keyReleased(int keyCode) {
		screen.keyReleased(keyCode);
	}
	
	public void commandAction(Command command, Displayable displayable) {
		screen.finish();
	}
}
