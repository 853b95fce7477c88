import javax.microedition.lcdui.Image;

/**
 * What the player's shots destroy: a target takes damage until it exceeds maxDamage.
 */
abstract class Target extends GameObject
{
	public int damage = 0;
	public int maxDamage;
	protected int points;
	
	Target(GameScreen game, Image image, int x, int y, int minX, int maxX, int minY, int maxY, int dx, int dy, int maxDamage, int points) {
		super(game, image, x, y, minX, maxX, minY, maxY, dx, dy);
		this.maxDamage = maxDamage;
		this.points = points;
	}
	
	int getPoints() {
		return points;
	}
	
	// A shot that touches the target does one damage.
	public boolean collides(GameObject other) {
		boolean touched = super.collides(other);
		if(touched && other instanceof Shot) {
			++damage;
		}
		
		return touched;
	}
	
	// True only the first time damage exceeds maxDamage
	boolean checkDestroyed() {
		if(active && damage > maxDamage) {
			destroy();
			return true;
		}
		
		return false;
	}
	
	void destroy() {
		active = false;
		game.addExplosion(new Explosion(game, x + width / 2, y + height / 2));
	}
}
