/*
 * Runs an endless loop on the owner's calendar. Every two seconds it sets the calendar to the
 * current time, and when the minute differs from the last pass it writes an HH:mm status text and
 * repaints the owner.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import calrarel.CalraRel;

/**
 * A private thread that monitors the current state of the system time, and
 * updates the status line as necessary.
 */
final class ClockThread extends Thread {

	static {
		CalraRel.classLoaded("");
	}

	private ScreenManager owner;

	ClockThread(ScreenManager owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Starts at -1, which no minute value can equal, so the first pass always sets the status
		// text.
		int lastMinute = -1;
		while (true) {
			ScreenManager.getCalendar(this.owner).setTime(new Date(System.currentTimeMillis()));
			int hour = ScreenManager.getCalendar(this.owner).get(Calendar.HOUR_OF_DAY);
			int minute = ScreenManager.getCalendar(this.owner).get(Calendar.MINUTE);
			if (minute != lastMinute) {
				// Pads single-digit values with a leading zero, so hour 9 and minute 5 give
				// "09:05".
				ScreenManager.setStatusText(this.owner, new StringBuffer("").append(hour < 10 ? "0" : "").append(hour).append(":").append(minute < 10 ? "0" : "").append(minute).toString());
				lastMinute = minute;
				this.owner.repaintAll();
			}
			// An interrupted sleep is swallowed and the loop goes on.
			try {
				Thread.sleep(2000L);
			} catch (Exception e) {
			}
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
