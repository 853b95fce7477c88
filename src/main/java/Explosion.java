/*
 * Animates a hit: the constructor shows the first image, and every third update swaps in the next
 * one, recentred on the same point, until the object goes inactive.
 */
import javax.microedition.lcdui.Image;

/**
 * Four growing images shown in turn, centred on a point, then gone.
 */
class Explosion extends GameObject
{
	private static final int UPDATES_PER_IMAGE = 3;
	private final int centerX;
	private final int centerY;
	private int ticks = 0;
	
	Explosion(GameScreen game, int centerX, int centerY) {
		super(game, null, centerX, centerY, 0, game.screenWidth, 0, game.screenHeight, 0, 0);
		this.centerX = centerX;
		this.centerY = centerY;
		show(game.bulletExplosionImage);
	}
	
	private void show(Image next) {
		image = next;
		width = next.getWidth();
		height = next.getHeight();
		x = centerX - width / 2;
		y = centerY - height / 2;
	}
	
	/**
	 * GameObject.update is not called, so the explosion never moves. Ticks 3, 6 and 9 switch
	 * images and tick 12 ends it.
	 */
	public void update() {
		++ticks;
		if(ticks == UPDATES_PER_IMAGE) {
			show(game.explosion2Image);
		} else if(ticks == 2 * UPDATES_PER_IMAGE) {
			show(game.explosion3Image);
		} else if(ticks == 3 * UPDATES_PER_IMAGE) {
			show(game.explosion4Image);
		} else if(ticks == 4 * UPDATES_PER_IMAGE) {
			active = false;
		}
	}
}
