package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

import shm.mobile.shmessenger.Main;

/**
 * The add buddy menu.
 */
public final class AddBuddyForm extends FormPanel implements ChoiceListener, MenuListener
{
	/**
	 * Menu title label.
	 */
	private static String title;
	
	/**
	 * "Contact already exists" message.
	 */
	private static String alreadyExistsMsg;
	
	/**
	 * ID field label.
	 */
	private static String idLabel;
	
	/**
	 * Account field label.
	 */
	private static String accountLabel;
	
	/**
	 * Group field label.
	 */
	private static String groupLabel;
	
	/**
	 * Add command label.
	 */
	private static String addCmdLabel;
	
	/**
	 * Cancel command label.
	 */
	private static String cancelLabel;
	
	/**
	 * These labels are static and set in the static initializer, which runs before any instance
	 * field is built.
	 */
	private final MenuItem addCommand = new MenuItem(this, addCmdLabel);
	private final MenuItem cancelCommand = new MenuItem(this, cancelLabel);
	
	private Container idField;
	private DropDownList groupList;
	private DropDownList accountList;
	
	private Vector groupEntries;
	private int[] accountIndexes;
	
	static
	{
		CalraRel.classLoaded("dl");
		title = Strings.get("addBuddyTitle");
		alreadyExistsMsg = Strings.get("addBuddyAlreadyExists");
		idLabel = Strings.get("addBuddyId");
		accountLabel = Strings.get("addBuddyAccount");
		groupLabel = Strings.get("addBuddyGroup");
		addCmdLabel = Strings.get("addBuddyCmdAdd");
		cancelLabel = Strings.get("shGUICmdCancel");
	}
	
	/**
	 * Initializes the add buddy form.
	 * @param parent The parent panel.
	 */
	public AddBuddyForm(Panel parent)
	{
		super(parent, new VerticalLayout());
		
		setTitle(title);
		idField = new Container(this, idLabel);
		accountList = new DropDownList(this, accountLabel);
		accountList.setListener(this);
		groupList = new DropDownList(this, groupLabel);
		addComponent(idField);
		addComponent(accountList);
		addComponent(groupList);
		addCommand(addCommand);
		setRightCommand(cancelCommand);
		setCommandListener(this);
	}
	
	/**
	 * Populates the group list corresponding to the account index.
	 * @param account The account index.
	 */
	private void populateGroups(int account)
	{
		groupList.clear();
		
		// Only groups whose owning key matches the account index are listed.
		for (int i = 0; i < groupEntries.size(); ++i)
		{
			RowItem ri = (RowItem)groupEntries.elementAt(i);
			
			if (ri.context.id == account)
			{
				groupList.addItem(ri.context.label); 
			}
		}
	}
	
	/**
	 * Presents the add buddy screen.
	 * @param groupEntries The group rows to choose from.
	 * @param initId The initial ID.
	 * @param initAccount The account index to preselect.
	 */
	public final void showFor(Vector groupEntries, String initId, int initAccount)
	{
		// Sized for every account, but only the first accountList.size() slots are filled.
		accountIndexes = new int[Main.accounts.size()];
		this.groupEntries = groupEntries;
		idField.setText(initId);
		accountList.clear();
		
		for (int j = 0; j < Main.accounts.size(); ++j)
		{
			BuddyInfo bi = (BuddyInfo)Main.accounts.elementAt(j);
				
			// Only online accounts holding permission bit 512 are offered.
			if (bi.online && Main.hasPermission(bi.id, 512))
			{
				accountList.addItem(ChatConstants.serviceNames[bi.id >> 4] + " (" + 
					bi.displayName + ")");
				// Maps each list row back to its account index, since skipped accounts make the
				// two differ.
				accountIndexes[accountList.size() - 1] = bi.id;
					
				if (initAccount == bi.id)
				{
					accountList.setSelectedIndex(accountList.size() - 1);
				}
			}
		}
		
		// With no eligible account an error is shown and the form is not pushed.
		if (accountList.size() == 0)
		{
			ScreenManager.showInfo(AppController.featureNotSupportedErr);
		}
		else
		{
			populateGroups(accountIndexes[accountList.getSelectedIndex()]);
			setFocus(idField);
			screenManager.pushScreen(this);
		}
	}
	
	/**
	 * Event handler for list selection.
	 */
	public final void onChoiceChanged(int index)
	{
		populateGroups(accountIndexes[accountList.getSelectedIndex()]);
	}
	
	/**
	 * Event handler for MenuItems.
	 */
	public final void onCommand(MenuItem item)
	{
		if (item == addCommand)
		{
			BuddyInfo bi = Main.findAccount(accountIndexes[accountList.getSelectedIndex()]);
	
			String id = idField.getText();
			
			// An inactive account or an empty ID closes the form without adding anything.
			if (Main.checkAccountActive(bi.id) && id.length() != 0)
			{
				if (AppController.instance.rosterScreen.findContact(new NamedId(bi.id, id)) 
					!= null)
				{
					// The form stays open on a duplicate so the ID can be corrected.
					ScreenManager.showError(alreadyExistsMsg);
					return;
				}
				else
				{
					Main.session.addBuddy(bi.id, idField.getText(), 
						groupList.getSelectedItem().toString());
				}
			}
			
			screenManager.popScreen(this);
		}
		else if  (item == cancelCommand)
		{
			screenManager.popScreen(this);
		}
	}
	
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("dl");
		title = Strings.get("addBuddyTitle");
		alreadyExistsMsg = Strings.get("addBuddyAlreadyExists");
		idLabel = Strings.get("addBuddyId");
		accountLabel = Strings.get("addBuddyAccount");
		groupLabel = Strings.get("addBuddyGroup");
		addCmdLabel = Strings.get("addBuddyCmdAdd");
		cancelLabel = Strings.get("shGUICmdCancel");
	}
	
	public static void staticSuperCleaningRoutine()
	{
	}
}
