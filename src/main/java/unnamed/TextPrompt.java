/*
 * Text entry that reuses one of two shared TextBoxes, plain or masked, and hands the typed text to
 * a TextSink when OK is pressed. The constructor must run before show, because show uses the
 * static boxes and the instance it sets. show picks a box, fills it and makes it current;
 * commandAction passes the text back and then calls ScreenManager.showDisplay.
 * staticSuperCleaningRoutine clears these statics, so a new TextPrompt is needed after it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;

public final class TextPrompt implements CommandListener
{
    private TextSink listener;
    private static Command okCommand;
    
    private static TextPrompt instance;
    
    private static TextBox plainBox, passwordBox, currentBox;

    static
    {
        CalraRel.classLoaded("bx");
        okCommand = new Command(Strings.get("shGUICmdOK"), 
            Command.OK, 0);
    }
    
    TextPrompt()
    {
        plainBox = new TextBox("", "", 512, TextField.ANY);
        passwordBox = new TextBox("", "", 512, TextField.PASSWORD);
        passwordBox.setConstraints(TextField.PASSWORD);
        
        plainBox.addCommand(okCommand);
        plainBox.setCommandListener(this);
        
        passwordBox.addCommand(okCommand);
        passwordBox.setCommandListener(this);
        
        instance = this;
    }
    
    public static void show(TextSink listener, String title, String value, 
        int constraints)
    {
        // Only a constraints value exactly equal to TextField.PASSWORD selects the masked box;
        // PASSWORD combined with other flags gets the plain one.
        if (constraints == TextField.PASSWORD)
            currentBox = passwordBox;
        else
            currentBox = plainBox;
            
        currentBox.setTitle(title);
        currentBox.setString(value);
        instance.listener = listener;
        ScreenManager.display.setCurrent(currentBox);
    }
    
    public final void commandAction(Command c, Displayable d)
    {
        // CalraRel.previewCommandAction is asked first, and when it returns true the OK handling
        // is skipped.
        if (CalraRel.previewCommandAction(this, c, d))
        {
            return;
        }
        else if (c.equals(okCommand))
        {
            listener.setText(currentBox.getString());
            ScreenManager.showDisplay();
            return;
        }
    }
    
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bx");
        okCommand = new Command(Strings.get("shGUICmdOK"), 
	        Command.OK, 0);

	}

	public static void staticSuperCleaningRoutine() {
        instance = null;
        plainBox = passwordBox = currentBox = null;
	}
}
