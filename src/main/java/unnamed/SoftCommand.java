package unnamed;

/** A command of a screen drawn on the main screen, shown over a soft key. */
public final class SoftCommand
{
	public final String label;
	/** The screen's own number for it; -1 when it is told apart by identity. */
	public final short id;

	/**
	 * Both fields are final, so a command cannot be relabelled, only replaced.
	 */
	public SoftCommand(String label, short id)
	{
		this.label = label;
		this.id = id;
	}
}
