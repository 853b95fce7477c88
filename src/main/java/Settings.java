import javax.microedition.midlet.MIDlet;

/**
 * The Backlight, Sound and Vibration properties of the JAD or the manifest. Only the value "off"
 * turns one off.
 */
class Settings
{
	private static boolean backlightOn = true;
	private static boolean soundOn = true;
	private static boolean vibrationOn = true;
	
	static void load(MIDlet midlet) {
		backlightOn = !"off".equals(midlet.getAppProperty("Backlight"));
		soundOn = !"off".equals(midlet.getAppProperty("Sound"));
		vibrationOn = !"off".equals(midlet.getAppProperty("Vibration"));
	}
	
	static boolean isBacklightOn() {
		return backlightOn;
	}
	
	static boolean isSoundOn() {
		return soundOn;
	}
	
	static boolean isVibrationOn() {
		return vibrationOn;
	}
}
