/*
 * Turns key codes into text for the current TextSink target, using static state shared by every
 * caller. init must run first, because it starts the blink timer, creates the picker and fills
 * both lookup tables. mode picks how codes are read: 0 is keypad multi-tap over keyChars, 1 passes
 * printable codes straight through, and 2 is multi-tap over multiTapMap. Within these modes,
 * inputMode picks the letter case or digit entry.
 */
package unnamed;

import java.util.Hashtable;

import calrarel.CalraRel;

/**
 * Manages most aspects of key data entry.
 */
public final class KeyInput extends Thread {

	static {
		CalraRel.classLoaded("fs");
	}

	public static int mode;
	/**
	 * Indexed by character code. Only entries 48 to 57 ('0' to '9') are filled, so any other code
	 * finds null.
	 */
	private static char keyChars[][] = new char[58][];
	/**
	 * Maps an Integer key code to the characters that repeated taps cycle through in mode 2.
	 */
	private static Hashtable multiTapMap = new Hashtable();
	protected static TextSink target = null;
	/**
	 * lastKey, lastKeyTime and tapIndex together decide whether a press continues a multi-tap run.
	 */
	private static int lastKey;
	protected static long lastKeyTime;
	private static byte tapIndex;
	private static BlinkThread timer;
	public static CharPicker navigator;
	protected static boolean upperCase = false;
	protected static boolean keyPending = false;
	/**
	 * 0 is lower case, 1 is one capital letter before falling back to 0, 2 is upper case and 3 is
	 * digits.
	 */
	protected static int inputMode = 0;

	public static void init() {
		navigator = new CharPicker();
		timer = new BlinkThread();
		timer.start();
		keyChars[48] = new char[]{' ', '0'};
		keyChars[49] = new char[]{'.', ',', '?', '!', '1'};
		keyChars[50] = new char[]{'a', 'b', 'c', '2'};
		keyChars[51] = new char[]{'d', 'e', 'f', '3'};
		keyChars[52] = new char[]{'g', 'h', 'i', '4'};
		keyChars[53] = new char[]{'j', 'k', 'l', '5'};
		keyChars[54] = new char[]{'m', 'n', 'o', '6'};
		keyChars[55] = new char[]{'p', 'q', 'r', 's', '7'};
		keyChars[56] = new char[]{'t', 'u', 'v', '8'};
		keyChars[57] = new char[]{'w', 'x', 'y', 'z', '9'};
		multiTapMap.put(new Integer(113), new char[]{});
		multiTapMap.put(new Integer(101), new char[]{});
		multiTapMap.put(new Integer(116), new char[]{});
		multiTapMap.put(new Integer(117), new char[]{});
		multiTapMap.put(new Integer(111), new char[]{'o', 'p'});
		multiTapMap.put(new Integer(97), new char[]{});
		multiTapMap.put(new Integer(100), new char[]{});
		multiTapMap.put(new Integer(103), new char[]{'g', 'h'});
		multiTapMap.put(new Integer(106), new char[]{'j', 'k'});
		multiTapMap.put(new Integer(108), new char[]{});
		multiTapMap.put(new Integer(122), new char[]{});
		multiTapMap.put(new Integer(99), new char[]{});
		multiTapMap.put(new Integer(98), new char[]{});
		multiTapMap.put(new Integer(109), new char[]{});
		multiTapMap.put(new Integer(33), new char[]{});
		multiTapMap.put(new Integer(45), new char[]{});
		multiTapMap.put(new Integer(63), new char[]{});
		multiTapMap.put(new Integer(39), new char[]{});
		multiTapMap.put(new Integer(46), new char[]{'.', ','});
		multiTapMap.put(new Integer(59), new char[]{':', ';'});
		multiTapMap.put(new Integer(64), new char[]{});
		multiTapMap.put(new Integer(49), new char[]{'1'});
		multiTapMap.put(new Integer(50), new char[]{'2'});
		multiTapMap.put(new Integer(51), new char[]{'3'});
		multiTapMap.put(new Integer(52), new char[]{'4'});
		multiTapMap.put(new Integer(53), new char[]{'5'});
		multiTapMap.put(new Integer(54), new char[]{'6'});
		multiTapMap.put(new Integer(55), new char[]{'7'});
		multiTapMap.put(new Integer(56), new char[]{'8'});
		multiTapMap.put(new Integer(57), new char[]{'9'});
		multiTapMap.put(new Integer(48), new char[]{});
	}

	public static synchronized void handleKey(int keyCode) {
		switch (mode) {
			default: {
				return;
			}
			case 0: {
				// '*' opens the character picker
				if (keyCode == 42) {
					KeyInput.keyPending = false;
					KeyInput.target.clear();
					navigator.show(target);
					return;
				}
				// '#' cycles through the input modes
				if (keyCode == 35) {
					KeyInput.keyPending = false;
					KeyInput.target.clear();
					// Wraps past 3 back to 0, so repeated '#' presses cycle 0, 1, 2, 3, 0.
					if (++KeyInput.inputMode > 3) {
						KeyInput.inputMode = 0;
					}
					KeyInput.setMode(KeyInput.inputMode, true);
					return;
				}
				// In digit entry a number key goes straight to setCaret as its character, with no
				// multi-tap.
				if (KeyInput.inputMode == 3 && keyCode >= 48 && keyCode <= 57) {
					target.setCaret((int) ((char) keyCode));
					keyPending = false;
					return;
				}
				if (KeyInput.target == null) {
					return;
				}
				long currentTimeStamp = System.currentTimeMillis();
				// The same key within 700 ms of the last one advances tapIndex. For example,
				// tapping '2' three times quickly gives indexes 0, 1 and 2, that is 'a', 'b' and
				// 'c'.
				if (KeyInput.lastKey == keyCode && currentTimeStamp < 700L + KeyInput.lastKeyTime) {
					KeyInput.tapIndex = (byte) (KeyInput.tapIndex + 1);
				} else {
					// A different key after a pending capital ends single-capital mode, so only
					// one letter is upper-cased.
					if (KeyInput.inputMode == 1 && KeyInput.keyPending) {
						KeyInput.inputMode = 0;
						KeyInput.upperCase = false;
					}
					KeyInput.keyPending = false;
					KeyInput.target.clear();
					KeyInput.tapIndex = 0;
				}
				KeyInput.lastKeyTime = System.currentTimeMillis();
				KeyInput.timer.resetBlink();
				KeyInput.keyPending = true;
				// Codes outside 0 to 57 update the timing state but add no character.
				if (keyCode < 0 || keyCode >= KeyInput.keyChars.length) {
					return;
				}
				char[] validChars = KeyInput.keyChars[keyCode];
				if (validChars == null) {
					return;
				}
				// Wraps around: '2' has four characters, so the fifth quick tap gives index 4,
				// which resets to 0 and gives 'a' again.
				if (KeyInput.tapIndex >= validChars.length) {
					KeyInput.tapIndex = 0;
				}
				KeyInput.target.appendChar(KeyInput.upperCase ? Character.toUpperCase(validChars[KeyInput.tapIndex]) : validChars[KeyInput.tapIndex]);
				KeyInput.lastKey = keyCode;
				return;
			}
			case 1: {
				// Only positive codes are used; anything else reaches the break and is dropped.
				if (keyCode > 0 && keyCode != -6 && keyCode != -7) {
					if (inputMode == 3 && (keyCode < 48 || keyCode > 57)) {
						return;
					}
					char ch = (char) keyCode;
					// In this mode '@' opens the character picker instead of being entered.
					if (ch == '@') {
						target.clear();
						navigator.show(target);
						return;
					}
					// inputMode 2 upper-cases the character before it is passed on.
					target.setCaret(inputMode == 2 ? (int) Character.toUpperCase((char) keyCode) : (int) ((char) keyCode));
					return;
				}
				break;
			}
			case 2: {
				long currentTimeStamp = System.currentTimeMillis();
				char dot = (char) keyCode;
				// '.' opens the picker and leaves the tap state untouched.
				if (dot == '.') {
					KeyInput.target.clear();
					KeyInput.navigator.show(target);
					return;
				} else if (KeyInput.lastKey == keyCode && currentTimeStamp - KeyInput.lastKeyTime < 700L) {
					KeyInput.tapIndex = (byte) (KeyInput.tapIndex + 1);
				} else {
					KeyInput.target.clear();
					KeyInput.tapIndex = 0;
				}
				KeyInput.lastKeyTime = System.currentTimeMillis();
				KeyInput.timer.resetBlink();
				if (KeyInput.target == null) {
					return;
				}
				KeyInput.keyPending = true;
				Integer key = new Integer(keyCode);
				// A key with no map entry updates the timing state but adds nothing.
				char[] validChars = (char[]) KeyInput.multiTapMap.get(key);
				if (validChars == null) {
					return;
				}
				if (KeyInput.tapIndex >= validChars.length) {
					KeyInput.tapIndex = 0;
				}
				KeyInput.target.appendChar(KeyInput.upperCase ? Character.toUpperCase(validChars[KeyInput.tapIndex]) : validChars[KeyInput.tapIndex]);
				KeyInput.lastKey = keyCode;
				return;
			}
		}
	}

	/**
	 * In mode 0 outside digit entry, a digit code equal to the last key appends the literal digit
	 * and ends the tap run, and any other digit does nothing here. All other codes go to
	 * handleKey.
	 */
	public static synchronized void handleKeyPress(int keyCode) {
		if (mode == 0 && inputMode != 3 && keyCode >= 48 && keyCode <= 57) {
			if (lastKey == keyCode) {
				keyPending = false;
				char character = (char) keyCode;
				// Resetting lastKey to -1 makes the next press start a new run.
				lastKey = -1;
				target.appendChar(character);
				target.clear();
			}
		} else {
			KeyInput.handleKey(keyCode);
		}
	}

	/**
	 * Switching to a new target resets entry to lower case and drops any pending tap.
	 */
	protected static void setTarget(TextSink target) {
		KeyInput.target = target;
		KeyInput.inputMode = 0;
		KeyInput.keyPending = false;
		KeyInput.upperCase = false;
		KeyInput.timer.resetBlink();
	}

	/**
	 * Zeroing lastKeyTime puts the next press outside the 700 ms window, so even the same key
	 * starts a new character.
	 */
	static void resetTimer() {
		KeyInput.lastKeyTime = 0L;
		KeyInput.timer.resetBlink();
	}

	/**
	 * Sets inputMode and the matching case flag, and with notify shows a 1000 ms notice. Values
	 * outside 0 to 3 change nothing.
	 */
	public static void setMode(int mode, boolean notify) {
		switch (mode) {
			case 0: {
				KeyInput.upperCase = false;
				KeyInput.inputMode = 0;
				if (notify) {
					ScreenManager.showNotice("", 1000);
				}
				return;
			}
			case 1: {
				KeyInput.upperCase = true;
				KeyInput.inputMode = 1;
				if (notify) {
					ScreenManager.showNotice("", 1000);
				}
				return;
			}
			case 2: {
				KeyInput.upperCase = true;
				KeyInput.inputMode = 2;
				if (notify) {
					ScreenManager.showNotice("", 1000);
				}
				return;
			}
			case 3: {
				KeyInput.upperCase = false;
				KeyInput.inputMode = 3;
				if (notify) {
					ScreenManager.showNotice("123", 1000);
				}
				return;
			}
		}
	}

	/**
	 * Restores the fields that have initializers to their declared values. The tables come back
	 * empty until init fills them.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("fs");
		keyChars = new char[58][];
		multiTapMap = new Hashtable();
		target = null;
		upperCase = false;
		keyPending = false;
		inputMode = 0;
	}

	/**
	 * Clears every static field, including the tables, timer and picker, so key handling cannot
	 * work until they are rebuilt.
	 */
	public static void staticSuperCleaningRoutine() {
		mode = 0;
		keyChars = null;
		multiTapMap = null;
		target = null;
		lastKey = 0;
		lastKeyTime = 0L;
		tapIndex = 0;
		timer = null;
		navigator = null;
		upperCase = false;
		keyPending = false;
		inputMode = 0;
	}

}
