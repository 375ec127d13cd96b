/*
 * Shows a labelled field that opens in place into a scrolling list of items. layoutList sets
 * collapsedHeight and, while open, adds the list height to the item height; position then places
 * the list top at listY. Opening copies selectedIndex into savedIndex, so cancelling (right soft
 * key, losing focus, tapping the field) puts it back, while confirming (left soft key, fire,
 * tapping the selected row) closes the list and tells the ChoiceListener. Changes to layout,
 * scroll and items run under Component.treeLock.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * A drop-down list control.
 */
public final class DropDownList extends Panel implements ScrollListener
{
	/**
	 * Selection command label.
	 */
	private static String selectLabel;
	
	/**
	 * Cancel command label.
	 */
	private static String cancelLabel;
	
	/**
	 * scrollOffset is zero or negative and moves the rows up inside the open list; savedIndex is
	 * the selection to restore on cancel.
	 */
	private int selectedIndex, listHeight, listWidth, collapsedHeight, contentHeight, 
					scrollOffset, listY, lastY, savedIndex, itemHeight, pad, leftPad;
	private String label = null;
	private Vector items = new Vector();
	private boolean expanded = false;
	private ScrollBar scrollBar = new ScrollBar(this);
	private ChoiceListener listener = null;

	static
	{
		CalraRel.classLoaded("dm");
		selectLabel = Strings.get("shGUICmdSelect");
		cancelLabel = Strings.get("shGUICmdCancel");
	}

	/**
	 * Initializes ScreenItem properties without a label.
	 * @param parent The parent form.
	 */
	public DropDownList(FormPanel parent)
	{
		super(parent);
		// An index of -1 means nothing is selected; this constructor leaves pad and leftPad at 0.
		selectedIndex = -1;
	}
	
	/**
	 * Initializes ScreenItem properties with a label.
	 * @param parent The parent form.
	 * @param label The item label.
	 */
	public DropDownList(FormPanel parent, String label)
	{
		super(parent);
		selectedIndex = -1;
		leftPad = 5;
		pad = 4;
		this.label = label;
		this.title = label;
	}

	/**
	 * Sets the width and layouts the item.
	 */
	protected final void setSize(int width, int height)
	{
		synchronized (Component.treeLock)
		{
			this.width = width;
			layoutList();
			laidOut = true;
		}
	}
	
	private void layoutList()
	{
		// With a bold font 14 px high and pad 4, rows are 16 px and the closed field is 14 + 8 + 8
		// = 30 px, plus the small font height when there is a label.
		itemHeight = ScreenManager.fontSmallBold.getHeight() + 2;
		height = ScreenManager.fontSmallBold.getHeight() + 8 + 2 * pad;
		
		if (label != null)
		{
			height += ScreenManager.fontSmall.getHeight();
		}
		
		collapsedHeight = height;
		
		if (expanded)
		{
			// The open list takes about half the space left below the field, rounded down to whole
			// rows. Example: areaHeight 300, collapsedHeight 42, rows 16: (129 - 8) / 16 = 7 rows,
			// 112 + 12 = 124; five items need only 80 + 12 = 92, so 92 is used.
			listHeight = ((parent.areaHeight - collapsedHeight) / 2 - 2 * pad) / 
				itemHeight * itemHeight + 2 * pad + 4;
			contentHeight = (items.size() * itemHeight) + 2 * pad + 4;
			listHeight = listHeight > contentHeight ? contentHeight : listHeight;
			
			// The expanded list adds to the item height
			height += listHeight;
			listWidth = width - 8;
			
			// Rows are narrowed by 4 px only when they overflow, to leave room for the scroll bar.
			if (contentHeight > listHeight)
			{
				listWidth -= 4;
			}
		}
	}

	/**
	 * Updates the item position and the top edge of the list.
	 */
	protected final void position(int x, int y)
	{
		synchronized (Component.treeLock)
		{
			super.position(x, y);
			// The list starts 4 px above the bottom of the closed field, so the two frames
			// overlap.
			listY = y + collapsedHeight - 4;
		}
	}
	
	/**
	 * Focus change event handler.
	 */
	protected final void setFocused(boolean focused)
	{
		super.setFocused(focused);
		
		// Losing focus while open counts as a cancel.
		if (!focused && expanded)
		{
			selectedIndex = savedIndex;
			setExpanded(false);
		}
	}
	
	/**
	 * Moves scrollOffset just enough that the selected row lies inside the list; yo is that row's
	 * screen top and py + pad the top of the visible rows.
	 */
	private void clampScroll()
	{
		int py = top + collapsedHeight - pad;
		int yo = scrollOffset + py + pad + selectedIndex * itemHeight;
		
		if (yo < py + pad)
		{
			scrollOffset += py + pad - yo;
		}
		else if (yo + itemHeight > py + listHeight - pad)
		{
			scrollOffset -= yo + itemHeight - (py + listHeight - pad);
		}
		
		if (expanded && contentHeight > listHeight)
		{
			scrollBar.setPosition(scrollOffset);
		}
	}
	
	private void selectIndex(int index)
	{
		// Out-of-range indexes throw rather than being clamped.
		if (index >= 0 && index < items.size())
		{
			selectedIndex = index;
			clampScroll();
			repaint();
		}
		else
		{
			throw new RuntimeException("Index out of bounds.");
		}
	}
	
	private void notifyListener(int selectedIndex)
	{
		if (listener != null)
		{
			listener.onChoiceChanged(selectedIndex);
		}
	}
	
	private void setExpanded(boolean expanded)
	{
		// An empty list, with selection -1, cannot be opened.
		if (expanded && selectedIndex == -1)
		{
			return;
		}
		else
		{
			this.expanded = expanded;
			layoutList();
			savedIndex = selectedIndex;
			
			if (expanded)
			{
				clampScroll();
			}
	
			// The item height has changed, so the parent must lay out its children again.
			parent.relayout();
			parent.repaint();
		}
	}

	/**
	 * Scrolls the list by the specified amount.
	 * @param incr The scroll amount.
	 */
	public final void onScroll(int incr)
	{
		// Scrolling is taken only while this list owns the pointer, set by onPointerDragged.
		if (ScreenManager.pointerTarget != this)
		{
			return;
		}
		
		synchronized (Component.treeLock)
		{
			scrollOffset += incr;
			
			// Keeps scrollOffset between listHeight - contentHeight and 0, so the list never shows
			// space above the first row or below the last.
			if (scrollOffset > 0)
			{
				scrollOffset = 0;
			}
			else if (scrollOffset + contentHeight < listHeight)
			{
				scrollOffset = listHeight - contentHeight;
			}
	
			scrollBar.setPosition(scrollOffset);
		}
		
		repaint();
	}

	public final void onStateChanged(boolean focused, boolean enabled)
	{
	}

	/**
	 * Paints the item.
	 */
	protected final void paint(Graphics g, boolean active)
	{
		// Nothing is drawn before setSize has run layoutList.
		if (!laidOut)
		{
			return;
		}

		int y = top + 4;
		int ht = collapsedHeight - 8;
		g.clipRect(left, top, width, height);
		
		if (focused && !expanded)
		{
			ScreenManager.paintFrame(g, left, top, width, height);
		}
		
		if (label != null)
		{
			if (active)
			{
				g.setColor(ThemeLoader.labelColor);
				g.setFont(ScreenManager.fontSmall);
				g.drawString(label, left + 4, top + 3, Graphics.LEFT | Graphics.TOP);
			}
			
			y += ScreenManager.fontSmall.getHeight();
			ht -= ScreenManager.fontSmall.getHeight();
		}
		
		ScreenManager.drawStretchedFrame(g, ThemeLoader.fieldFrameImage, left + 4, y, width - 
			8, ht);
		g.drawImage(ThemeLoader.dropArrowImage, left + width - 4, y + ht / 2, Graphics.RIGHT | Graphics.VCENTER);
		g.setFont(ScreenManager.fontSmallBold);
		g.setColor(ThemeLoader.valueColor);
		
		if (selectedIndex != -1)
		{
			g.drawString(items.elementAt(selectedIndex).toString(), left + 4 + 
					leftPad, y + pad, Graphics.LEFT | Graphics.TOP);
		}
		
		if (expanded)
		{
			ScreenManager.drawStretchedFrame(g, ThemeLoader.listFrameImage, left + 4, 
				listY, width - 8, listHeight);
			
			if (contentHeight > listHeight)
			{
				scrollBar.layout(left + listWidth, listY, listHeight - 2, listHeight, 
					contentHeight, scrollOffset);
				scrollBar.paint(g);
			}
			
			g.setColor(ThemeLoader.listTextColor);
			g.clipRect(left + 12, listY + pad, listWidth - 16, listHeight - 2 * pad);
			// The first row is shifted by scrollOffset; the loop stops after the first row that
			// starts below the visible area.
			y = scrollOffset + listY + pad;
			
			for (int i = 0; i < items.size() && y <= listY + listHeight - pad; 
					y += itemHeight, ++i)
			{
				if (i == selectedIndex)
				{
					ScreenManager.paintFrame(g, left + 12, y, listWidth - 16, itemHeight);
				}
				
				g.drawString(items.elementAt(i).toString(), left + 12 + leftPad, y + 
					itemHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
			}
			
			screenManager.paintCommandBar(g, selectLabel, cancelLabel);
		}
	}

	/**
	 * Mouse cursor press event handler.
	 */
	protected final boolean onPointerPressed(int screenX, int screenY)
	{
		lastY = screenY;
		
		// Owning the pointer means a scroll bar drag is already under way.
		if (ScreenManager.pointerTarget == this)
		{
			scrollBar.pressAt(screenY);
			
			return true;
		}
		else if (expanded && screenX > left + listWidth - 2 && 
			screenX < left + listWidth - 2 + 4)
		{
			scrollBar.startDrag(screenY);
			
			return true;
		}
		else if (screenX > left + 4 && screenX < left + width - 4 && 
			screenY < top + collapsedHeight - 4 && screenY > top + 
			collapsedHeight - 2 * pad - ScreenManager.fontSmallBold.getHeight() - 4)
		{
			if (expanded)
			{
				selectedIndex = savedIndex;
			}
			
			setExpanded(!expanded);
			
			return true;
		}
		else if (screenX > left + 12 && screenX < left + width - 24 && screenY > listY + 
			pad && screenY < listY + listHeight - pad)
		{
			// Example: listY 100, pad 4, scrollOffset -16, rows 16, tap at 130: (130 - 4 - 100 +
			// 16 + 16) / 16 - 1 = 2, and row 2 spans 120 to 136.
			int index = (screenY - pad - listY - scrollOffset + itemHeight) / itemHeight - 1;

			// Tapping the row that is already selected confirms it.
			if (selectedIndex == index)
			{
				setExpanded(false);
				notifyListener(selectedIndex);
				
				return true;
			}
			else if (index >= 0 && index < items.size())
			{
				selectIndex(index);
				
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Mouse cursor release event handler.
	 */
	protected final boolean onPointerReleased(int x, int y)
	{
		lastY = y;
		
		return false;
	}

	/**
	 * Mouse cursor dragging event handler.
	 */
	protected final boolean onPointerDragged(int x, int y)
	{
		if (expanded)
		{
			if (ScreenManager.pointerTarget == this)
			{
				scrollBar.dragTo(y);
				
				return true;
			}
			else if (y - lastY > ScreenManager.dragThreshold || y - lastY < 
				-ScreenManager.dragThreshold)
			{
				ScreenManager.pointerTarget = this;
				scrollBar.startDrag(y);
				
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Key press event handler.
	 */
	protected final boolean onKeyPressed(int key)
	{
		if (!enabled)
		{
			return false;
		}
		
		else if (inputHandler != null && inputHandler.handleKey(key))
		{
			return true;
		}

		switch (key)
		{
			// While closed, both soft keys fall through to the Down case, which breaks, so the key
			// is reported as not handled.
			case -6: // Left soft key
			{
				if (expanded)
				{
					setExpanded(false);
					notifyListener(selectedIndex);
					
					return true;
				}
			}
			
			// Fall through
			case -7: // Right soft key
			{
				if (expanded)
				{
					selectedIndex = savedIndex;
					setExpanded(false);
					
					return true;
				}
			}
			
			// Fall through
			case -2: // Down
			{
				if (expanded)
				{
					if (selectedIndex < items.size() - 1)
					{
						selectIndex(selectedIndex + 1);
					}
					return true;
				}
				break;
			}
			
			case -5: // Fire
			case 10:
			case 13:
			case 53: // Key 5
			{
				// Fire toggles the list, and the listener is told only when it closes.
				setExpanded(!expanded);
				
				if (!expanded)
				{
					notifyListener(selectedIndex);
				}
				
				return true;
			}
			
			case -1: // Up
			{
				if (expanded)
				{
					if (selectedIndex > 0)
					{
						selectIndex(selectedIndex - 1);
					}
					return true;
				}
				break;
			}
			
			default:
				break;
		}
		
		return false;
	}

	/**
	 * Key release event handler.
	 */
	protected final boolean onKeyReleased(int keyCode)
	{
		return false;
	}

	/**
	 * Gets the selected list item.
	 */
	public final Object getSelectedItem()
	{
		if (selectedIndex != -1)
		{
			return items.elementAt(selectedIndex);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Gets the selected list item index.
	 */
	public final int getSelectedIndex()
	{
		return selectedIndex;
	}

	/**
	 * Sets the selected list item index.
	 */
	public final void setSelectedIndex(int index)
	{
		this.selectedIndex = index;
		repaint();
	}

	/**
	 * Adds a new list item.
	 * @param item The item to add.
	 */
	public final void addItem(Object item)
	{
		synchronized (Component.treeLock)
		{
			items.addElement(item);
			
			// The first item added becomes the selection, so a list with items always has one.
			if (selectedIndex == -1)
			{
				selectedIndex = 0;
				savedIndex = 0;
			}
			
			if (laidOut)
				layoutList();
		}

		// Before the first layout, setSize will size the list anyway.
		if (laidOut)
		{
			parent.relayout();
			repaint();
		}
	}
	
	/**
	 * Gets the number of items in the list.
	 */
	public final int size()
	{
		return items.size();
	}
	
	/**
	 * Clears the list.
	 */
	public final void clear()
	{
		// Clearing an empty list does nothing, not even a repaint.
		if (items.size() == 0)
		{
			return;
		}
		
		synchronized (Component.treeLock)
		{
			selectedIndex = -1;
			savedIndex = -1;
			items.removeAllElements();
			
			if (laidOut)
			{
				// The closed height does not depend on the items, so only an open list needs a new
				// layout.
				if (expanded)
				{
					layoutList();
					parent.relayout();
				}

				repaint();
			}
		}
	}

	/**
	 * Sets the ChoiceListener for the list.
	 */
	public final void setListener(ChoiceListener listener)
	{
		this.listener = listener;
	}
	
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("dm");
		selectLabel = Strings.get("shGUICmdSelect");
		cancelLabel = Strings.get("shGUICmdCancel");
	}
	
	public static void staticSuperCleaningRoutine()
	{
	}
}
