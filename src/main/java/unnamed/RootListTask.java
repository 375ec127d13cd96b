/*
 * Runs on its own thread to list the file system roots, append each one to the owner's recent path
 * array while raising its path count, and then show those paths. The array is not grown, so it
 * must have room for every root. If listing or storing fails, the chooser closes and an access
 * denied error is shown.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

import calrarel.CalraRel;

/**
 * Lists the file system roots in a background thread.
 */
final class RootListTask extends Thread {
    
    private FileChooser owner;

    static {
        CalraRel.classLoaded("bv");
    }
    
    /**
     * Creates the task.
     */
    RootListTask(FileChooser owner) {
        this.owner = owner;
    }
    
    public void run() {
        try {
            Enumeration roots = FileSystemRegistry.listRoots();
            while (roots.hasMoreElements()) {
                String[] paths = FileChooser.recentPathsOf(owner);
                int count = FileChooser.pathCountOf(owner);
                FileChooser.setPathCount(owner, count + 1);
                paths[count] = (String) roots.nextElement();
            }
            FileChooser.showRecentPathsOf(owner);
        } catch (Exception e) {
            e.printStackTrace();
            owner.closeScreen();
            ScreenManager.showError(FileChooser.getAccessDeniedMsg());
        }
    }
    
     public static void staticClinitSuperClone() {
         CalraRel.classLoaded("bv");
     }
     
     public static void staticSuperCleaningRoutine() {
     }
}
