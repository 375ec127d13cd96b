package unnamed;

import calrarel.CalraRel;

/** A piece of the browser's work run on a thread of its own: kind 14 starts the camera, 15 takes a picture. */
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
		execute();
	}

	public void execute()
	{
		switch (kind)
		{
			case 14:
				((CameraCanvas) target).startCamera();
				break;
			case 15:
				((CameraCanvas) target).takeSnapshot();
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
