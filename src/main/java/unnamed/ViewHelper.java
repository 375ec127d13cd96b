package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows a CameraForm's snapshot with its accept and back commands, which the CameraForm handles.
 */
final class ViewHelper extends Component {
    private final CameraForm form;

    ViewHelper(CameraForm form) {
        super(screenManager);
        this.form = form;
        title = form.title;
        addCommand(form.acceptCmd);
        setRightCommand(form.backCmd);
    }

    /**
     * Called by CloseTask once the snapshot is taken: shows it in place of the preview.
     */
    final void snapshotReady() {
        byte[] data = CameraForm.getSnapshotData(form);
        form.snapshot = Image.createImage(data, 0, data.length);
        screenManager.setMainScreen(this);
    }

    protected void paint(Graphics g, boolean full) {
        g.setColor(ThemeLoader.backgroundColor);
        g.fillRect(left, top, width, height);
        if (form.snapshot != null) g.drawImage(form.snapshot, left + width / 2, top + height / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
}
