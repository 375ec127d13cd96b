package unnamed;

import calrarel.CalraRel;

/**
 * A piece of the browser's work run on a thread of its own: kind 14 starts the camera, 15 takes a
 * picture; the file manager's 20 lists a folder, 5 pastes, 6 renames, 7 deletes.
 */
public final class Task extends Thread
{
	private final int kind;
	private final Object target;

	static
	{
		CalraRel.classLoaded("e");
	}

	public Task(int kind, Object target)
	{
		this.kind = kind;
		this.target = target;
	}

	public void run()
	{
		// run only calls execute, so the same work can also be done on the calling thread by
		// calling execute directly.
		execute();
	}

	public void execute()
	{
		// A kind not listed here does nothing.
		switch (kind)
		{
			case 14:
				((CameraCanvas) target).startCamera();
				break;
			case 15:
				((CameraCanvas) target).takeSnapshot();
				break;
			case 20:
				// For 20 the target is an array holding the FileBrowser, the Widget and the path,
				// in that order.
				Object[] listing = (Object[]) target;
				((FileBrowser) listing[0]).browsePath((Widget) listing[1], (String) listing[2]);
				break;
			case 5:
				((FileBrowser) target).finishWrite();
				break;
			case 6:
				((FileBrowser) target).finishRename();
				break;
			case 7:
				((FileBrowser) target).finishDelete();
				break;
		}
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("e");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
