/*
 * A form that moves one buddy to another group. show fills a read-only label with the buddy's
 * display name and a drop-down with labels from rows whose context id equals the buddy's key, and
 * remembers the buddy and its current group. Move sends the change to the session, applies it to
 * the roster and returns to the main screen; Cancel only returns.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

import shm.mobile.shmessenger.Main;

public final class MoveBuddyScreen
  extends FormPanel
  implements MenuListener
{
  private final MenuItem moveCommand = new MenuItem(this, Strings.get("moveBuddyCmdMove"));
  private final MenuItem cancelCommand = new MenuItem(this, Strings.get("shGUICmdCancel"));
  private final String titleText = Strings.get("moveBuddyTitle");
  private final String labelText = Strings.get("moveBuddyLabel");
  private TextEditor inputField;
  private DropDownList buddyList;
  private NamedId targetBuddy;
  private String groupName;
  
  static
  {
    CalraRel.classLoaded("cm");
  }
  
  public MoveBuddyScreen(Panel parent)
  {
    super(parent, new VerticalLayout());
    setTitle(this.titleText);
    this.inputField = new TextEditor(this);
    // Read-only, so the field just shows the formatted prompt.
    this.inputField.setEditable(false);
    this.buddyList = new DropDownList(this);
    addComponent(this.inputField);
    addComponent(this.buddyList);
    addCommand(this.moveCommand);
    setRightCommand(this.cancelCommand);
    setCommandListener(this);
  }
  
  public final void show(Vector rows, String group, NamedId buddy)
  {
    this.groupName = group;
    this.targetBuddy = buddy;
    this.inputField.setText(Strings.format(this.labelText, new String[] { buddy.displayName }));
    this.buddyList.clear();
    for (int i = 0; i < rows.size(); i++)
    {
      RowItem row = (RowItem)rows.elementAt(i);
      RowContext entry = row.context;
      // Rows from other accounts are skipped: a buddy with key 2 only gets labels from rows whose
      // context id is 2.
      if (entry.id == buddy.key) {
        this.buddyList.addItem(entry.label);
      }
    }
    setFocus(this.buddyList);
  }
  
  public final void onCommand(MenuItem command)
  {
    if (command.equals(this.moveCommand))
    {
      // The selected label becomes the new group name. It is sent to both the session and the
      // roster together with the old group name stored by show.
      String newGroup = (String)this.buddyList.getSelectedItem();
      Main.session.moveBuddy(this.targetBuddy.key, this.targetBuddy.name, this.groupName, newGroup);
      AppController.instance.rosterScreen.moveBuddy(this.targetBuddy, this.groupName, newGroup);
      AppController.instance.showMainScreen();
      return;
    }
    if (command.equals(this.cancelCommand)) {
      AppController.instance.showMainScreen();
    }
  }
  
  // Repeats the static initialiser for CalraRel.
  public static void staticClinitSuperClone()
  {
    CalraRel.classLoaded("cm");
  }
  
  // Nothing static to release.
  public static void staticSuperCleaningRoutine() {}
}
