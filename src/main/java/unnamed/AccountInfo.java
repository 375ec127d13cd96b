/*
 * Holds one account's data as public mutable fields that other classes read and write directly,
 * with defaults such as state 1 and previousState -1; it has no behaviour of its own. Loading the
 * class passes tag c to CalraRel.classLoaded, and staticClinitSuperClone makes the same call
 * again.
 */
package unnamed;

import calrarel.CalraRel;

public final class AccountInfo
{
    public String userId = null;
    public String displayName = null;
    public String statusText = null;
    public String avatarUrl = null;
    public int flags = 0;
    public byte state = 1;
    public byte previousState = -1;
    public Object extra = null;
    public byte[] avatarData = null;
    public String nickname = null;
    public String email = null;
    public String phone = null;
    public int groupId = 0;
    public int unreadCount = 0;
    public FileAccess session = null;
    public int lastSeen = 0;
    public int retries = 0;
    public long timestamp = 0;
    public int errorCode = 0;

    static
    {
        CalraRel.classLoaded("c");
    }

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("c");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
