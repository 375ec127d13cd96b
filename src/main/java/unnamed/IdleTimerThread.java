package unnamed;

import calrarel.CalraRel;

/**
 * Hides the shown message after an interval unless the next hiding is skipped.
 */
final class IdleTimerThread extends Thread {
    
    private ScreenManager owner;
    
    /**
     * Volatile so the sleeping loop sees a request made on another thread.
     */
    private volatile boolean skipRequested;    
    /**
     * Read once per cycle; a change applies to the next message shown.
     */
    int intervalMillis;

    static {
        CalraRel.classLoaded("bn");
    }
    
    /**
     * Creates the timer thread with an interval of two seconds.
     */
    IdleTimerThread(ScreenManager owner) {
        this.owner = owner;
        intervalMillis = 2000;
    }

    /**
     * Requests skipping the next hiding.
     */
    public synchronized void skipNext() {
        this.skipRequested = true;
    }
    
    public void run() {
         // The loop never ends; every exception is swallowed and the next cycle begins.
         for (;;) {
            try {
                
                // Wait until a message is shown.
                if (!ScreenManager.isShowingMessage(owner)) {
                    try {
                        synchronized (this) {
                            // Checked again under the lock so there is no wait if a message
                            // appeared after the first check.
                            if (!ScreenManager.isShowingMessage(owner)) {
                                wait();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                
                // Sleep for the interval in short steps.
                int i = intervalMillis;
                long startTime = System.currentTimeMillis();
                while (System.currentTimeMillis()-startTime < i) {
                    try {
                        // Short steps let a skip request end the interval within about 200 ms.
                        sleep(200);                            
                    } catch (Exception ignored) {                         
                    }
                    if (skipRequested) {
                        break;       
                    }
                }

                // One request cancels exactly one hiding and is then cleared.
                if(skipRequested) {
                    skipRequested = false;
                } else {
                    ScreenManager.setShowingMessage(owner, false);                    
                    owner.repaintAll();
                }
                
            } catch (Exception ignored) {
            }
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bn");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
