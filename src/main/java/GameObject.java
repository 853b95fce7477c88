import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Anything that moves and paints: an image at a position, moved dx and dy per update inside the
 * field minX..maxX, minY..maxY.
 */
abstract class GameObject
{
	protected GameScreen game;
	protected Image image;
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected final int minX;
	protected final int maxX;
	protected final int minY;
	protected final int maxY;
	protected int dx;
	protected int dy;
	protected boolean active = true;
	
	GameObject(GameScreen game, Image image, int x, int y, int minX, int maxX, int minY, int maxY, int dx, int dy) {
		this.game = game;
		this.image = image;
		this.x = x;
		this.y = y;
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
		this.dx = dx;
		this.dy = dy;
		if(image != null) {
			width = image.getWidth();
			height = image.getHeight();
		}
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public boolean isActive() {
		return active;
	}
	
	// Both active and the rectangles overlap
	public boolean collides(GameObject other) {
		return active && other.active && x < other.x + other.width && other.x < x + width && y < other.y + other.height && other.y < y + height;
	}
	
	// Moves; once wholly outside the field it is inactive.
	public void update() {
		x += dx;
		y += dy;
		if(x + width <= minX || x >= maxX || y + height <= minY || y >= maxY) {
			active = false;
		}
	}
	
	public void paint(Graphics graphics) {
		graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	// An enemy shot falling from the bottom centre
	protected void fire(Image shot, int speed) {
		game.addEnemyShot(new Shot(game, shot, x + width / 2, y + height, minX, maxX, minY, maxY, speed));
	}
	
	public void release() {
		image = null;
	}
}
