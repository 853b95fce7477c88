import javax.microedition.lcdui.Image;

/**
 * A shot flying straight up (the player's, speed below 0) or down (the enemies').
 */
class Shot extends GameObject
{
	Shot(GameScreen game, Image image, int centerX, int y, int minX, int maxX, int minY, int maxY, int speed) {
		super(game, image, centerX - image.getWidth() / 2, y, minX, maxX, minY, maxY, 0, speed);
	}
	
	void hit() {
		active = false;
	}
}
