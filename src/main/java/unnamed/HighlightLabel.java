/*
 * A list label that takes its look from the current theme each time it paints. It picks the
 * selected or normal label icon from the selected flag and the theme's label colour, then leaves
 * drawing to ListEntry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public class HighlightLabel
  extends ListEntry
{
  public int leftPad;
  public int topPad;
  public int gap;
  boolean selected = false;
  
  static
  {
    CalraRel.classLoaded("co");
  }
  
  public HighlightLabel(String text)
  {
    super(text, null);
  }
  
  public final void paint(Graphics graphics, int x, int y, int width)
  {
    // Reading the theme at paint time means a theme change shows on the next repaint without
    // rebuilding the label.
    this.icon = (this.selected ? ThemeLoader.selectedLabelIcon : ThemeLoader.labelIcon);
    if (this.color != ThemeLoader.labelColor) {
      this.color = ThemeLoader.labelColor;
    }
    super.paint(graphics, x, y, width);
  }
  
  // Repeats the static initialiser for CalraRel.
  public static void staticClinitSuperClone()
  {
    CalraRel.classLoaded("co");
  }
  
  // Nothing static to release.
  public static void staticSuperCleaningRoutine() {}
}
