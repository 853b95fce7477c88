import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Images shared beyond the game screen.
 */
class Resources
{
	public Image background;
	
	Resources() {
		try {
			background = Image.createImage("/background.png");
		} catch (IOException ex) {
			background = null;
		}
	}
}
