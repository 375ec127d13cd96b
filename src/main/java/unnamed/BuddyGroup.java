/*
 * Holds one conference: the id used to find its account and compared with buddy keys, an address
 * that must also match to reuse a chat, a nickname used as the chat title, and its members.
 */
package unnamed;

import java.util.Hashtable;

import calrarel.CalraRel;

public final class BuddyGroup
{
  public int groupId;
  public String nickname;
  public String address;
  /**
   * Member NamedIds keyed by contact name; starts empty.
   */
  public Hashtable contacts = new Hashtable();
  
  static
  {
    CalraRel.classLoaded("cn");
  }
  
  public BuddyGroup(int groupId, String address, String nickname)
  {
    this.address = address;
    this.groupId = groupId;
    this.nickname = nickname;
  }
  
  // Repeats the static initialiser for CalraRel.
  public static void staticClinitSuperClone()
  {
    CalraRel.classLoaded("cn");
  }
  
  // Nothing static to release.
  public static void staticSuperCleaningRoutine() {}
}
