/*
 * Routes a string key to one static hook on a fixed set of classes, so callers can reset or clear
 * class-level state by name rather than by referring to each class. reinitClass calls the matched
 * class's staticClinitSuperClone, and cleanClass calls its staticSuperCleaningRoutine. Both
 * methods walk the same chain of exact, case-sensitive string comparisons, with the same keys in
 * the same order and the same target classes, and the first match makes the single call. A key
 * that matches nothing is ignored without error, and a null key throws a NullPointerException at
 * the first equals call. The class keeps no state of its own.
 */
package calrarel;

/**
 * Declared abstract and holding only static methods, so it cannot be instantiated directly and is
 * used through calls on the class name alone.
 */
public abstract class ClassManager
{
	// Re-runs the static initializer of the class registered under the given name.
	public static void reinitClass ( String cls )
	{
		// Each branch compares with String.equals, so matching is exact and case-sensitive: "AU"
		// or " au" falls through every branch and the call does nothing. The checks form one
		// else-if chain, so at most one hook runs per call. A key near the bottom, such as "ga",
		// is compared against every earlier key first, so lookup cost grows with how far down the
		// chain a key sits.
		if ( cls.equals( "au" ) )
		{
			// The hook call has no surrounding try, so any exception it throws passes straight to
			// the caller of reinitClass, and no later branch is tried.
			unnamed.ManagedAu.staticClinitSuperClone( );
		}
		else if ( cls.equals( "as" ) )
		{
			// Every target exposes its hook as a static method called through the class name, so
			// no instance of the target is needed and none is created here.
			unnamed.ManagedAs.staticClinitSuperClone( );
		}
		else if ( cls.equals( "aw" ) )
		{
			unnamed.ManagedAw.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ag" ) )
		{
			// Here the key does not follow the target's name: "ag" leads to Candidate. To find
			// which class a key resets, read the branch body rather than inferring it from the
			// string.
			unnamed.Candidate.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ac" ) )
		{
			unnamed.ManagedAc.staticClinitSuperClone( );
		}
		else if ( cls.equals( "t" ) )
		{
			unnamed.ManagedT.staticClinitSuperClone( );
		}
		else if ( cls.equals( "y" ) )
		{
			unnamed.ManagedY.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ae" ) )
		{
			unnamed.ManagedAe.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ab" ) )
		{
			unnamed.PageNavigator.staticClinitSuperClone( );
		}
		else if ( cls.equals( "bb" ) )
		{
			unnamed.Widget.staticClinitSuperClone( );
		}
		else if ( cls.equals( "v" ) )
		{
			unnamed.ListNode.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ay" ) )
		{
			unnamed.ByteReader.staticClinitSuperClone( );
		}
		else if ( cls.equals( "w" ) )
		{
			unnamed.ManagedW.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ap" ) )
		{
			unnamed.ManagedAp.staticClinitSuperClone( );
		}
		else if ( cls.equals( "aq" ) )
		{
			unnamed.Updatable.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ar" ) )
		{
			unnamed.ManagedAr.staticClinitSuperClone( );
		}
		else if ( cls.equals( "a" ) )
		{
			// The single-letter key "a" is distinct from the package-qualified key ending in ".a"
			// further down. Because equals compares whole strings, neither key can trigger the
			// other's branch.
			unnamed.MultiTapCanvas.staticClinitSuperClone( );
		}
		else if ( cls.equals( "i" ) )
		{
			unnamed.FileBrowser.staticClinitSuperClone( );
		}
		else if ( cls.equals( "g" ) )
		{
			unnamed.Node.staticClinitSuperClone( );
		}
		else if ( cls.equals( "d" ) )
		{
			unnamed.ManagedD.staticClinitSuperClone( );
		}
		else if ( cls.equals( "f" ) )
		{
			unnamed.TimedAction.staticClinitSuperClone( );
		}
		else if ( cls.equals( "b" ) )
		{
			// Keys that are prefixes of other keys, such as "b" and "bb" or "c" and "cc", never
			// collide, because a branch fires only when the entire string matches.
			unnamed.Bootstrap.staticClinitSuperClone( );
		}
		else if ( cls.equals( "c" ) )
		{
			unnamed.AccountInfo.staticClinitSuperClone( );
		}
		else if ( cls.equals( "j" ) )
		{
			unnamed.ManagedJ.staticClinitSuperClone( );
		}
		else if ( cls.equals( "e" ) )
		{
			unnamed.Task.staticClinitSuperClone( );
		}
		else if ( cls.equals( "k" ) )
		{
			unnamed.ManagedK.staticClinitSuperClone( );
		}
		else if ( cls.equals( "h" ) )
		{
			unnamed.CameraCanvas.staticClinitSuperClone( );
		}
		else if ( cls.equals( "l" ) )
		{
			unnamed.StringTable.staticClinitSuperClone( );
		}
		else if ( cls.equals( "r" ) )
		{
			unnamed.LoadingScreen.staticClinitSuperClone( );
		}
		else if ( cls.equals( "o" ) )
		{
			unnamed.AppState.staticClinitSuperClone( );
		}
		else if ( cls.equals( "q" ) )
		{
			unnamed.WindowManager.staticClinitSuperClone( );
		}
		else if ( cls.equals( "n" ) )
		{
			unnamed.Page.staticClinitSuperClone( );
		}
		else if ( cls.equals( "s" ) )
		{
			unnamed.ManagedS.staticClinitSuperClone( );
		}
		else if ( cls.equals( "m" ) )
		{
			unnamed.ManagedM.staticClinitSuperClone( );
		}
		else if ( cls.equals( "u" ) )
		{
			unnamed.KeyMapper.staticClinitSuperClone( );
		}
		else if ( cls.equals( "z" ) )
		{
			unnamed.ManagedZ.staticClinitSuperClone( );
		}
		else if ( cls.equals( "aj" ) )
		{
			unnamed.ManagedAj.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ai" ) )
		{
			unnamed.LocalFileAccess.staticClinitSuperClone( );
		}
		else if ( cls.equals( "al" ) )
		{
			unnamed.ManagedAl.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ak" ) )
		{
			unnamed.Pulser.staticClinitSuperClone( );
		}
		else if ( cls.equals( "af" ) )
		{
			unnamed.FileAccess.staticClinitSuperClone( );
		}
		else if ( cls.equals( "an" ) )
		{
			unnamed.RmsFileAccess.staticClinitSuperClone( );
		}
		else if ( cls.equals( "am" ) )
		{
			unnamed.RemoteFileAccess.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ah" ) )
		{
			unnamed.ManagedAh.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ao" ) )
		{
			unnamed.GraphicsWrapper.staticClinitSuperClone( );
		}
		else if ( cls.equals( "x" ) )
		{
			unnamed.ManagedX.staticClinitSuperClone( );
		}
		else if ( cls.equals( "aa" ) )
		{
			unnamed.TextMetrics.staticClinitSuperClone( );
		}
		else if ( cls.equals( "az" ) )
		{
			unnamed.ManagedAz.staticClinitSuperClone( );
		}
		else if ( cls.equals( "av" ) )
		{
			unnamed.ManagedAv.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ax" ) )
		{
			unnamed.ManagedAx.staticClinitSuperClone( );
		}
		else if ( cls.equals( "at" ) )
		{
			unnamed.ManagedAt.staticClinitSuperClone( );
		}
		else if ( cls.equals( "cn.uc.application.app.WebClient" ) )
		{
			// This target lives outside the unnamed package, so the file will not compile unless
			// that package is available too.
			cn.uc.application.app.WebClient.staticClinitSuperClone( );
		}
		else if ( cls.equals( "dz" ) )
		{
			unnamed.TouchBar.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ea" ) )
		{
			unnamed.MaskedTextField.staticClinitSuperClone( );
		}
		else if ( cls.equals( "eb" ) )
		{
			unnamed.ScreenManager.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ec" ) )
		{
			unnamed.FileChooser.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ed" ) )
		{
			unnamed.LinkedMessageView.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ee" ) )
		{
			unnamed.ProgressBar.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ef" ) )
		{
			unnamed.CreateGroupScreen.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ej" ) )
		{
			unnamed.Checkbox.staticClinitSuperClone( );
		}
		else if ( cls.equals( "el" ) )
		{
			unnamed.CharPicker.staticClinitSuperClone( );
		}
		else if ( cls.equals( "eq" ) )
		{
			unnamed.IntPair.staticClinitSuperClone( );
		}
		else if ( cls.equals( "er" ) )
		{
			unnamed.NamedListItem.staticClinitSuperClone( );
		}
		else if ( cls.equals( "es" ) )
		{
			unnamed.BuddyInfo.staticClinitSuperClone( );
		}
		else if ( cls.equals( "eu" ) )
		{
			unnamed.StatusScreen.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ew" ) )
		{
			unnamed.ServerConnection.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ex" ) )
		{
			unnamed.CommandDispatcher.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ez" ) )
		{
			unnamed.RunnableQueue.staticClinitSuperClone( );
		}
		else if ( cls.equals( "fb" ) )
		{
			unnamed.IgnoreListScreen.staticClinitSuperClone( );
		}
		else if ( cls.equals( "fc" ) )
		{
			unnamed.ConnectionOwner.staticClinitSuperClone( );
		}
		else if ( cls.equals( "bd" ) )
		{
			unnamed.ManagedBd.staticClinitSuperClone( );
		}
		else if ( cls.equals( "be" ) )
		{
			unnamed.ScrollBar.staticClinitSuperClone( );
		}
		else if ( cls.equals( "bg" ) )
		{
			unnamed.ManagedBg.staticClinitSuperClone( );
		}
		else if ( cls.equals( "bh" ) )
		{
			unnamed.PopupMenu.staticClinitSuperClone( );
		}
		else if ( cls.equals( "bi" ) )
		{
			unnamed.CenteredPanel.staticClinitSuperClone( );
		}
		else if ( cls.equals( "bj" ) )
		{
			// The two transport classes sit under the separate keys "bj" and "bz". Each call runs
			// only the one hook its key selects, so resetting both takes two calls.
			unnamed.SocketTransport.staticClinitSuperClone( );
		}
		else if ( cls.equals( "bk" ) )
		{
			unnamed.BlockInput.staticClinitSuperClone( );
		}
		else if ( cls.equals( "bl" ) )
		{
			unnamed.ListEntry.staticClinitSuperClone( );
		}
		else if ( cls.equals( "bm" ) )
		{
			unnamed.ClipboardHolder.staticClinitSuperClone( );
		}
		else if ( cls.equals( "bo" ) )
		{
			unnamed.ConfirmDialog.staticClinitSuperClone( );
		}
		else if ( cls.equals( "bp" ) )
		{
			unnamed.NoOpHandler.staticClinitSuperClone( );
		}
		else if ( cls.equals( "br" ) )
		{
			unnamed.CopyableTextField.staticClinitSuperClone( );
		}
		else if ( cls.equals( "bw" ) )
		{
			unnamed.MenuItem.staticClinitSuperClone( );
		}
		else if ( cls.equals( "bx" ) )
		{
			unnamed.TextPrompt.staticClinitSuperClone( );
		}
		else if ( cls.equals( "by" ) )
		{
			unnamed.Cell.staticClinitSuperClone( );
		}
		else if ( cls.equals( "bz" ) )
		{
			unnamed.Transport.staticClinitSuperClone( );
		}
		else if ( cls.equals( "cc" ) )
		{
			unnamed.Toast.staticClinitSuperClone( );
		}
		else if ( cls.equals( "cf" ) )
		{
			unnamed.AccountListScreen.staticClinitSuperClone( );
		}
		else if ( cls.equals( "cg" ) )
		{
			unnamed.ChatScreen.staticClinitSuperClone( );
		}
		else if ( cls.equals( "cm" ) )
		{
			unnamed.MoveBuddyScreen.staticClinitSuperClone( );
		}
		else if ( cls.equals( "cn" ) )
		{
			// "cn" matches only the two-character string. It does not catch the longer
			// package-qualified key that also begins with "cn", which has its own branch above.
			// Both branches need a full match, so their relative order has no effect on which one
			// runs.
			unnamed.BuddyGroup.staticClinitSuperClone( );
		}
		else if ( cls.equals( "co" ) )
		{
			unnamed.HighlightLabel.staticClinitSuperClone( );
		}
		else if ( cls.equals( "cp" ) )
		{
			unnamed.InputPromptScreen.staticClinitSuperClone( );
		}
		else if ( cls.equals( "cr" ) )
		{
			unnamed.AppController.staticClinitSuperClone( );
		}
		else if ( cls.equals( "cs" ) )
		{
			unnamed.CameraForm.staticClinitSuperClone( );
		}
		else if ( cls.equals( "cu" ) )
		{
			unnamed.SmileySelector.staticClinitSuperClone( );
		}
		else if ( cls.equals( "cw" ) )
		{
			unnamed.InfoDialog.staticClinitSuperClone( );
		}
		else if ( cls.equals( "cx" ) )
		{
			unnamed.NamedId.staticClinitSuperClone( );
		}
		else if ( cls.equals( "cz" ) )
		{
			// "cz" maps to FormPanel and "fe" to Panel; the key alone does not reveal the class, so
			// check this table before reusing a key.
			unnamed.FormPanel.staticClinitSuperClone( );
		}
		else if ( cls.equals( "fe" ) )
		{
			unnamed.Panel.staticClinitSuperClone( );
		}
		else if ( cls.equals( "dc" ) )
		{
			unnamed.BaseWidget.staticClinitSuperClone( );
		}
		else if ( cls.equals( "df" ) )
		{
			unnamed.ThemeListItem.staticClinitSuperClone( );
		}
		else if ( cls.equals( "dg" ) )
		{
			unnamed.SettingsForm.staticClinitSuperClone( );
		}
		else if ( cls.equals( "dj" ) )
		{
			unnamed.ItemPair.staticClinitSuperClone( );
		}
		else if ( cls.equals( "dl" ) )
		{
			unnamed.AddBuddyForm.staticClinitSuperClone( );
		}
		else if ( cls.equals( "dm" ) )
		{
			unnamed.DropDownList.staticClinitSuperClone( );
		}
		else if ( cls.equals( "dn" ) )
		{
			unnamed.ValueSlider.staticClinitSuperClone( );
		}
		else if ( cls.equals( "do" ) )
		{
			// "do" is a Java keyword, but here it is only string content, so this branch behaves
			// like every other one.
			unnamed.ThemeLoader.staticClinitSuperClone( );
		}
		else if ( cls.equals( "dq" ) )
		{
			unnamed.ChildWidget.staticClinitSuperClone( );
		}
		else if ( cls.equals( "dr" ) )
		{
			unnamed.ManagedDr.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ds" ) )
		{
			unnamed.ManagedDs.staticClinitSuperClone( );
		}
		else if ( cls.equals( "dt" ) )
		{
			unnamed.ManagedDt.staticClinitSuperClone( );
		}
		else if ( cls.equals( "du" ) )
		{
			unnamed.ManagedDu.staticClinitSuperClone( );
		}
		else if ( cls.equals( "dv" ) )
		{
			unnamed.ManagedDv.staticClinitSuperClone( );
		}
		else if ( cls.equals( "dw" ) )
		{
			unnamed.ManagedDw.staticClinitSuperClone( );
		}
		else if ( cls.equals( "dx" ) )
		{
			unnamed.Cipher.staticClinitSuperClone( );
		}
		else if ( cls.equals( "dy" ) )
		{
			unnamed.ThemeItem.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ff" ) )
		{
			unnamed.Component.staticClinitSuperClone( );
		}
		else if ( cls.equals( "fg" ) )
		{
			unnamed.ManagedFg.staticClinitSuperClone( );
		}
		else if ( cls.equals( "fh" ) )
		{
			unnamed.Strings.staticClinitSuperClone( );
		}
		else if ( cls.equals( "fi" ) )
		{
			unnamed.Container.staticClinitSuperClone( );
		}
		else if ( cls.equals( "fj" ) )
		{
			unnamed.ManagedFj.staticClinitSuperClone( );
		}
		else if ( cls.equals( "fk" ) )
		{
			unnamed.TextEditor.staticClinitSuperClone( );
		}
		else if ( cls.equals( "fm" ) )
		{
			unnamed.StoreImageReader.staticClinitSuperClone( );
		}
		else if ( cls.equals( "fn" ) )
		{
			unnamed.DefaultScreen.staticClinitSuperClone( );
		}
		else if ( cls.equals( "fp" ) )
		{
			unnamed.GroupMessageForm.staticClinitSuperClone( );
		}
		else if ( cls.equals( "fs" ) )
		{
			unnamed.KeyInput.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ft" ) )
		{
			unnamed.EmptyScreen.staticClinitSuperClone( );
		}
		else if ( cls.equals( "shm.mobile.shmessenger.a" ) )
		{
			// The last segment of this key differs from its target: ".a" leads to ServerSession,
			// while the next key's last segment matches its class, Main. Both keys must be passed
			// as the full dotted string.
			shm.mobile.shmessenger.ServerSession.staticClinitSuperClone( );
		}
		else if ( cls.equals( "shm.mobile.shmessenger.Main" ) )
		{
			shm.mobile.shmessenger.Main.staticClinitSuperClone( );
		}
		else if ( cls.equals( "fv" ) )
		{
			unnamed.LoginForm.staticClinitSuperClone( );
		}
		else if ( cls.equals( "fw" ) )
		{
			unnamed.VerticalLayout.staticClinitSuperClone( );
		}
		else if ( cls.equals( "fx" ) )
		{
			unnamed.RowContext.staticClinitSuperClone( );
		}
		else if ( cls.equals( "ga" ) )
		{
			// The chain ends without a final else, so an unknown or misspelled key returns
			// silently and leaves every class untouched. When adding a class, append its branch
			// here and the matching branch at the end of cleanClass, using the identical key in
			// both.
			unnamed.RowItem.staticClinitSuperClone( );
		}
	}
	
	// Clears the static state of the class registered under the given name.
	public static void cleanClass ( String cls )
	{
		// Same key table as reinitClass, branch for branch. A key that reinitialises a class there
		// clears that same class here, so a caller can use one key for both operations. As in
		// reinitClass, a null key throws at this first equals call and an unknown key is ignored.
		if ( cls.equals( "au" ) )
		{
			// The cleaning hook is called with no surrounding try, so a failure inside it
			// propagates out of cleanClass and no other class is touched.
			unnamed.ManagedAu.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "as" ) )
		{
			unnamed.ManagedAs.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "aw" ) )
		{
			unnamed.ManagedAw.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ag" ) )
		{
			// "ag" again leads to Candidate, matching reinitClass. If this mapping changes, change
			// both branches together, or the two methods will act on different classes for the
			// same key.
			unnamed.Candidate.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ac" ) )
		{
			unnamed.ManagedAc.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "t" ) )
		{
			unnamed.ManagedT.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "y" ) )
		{
			unnamed.ManagedY.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ae" ) )
		{
			unnamed.ManagedAe.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ab" ) )
		{
			unnamed.PageNavigator.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "bb" ) )
		{
			unnamed.Widget.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "v" ) )
		{
			unnamed.ListNode.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ay" ) )
		{
			unnamed.ByteReader.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "w" ) )
		{
			unnamed.ManagedW.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ap" ) )
		{
			unnamed.ManagedAp.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "aq" ) )
		{
			unnamed.Updatable.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ar" ) )
		{
			unnamed.ManagedAr.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "a" ) )
		{
			unnamed.MultiTapCanvas.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "i" ) )
		{
			unnamed.FileBrowser.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "g" ) )
		{
			unnamed.Node.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "d" ) )
		{
			unnamed.ManagedD.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "f" ) )
		{
			unnamed.TimedAction.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "b" ) )
		{
			unnamed.Bootstrap.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "c" ) )
		{
			unnamed.AccountInfo.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "j" ) )
		{
			unnamed.ManagedJ.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "e" ) )
		{
			unnamed.Task.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "k" ) )
		{
			unnamed.ManagedK.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "h" ) )
		{
			unnamed.CameraCanvas.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "l" ) )
		{
			unnamed.StringTable.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "r" ) )
		{
			unnamed.LoadingScreen.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "o" ) )
		{
			unnamed.AppState.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "q" ) )
		{
			unnamed.WindowManager.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "n" ) )
		{
			unnamed.Page.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "s" ) )
		{
			unnamed.ManagedS.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "m" ) )
		{
			unnamed.ManagedM.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "u" ) )
		{
			unnamed.KeyMapper.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "z" ) )
		{
			unnamed.ManagedZ.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "aj" ) )
		{
			unnamed.ManagedAj.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ai" ) )
		{
			// The four file-access classes sit under unrelated keys: "ai", "af", "an" and "am".
			// cleanClass calls only the one hook its key names, so clearing all four takes four
			// calls with four keys.
			unnamed.LocalFileAccess.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "al" ) )
		{
			unnamed.ManagedAl.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ak" ) )
		{
			unnamed.Pulser.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "af" ) )
		{
			unnamed.FileAccess.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "an" ) )
		{
			unnamed.RmsFileAccess.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "am" ) )
		{
			unnamed.RemoteFileAccess.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ah" ) )
		{
			unnamed.ManagedAh.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ao" ) )
		{
			unnamed.GraphicsWrapper.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "x" ) )
		{
			unnamed.ManagedX.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "aa" ) )
		{
			unnamed.TextMetrics.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "az" ) )
		{
			unnamed.ManagedAz.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "av" ) )
		{
			unnamed.ManagedAv.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ax" ) )
		{
			unnamed.ManagedAx.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "at" ) )
		{
			unnamed.ManagedAt.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "cn.uc.application.app.WebClient" ) )
		{
			// The package-qualified key is needed here too. Passing the short class name alone
			// matches no branch and clears nothing.
			cn.uc.application.app.WebClient.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "dz" ) )
		{
			unnamed.TouchBar.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ea" ) )
		{
			unnamed.MaskedTextField.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "eb" ) )
		{
			unnamed.ScreenManager.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ec" ) )
		{
			unnamed.FileChooser.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ed" ) )
		{
			unnamed.LinkedMessageView.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ee" ) )
		{
			unnamed.ProgressBar.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ef" ) )
		{
			unnamed.CreateGroupScreen.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ej" ) )
		{
			unnamed.Checkbox.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "el" ) )
		{
			unnamed.CharPicker.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "eq" ) )
		{
			unnamed.IntPair.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "er" ) )
		{
			unnamed.NamedListItem.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "es" ) )
		{
			unnamed.BuddyInfo.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "eu" ) )
		{
			unnamed.StatusScreen.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ew" ) )
		{
			unnamed.ServerConnection.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ex" ) )
		{
			unnamed.CommandDispatcher.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ez" ) )
		{
			unnamed.RunnableQueue.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "fb" ) )
		{
			unnamed.IgnoreListScreen.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "fc" ) )
		{
			unnamed.ConnectionOwner.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "bd" ) )
		{
			unnamed.ManagedBd.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "be" ) )
		{
			unnamed.ScrollBar.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "bg" ) )
		{
			unnamed.ManagedBg.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "bh" ) )
		{
			unnamed.PopupMenu.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "bi" ) )
		{
			unnamed.CenteredPanel.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "bj" ) )
		{
			// As in reinitClass, "bj" and "bz" reach two different transport classes, and each
			// call clears only the class its key names.
			unnamed.SocketTransport.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "bk" ) )
		{
			unnamed.BlockInput.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "bl" ) )
		{
			unnamed.ListEntry.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "bm" ) )
		{
			unnamed.ClipboardHolder.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "bo" ) )
		{
			unnamed.ConfirmDialog.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "bp" ) )
		{
			unnamed.NoOpHandler.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "br" ) )
		{
			unnamed.CopyableTextField.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "bw" ) )
		{
			unnamed.MenuItem.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "bx" ) )
		{
			unnamed.TextPrompt.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "by" ) )
		{
			unnamed.Cell.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "bz" ) )
		{
			unnamed.Transport.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "cc" ) )
		{
			unnamed.Toast.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "cf" ) )
		{
			unnamed.AccountListScreen.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "cg" ) )
		{
			unnamed.ChatScreen.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "cm" ) )
		{
			unnamed.MoveBuddyScreen.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "cn" ) )
		{
			// Only the exact two-character "cn" reaches BuddyGroup. The longer key that starts
			// with the same letters is caught by its own branch above and never gets here.
			unnamed.BuddyGroup.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "co" ) )
		{
			unnamed.HighlightLabel.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "cp" ) )
		{
			unnamed.InputPromptScreen.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "cr" ) )
		{
			unnamed.AppController.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "cs" ) )
		{
			unnamed.CameraForm.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "cu" ) )
		{
			unnamed.SmileySelector.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "cw" ) )
		{
			unnamed.InfoDialog.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "cx" ) )
		{
			unnamed.NamedId.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "cz" ) )
		{
			unnamed.FormPanel.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "fe" ) )
		{
			unnamed.Panel.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "dc" ) )
		{
			unnamed.BaseWidget.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "df" ) )
		{
			unnamed.ThemeListItem.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "dg" ) )
		{
			unnamed.SettingsForm.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "dj" ) )
		{
			unnamed.ItemPair.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "dl" ) )
		{
			unnamed.AddBuddyForm.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "dm" ) )
		{
			unnamed.DropDownList.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "dn" ) )
		{
			unnamed.ValueSlider.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "do" ) )
		{
			unnamed.ThemeLoader.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "dq" ) )
		{
			unnamed.ChildWidget.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "dr" ) )
		{
			unnamed.ManagedDr.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ds" ) )
		{
			unnamed.ManagedDs.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "dt" ) )
		{
			unnamed.ManagedDt.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "du" ) )
		{
			unnamed.ManagedDu.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "dv" ) )
		{
			unnamed.ManagedDv.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "dw" ) )
		{
			unnamed.ManagedDw.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "dx" ) )
		{
			unnamed.Cipher.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "dy" ) )
		{
			unnamed.ThemeItem.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ff" ) )
		{
			unnamed.Component.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "fg" ) )
		{
			unnamed.ManagedFg.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "fh" ) )
		{
			unnamed.Strings.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "fi" ) )
		{
			unnamed.Container.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "fj" ) )
		{
			unnamed.ManagedFj.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "fk" ) )
		{
			unnamed.TextEditor.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "fm" ) )
		{
			unnamed.StoreImageReader.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "fn" ) )
		{
			unnamed.DefaultScreen.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "fp" ) )
		{
			unnamed.GroupMessageForm.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "fs" ) )
		{
			unnamed.KeyInput.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ft" ) )
		{
			unnamed.EmptyScreen.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "shm.mobile.shmessenger.a" ) )
		{
			// The key ending in ".a" clears ServerSession, the same mapping reinitClass uses, so
			// both methods must receive the full dotted string.
			shm.mobile.shmessenger.ServerSession.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "shm.mobile.shmessenger.Main" ) )
		{
			shm.mobile.shmessenger.Main.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "fv" ) )
		{
			unnamed.LoginForm.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "fw" ) )
		{
			unnamed.VerticalLayout.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "fx" ) )
		{
			unnamed.RowContext.staticSuperCleaningRoutine( );
		}
		else if ( cls.equals( "ga" ) )
		{
			// This is the last branch and no else follows it, so any other key leaves cleanClass
			// with nothing cleared and no error. A new entry belongs both here and at the end of
			// reinitClass, with the same key and target.
			unnamed.RowItem.staticSuperCleaningRoutine( );
		}
	}

}
