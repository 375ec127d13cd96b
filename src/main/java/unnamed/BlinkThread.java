/*
 * Runs a loop that blinks the cursor of KeyInput.target and ends a pending key once typing pauses.
 * It waits with no timeout while there is no target or the blink count is used up, and otherwise
 * in 600 ms steps; resetBlink restores nine steps and wakes it through notifyAll.
 */
package unnamed;

import calrarel.CalraRel;

/**
 * Manages the input cursor blink and keypad timeout logic.
 */
final class BlinkThread extends Thread
{
	private int blinkCount = 9;
	private boolean blinkState;
	
	static
	{
		CalraRel.classLoaded("di");
	}
	
	/**
	 * Resets the blink counter.
	 */
	public final void resetBlink()
	{
		synchronized (this)
		{
			blinkCount = 9;
			blinkState = false;
			
			notifyAll();
		}
	}

	/**
	 * Handles keypad timeout and cursor blinking.
	 */
	public final void run()
	{
		while (true)
		{
			try
			{
				synchronized (this)
				{
					if (KeyInput.target == null || blinkCount == 0)
					{
						try
						{
							wait();
						}
						catch (final Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						try
						{
							wait(600);
						}
						catch (final Exception e)
						{
							e.printStackTrace();
						}
					}
				}

				if (KeyInput.target == null)
				{
					continue;
				}

				// More than 700 ms since the last key ends a pending key: the target is refreshed,
				// input mode 1 falls back to 0 in lower case, and blinking can resume.
				if (System.currentTimeMillis() - KeyInput.lastKeyTime > 700)
				{
					if (KeyInput.keyPending)
					{
						if (KeyInput.target != null)
						{
							((Component) KeyInput.target).refresh();
						}
						
						if (KeyInput.inputMode == 1)
						{
							KeyInput.inputMode = 0;
							KeyInput.upperCase = false;
						}
						
						KeyInput.keyPending = false;
					}
				}
				
				if (blinkCount > 0 && !KeyInput.keyPending)
				{
					if (KeyInput.target != null)
					{
						KeyInput.target.setEnabledFlag(blinkState = !blinkState);
					}
					// Each toggle uses one step, so after a reset the cursor flips nine times
					// before the loop waits.
					blinkCount--;
				}
			}
			catch (Throwable t)
			{
				ScreenManager.showError("CT " + (KeyInput.target == null) + " " + t.toString());
			}
		}
	}
	
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("di");
	}
	
	public static void staticSuperCleaningRoutine()
	{
	}
}
