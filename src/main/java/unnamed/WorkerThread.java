/*
 * Reads incoming data for a SocketTransport in a loop until asked to stop; on a failure it closes
 * a still-connected transport and tells its listener.
 */
package unnamed;

import calrarel.CalraRel;

final class WorkerThread
    extends Thread
{
    /**
     * Volatile, so a stop requested from another thread is seen by the loop; it is checked only
     * between calls, so a call in progress finishes first.
     */
    private volatile boolean _stopRequested;
    private SocketTransport _engine;

    static
    {
        CalraRel.classLoaded("fz");
    }

    WorkerThread(SocketTransport engine)
    {
        this._engine = engine;
        this._stopRequested = false;
    }

    public final void requestStop()
    {
        this._stopRequested = true;
    }

    public final void run()
    {
        try
        {
            while (!this._stopRequested)
                SocketTransport.processIncoming(this._engine);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (this._engine.connected)
            {
                SocketTransport.closeConnection(this._engine);
                if (SocketTransport.getListener(this._engine) != null)
                    SocketTransport.getListener(this._engine).onConnectionLost();
            }
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("fz");
    }

    public static void staticSuperCleaningRoutine()
    {}
}
