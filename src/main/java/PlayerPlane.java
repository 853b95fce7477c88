import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's plane: flies with the held directions, fires while FIRE is held, and has health
 * and lives. It also counts down the level delay that brings each level's cannons in.
 */
class PlayerPlane extends GameObject
{
	private static final int FULL_HEALTH = 20;
	// About 2 s at 40 ms a frame
	private static final int INVULNERABLE_UPDATES = 50;
	public int health = FULL_HEALTH;
	public boolean levelComplete = false;
	private final int speed;
	private final int plane;
	private int lives = 3;
	private int invulnerableTicks = 0;
	private int fireTicks = 0;
	private boolean up;
	private boolean down;
	private boolean left;
	private boolean right;
	private boolean fire;
	
	PlayerPlane(GameScreen game, int speed, int minX, int minY, int maxX, int maxY, int plane) {
		super(game, load(plane), 0, 0, minX, maxX, minY, maxY, 0, 0);
		this.speed = speed;
		this.plane = plane;
		toStart();
	}
	
	private static Image load(int plane) {
		try {
			return Image.createImage("/plane" + plane + ".png");
		} catch (IOException ex) {
			return null;
		}
	}
	
	// Bottom centre of the field
	private void toStart() {
		x = (minX + maxX - width) / 2;
		y = maxY - height - 4;
	}
	
	int getLives() {
		return lives;
	}
	
	boolean isInvulnerable() {
		return invulnerableTicks > 0 || levelComplete;
	}
	
	void startLevel() {
		toStart();
		levelComplete = false;
	}
	
	void handleKey(int gameAction, boolean pressed) {
		switch(gameAction) {
		case Canvas.UP:
			up = pressed;
			break;
		case Canvas.DOWN:
			down = pressed;
			break;
		case Canvas.LEFT:
			left = pressed;
			break;
		case Canvas.RIGHT:
			right = pressed;
			break;
		case Canvas.FIRE:
			fire = pressed;
			break;
		default:
			break;
		}
	}
	
	public void update() {
		// The update that ends the delay brings the new level's cannons in.
		if(game.levelDelay > 0) {
			--game.levelDelay;
			if(game.levelDelay == 0) {
				for(int index = 0; index < game.cannons.size(); ++index) {
					((Cannon)game.cannons.elementAt(index)).reset();
				}
			}
		}
		
		if(invulnerableTicks > 0) {
			--invulnerableTicks;
		}
		
		if(left) {
			x = Math.max(minX, x - speed);
		}
		
		if(right) {
			x = Math.min(maxX - width, x + speed);
		}
		
		if(up) {
			y = Math.max(minY, y - speed);
		}
		
		if(down) {
			y = Math.min(maxY - height, y + speed);
		}
		
		++fireTicks;
		if(fire && !levelComplete && active && fireTicks >= fireInterval()) {
			fireTicks = 0;
			game.addPlayerShot(new Shot(game, shotImage(), x + width / 2, y - 4, minX, maxX, minY, maxY, -6));
		}
	}
	
	// Updates between two shots: each plane fires at its own rate.
	private int fireInterval() {
		return plane == 1 ? 5 : plane == 2 ? 7 : 3;
	}
	
	private Image shotImage() {
		return plane == 1 ? game.bulletImage : plane == 2 ? game.bullet2Image : game.laserImage;
	}
	
	boolean hitByShot() {
		return hit(2);
	}
	
	boolean hitByCollision() {
		return hit(5);
	}
	
	// True when the hit cost a life. With lives left the plane restarts, untouchable for a while.
	private boolean hit(int cost) {
		health -= cost;
		if(health > 0) {
			return false;
		}
		
		--lives;
		if(lives > 0) {
			health = FULL_HEALTH;
			toStart();
			invulnerableTicks = INVULNERABLE_UPDATES;
		} else {
			health = 0;
			active = false;
		}
		
		return true;
	}
	
	// 10 is a medkit, 11 a pulse; anything else is an enemy rammed.
	void collect(int type) {
		if(type == 10) {
			health = FULL_HEALTH;
		} else if(type == 11) {
			game.triggerPulse();
		} else if(!isInvulnerable()) {
			hitByCollision();
		}
	}
	
	// Blinks while untouchable after a lost life; gone once the last is lost.
	public void paint(Graphics graphics) {
		if(active && (invulnerableTicks / 4) % 2 == 0) {
			super.paint(graphics);
		}
	}
}
