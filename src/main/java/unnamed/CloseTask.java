/*
 * Runs on its own thread to take a snapshot from a camera form, store it, hide the video and stop
 * the player. Any exception releases the camera and shows the error. After that, whether or not it
 * failed, the form's helper is told the snapshot is ready only if snapshot data is present.
 */
package unnamed;

import calrarel.CalraRel;

/**
 * Thread that stores the snapshot and stops the camera.
 */
final class CloseTask extends Thread { 
    
    private CameraForm owner;

    static {
        CalraRel.classLoaded("bs");
    }
    
    /**
     * Creates the task.
     */
    CloseTask(CameraForm owner) {
        this.owner = owner;
    }
    
    public void run() {         
        try {
            CameraForm.setSnapshot(owner, CameraForm.takeSnapshot(owner));
            CameraForm.getVideoControl(owner).setVisible(false);  
            CameraForm.getPlayer(owner).stop();            
        } catch (Exception e) {
            e.printStackTrace();
            owner.releaseCamera();
            ScreenManager.showError(e.toString());
        } 
        if(CameraForm.getSnapshotData(owner) != null) {
            CameraForm.getHelper(owner).snapshotReady();
        } 
    }
    
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bs");
    }
    
    public static void staticSuperCleaningRoutine() {
    }
}
