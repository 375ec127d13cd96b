/*
 * An info dialog preset with the theme's dialog icon and an empty sound path.
 */
package unnamed;

import calrarel.CalraRel;

public final class DefaultScreen extends InfoDialog {
	
	static {
		CalraRel.classLoaded("fn");
	}

	public DefaultScreen() {
		this.icon = ThemeLoader.dialogIcon;
		this.soundPath = "";
	}




	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("fn");
	}



	public static void staticSuperCleaningRoutine() {
	}

}
