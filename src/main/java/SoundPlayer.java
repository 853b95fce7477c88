import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Plays each sound as one tone, and vibrates. Nothing plays while paused.
 */
class SoundPlayer
{
	private final Display display;
	private boolean available = true;
	private boolean paused = false;
	
	SoundPlayer(Display display) {
		this.display = display;
	}
	
	boolean isAvailable() {
		return available;
	}
	
	// Notes are MIDI numbers, 60 being middle C; durations are in ms.
	private void play(int note, int duration) {
		if(paused || !available) {
			return;
		}
		
		try {
			Manager.playTone(note, duration, 80);
		} catch (MediaException ex) {
			// No tone device: stay silent from now on.
			available = false;
		}
	}
	
	void playSelect() {
		play(72, 40);
	}
	
	// Effect 1 is a target or cannon destroyed.
	void playEffect(int effect) {
		play(60 + effect * 4, 80);
	}
	
	void playHit() {
		play(48, 150);
	}
	
	void playLevelEnd() {
		play(76, 300);
	}
	
	void playLevelStart() {
		play(67, 300);
	}
	
	void playGameEnd(boolean won) {
		play(won ? 84 : 40, 600);
	}
	
	void vibrate() {
		display.vibrate(200);
	}
	
	void pause() {
		paused = true;
	}
	
	void resume() {
		paused = false;
	}
}
