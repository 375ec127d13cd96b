/*
 * Pairs an integer key with a name; displayName starts equal to name and useCount starts at 1.
 * matches compares only name and key, ignoring displayName, useCount and flagged, and throws if o
 * or o.name is null.
 */
package unnamed;

import calrarel.CalraRel;

public final class NamedId
{
    public String name;
    public String displayName;
    public int key;
    public int useCount;
    public boolean flagged;

    public NamedId(int k, String v)
    {
        name = v;
        displayName = v;
        key = k;
        useCount = 1;
    }

    public final boolean matches(NamedId o)
    {
        if (o.name.equals(name) && o.key == key)
        {
            return true;
        }

        return false;
    }

    static
    {
        CalraRel.classLoaded("cx");
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("cx");
    }

    public static void staticSuperCleaningRoutine() {}
}
