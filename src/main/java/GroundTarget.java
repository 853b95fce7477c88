/**
 * A base (type 2) or a turret (type 3) on the ground, scrolling down with it. Turrets fire down.
 */
class GroundTarget extends Target
{
	private static final int FIRE_INTERVAL = 60;
	private final int type;
	private int ticks = 0;
	
	GroundTarget(GameScreen game, int x, int y, int minX, int maxX, int minY, int maxY, int maxDamage, int points, int type) {
		super(game, type == 3 ? game.turretImage : game.baseImage, x, y, minX, maxX, minY, maxY, 0, 1, maxDamage, points);
		this.type = type;
	}
	
	public void update() {
		super.update();
		++ticks;
		if(type == 3 && active && ticks % FIRE_INTERVAL == 0) {
			fire(game.bullet4Image, 4);
		}
	}
	
	// Alive until destroyed or scrolled below the field
	boolean isAlive() {
		return active;
	}
}
