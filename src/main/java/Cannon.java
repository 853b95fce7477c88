import javax.microedition.lcdui.Graphics;

/**
 * One of the row of cannons at the top of the field, a filled rectangle in the current colour. It
 * is in play from level 1 on, creeps down, returns to the top at the bottom and fires down.
 */
class Cannon extends Target
{
	private static final int CREEP_INTERVAL = 4;
	private static final int FIRE_INTERVAL = 80;
	private static final int POINTS = 5;
	private int ticks;
	
	Cannon(GameScreen game, int x, int y, int minX, int maxX, int minY, int maxY, int dx, int dy) {
		super(game, null, x, y, minX, maxX, minY, maxY, dx, dy, 0, POINTS);
		// 70 % of a quarter of the field wide and half that high
		width = 70 * ((maxX - minX) / 4) / 100;
		height = width / 2;
	}
	
	/**
	 * Back at the top, undamaged and stronger with each level. At level 0 no cannon is in play, so
	 * all count as destroyed.
	 */
	void reset() {
		y = minY;
		damage = 0;
		maxDamage = 2 + 2 * game.level;
		active = game.level >= 1;
		// Columns start their count at different points, so they fire out of step.
		ticks = x / 2;
	}
	
	boolean isDestroyed() {
		return !active;
	}
	
	public void update() {
		if(!active) {
			return;
		}
		
		++ticks;
		if(ticks % CREEP_INTERVAL == 0) {
			y += dy;
			if(y + height >= maxY) {
				y = minY;
			}
		}
		
		if(ticks % FIRE_INTERVAL == 0) {
			fire(game.rocket2Image, 3);
		}
	}
	
	public void paint(Graphics graphics) {
		if(active) {
			graphics.fillRect(x, y, width, height);
		}
	}
}
