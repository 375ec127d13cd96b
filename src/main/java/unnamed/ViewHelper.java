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
     * Called by CloseTask once the snapshot is taken: shows it in place of the preview, at the preview's size.
     */
    final void snapshotReady() {
        byte[] data = CameraForm.getSnapshotData(form);
        Image photo = Image.createImage(data, 0, data.length);
        int w = photo.getWidth(), h = photo.getHeight(), fw = form.displayWidth, fh = form.displayHeight;
        int[] pixels = new int[w * h], fitted = new int[fw * fh];
        photo.getRGB(pixels, 0, w, 0, 0, w, h);
        // Nearest-pixel scaling: output pixel i is row i / fw, column i % fw, taken from source
        // row row * h / fh and column column * w / fw. A 640-wide photo in a 320-wide preview
        // takes every second column.
        for (int i = 0; i < fitted.length; i++) fitted[i] = pixels[i / fw * h / fh * w + i % fw * w / fw];
        // Opaque: the pixels' alpha is not used.
        form.snapshot = Image.createRGBImage(fitted, fw, fh, false);
        // Shown only after snapshot is set, so paint finds it.
        screenManager.setMainScreen(this);
    }

    protected void paint(Graphics g, boolean full) {
        g.setColor(ThemeLoader.backgroundColor);
        g.fillRect(left, top, width, height);
        if (form.snapshot != null) g.drawImage(form.snapshot, left + width / 2, top + height / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
}
