package unnamed;

import calrarel.CalraRel;

/**
 * Implements vertical top-to-bottom layout, with a specified gap between lines.
 */
public final class VerticalLayout extends FormLayout {

	static {
		CalraRel.classLoaded("fw");
	}

	/**
	 * Initializes a layout with a vertical gap of 2.
	 */
	public VerticalLayout() {
		this(2);
	}

	/**
	 * Initializes a layout with a vertical gap of lineHeight.
	 * 
	 * @param lineHeight
	 */
	public VerticalLayout(int lineHeight) {
		this.spacing = lineHeight;
	}

	/**
	 * Attaches the form that this layout arranges.
	 */
	protected final void attach(FormPanel screen) {
		this.form = screen;
	}

	/**
	 * Asks each subcomponent to prepare for a future layout at the specified
	 * size.
	 * 
	 * @param width
	 * @param height
	 */
	public final void layout(int width, int height) {
		form.width = form.preferredWidth == -1 ? width : form.preferredWidth;
		form.height = form.preferredHeight == -1 ? height : form.preferredHeight;

		/* Adjust if we're drawing a box. */
		form.innerWidth = form.width;
		if (form.bordered) {
			form.innerWidth -= 4;
		}
		int itemWidth = form.innerWidth, itemHeight = form.height; 

		for (int i = 0; i < form.children.size(); i++) {
			Component child = (Component) form.children.elementAt(i);
			child.setSize(itemWidth - 2 * form.marginX, itemHeight - 2 * form.marginY);
		}
		computeHeight();
	}

	/**
	 * Recalculates the height of the form.
	 */
	public final void relayout() {
		computeHeight();
	}

	private void computeHeight() {
		form.contentHeight = 2 * form.marginY;
		for (int i = 0; i < form.children.size(); i++) {
			Component elem = (Component) form.children.elementAt(i);
			form.contentHeight += elem.height;
			if (i < form.children.size() - 1) {
				form.contentHeight += spacing;
			}
		}
	}

	/**
	 * Places each item vertically using the simplest of layout algorithms.
	 * 
	 * @param xPos
	 *            The horizontal position of all of the components.
	 * @param yPos
	 *            The number of pixels to the top of the first element.
	 */
	public final void placeItems(int xPos, int yPos) {
		for (int i = 0; i < form.children.size(); i++) {
			Component currentComp = (Component) form.children.elementAt(i);
			currentComp.position(xPos, yPos);
			yPos += currentComp.height + spacing;
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("fw");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
