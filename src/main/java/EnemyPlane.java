import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A plane flying down. Types 1 to 5 fire; type 5 is a bomber on even levels and a chopper on odd
 * ones. Types 10 (medkit) and 11 (pulse) are bonus planes that the player collects by touching.
 */
class EnemyPlane extends GameObject
{
	private static final int FIRE_INTERVAL = 50;
	private final int type;
	private final boolean bomber;
	private int ticks = 0;
	
	EnemyPlane(GameScreen game, int type, int x, int y, int minY, int maxY) {
		// Before the bomber and chopper images are loaded, on level 1, type 5 flies as type 1.
		this(game, type == 5 && game.bomber1Image == null ? 1 : type, x, y, minY, maxY, game.level % 2 == 0);
	}
	
	private EnemyPlane(GameScreen game, int type, int x, int y, int minY, int maxY, boolean evenLevel) {
		super(game, imageFor(game, type, evenLevel), x, y, 0, game.screenWidth, minY, maxY, 0, speedFor(type));
		this.type = type;
		bomber = type == 5 && evenLevel;
	}
	
	private static Image imageFor(GameScreen game, int type, boolean evenLevel) {
		switch(type) {
		case 1:
			return game.enemy1Image;
		case 2:
			return game.enemy2Image;
		case 3:
			return game.enemy3Image;
		case 4:
			return game.minePlaneImage;
		case 5:
			return evenLevel ? game.bomber1Image : game.chopperImage;
		default:
			return game.bonusBackgroundImage;
		}
	}
	
	// Pixels flown down per update
	private static int speedFor(int type) {
		switch(type) {
		case 2:
			return 3;
		case 1:
		case 3:
			return 2;
		default:
			return 1;
		}
	}
	
	int getType() {
		return type;
	}
	
	void hit() {
		active = false;
		if(type <= 5) {
			game.addExplosion(new Explosion(game, x + width / 2, y + height / 2));
		}
	}
	
	public void update() {
		super.update();
		++ticks;
		if(bomber) {
			image = (ticks / 4) % 2 == 0 ? game.bomber1Image : game.bomber2Image;
		}
		
		if(!active || type > 5 || ticks % FIRE_INTERVAL != 0) {
			return;
		}
		
		// Mines fall slowly; bullets and rockets fast.
		if(type == 3) {
			fire(game.rocket1Image, 4);
		} else if(type == 4) {
			fire(game.mine1Image, 2);
		} else if(bomber) {
			fire(game.mine2Image, 2);
		} else {
			fire(game.bullet4Image, 5);
		}
	}
	
	public void paint(Graphics graphics) {
		super.paint(graphics);
		if(type == 10) {
			graphics.drawImage(game.medkitImage, x + width / 2, y + height / 2, Graphics.HCENTER | Graphics.VCENTER);
		} else if(type == 11) {
			graphics.drawImage(game.pulseImage, x + width / 2, y + height / 2, Graphics.HCENTER | Graphics.VCENTER);
		} else if(type == 5 && !bomber) {
			graphics.drawImage((ticks / 2) % 2 == 0 ? game.rotor1Image : game.rotor2Image, x + width / 2, y, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
