/*
 * Runs one play session of a vertically scrolling shooter. A thread made by startThread calls
 * update about every 40 ms while the canvas is shown and not paused, then repaints the canvas.
 * update spawns enemies and targets from tick counters, advances each object list and settles hits
 * and score, while paint draws the plane choice, the game view or a message. Some state changes on
 * the paint path: the level countdown, the pulse strike and the background wrap. The object lists,
 * images and random source are reached by spawned objects through this instance, and after release
 * empties them the instance cannot be used again.
 */
import com.hellomoto.fullscreen.FullCn;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameScreen implements Runnable
{
	/**
	 * Shared by the score, the pause text and the messages; its height sets the message line
	 * spacing.
	 */
	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * Width of the play area: the screen width less the strength bar and a 3 pixel gap. Spawn
	 * ranges, the cannon layout and the pause text all use it.
	 */
	private final int fieldWidth;
	private final int fieldHeight;
	protected final int screenWidth;
	protected final int screenHeight;
	private final Guardian guardian;
	private final GameText text;
	private final FullCn canvas;
	/**
	 * Cannons built once in the constructor; the next level starts only when every one of them
	 * reports destroyed.
	 */
	public Vector cannons;
	public PlayerPlane player;
	public Image enemy1Image;
	public Image enemy2Image;
	public Image bomber1Image;
	public Image bomber2Image;
	public Image chopperImage;
	public Image rotor1Image;
	public Image rotor2Image;
	public Image enemy3Image;
	public Image mine1Image;
	public Image mine2Image;
	public Image minePlaneImage;
	public Image turretImage;
	private Image backgroundImage;
	private Image choosePlaneImage;
	public Image bulletImage;
	public Image bullet2Image;
	public Image laserImage;
	public Image bullet4Image;
	public Image rocket1Image;
	public Image rocket2Image;
	public Image bulletExplosionImage;
	public Image explosion2Image;
	public Image explosion3Image;
	public Image explosion4Image;
	public Image bonusBackgroundImage;
	public Image medkitImage;
	public Image pulseImage;
	private Image strengthImage;
	private Image emptyStrengthImage;
	public Image baseImage;
	private Random random;
	/**
	 * Starts at 0 and is raised by updateLevel; reaching 9 ends the game as a win.
	 */
	public int level = 0;
	private ObjectList playerShots;
	private ObjectList explosions;
	private ObjectList enemyPlanes;
	private ObjectList enemyShots;
	private ObjectList groundTargets;
	private final SoundPlayer sound;
	private int frameCount = 0;
	private long startTime = 0L;
	private int counter = 0;
	private volatile Thread thread = null;
	private boolean started = false;
	private volatile boolean paused = false;
	private boolean gameOver = false;
	private int gameOverTicks = 0;
	private int score = 0;
	/**
	 * Spawn timers, each raised by one per update and reset to 0 when its object spawns or while
	 * the game is over.
	 */
	public int planeTimer = 0;
	private int bonusTimer = 0;
	private int groundTimer = 0;
	private int turretTimer = 0;
	/**
	 * Must be 0 before updateLevel starts another level change; it is set to 130 + level * 10 when
	 * a change ends.
	 */
	public int levelDelay = 0;
	private boolean levelChange = false;
	/**
	 * Countdown that drives the steps of a level change; see updateLevel.
	 */
	private int levelChangeTicks = 0;
	/**
	 * Top of the scrolling background, one pixel lower per update; paintBackground wraps it.
	 */
	public int scrollY = 0;
	private int backgroundWidth;
	private int backgroundHeight;
	public boolean backlightOn;
	public boolean soundOn;
	public boolean vibrationOn;
	/**
	 * Set to 5 by triggerPulse and lowered once per update; the pulse is drawn while it is above
	 * 0.
	 */
	private int pulseTicks = 0;
	// Set when the pulse strikes, so that repaints while paused don't strike again
	private boolean pulseStruck = false;
	int reserved = 0;
	int frameColor = 7387391;
	public int selectedPlane = 1;
	public boolean planeChosen = false;
	private int startDelay = 187;
	
	/**
	 * Loads most images up front; the bomber and chopper images wait for the first non-first
	 * background. Then sizes the field and lays out the cannons.
	 */
	GameScreen(Guardian guardian, GameText text, SoundPlayer sound, FullCn canvas) {
		this.guardian = guardian;
		this.text = text;
		this.canvas = canvas;
		this.sound = sound;
		cannons = new Vector();
		random = new Random();
		playerShots = new ObjectList();
		explosions = new ObjectList();
		enemyPlanes = new ObjectList();
		enemyShots = new ObjectList();
		groundTargets = new ObjectList();
		backlightOn = Settings.isBacklightOn();
		soundOn = Settings.isSoundOn();
		vibrationOn = Settings.isVibrationOn();
		try {
			choosePlaneImage = Image.createImage("/chooseplane.png");
			enemy1Image = Image.createImage("/enemy1.png");
			enemy2Image = Image.createImage("/enemy2.png");
			
			// Loaded later, when the first level starts
			bomber1Image = null;
			bomber2Image = null;
			chopperImage = null;
			rotor1Image = null;
			rotor2Image = null;
			
			enemy3Image = Image.createImage("/enemy3.png");
			mine1Image = Image.createImage("/mine1.png");
			mine2Image = Image.createImage("/mine2.png");
			minePlaneImage = Image.createImage("/mineplane.png");
			turretImage = Image.createImage("/turret.png");
			bulletImage = Image.createImage("/bullit.png");
			bullet2Image = Image.createImage("/bullit2.png");
			rocket1Image = Image.createImage("/rocket1.png");
			rocket2Image = Image.createImage("/rocket2.png");
			laserImage = Image.createImage("/bullitlaser.png");
			bullet4Image = Image.createImage("/bullit4.png");
			bulletExplosionImage = Image.createImage("/bulexpl.png");
			explosion2Image = Image.createImage("/expl2.png");
			explosion3Image = Image.createImage("/expl3.png");
			explosion4Image = Image.createImage("/expl4.png");
			bonusBackgroundImage = Image.createImage("/bonusbg1.png");
			medkitImage = Image.createImage("/bonmedkit.png");
			pulseImage = Image.createImage("/bonpulse.png");
			strengthImage = Image.createImage("/strength.png");
			emptyStrengthImage = Image.createImage("/emptystr.png");
			baseImage = Image.createImage("/base2scale.png");
		} catch (IOException ex) {
			choosePlaneImage = null;
			enemy1Image = null;
			enemy2Image = null;
			bomber1Image = null;
			bomber2Image = null;
			chopperImage = null;
			rotor1Image = null;
			rotor2Image = null;
			enemy3Image = null;
			mine1Image = null;
			mine2Image = null;
			minePlaneImage = null;
			turretImage = null;
			bulletImage = null;
			bullet2Image = null;
			rocket1Image = null;
			rocket2Image = null;
			laserImage = null;
			bullet4Image = null;
			bulletExplosionImage = null;
			explosion2Image = null;
			explosion3Image = null;
			explosion4Image = null;
			bonusBackgroundImage = null;
			medkitImage = null;
			pulseImage = null;
			strengthImage = null;
			emptyStrengthImage = null;
			baseImage = null;
		}
		// Both screen sides are capped at 208, so larger canvases use only their top left 208 by
		// 208 pixels.
		screenWidth = canvas.getWidth() < 208 ? canvas.getWidth() : 208;
		screenHeight = canvas.getHeight() < 208 ? canvas.getHeight() : 208;
		fieldWidth = screenWidth - (strengthImage.getWidth() + 3);
		fieldHeight = screenHeight;
		// Wide fields get fewer columns. For a 160 by 120 field, columns = 120 * 4 / 160 = 3,
		// spacing 53, cannonWidth 37 and offset 8. For a 160 by 208 field, columns stays 4,
		// spacing is 40, cannonWidth 28 and offset 6.
		int columns = 4;
		if(fieldHeight < fieldWidth) {
			columns = fieldHeight * columns / fieldWidth;
		}
		
		int spacing = fieldWidth / columns;
		int cannonWidth = 70 * spacing / 100;
		int offset = (spacing - cannonWidth) / 2;
		// Very narrow cannons are widened to 10 pixels, and as many as fit are packed edge to edge
		// with no offset.
		if(columns < 4 && cannonWidth < 10) {
			cannonWidth = 10;
			columns = fieldWidth / cannonWidth;
			offset = 0;
		}
		
		int step;
		// Integer division can give 0 on short fields, so step is raised to 1 below. For 208 high
		// and 28 wide cannons, step = 208 / 112 = 1.
		if(columns < 4) {
			step = fieldHeight / (3 * cannonWidth);
		} else {
			step = fieldHeight / (4 * cannonWidth);
		}
		
		if(step == 0) {
			step = 1;
		}
		
		// Cannons sit in row 0, one per column at offset + index * spacing, each reset before use.
		for(int index = 0; index < columns; ++index) {
			Cannon cannon = new Cannon(this, offset + index * spacing, 0, 0, fieldWidth, 0, fieldHeight, 0, step);
			cannon.reset();
			cannons.addElement(cannon);
		}
		
		createBackground(true);
	}
	
	private void startGame() {
		// Builds the player with the chosen plane; setting planeChosen makes run start calling
		// update and paint switch to the game view.
		player = new PlayerPlane(this, 4, 0, 0, fieldWidth, fieldHeight, selectedPlane);
		planeChosen = true;
	}
	
	private void paintPlaneSelection(Graphics graphics) {
		graphics.drawImage(guardian.resources.background, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(guardian.resources.background, 0, 32, Graphics.TOP | Graphics.LEFT);
		if(choosePlaneImage == null) {
			try {
				choosePlaneImage = Image.createImage("/chooseplane.png");
			} catch (IOException ex) {
				choosePlaneImage = null;
			}
		}
		
		graphics.drawImage(choosePlaneImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		// The highlight box steps 33 pixels per plane (y = 20, 53, 86), matching its 33 pixel
		// height.
		int x = 13;
		int y = 20;
		if(selectedPlane == 2) {
			y = 53;
		}
		
		if(selectedPlane == 3) {
			y = 86;
		}
		
		int width = 101;
		int height = 33;
		if(!planeChosen) {
			graphics.setColor(16733440);
			graphics.drawRect(x, y, width, height);
			graphics.setColor(16698370);
			graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
		}
	}
	
	/**
	 * Draws a border in frameColor, fills the inside 2 pixels in, then outlines 4 pixels in.
	 * paintMessage uses it as the backdrop for text.
	 */
	public void paintFrame(Graphics graphics) {
		graphics.setColor(frameColor);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(2, 2, screenWidth - 4, screenHeight - 4);
		graphics.setColor(frameColor);
		graphics.drawRect(4, 4, screenWidth - 8, screenHeight - 8);
	}
	
	// Builds a background image tiled with the current level's tile
	private void createBackground(boolean first) {
		// The old image is dropped before System.gc and the new allocation, so its memory can be
		// reclaimed first.
		backgroundImage = null;
		Image tile;
		try {
			if(first) {
				tile = Image.createImage("/tile1.png");
			} else {
				// The bomber, chopper and rotor images are loaded only once, on the first level
				// change.
				if(bomber1Image == null) {
					bomber1Image = Image.createImage("/bomber1.png");
					bomber2Image = Image.createImage("/bomber2.png");
					chopperImage = Image.createImage("/chopper3.png");
					rotor1Image = Image.createImage("/chopwiek1.png");
					rotor2Image = Image.createImage("/chopwiek2.png");
				}
				
				// Levels 2 to 7 have their own tile; level 8 and any higher level use tile8.
				if(level == 2) {
					tile = Image.createImage("/tile2.png");
				} else if(level == 3) {
					tile = Image.createImage("/tile3.png");
				} else if(level == 4) {
					tile = Image.createImage("/tile4.png");
				} else if(level == 5) {
					tile = Image.createImage("/tile5.png");
				} else if(level == 6) {
					tile = Image.createImage("/tile6.png");
				} else if(level == 7) {
					tile = Image.createImage("/tile7.png");
				} else {
					tile = Image.createImage("/tile8.png");
				}
			}
		} catch (IOException ex) {
			tile = null;
		}
		
		int tileWidth = tile.getWidth();
		// Rows are fixed at 32 pixels whatever the tile's own height. The image gets one more row
		// than the screen needs: for 208, rows = 7, giving 224 pixels.
		int tileHeight = 32;
		int rows = screenHeight / tileHeight + 1;
		System.gc();
		Image image = Image.createImage(screenWidth, rows * tileHeight);
		Graphics imageGraphics = image.getGraphics();
		
		for(int x = 0; x < screenWidth; x += tileWidth) {
			for(int y = 0; y < rows * tileHeight; y += tileHeight) {
				imageGraphics.drawImage(tile, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		
		backgroundImage = image;
		System.gc();
		backgroundWidth = backgroundImage.getWidth();
		backgroundHeight = backgroundImage.getHeight();
		// Bottom-aligns the image with the screen; with the numbers above, scrollY starts at 208 -
		// 224 = -16.
		scrollY = screenHeight - backgroundHeight;
	}
	
	/**
	 * Restarts the pulse and re-arms its single strike in paintPulse.
	 */
	public void triggerPulse() {
		pulseTicks = 5;
		pulseStruck = false;
	}
	
	/**
	 * Drops every image, releases each cannon and empties each list, then nulls the lists and the
	 * player. Any later update or paint on this instance fails.
	 */
	public void release() {
		choosePlaneImage = null;
		enemy1Image = null;
		enemy2Image = null;
		bomber1Image = null;
		bomber2Image = null;
		chopperImage = null;
		rotor1Image = null;
		rotor2Image = null;
		enemy3Image = null;
		mine1Image = null;
		mine2Image = null;
		minePlaneImage = null;
		turretImage = null;
		bulletImage = null;
		bullet2Image = null;
		rocket1Image = null;
		rocket2Image = null;
		laserImage = null;
		bullet4Image = null;
		backgroundImage = null;
		bulletExplosionImage = null;
		explosion2Image = null;
		explosion3Image = null;
		explosion4Image = null;
		bonusBackgroundImage = null;
		medkitImage = null;
		pulseImage = null;
		strengthImage = null;
		emptyStrengthImage = null;
		baseImage = null;
		
		for(int index = 0; index < cannons.size(); ++index) {
			((Cannon)cannons.elementAt(index)).release();
		}
		
		cannons = null;
		random = null;
		// Each emptying loop fetches the successor before removing the current entry, so the walk
		// never follows a removed node.
		GroundTarget target = (GroundTarget)groundTargets.first();
		
		while(target != null) {
			GroundTarget current = target;
			target = (GroundTarget)groundTargets.next(target);
			groundTargets.remove(current);
		}
		
		groundTargets = null;
		Shot shot = (Shot)playerShots.first();
		
		while(shot != null) {
			Shot current = shot;
			shot = (Shot)playerShots.next(shot);
			playerShots.remove(current);
		}
		
		playerShots = null;
		Explosion explosion = (Explosion)explosions.first();
		
		while(explosion != null) {
			Explosion current = explosion;
			explosion = (Explosion)explosions.next(explosion);
			explosions.remove(current);
		}
		
		explosions = null;
		EnemyPlane plane = (EnemyPlane)enemyPlanes.first();
		
		while(plane != null) {
			EnemyPlane current = plane;
			plane = (EnemyPlane)enemyPlanes.next(plane);
			enemyPlanes.remove(current);
		}
		
		enemyPlanes = null;
		clearEnemyShots();
		enemyShots = null;
		player.release();
		player = null;
	}
	
	/**
	 * Used at level changes and when the game ends at level 9, and inside release.
	 */
	void clearGroundTargets() {
		GroundTarget target = (GroundTarget)groundTargets.first();
		
		while(target != null) {
			GroundTarget current = target;
			target = (GroundTarget)groundTargets.next(target);
			groundTargets.remove(current);
		}
	}
	
	void clearEnemyShots() {
		Shot shot = (Shot)enemyShots.first();
		
		while(shot != null) {
			Shot current = shot;
			shot = (Shot)enemyShots.next(shot);
			enemyShots.remove(current);
		}
	}
	
	boolean isGameOver() {
		return gameOver;
	}
	
	// Non-negative random number below the bound
	private int randomInt(int bound) {
		if(bound <= 0) {
			bound = 1;
		}
		
		// The shift pair clears the sign bit, so the modulo is never negative: -1 becomes
		// 2147483647. A bound of 0 or less becomes 1, which always returns 0.
		return (random.nextInt() << 1 >>> 1) % bound;
	}
	
	/**
	 * Returns true for an empty cannon list.
	 */
	private boolean allCannonsDestroyed() {
		for(int index = 0; index < cannons.size(); ++index) {
			if(!((Cannon)cannons.elementAt(index)).isDestroyed()) {
				return false;
			}
		}
		
		return true;
	}
	
	// Advances to the next level once all cannons are destroyed
	private void updateLevel(Graphics graphics) {
		// A countdown starts from 260 and is lowered once per painted game frame. At 180 the
		// player is marked complete. At 121 the shots and targets are cleared, and level 9 sets
		// game over. From 119 to 41 the message shows, and the player restarts at 110. At 40 the
		// new background is built, and at 0 levelDelay is set, for example 160 after reaching
		// level 3.
		if(!levelChange && levelDelay == 0 && allCannonsDestroyed()) {
			++level;
			if(level == 9) {
				clearEnemyShots();
				clearGroundTargets();
			}
			
			levelChange = true;
			levelChangeTicks = 260;
		}
		
		if(levelChange) {
			--levelChangeTicks;
			if(levelChangeTicks == 180) {
				player.levelComplete = true;
				if(sound.isAvailable() && soundOn) {
					sound.playLevelEnd();
				}
			}
			
			// For level 1 the countdown jumps to 121, which skips the completion step. The intro
			// message is painted on every frame of this change.
			if(level == 1) {
				paintMessage(graphics);
				if(levelChangeTicks > 121) {
					levelChangeTicks = 121;
				}
			}
			
			if(levelChangeTicks == 121) {
				clearEnemyShots();
				clearGroundTargets();
				if(sound.isAvailable() && soundOn) {
					sound.playLevelStart();
				}
				
				if(level == 9) {
					gameOver = true;
					gameOverTicks = 0;
				}
			}
			
			if(levelChangeTicks < 120 && levelChangeTicks > 40) {
				if(levelChangeTicks == 110) {
					player.startLevel();
				}
				
				if(level > 1) {
					paintMessage(graphics);
				}
			}
			
			if(levelChangeTicks == 40 && level != 1) {
				createBackground(false);
			}
			
			if(levelChangeTicks == 0) {
				levelChange = false;
				levelDelay = 130 + level * 10;
			}
		}
	}
	
	/**
	 * One game tick. It raises timers and scroll, handles game over, spawns by timer, then updates
	 * the player and each list. Last it settles collisions: plane against player, enemy shot
	 * against player, then each ground target and cannon against player shots and the player.
	 */
	private void update() {
		++planeTimer;
		++bonusTimer;
		++groundTimer;
		++turretTimer;
		++scrollY;
		if(pulseTicks > 0) {
			--pulseTicks;
		}
		
		// During game over the timers are zeroed each tick so nothing spawns. After 750 ticks the
		// thread is stopped, and the end sound plays at tick 25.
		if(gameOver) {
			planeTimer = 0;
			bonusTimer = 0;
			groundTimer = 0;
			turretTimer = 0;
			if(gameOverTicks < 750) {
				++gameOverTicks;
				if(sound.isAvailable() && gameOverTicks == 25 && soundOn) {
					sound.playGameEnd(false);
				}
			} else {
				stopThread();
			}
		} else if(player.getLives() == 0) {
			gameOver = true;
			gameOverTicks = 0;
		}
		
		if(startDelay > 0) {
			--startDelay;
		}
		
		// A normal enemy of type 1 to 5 comes every 51 ticks; a type 10 or 11 plane every 528
		// ticks; a ground target every 251 ticks. None of them spawn during a level change.
		if(planeTimer > 50 && !levelChange) {
			addEnemyPlane(new EnemyPlane(this, randomInt(5) + 1, randomInt(fieldWidth - 30), 0, 0, fieldHeight));
			planeTimer = 0;
		}
		
		if(bonusTimer > 527 && !levelChange) {
			addEnemyPlane(new EnemyPlane(this, randomInt(2) + 10, randomInt(fieldWidth - 30), 0, 0, fieldHeight));
			bonusTimer = 0;
		}
		
		if(groundTimer > 250 && !levelChange) {
			addGroundTarget(new GroundTarget(this, randomInt(screenWidth - 30), 0, 0, screenWidth, 0, screenHeight, 2, 1, 2));
			groundTimer = 0;
		}
		
		// Turrets come every 326 ticks on levels above 1 except 7. Their x is 23 to 102 on level
		// 2, anywhere across the screen on levels 3 and 8, and 0 to 9 or 102 to 113 on level 4.
		// Level 5 uses 42 to 54, and other levels use 0 to 2 or 111 to 113.
		if(turretTimer > 325 && !levelChange && level > 1 && level != 7) {
			// Turret positions depend on the level's map
			int x;
			if(level == 2) {
				x = randomInt(80) + 23;
			} else if(level != 3 && level != 8) {
				if(level == 4) {
					if(randomInt(2) == 1) {
						x = randomInt(10);
					} else {
						x = randomInt(12) + 102;
					}
				} else if(level == 5) {
					x = randomInt(13) + 42;
				} else if(randomInt(2) == 1) {
					x = randomInt(3);
				} else {
					x = randomInt(3) + 111;
				}
			} else {
				x = randomInt(screenWidth - 18);
			}
			
			addGroundTarget(new GroundTarget(this, x, 0, 0, screenWidth, 0, screenHeight, 3, 2, 3));
			turretTimer = 0;
		}
		
		// Each list is updated in place; entries that become inactive or not alive are removed
		// right after their update.
		player.update();
		Shot shot = (Shot)playerShots.first();
		
		while(shot != null) {
			shot.update();
			Shot current = shot;
			shot = (Shot)playerShots.next(shot);
			if(!current.isActive()) {
				playerShots.remove(current);
			}
		}
		
		Shot enemyShot = (Shot)enemyShots.first();
		
		while(enemyShot != null) {
			enemyShot.update();
			Shot current = enemyShot;
			enemyShot = (Shot)enemyShots.next(enemyShot);
			if(!current.isActive()) {
				enemyShots.remove(current);
			}
		}
		
		GroundTarget target = (GroundTarget)groundTargets.first();
		
		while(target != null) {
			target.update();
			GroundTarget current = target;
			target = (GroundTarget)groundTargets.next(target);
			if(!current.isAlive()) {
				groundTargets.remove(current);
			}
		}
		
		Explosion explosion = (Explosion)explosions.first();
		
		while(explosion != null) {
			explosion.update();
			Explosion current = explosion;
			explosion = (Explosion)explosions.next(explosion);
			if(!current.isActive()) {
				explosions.remove(current);
			}
		}
		
		EnemyPlane plane = (EnemyPlane)enemyPlanes.first();
		
		// Touching a plane both hits it and passes its type to player.collect.
		while(plane != null) {
			if(player.collides(plane)) {
				plane.hit();
				player.collect(plane.getType());
			}
			
			plane.update();
			EnemyPlane current = plane;
			plane = (EnemyPlane)enemyPlanes.next(plane);
			if(!current.isActive()) {
				enemyPlanes.remove(current);
			}
		}
		
		for(Shot hostile = (Shot)enemyShots.first(); hostile != null; hostile = (Shot)enemyShots.next(hostile)) {
			if(player.collides(hostile)) {
				if(!player.isInvulnerable()) {
					// Position is read before hitByShot so the explosion marks where the player
					// was struck; a colliding shot is spent even when the player is invulnerable.
					int playerX = player.getX();
					int playerY = player.getY();
					if(player.hitByShot()) {
						if(soundOn) {
							sound.playHit();
						}
						
						if(vibrationOn) {
							sound.vibrate();
						}
						
						addExplosion(new Explosion(this, playerX + player.getWidth() / 2, playerY + player.getHeight() / 2));
					}
				}
				
				hostile.hit();
			}
		}
		
		// A target destroyed by a player shot scores getPoints() * 5. Ramming adds 10 damage and
		// destroys the target once damage exceeds maxDamage, also for 5 times its points.
		for(GroundTarget ground = (GroundTarget)groundTargets.first(); ground != null; ground = (GroundTarget)groundTargets.next(ground)) {
			for(Shot own = (Shot)playerShots.first(); own != null; own = (Shot)playerShots.next(own)) {
				if(own.isActive() && ground.collides(own)) {
					if(ground.checkDestroyed()) {
						score += ground.getPoints() * 5;
						if(soundOn) {
							sound.playEffect(1);
						}
					}
					
					own.hit();
				}
			}
			
			if(ground.collides(player) && !player.isInvulnerable()) {
				int playerX = player.getX();
				int playerY = player.getY();
				if(player.hitByCollision()) {
					if(soundOn) {
						sound.playHit();
					}
					
					if(vibrationOn) {
						sound.vibrate();
					}
					
					addExplosion(new Explosion(this, playerX + player.getWidth() / 2, playerY + player.getHeight() / 2));
				}
				
				ground.damage += 10;
				if(ground.damage > ground.maxDamage) {
					score += ground.getPoints() * 5;
					ground.destroy();
				}
			}
		}
		
		// Ramming damage is added only when the player is still not invulnerable after the hit
		// call.
		for(int index = 0; index < cannons.size(); ++index) {
			Cannon cannon = (Cannon)cannons.elementAt(index);
			cannon.update();
			
			for(Shot own = (Shot)playerShots.first(); own != null; own = (Shot)playerShots.next(own)) {
				if(own.isActive() && cannon.collides(own)) {
					if(cannon.checkDestroyed()) {
						score += cannon.getPoints() * 5;
						if(soundOn) {
							sound.playEffect(1);
						}
					}
					
					own.hit();
				}
			}
			
			if(cannon.collides(player)) {
				if(!player.isInvulnerable()) {
					int playerX = player.getX();
					int playerY = player.getY();
					if(player.hitByCollision()) {
						if(soundOn) {
							sound.playHit();
						}
						
						if(vibrationOn) {
							sound.vibrate();
						}
						
						addExplosion(new Explosion(this, playerX + player.getWidth() / 2, playerY + player.getHeight() / 2));
					}
				}
				
				if(!player.isInvulnerable()) {
					cannon.damage += 10;
					if(cannon.damage > cannon.maxDamage) {
						score += cannon.getPoints() * 5;
						cannon.destroy();
					}
				}
			}
		}
	}
	
	/**
	 * Until a plane is chosen only the selection screen is drawn. After game over the game view
	 * stays 25 ticks before the end message replaces it.
	 */
	public void paint(Graphics graphics) {
		if(!planeChosen) {
			paintPlaneSelection(graphics);
		} else {
			if(gameOver) {
				if(gameOverTicks < 25) {
					paintGame(graphics);
				} else {
					paintMessage(graphics);
				}
			} else {
				paintGame(graphics);
			}
			
			// The selection image is freed once play starts; paintPlaneSelection reloads it if
			// needed.
			if(choosePlaneImage != null) {
				choosePlaneImage = null;
				System.gc();
			}
		}
	}
	
	// Strength bar and remaining lives
	private void paintStatus(Graphics graphics) {
		// Pins the bar to the lower right corner
		int anchor = Graphics.BOTTOM | Graphics.RIGHT;
		graphics.drawImage(strengthImage, screenWidth - 2, screenHeight - 2, anchor);
		// Each missing 2 points of health covers one tenth of the bar. Health 14 gives 3 empty
		// overlays, drawn from the top of the bar downward.
		int emptyBars = 10 - player.health / 2;
		int height = strengthImage.getHeight();
		
		for(int bar = 1; bar < emptyBars + 1; ++bar) {
			graphics.drawImage(emptyStrengthImage, screenWidth - 2, screenHeight - 2 - height + bar * (height / 10), anchor);
		}
		
		// Shows lives minus one icons stacked above the bar, each with a 2 pixel gap.
		for(int life = 0; life < player.getLives() - 1; ++life) {
			graphics.drawImage(baseImage, screenWidth - 2, screenHeight - 7 - height - (baseImage.getHeight() + 2) * life, anchor);
		}
	}
	
	private void paintBackground(Graphics graphics) {
		// When scrollY reaches the screen height it wraps back by one image height, for example
		// 208 to -16. A second copy above fills the gap while scrollY is 0 or more.
		if(scrollY >= screenHeight) {
			graphics.drawImage(backgroundImage, 0, scrollY - backgroundHeight, Graphics.TOP | Graphics.LEFT);
			scrollY -= backgroundHeight;
		} else if(scrollY >= 0) {
			graphics.drawImage(backgroundImage, 0, scrollY - backgroundHeight, Graphics.TOP | Graphics.LEFT);
		}
		
		graphics.drawImage(backgroundImage, 0, scrollY, Graphics.TOP | Graphics.LEFT);
	}
	
	// Pulse wave sweeping the screen; damages all ground targets and cannons
	private void paintPulse(Graphics graphics) {
		// The wave rises one fifth of the screen per tick: with 208 high it is drawn at y 123, 82,
		// 41 and 0 as pulseTicks goes 4, 3, 2, 1. The second and fourth segments sit 8 pixels
		// higher except on the last tick.
		int rowHeight = screenHeight / 5;
		int segment = screenWidth / 5;
		graphics.setColor(16777215);
		graphics.fillRect(0, (pulseTicks - 1) * rowHeight, segment, 2);
		if(pulseTicks == 1) {
			graphics.fillRect(segment, (pulseTicks - 1) * rowHeight, segment, 2);
		} else {
			graphics.fillRect(segment, (pulseTicks - 1) * rowHeight - 8, segment, 2);
		}
		
		graphics.fillRect(segment * 2, (pulseTicks - 1) * rowHeight, segment, 2);
		if(pulseTicks == 1) {
			graphics.fillRect(segment * 3, (pulseTicks - 1) * rowHeight, segment, 2);
		} else {
			graphics.fillRect(segment * 3, (pulseTicks - 1) * rowHeight - 8, segment, 2);
		}
		
		graphics.fillRect(segment * 4, (pulseTicks - 1) * rowHeight, segment, 2);
		graphics.setColor(2986736);
		graphics.fillRect(0, (pulseTicks - 1) * rowHeight + 2, segment, 4);
		if(pulseTicks == 1) {
			graphics.fillRect(segment, (pulseTicks - 1) * rowHeight + 2, segment, 4);
		} else {
			graphics.fillRect(segment, (pulseTicks - 1) * rowHeight - 6, segment, 4);
		}
		
		graphics.fillRect(segment * 2, (pulseTicks - 1) * rowHeight + 2, segment, 4);
		if(pulseTicks == 1) {
			graphics.fillRect(segment * 3, (pulseTicks - 1) * rowHeight + 2, segment, 4);
		} else {
			graphics.fillRect(segment * 3, (pulseTicks - 1) * rowHeight - 6, segment, 4);
		}
		
		graphics.fillRect(segment * 4, (pulseTicks - 1) * rowHeight + 2, segment, 4);
		// Damage is applied from the painting path, on the first painted frame where pulseTicks
		// is 2. Every ground target, and every cannon not yet destroyed, takes 5 damage.
		if(pulseTicks == 2 && !pulseStruck) {
			pulseStruck = true;
			clearEnemyShots();
			
			for(GroundTarget target = (GroundTarget)groundTargets.first(); target != null; target = (GroundTarget)groundTargets.next(target)) {
				target.damage += 5;
				if(target.checkDestroyed()) {
					score += target.getPoints() * 5;
					if(soundOn) {
						sound.playEffect(1);
					}
				}
			}
			
			for(int index = 0; index < cannons.size(); ++index) {
				Cannon cannon = (Cannon)cannons.elementAt(index);
				if(!cannon.isDestroyed()) {
					cannon.damage += 5;
					if(cannon.checkDestroyed()) {
						score += cannon.getPoints() * 5;
						if(soundOn) {
							sound.playEffect(1);
						}
					}
				}
			}
		}
	}
	
	private void paintGame(Graphics graphics) {
		// Later lists draw on top: background, pulse, status, targets, cannons, explosions,
		// planes, shots, then the player.
		++frameCount;
		paintBackground(graphics);
		if(pulseTicks > 0) {
			paintPulse(graphics);
		}
		
		paintStatus(graphics);
		
		for(GroundTarget target = (GroundTarget)groundTargets.first(); target != null; target = (GroundTarget)groundTargets.next(target)) {
			target.paint(graphics);
		}
		
		graphics.setColor(frameColor);
		
		for(int index = 0; index < cannons.size(); ++index) {
			((Cannon)cannons.elementAt(index)).paint(graphics);
		}
		
		for(Explosion explosion = (Explosion)explosions.first(); explosion != null; explosion = (Explosion)explosions.next(explosion)) {
			explosion.paint(graphics);
		}
		
		for(EnemyPlane plane = (EnemyPlane)enemyPlanes.first(); plane != null; plane = (EnemyPlane)enemyPlanes.next(plane)) {
			plane.paint(graphics);
		}
		
		for(Shot shot = (Shot)playerShots.first(); shot != null; shot = (Shot)playerShots.next(shot)) {
			shot.paint(graphics);
		}
		
		for(Shot shot = (Shot)enemyShots.first(); shot != null; shot = (Shot)enemyShots.next(shot)) {
			shot.paint(graphics);
		}
		
		graphics.setFont(font);
		graphics.setColor(16777215);
		// Score padded with zeros to five digits
		StringBuffer buffer = new StringBuffer("");
		// Scores of 100000 or more print unpadded at full length.
		if(score > 9999) {
			buffer.append("");
		} else if(score > 999) {
			buffer.append("0");
		} else if(score > 99) {
			buffer.append("00");
		} else if(score > 9) {
			buffer.append("000");
		} else if(score >= 0) {
			buffer.append("0000");
		}
		
		// A score of 42 shows as 00042, right-aligned at the top.
		buffer.append(score);
		graphics.drawString(buffer.toString(), screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
		player.paint(graphics);
		if(paused) {
			graphics.setColor(16776960);
			// Centres the text on the field's bottom edge
			graphics.drawString(text.get(GameText.PAUSED), fieldWidth / 2, fieldHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
		}
		
		// The level countdown is driven from here, so it advances per painted frame rather than
		// per update.
		if(!gameOver) {
			updateLevel(graphics);
		}
	}
	
	// Level intro and game end texts
	private void paintMessage(Graphics graphics) {
		// Lines are lineHeight + 2 apart. With a 13 pixel font and a 208 field, the end text
		// starts at (208 - 65) / 2 = 71. Level text starts at 78, with the title at 60 and the
		// lines from 93.
		graphics.setColor(frameColor);
		graphics.setFont(font);
		int lineHeight = font.getHeight();
		int anchor = Graphics.TOP | Graphics.HCENTER;
		int centerX = screenWidth / 2;
		paintFrame(graphics);
		int top;
		if(gameOver) {
			if(player.getLives() > 0) {
				top = (fieldHeight - 5 * lineHeight) / 2;
				graphics.drawString(text.get(GameText.WON_1), centerX, top, anchor);
				graphics.drawString(text.get(GameText.WON_2), centerX, top + lineHeight + 2, anchor);
				graphics.drawString(text.get(GameText.WON_3), centerX, top + 2 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.WON_4), centerX, top + 3 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.WON_5), centerX, top + 4 * (lineHeight + 2), anchor);
			} else {
				top = (fieldHeight - 5 * lineHeight) / 2;
				graphics.drawString(text.get(GameText.LOST_1), centerX, top, anchor);
				graphics.drawString(text.get(GameText.LOST_2), centerX, top + lineHeight + 2, anchor);
				graphics.drawString(text.get(GameText.LOST_3), centerX, top + 2 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LOST_4), centerX, top + 3 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LOST_5), centerX, top + 4 * (lineHeight + 2), anchor);
			}
		} else {
			top = (fieldHeight - 4 * lineHeight) / 2;
			if(level == 2) {
				graphics.drawString(text.get(GameText.LEVEL_TITLE), centerX, top - lineHeight - 5, anchor);
				graphics.drawString(text.get(GameText.LEVEL2_1), centerX, top + lineHeight + 2, anchor);
				graphics.drawString(text.get(GameText.LEVEL2_2), centerX, top + 2 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL2_3), centerX, top + 3 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL2_4), centerX, top + 4 * (lineHeight + 2), anchor);
			} else if(level == 3) {
				graphics.drawString(text.get(GameText.LEVEL_TITLE), centerX, top - lineHeight - 5, anchor);
				graphics.drawString(text.get(GameText.LEVEL3_1), centerX, top + (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL3_2), centerX, top + 2 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL3_3), centerX, top + 3 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL3_4), centerX, top + 4 * (lineHeight + 2), anchor);
			} else if(level == 4) {
				graphics.drawString(text.get(GameText.LEVEL_TITLE), centerX, top - lineHeight - 5, anchor);
				graphics.drawString(text.get(GameText.LEVEL4_1), centerX, top + (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL4_2), centerX, top + 2 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL4_3), centerX, top + 3 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL4_4), centerX, top + 4 * (lineHeight + 2), anchor);
			} else if(level == 5) {
				graphics.drawString(text.get(GameText.LEVEL_TITLE), centerX, top - lineHeight - 5, anchor);
				graphics.drawString(text.get(GameText.LEVEL5_1), centerX, top + (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL5_2), centerX, top + 2 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL5_3), centerX, top + 3 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL5_4), centerX, top + 4 * (lineHeight + 2), anchor);
			} else if(level == 6) {
				graphics.drawString(text.get(GameText.LEVEL_TITLE), centerX, top - lineHeight - 5, anchor);
				graphics.drawString(text.get(GameText.LEVEL6_1), centerX, top + (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL6_2), centerX, top + 2 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL6_3), centerX, top + 3 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL6_4), centerX, top + 4 * (lineHeight + 2), anchor);
			} else if(level == 7) {
				graphics.drawString(text.get(GameText.LEVEL_TITLE), centerX, top - lineHeight - 5, anchor);
				graphics.drawString(text.get(GameText.LEVEL7_1), centerX, top + (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL7_2), centerX, top + 2 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL7_3), centerX, top + 3 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL7_4), centerX, top + 4 * (lineHeight + 2), anchor);
			} else if(level == 8) {
				graphics.drawString(text.get(GameText.LEVEL_TITLE), centerX, top - lineHeight - 5, anchor);
				graphics.drawString(text.get(GameText.LEVEL8_1), centerX, top + (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL8_2), centerX, top + 2 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL8_3), centerX, top + 3 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.LEVEL8_4), centerX, top + 4 * (lineHeight + 2), anchor);
			} else {
				// Levels 0, 1 and any level without its own branch show the intro text.
				graphics.drawString(text.get(GameText.INTRO_1), centerX, top + (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.INTRO_2), centerX, top + 2 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.INTRO_3), centerX, top + 3 * (lineHeight + 2), anchor);
				graphics.drawString(text.get(GameText.INTRO_4), centerX, top + 4 * (lineHeight + 2), anchor);
			}
		}
	}
	
	/**
	 * Added objects take part from the next update pass, which also removes them once inactive.
	 */
	void addPlayerShot(Shot shot) {
		playerShots.add(shot);
	}
	
	void addEnemyShot(Shot shot) {
		enemyShots.add(shot);
	}
	
	void addExplosion(Explosion explosion) {
		explosions.add(explosion);
	}
	
	void addGroundTarget(GroundTarget groundTarget) {
		groundTargets.add(groundTarget);
	}
	
	void addEnemyPlane(EnemyPlane enemyPlane) {
		enemyPlanes.add(enemyPlane);
	}
	
	/**
	 * Pauses a running game before passing the result and score on to the guardian.
	 */
	void finish() {
		if(!paused && !gameOver) {
			pause();
		}
		
		guardian.gameFinished(gameOver, score);
	}
	
	public void keyPressed(int keyCode) {
		// Any key on a shown, paused screen resumes play, and that same key is then handled as
		// usual.
		if(paused && ((Displayable)canvas).isShown()) {
			resume();
		}
		
		if(!planeChosen) {
			// The choice stays within 1..3, and the select sound plays even at either end.
			switch(canvas.getGameAction(keyCode)) {
			case Canvas.UP:
				if(selectedPlane > 1) {
					--selectedPlane;
				}
				
				if(soundOn) {
					sound.playSelect();
				}
				break;
			case Canvas.DOWN:
				if(selectedPlane < 3) {
					++selectedPlane;
				}
				
				if(soundOn) {
					sound.playSelect();
				}
				break;
			case Canvas.FIRE:
				startGame();
				break;
			default:
				break;
			}
		} else {
			// After the choice, presses and releases go to the player as game actions with a
			// pressed flag.
			player.handleKey(canvas.getGameAction(keyCode), true);
		}
	}
	
	public void keyReleased(int keyCode) {
		if(planeChosen) {
			player.handleKey(canvas.getGameAction(keyCode), false);
		}
	}
	
	public void run() {
		Thread current = Thread.currentThread();
		
		try {
			startTime = System.currentTimeMillis();
			// The loop ends once thread no longer refers to this thread, whether stopThread
			// cleared it or startThread replaced it.
			while(current == thread) {
				long frameStart = System.currentTimeMillis();
				if(!paused) {
					if(((Displayable)canvas).isShown()) {
						if(!started) {
							started = true;
						}
						
						if(planeChosen) {
							update();
						}
					} else if(started) {
						// Hiding the canvas after play has begun pauses the game; the repaint
						// still runs only while it is shown.
						pause();
					}
				}
				
				if(((Displayable)canvas).isShown()) {
					canvas.repaint(0, 0, screenWidth, screenHeight);
					canvas.serviceRepaints();
				}
				
				// Keep a frame time of about 40 ms
				long elapsed = System.currentTimeMillis() - frameStart;
				// Sleeps the rest of a 40 ms frame, so a 15 ms frame waits 25 ms; frames over
				// budget just yield.
				if(elapsed < 40L) {
					synchronized(this) {
						wait(40L - elapsed);
						continue;
					}
				}
				
				Thread.yield();
			}
		} catch (InterruptedException ex) {
		}
	}
	
	/**
	 * Clears the thread field so run leaves its loop, and pauses the sound.
	 */
	public synchronized void startThread() {
		thread = new Thread(this);
		thread.start();
		sound.resume();
	}
	
	public synchronized void stopThread() {
		thread = null;
		sound.pause();
	}
	
	/**
	 * The flag is set under the lock, and the sound is paused outside it.
	 */
	public void pause() {
		synchronized(this) {
			paused = true;
		}
		
		sound.pause();
	}
	
	public void resume() {
		synchronized(this) {
			paused = false;
		}
		
		sound.resume();
	}
	
	public FullCn getCanvas() {
		return canvas;
	}
}
