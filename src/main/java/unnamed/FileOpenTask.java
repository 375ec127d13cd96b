package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import calrarel.CalraRel;

/**
 * Opens a file connection in a background thread.
 */
final class FileOpenTask extends Thread {
    
    private FileChooser owner;
    private final int index;

    static {
        CalraRel.classLoaded("bt");
    }
    
    /**
     * Creates the task.
     */
    FileOpenTask(FileChooser owner, int index) {
        this.owner = owner;
        this.index = index;
    }
    
     public void run() {
        // The chooser lock lets only one open run at a time, so only one can raise the depth from
        // 0.
        synchronized (owner) {
            // A second tap on the recent paths waits here, then finds a folder open and stops.
            if (FileChooser.depthOf(owner) != 0) {
                return;
            }
            try {
                // The path is the label of the entry at index, opened read-only.
                FileChooser.setFileConnection(owner, (FileConnection) Connector.open("file:///" + ((ListEntry) owner.getItem(index)).label, Connector.READ));
                FileChooser.listDirectoryOf(owner);
                // The depth rises only after the listing succeeds; on failure it stays 0 and the
                // access-denied message is shown.
                FileChooser.setDepth(owner, FileChooser.depthOf(owner) + 1);
            } catch(Exception e) {
                e.printStackTrace();
                ScreenManager.showError(FileChooser.getAccessDeniedMsg());   
           }
        }
    }
     
     public static void staticClinitSuperClone() {
         CalraRel.classLoaded("bt");
     }
     
     public static void staticSuperCleaningRoutine() {
     }
}
