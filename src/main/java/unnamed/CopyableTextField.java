package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Text field with a caption, an optional icon and a copy command.
 */
public final class CopyableTextField extends Panel {

    private Image icon;
    private TextEditor editor;
    /**
     * Both stay 0 while no icon is shown; they narrow the editor, and with alignment 0 they also
     * shift the text to the right.
     */
    private int iconWidth = 0;
    private int iconPadding = 0;
    private boolean showIcon = true;
    private int alignment;
    private int textX;
    
    /** Copy label */
    private static String copyLabel;
    
    static {
        CalraRel.classLoaded("br");
        copyLabel = Strings.get("shGUICmdCopy");
    }
    
    /**
     * Creates a field with the specified alignment and caption.
     * 
     * @param  parent parent component
     * @param  text caption
     * @param  alignment 0 places the icon on the left, other values on the right
     */
    public CopyableTextField(Panel parent, String text, int alignment) {
        super(parent);
        this.title = text;
        this.alignment = alignment;
        this.editor = new TextEditor(this); 
        this.editor.setOffsetY(0);
        this.editor.setOffsetX(0);
        // These paddings are read by setSize, position and paint.
        this.paddingX = 4; this.paddingY = 2;
        
        addCommand(new MenuItem(this, copyLabel));
    }
    
    protected void setSize(int w, int h) {
        synchronized (Component.treeLock) {            
            this.width = w;
            // The editor gets the width left after the icon and two horizontal paddings, e.g.
            // 200-(24+8)-2*4 = 160, and the height left after the caption and three vertical
            // paddings.
            this.editor.setSize(w - (iconWidth + iconPadding) - 2 * this.paddingX, h - ScreenManager.fontSmallBold.getHeight() - 3 * this.paddingY);
            // The field height then follows the editor, not h.
            updateHeight();
            // Once set, icon changes resize the editor and relayout the parent.
            laidOut = true;
        }
    }
    
    /**
     * Updates to optimal height. State must be updated by the caller.
     */
    private void updateHeight() {
        synchronized (Component.treeLock) {            
            // Caption line, editor, two vertical paddings and 2 more pixels, with a minimum of 32.
            height = ScreenManager.fontSmallBold.getHeight() + this.editor.height + 2 * this.paddingY + 2;
             if(height < 32) height = 32;
        }
    }

    protected void position(int x, int y) {
        synchronized (Component.treeLock) {
            super.position(x, y);
            // With alignment 0 the icon is on the left, so the text starts after it; otherwise the
            // text starts at x and the icon goes to the right edge.
            this.textX = alignment == 0 ? x + iconWidth + iconPadding : x;
            // The editor sits below the caption line.
            this.editor.position(textX + this.paddingX, y + 2 * this.paddingY + ScreenManager.fontSmallBold.getHeight());            
        }
    }
    
    protected void refresh() {
        // The height is recomputed before the parent lays out again.
        updateHeight();
        parent.refresh();
    }

    protected void setActive(boolean value) {
        super.setActive(value);
        this.editor.setActive(value);
    }

    protected void setFocused(boolean value) {
        super.setFocused(value);
        this.editor.setFocused(value);
    }

    protected void paintChild(Graphics g, Component c) {
       if (c == this.editor) {
           // The editor is the only child painted.
           this.editor.paint(g, false);
        }
    }
    
    /**
     * Paints the frame, the icon, the caption and the editor.
     */
    protected void paint(Graphics g, boolean clipped) {         
        g.clipRect(left, top, this.width , height);
        if (focused) {
            // The frame covers only the text area and leaves room for the icon; alignment 0 uses
            // the incoming frame set.
            ScreenManager.drawStretchedFrame(g, alignment == 0 ? ThemeLoader.incomingFocusFrame : ThemeLoader.outgoingFocusFrame, textX, top, this.width - (iconWidth + iconPadding) , height);
        } else {
            ScreenManager.drawStretchedFrame(g, alignment == 0 ? ThemeLoader.incomingFrame : ThemeLoader.outgoingFrame, textX, top, this.width - (iconWidth + iconPadding) , height);
        }
        // The tail image joins the frame to the icon on the aligned side.
        if(icon != null && showIcon) {
            if(alignment == 0) {
                 g.drawImage(ThemeLoader.incomingTail, textX + 1, top + 8, Graphics.RIGHT | Graphics.TOP);
                 g.drawImage(icon, left, top, Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawImage(ThemeLoader.outgoingTail, left + this.width - (iconWidth + iconPadding) - 1, top + 8, Graphics.LEFT | Graphics.TOP);
                g.drawImage(icon, left + this.width - iconWidth, top, Graphics.LEFT | Graphics.TOP);
            }
         }
        // clipRect only narrows the clip, so these calls keep the caption and editor inside both
        // the field and the text area.
        g.clipRect(left, top, this.width - this.editor.paddingX - 2, height);
        g.setColor(ThemeLoader.captionColor);   
        g.setFont(ScreenManager.fontSmallBold);
        g.clipRect(textX, top, this.width - (this.editor.paddingX + 2 + iconWidth + iconPadding), height);  
        g.drawString(title, textX + this.paddingX + 2, top + this.paddingY + 2, Graphics.LEFT | Graphics.TOP);
        this.editor.paint(g, true);
    }
   
    /**
     * Delegates to the parent container.
     */
    public void scrollToEnd() {
        parent.scrollToEnd();
    }
    
    /**
     * Copies the editor text or passes the key to the editor.
     */
    protected boolean onKeyPressed(int key) {
        // Key -7, or key 3 while KeyInput.mode is 1, copies the editor content to the shared
        // clipboard; every other key goes to the editor.
        if (key != -7 && (KeyInput.mode != 1 || key != 3)) {
            return this.editor.onKeyPressed(key);
        } else {
            ClipboardHolder.clipboardText = this.editor.getContent();
            return true;
        }
    }

    protected boolean onKeyRepeated(int key) {
        return this.editor.onKeyRepeated(key);
    }

    protected boolean onPointerReleased(int x, int y) {
        return this.editor.onPointerReleased(x, y);
    }
    
    /**
     * Queries the editor.
     * 
     * @return    the editor's result
     */
    public boolean hasText() {
        return this.editor.hasText();
    }
    
    /**
     * Inserts an image into the editor.
     */
    public void addImage(Image img, String ref) {
        this.editor.addImage(img, ref);
    }
    
    /**
     * Adds a text line of the specified type.
     * 
     * @param  text the text line
     * @param  lineType the line type  
     */
    public void addLine(String text, int lineType) {
        this.editor.addLine(text, lineType);
    }
    
    /**
     * Adds the label as a line in the theme color of the alignment.
     * 
     * @param  label label text
     */  
    public void setLabel(String label) {        
         this.editor.addLine(label, alignment == 0 ? ThemeLoader.incomingColor : ThemeLoader.outgoingColor);       
    }
    
    /**
     * Sets the field icon.
     * 
     * @param  img the new image
     */
    public void setIcon(Image img) {        
        this.icon = img;
        // The first icon turns the icon on and relays the field; a later icon keeps the earlier
        // width and only scrolls the parent.
        if(showIcon) {
            if(iconWidth==0) {
                setIconVisible(true);
            } else {
                this.parent.scrollToEnd();
            }
        }
        
    }
    
    /**
     * Toggles the icon visibility and updates the text alignment.
     * 
     * @param  value     <b>true</b> if the icon image should be visible
     */
    public void setIconVisible(boolean value) {
        synchronized (Component.treeLock) {
            // Turning the icon on while none is set clears the width and padding but still records
            // it as shown.
            if (value && icon != null) {
                iconWidth = icon.getWidth();
                iconPadding = 8;
                // Before the first setSize there is no width to resize the editor against.
                if (laidOut) {
                    editor.setSize(this.width - (iconWidth + iconPadding) - 2 * this.paddingX, this.height);
                }
            } else {
                iconWidth = 0; iconPadding = 0;
            }
            showIcon = value;
        }
        // The parent is refreshed outside the tree lock and only once the field has been sized.
        if(laidOut) {
           updateHeight();
           parent.refresh();
           parent.scrollToEnd();
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("br");
        copyLabel = Strings.get("shGUICmdCopy");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
