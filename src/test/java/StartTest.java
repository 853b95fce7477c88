/*
 * Checks the MIDlet outside play through Phone: the first frame painted, the bounds of the plane
 * choice, both ways of ending, and settings read from a descriptor file given to the emulator.
 * Each test gets its own MIDlet, which @After ends if the test has not.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * Starting, choosing a plane, settings and ending the MIDlet.
 */
public class StartTest
{
	private Phone phone;
	
	@After
	public void close() {
		if(phone != null) {
			phone.close();
		}
	}
	
	@Test
	public void startsOnThePlaneSelection() {
		phone = new Phone();
		Image frame = Image.createImage(phone.screen.screenWidth, phone.screen.screenHeight);
		phone.canvas.paint(frame.getGraphics());
		// The orange box's left edge around the first row
		int[] pixel = new int[1];
		// Reads one pixel of an offscreen copy of the frame, with the alpha byte masked off before
		// comparing.
		frame.getRGB(pixel, 0, 1, 13, 30, 1, 1);
		assertEquals(0xFF5500, pixel[0] & 0xFFFFFF);
	}
	
	@Test
	public void choosesAPlaneWithinOneToThree() {
		phone = new Phone();
		// UP on plane 1 stays at 1, and three DOWNs stop at 3, so the choice stays within 1 to 3.
		phone.press(Canvas.UP);
		assertEquals(1, phone.screen.selectedPlane);
		phone.press(Canvas.DOWN);
		phone.press(Canvas.DOWN);
		phone.press(Canvas.DOWN);
		assertEquals(3, phone.screen.selectedPlane);
		phone.press(Canvas.FIRE);
		assertTrue(phone.screen.planeChosen);
		assertEquals(3, phone.screen.selectedPlane);
	}
	
	@Test
	public void exitOrAKeyAfterGameOverEndsTheMIDlet() {
		phone = new Phone();
		// commandAction finishes the game whatever command it gets.
		phone.canvas.commandAction(new Command("Exit", Command.EXIT, 1), phone.canvas);
		Phone.waitFor("the MIDlet ended by Exit", phone::ended);
		
		// The first MIDlet has already ended, so the @After close only needs to end this second
		// one.
		phone = new Phone().play(1);
		phone.pause();
		while(phone.screen.player.getLives() > 0) {
			phone.screen.player.hitByShot();
		}
		
		phone.screen.resume();
		Phone.waitFor("game over", phone.screen::isGameOver);
		// Once the game is over, a key calls finish instead of steering the plane.
		phone.hold(Canvas.FIRE);
		Phone.waitFor("the MIDlet ended by a key", phone::ended);
	}
	
	@Test
	public void offInTheDescriptorTurnsASettingOff() throws Exception {
		File jad = File.createTempFile("guardian", ".jad");
		jad.deleteOnExit();
		FileWriter writer = new FileWriter(jad);
		// Backlight is left out and Vibration is on, not off, so both stay on; only Sound is
		// turned off.
		writer.write("Sound: off\nVibration: on\n");
		writer.close();
		phone = new Phone("--propertiesjad", jad.getPath());
		assertFalse(phone.screen.soundOn);
		assertTrue(phone.screen.vibrationOn);
		assertTrue(phone.screen.backlightOn);
	}
}
