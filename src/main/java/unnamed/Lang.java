package unnamed;

/** The browser's strings under the name the file manager reads them by: the ids of StringTable. */
public final class Lang extends StringTable
{
}
