/**
 * The lines of text that the game shows, at most 24 characters each.
 */
class GameText
{
	/**
	 * Each constant is the index of its line in lines, so adding or removing a line means
	 * renumbering every constant after it.
	 */
	static final int PAUSED = 0;
	static final int INTRO_1 = 1;
	static final int INTRO_2 = 2;
	static final int INTRO_3 = 3;
	static final int INTRO_4 = 4;
	static final int LEVEL_TITLE = 5;
	/**
	 * Levels 2 to 8 have four lines each, starting at 6 + 4 * (level - 2); for example, level 5
	 * starts at 6 + 12 = 18, which is LEVEL5_1.
	 */
	static final int LEVEL2_1 = 6;
	static final int LEVEL2_2 = 7;
	static final int LEVEL2_3 = 8;
	static final int LEVEL2_4 = 9;
	static final int LEVEL3_1 = 10;
	static final int LEVEL3_2 = 11;
	static final int LEVEL3_3 = 12;
	static final int LEVEL3_4 = 13;
	static final int LEVEL4_1 = 14;
	static final int LEVEL4_2 = 15;
	static final int LEVEL4_3 = 16;
	static final int LEVEL4_4 = 17;
	static final int LEVEL5_1 = 18;
	static final int LEVEL5_2 = 19;
	static final int LEVEL5_3 = 20;
	static final int LEVEL5_4 = 21;
	static final int LEVEL6_1 = 22;
	static final int LEVEL6_2 = 23;
	static final int LEVEL6_3 = 24;
	static final int LEVEL6_4 = 25;
	static final int LEVEL7_1 = 26;
	static final int LEVEL7_2 = 27;
	static final int LEVEL7_3 = 28;
	static final int LEVEL7_4 = 29;
	static final int LEVEL8_1 = 30;
	static final int LEVEL8_2 = 31;
	static final int LEVEL8_3 = 32;
	static final int LEVEL8_4 = 33;
	/**
	 * Won and lost messages take five lines each, and both end on the prompt to press a key.
	 */
	static final int WON_1 = 34;
	static final int WON_2 = 35;
	static final int WON_3 = 36;
	static final int WON_4 = 37;
	static final int WON_5 = 38;
	static final int LOST_1 = 39;
	static final int LOST_2 = 40;
	static final int LOST_3 = 41;
	static final int LOST_4 = 42;
	static final int LOST_5 = 43;
	/**
	 * Must stay in the order of the constants above: 44 entries, indices 0 to 43.
	 */
	private static final String[] lines = {
		"Paused - press a key",
		"Arrows fly your plane,",
		"FIRE shoots.",
		"Destroy every cannon",
		"to clear the level.",
		"Level complete!",
		"The valley road:",
		"turrets line the road.",
		"Bombers fly on",
		"even levels.",
		"The desert:",
		"turrets hide anywhere.",
		"Choppers fly on",
		"odd levels.",
		"The canyon:",
		"turrets on both walls.",
		"Grab the pulse bonus",
		"to hit them all.",
		"The bridge:",
		"turrets in the middle.",
		"Keep your health up",
		"with the medkit.",
		"The coast:",
		"turrets at the edges.",
		"The cannons grow",
		"stronger each level.",
		"The mountains:",
		"no turrets here,",
		"but the sky is busy.",
		"Stay sharp.",
		"The fortress:",
		"the last cannons.",
		"Turrets everywhere.",
		"Good luck!",
		"Congratulations!",
		"Every cannon is gone",
		"and the land is safe.",
		"You have won.",
		"Press a key.",
		"Game over.",
		"Your last plane",
		"went down.",
		"Try again!",
		"Press a key."
	};
	
	/**
	 * An index outside 0 to 43 throws ArrayIndexOutOfBoundsException.
	 */
	String get(int index) {
		return lines[index];
	}
}
