/*
 * Keeps a SocketTransport connection alive by sending a ping after each
 * SocketTransport.getTimeout() interval until shutdown is called. shutdown sets the flag and
 * notifies, which ends the wait at once, and the flag is checked both before and after the wait so
 * no ping follows a shutdown. If a ping throws, the error is shown and, if the owner is still
 * connected, its listener hears of the lost connection before the owner closes it; the loop then
 * carries on.
 */
package unnamed;

import calrarel.CalraRel;

final class PingThread extends Thread
{
    private boolean stopped;
    private SocketTransport owner;

    PingThread(final SocketTransport owner)
    {
        this.owner = owner;
        stopped = false;
    }

    /**
     * Sets the flag under the same lock that run waits on, so the notifyAll reaches a waiting
     * loop.
     */
    public final void shutdown()
    {
        synchronized (this)
        {
            stopped = true;
            notifyAll();
        }
    }

    public final void run()
    {
        while (!stopped)
        {
            synchronized (this)
            {
                if (stopped)
                {
                    return;
                }

                try
                {
                    wait(SocketTransport.getTimeout());
                }
                catch (Exception e) {}
            }

            if (stopped)
            {
                return;
            }

            try
            {
                SocketTransport.sendPing(owner, 240, null);
            }
            catch (Exception e)
            {
                ScreenManager.showError(e.toString());

                if (owner.connected)
                {
                    SocketTransport.getListener(owner).onConnectionLost();
                    SocketTransport.closeConnection(owner);
                }
            }
        }
    }

    static
    {
        CalraRel.classLoaded("cy");
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("cy");
    }

    public static void staticSuperCleaningRoutine() {}
}
