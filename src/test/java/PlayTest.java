/*
 * Drives real games through Phone: each test starts Guardian on plane 1 and waits until level 1's
 * delay runs. It then steers the running loop with keys, or with objects and values set while the
 * loop is paused. Changes made beside the loop go between phone.pause() and screen.resume(), so a
 * frame under way never sees them half done. Waits poll until the loop has acted, and the @After
 * close ends each MIDlet so the next test starts its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

/**
 * Playing: flying, hits, targets, levels, bonuses and pausing, each in a game of its own.
 */
public class PlayTest
{
	private Phone phone;
	private GameScreen screen;
	private PlayerPlane player;
	
	@After
	public void close() {
		if(phone != null) {
			phone.close();
		}
	}
	
	private void play() {
		phone = new Phone().play(1);
		screen = phone.screen;
		player = screen.player;
	}
	
	private void waitForCannons() {
		// All cannons are reset in one loop when the level delay reaches 0, so once the last is
		// active the whole row is in play.
		Phone.waitFor("the level's cannons", () -> !((Cannon)screen.cannons.lastElement()).isDestroyed());
	}
	
	// An enemy shot just at the player's top, falling into the plane on the next update
	private Shot shootAtPlayer() {
		// Same image and speed as a turret's shot, centred on the plane, with the whole screen as
		// its bounds.
		Shot shot = new Shot(screen, screen.bullet4Image, player.getX() + player.getWidth() / 2, player.getY(), 0, screen.screenWidth, 0, screen.screenHeight, 4);
		screen.addEnemyShot(shot);
		return shot;
	}
	
	private int score() {
		// The score is private, so it is read by reflection as a boxed Integer.
		return ((Integer)phone.field("score")).intValue();
	}
	
	@Test
	public void flyStopsAtTheEdgeAndFirePutsShotsInTheAir() {
		play();
		phone.hold(Canvas.LEFT);
		Phone.waitFor("the plane at the left edge", () -> player.getX() == 0);
		// LEFT stays held for more frames to show the clamp keeps x at the edge.
		Phone.sleep(200L);
		assertEquals(0, player.getX());
		phone.release(Canvas.LEFT);
		phone.hold(Canvas.FIRE);
		Phone.waitFor("a shot in the air", () -> ((ObjectList)phone.field("playerShots")).first() != null);
	}
	
	@Test
	public void hitsTakeHealthAndTheLastHealthALife() {
		play();
		phone.pause();
		shootAtPlayer();
		screen.resume();
		Phone.waitFor("the shot's hit", () -> player.health < 20);
		// A shot costs 2: 20 - 2 = 18.
		assertEquals(18, player.health);
		
		phone.pause();
		// A type 1 plane placed on the player rams it, and a collision costs 5: 18 - 5 = 13.
		screen.addEnemyPlane(new EnemyPlane(screen, 1, player.getX(), player.getY(), 0, screen.screenHeight));
		screen.resume();
		Phone.waitFor("the ramming", () -> player.health < 18);
		assertEquals(13, player.health);
		
		phone.pause();
		// 2 - 2 = 0 is not above 0, so a life goes: lives drop from 3 to 2, health returns to 20,
		// and 50 untouchable updates start.
		player.health = 2;
		shootAtPlayer();
		screen.resume();
		Phone.waitFor("a life lost", () -> player.getLives() == 2);
		assertEquals(20, player.health);
		assertTrue(player.isInvulnerable());
		// While invulnerable a shot is spent without harm.
		Shot shot = shootAtPlayer();
		Phone.waitFor("the shot spent", () -> !shot.isActive());
		assertEquals(20, player.health);
		
		phone.pause();
		// Losing the last life sets health 0 and makes the plane inactive.
		while(player.getLives() > 0) {
			player.hitByShot();
		}
		
		screen.resume();
		Phone.waitFor("game over", screen::isGameOver);
	}
	
	@Test
	public void aTargetFallsOnlyOnceDamageExceedsMaxDamage() {
		play();
		phone.pause();
		// A base like the game's own: maxDamage 2, 1 point
		GroundTarget target = new GroundTarget(screen, player.getX(), 80, 0, screen.screenWidth, 0, screen.screenHeight, 2, 1, 2);
		screen.addGroundTarget(target);
		int score = score();
		screen.resume();
		phone.hold(Canvas.FIRE);
		// Each touching shot adds one damage, and 2 is not above maxDamage 2, so the base stands
		// and no points are scored yet.
		Phone.waitFor("two hits", () -> target.damage == 2);
		assertTrue(target.isAlive());
		assertEquals(score, score());
		// The third hit makes damage 3, above 2, so checkDestroyed fires once.
		Phone.waitFor("the score for the base", () -> score() == score + 5);
		assertFalse(target.isAlive());
	}
	
	@Test
	public void cannonsComeInAfterTheDelayAndTheirFallStartsLevel2() {
		play();
		// During the delay no cannon is in play, so each one reads as destroyed.
		for(int index = 0; index < screen.cannons.size(); ++index) {
			assertTrue(((Cannon)screen.cannons.elementAt(index)).isDestroyed());
		}
		
		waitForCannons();
		phone.pause();
		for(int index = 0; index < screen.cannons.size(); ++index) {
			Cannon cannon = (Cannon)screen.cannons.elementAt(index);
			assertFalse(cannon.isDestroyed());
			// maxDamage + 1 is the least damage checkDestroyed accepts, so every cannon falls
			// here.
			cannon.damage = cannon.maxDamage + 1;
			cannon.checkDestroyed();
		}
		
		screen.resume();
		Phone.waitFor("level 2", () -> screen.level == 2);
	}
	
	@Test
	public void medkitHealsAndPulseDamagesEveryTarget() {
		play();
		phone.pause();
		player.health = 10;
		screen.addEnemyPlane(new EnemyPlane(screen, 10, player.getX(), player.getY(), 0, screen.screenHeight));
		screen.resume();
		Phone.waitFor("full health", () -> player.health == 20);
		
		waitForCannons();
		phone.pause();
		// maxDamage 100 keeps the base standing through the pulse, so its damage can still be
		// read.
		GroundTarget target = new GroundTarget(screen, 0, 0, 0, screen.screenWidth, 0, screen.screenHeight, 100, 1, 2);
		screen.addGroundTarget(target);
		int[] damage = new int[screen.cannons.size()];
		for(int index = 0; index < damage.length; ++index) {
			damage[index] = ((Cannon)screen.cannons.elementAt(index)).damage;
		}
		
		// A type 11 plane touching the player triggers the pulse.
		screen.addEnemyPlane(new EnemyPlane(screen, 11, player.getX(), player.getY(), 0, screen.screenHeight));
		screen.resume();
		// Paused at the pulse's striking tick, the repaints that go on strike only once.
		Phone.waitFor("the pulse's striking tick", () -> ((Integer)phone.field("pulseTicks")).intValue() == 2);
		phone.pause();
		Phone.sleep(200L);
		assertEquals(5, target.damage);
		for(int index = 0; index < damage.length; ++index) {
			assertEquals(damage[index] + 5, ((Cannon)screen.cannons.elementAt(index)).damage);
		}
	}
	
	@Test
	public void aHiddenCanvasPausesAndAKeyResumes() {
		play();
		Display display = Display.getDisplay(phone.guardian);
		// Showing another displayable hides the canvas, as an incoming call would.
		display.setCurrent(new Form("Call"));
		Phone.waitFor("the canvas hidden", () -> !phone.canvas.isShown());
		Phone.sleep(200L);
		int scroll = screen.scrollY;
		display.setCurrent(phone.canvas);
		Phone.waitFor("the canvas shown", phone.canvas::isShown);
		Phone.sleep(300L);
		// The ground has not scrolled while the canvas was hidden or since it was shown again, so
		// the game stays paused until a key is pressed.
		assertEquals(scroll, screen.scrollY);
		phone.press(Canvas.UP);
		Phone.waitFor("the ground scrolling", () -> screen.scrollY != scroll);
	}
}
