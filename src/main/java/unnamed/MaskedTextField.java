package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;

/**
 * A form text field that masks its contents.
 */
public final class MaskedTextField extends Container {
    /**
     * Constraints passed to the text prompt, which then opens its password box; both constructors
     * reset it to the same value.
     */
    private int constraints = TextField.PASSWORD;

    static {
        CalraRel.classLoaded("ea");
    }

    /**
     * Creates a text field.
     * @param parent Parent screen.
     * @param hint Text to display on top of the field.
     */
    public MaskedTextField(Panel parent, String hint) {
        super(parent, hint);
        constraints = TextField.PASSWORD;
    }

    public MaskedTextField(Panel parent) {
        super(parent);
        constraints = TextField.PASSWORD;
    }

    /**
     * Opens the text prompt for editing the field contents.
     */
    public final void performAction() {
        // A null hint becomes an empty prompt title, so the prompt always receives a string.
        TextPrompt.show(this, title == null ? "" : title, getText(), constraints);
    }

    protected final void paint(Graphics g, boolean focused) {
        int textX, textY, textWidth, textHeight;
        char[] text;

        // Nothing is drawn until layout has set the bounds used below.
        if (!laidOut) return;

        g.clipRect(left + 2, top, width - 4, height);

        textX = left + 4 + paddingX;
        textY = top + 4 + paddingY;
        // Text area is inset by 4 pixels plus padding on each side, so a 100-wide field with
        // paddingX 2 leaves 88 pixels.
        textWidth = width - 2 * (4 + paddingX);
        textHeight = height - 2 * (4 + paddingY);

        // Draw hint
        if (title != null) {
            if (focused) {
                g.setColor(ThemeLoader.hintColor);
                g.setFont(ScreenManager.fontSmall);
                g.drawString(title, left + 4, top + 3, Graphics.TOP | Graphics.LEFT);
            }
            // When a hint exists its line is reserved even while unfocused, so the text does not
            // jump when focus changes.
            textY += ScreenManager.fontSmall.getHeight();
            textHeight -= ScreenManager.fontSmall.getHeight();
        }

        // Draw background frame
        ScreenManager.drawStretchedFrame(g, ThemeLoader.inputFrame, left + 4, textY - paddingY,
                                         width - 8, textHeight + 2 * paddingY);

        // Draw text
        g.setFont(ScreenManager.fontSmallBold);
        g.setColor(ThemeLoader.inputTextColor);

        // Mask every character except the one being typed
        text = new char[content.length()];
        for (int i = 0; i < text.length; i++) {
        	text[i] = '*';
        	// Only the character at the cursor is shown in clear while pendingChar is set; every
        	// other position stays masked.
        	if (i == cursor && pendingChar != '\0') {
        		text[i] = content.charAt(cursor);
        	}
        }

        // Keep the cursor within the visible area
        int cx = textX + ScreenManager.fontSmallBold.charsWidth(text, 0, cursor) + scrollX;
        // Scrolls left just enough that the cursor plus the width of the pending character fits at
        // the right edge.
        if (cx + ScreenManager.fontSmallBold.charWidth(pendingChar) > textX + textWidth) {
            scrollX -= cx - textX - textWidth + ScreenManager.fontSmallBold.charWidth(pendingChar);
            cx = textX + ScreenManager.fontSmallBold.charsWidth(text, 0, cursor) + scrollX;
        } else if (cx < textX) {
            scrollX += textX - cx;
            cx = textX + ScreenManager.fontSmallBold.charsWidth(text, 0, cursor) + scrollX;
        }
        // Second clip narrows drawing to the text area so scrolled text does not spill over the
        // frame.
        g.clipRect(textX, top, textWidth, height);

        g.setColor(ThemeLoader.inputTextColor);
        g.drawString(new String(text), textX + scrollX, textY, Graphics.TOP | Graphics.LEFT);

        if (cursorShown) {
            g.setColor(ThemeLoader.cursorColor);
            g.drawLine(cx, textY, cx, textY + ScreenManager.fontSmallBold.getHeight());
        }

        // The command bar is only repainted when flagged, then the flag is cleared.
        if (commandsChanged) {
            screenManager.paintCommands(g, focused);
            commandsChanged = false;
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ea");
    }

    public static void staticSuperCleaningRoutine() {}
}
