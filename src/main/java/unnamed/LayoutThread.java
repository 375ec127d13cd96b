/*
 * Background consumer that lays out queued widget items and renders them into a shared cache.
 * Producers append Object[5] tasks to tasks and notify lock. run sleeps on lock while the queue is
 * empty, then walks the current tasks in order. For each one it calls layoutItem with the task's
 * ByteReader and view width, and on success stores a render under task[2] when nothing is cached
 * yet. It asks the owning AppState to flush updates at most every 300 ms and after the last task,
 * then removes the processed tasks from the front of the queue.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

final class LayoutThread
    extends Thread
{
    Vector tasks;
    Object lock;
    private final AppState owner;

    static
    {
        CalraRel.classLoaded("p");
    }

    LayoutThread(AppState owner)
    {
        this.owner = owner;
        this.tasks = new Vector();
        this.lock = new Object();
    }

    /**
     * Neither loop ends; a Throwable escaping a pass is caught and the outer loop starts the next
     * pass.
     */
    public final void run()
    {
        while (true)
        {
            try
            {
                while (true)
                {
                    // sleep until tasks are queued
                    if (this.tasks == null || this.tasks.size() == 0)
                    {
                        try
                        {
                            synchronized (this.lock)
                            {
                                // Producers add tasks and notify under the same lock.
                                if (this.tasks.size() == 0)
                                    this.lock.wait();
                            }
                        }
                        catch (InterruptedException e)
                        {}
                    }
                    // With flag 262144 set, event 1 is dispatched for the first queued widget
                    // before the pass begins.
                    if (AppState.isFlagSet(262144))
                        try
                        {
                            AppState.dispatchWidgetEvent(1,
                                (Widget)((Object[])this.tasks.elementAt(0))[0]);
                        }
                        catch (Throwable e)
                        {}

                    // Declared outside the loop, so if reading a widget's position fails, the
                    // previous task's values (or -1 for the first) are passed to layoutItem.
                    short left = -1;
                    int top = -1;
                    int x = -1;
                    int y = -1;
                    long lastRepaintTime = System.currentTimeMillis();
                    int i;

                    for (i = 0; i < this.tasks.size(); i++)
                        try
                        {
                            Object[] task = (Object[])this.tasks.elementAt(i);

                            // Null entries and arrays not five long are skipped but still counted
                            // in i, so they are removed with the pass.
                            if (task != null && task.length == 5)
                            {
                                Widget widget = (Widget)task[0];
                                ByteReader decoder = (ByteReader)task[1];
                                int viewW = ((int[])task[3])[0];
                                int viewH = ((int[])task[3])[1];
                                int[] palette = (int[])task[4];

                                // A widget with flag 1 ends the pass; i becomes the queue size, so
                                // every task present at that moment is dropped.
                                if (TextMetrics.hasFlag(widget.flags, 1))
                                {
                                    i = this.tasks.size();
                                    break;
                                }
                                try
                                {
                                    boolean customLayout =
                                        widget.isCustomLayout();

                                    // Custom-layout widgets use baseX, viewWidth and scaled raw
                                    // coordinates; the others use their scroll offsets and raw
                                    // coordinates.
                                    left = customLayout
                                        ? widget.baseX
                                        : widget.scrollX;
                                    top = customLayout
                                        ? widget.viewWidth
                                        : widget.scrollY;
                                    x = customLayout
                                        ? widget.scaleX(widget.rawX)
                                        : widget.rawX;
                                    y = customLayout
                                        ? widget.scaleY(widget.rawY)
                                        : widget.rawY;
                                }
                                catch (Exception e)
                                {}

                                if (widget.layoutItem(decoder, viewW, left,
                                        top, x, y, 0))
                                {
                                    // A render is built only on a cache miss, so an existing entry
                                    // for the same key is kept.
                                    Object cached =
                                        AppState.getCached(task[2]);

                                    if (cached == null)
                                    {
                                        AppState.putCached(task[2],
                                            AppState.renderWidget(widget, viewH,
                                                palette));
                                    }
                                }
                                // repaint at most every 300 ms, and after the last task
                                if (System.currentTimeMillis() -
                                        lastRepaintTime >= 300L)
                                {
                                    widget.markDirty(1);
                                    this.owner.flushUpdates();
                                    lastRepaintTime =
                                        System.currentTimeMillis();
                                }
                                else
                                {
                                    // With ten tasks finishing within 300 ms, the only flush comes
                                    // after the tenth.
                                    if (i == this.tasks.size() - 1)
                                    {
                                        widget.markDirty(1);
                                        this.owner.flushUpdates();
                                    }
                                }
                            }
                        }
                        catch (Throwable e)
                        {}
                    // Drops the tasks of this pass, including tasks skipped by the break; a task
                    // queued since then stays for the next pass.
                    synchronized (this.lock)
                    {
                        while (i-- > 0)
                            this.tasks.removeElementAt(0);
                    }
                }
            }
            catch (Throwable e)
            {}
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("p");
    }

    public static void staticSuperCleaningRoutine()
    {}
}
