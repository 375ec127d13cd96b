/*
 * Checks the GIF decoder against images written by the JDK's own ImageIO writer. gif() fills a 40
 * by 30 picture with a fixed pattern over a four-colour palette in which entry 2 is transparent,
 * and encodes it with interlacing on or off. check() decodes the bytes twice: once with GifReader,
 * to check the interlaced flag, and once through TextMetrics.decodeImage, to compare every ARGB
 * pixel with the pattern. The device set up in device() must be in place before any Image is made.
 * Truncated and non-GIF data must decode to null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Color;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** GIFs written by the JDK, decoded by GifReader, compared pixel by pixel. */
public class GifReaderTest {
	static final int W = 40, H = 30;
	/**
	 * ARGB values of the palette entries in index order; entry 2 is never compared with its colour
	 * because it decodes as transparent.
	 */
	static final int[] COLOURS = { 0xFF000000, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF };

	@BeforeClass
	public static void device() {
		// A colour display, white on black, leaves RGB images unfiltered.
		final J2SEDeviceDisplay display = new J2SEDeviceDisplay(null);
		display.setIsColor(true);
		display.setBackgroundColor(new Color(0xFFFFFF));
		display.setForegroundColor(new Color(0));
		DeviceFactory.setDevice(new J2SEDevice() {
			public DeviceDisplay getDeviceDisplay() {
				return display;
			}
		});
	}

	static int index(int x, int y) {
		// Uses all four entries, and the x > 30 term shifts the pattern on the right edge:
		// index(31, 3) = (93 / 3 + 3 + 1) % 4 = 35 % 4 = 3.
		return (x * y / 3 + y + (x > 30 ? 1 : 0)) % 4;
	}

	/** Colour 2 is transparent. */
	static byte[] gif(boolean interlaced) throws Exception {
		byte[] r = { 0, (byte) 255, 0, 0 }, g = { 0, 0, (byte) 255, 0 }, b = { 0, 0, 0, (byte) 255 };
		// A 2-bit palette of four entries, with entry 2 marked transparent by the last argument.
		BufferedImage picture = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(2, 4, r, g, b, 2));
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				picture.getRaster().setSample(x, y, 0, index(x, y));
			}
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// MODE_DEFAULT makes the JDK writer interlace the rows; MODE_DISABLED writes them in plain
		// order.
		param.setProgressiveMode(interlaced ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out);
		writer.setOutput(stream);
		writer.write(null, new IIOImage(picture, null, null), param);
		// Closing the cache stream flushes the encoded bytes into out before they are taken.
		stream.close();
		return out.toByteArray();
	}

	static void check(boolean interlaced) throws Exception {
		byte[] bytes = gif(interlaced);
		GifReader reader = new GifReader();
		reader.read(bytes, bytes.length);
		assertEquals(interlaced, reader.interlaced);
		Image image = TextMetrics.decodeImage(bytes, bytes.length);
		int[] argb = new int[W * H];
		image.getRGB(argb, 0, W, 0, 0, W, H);
		for (int i = 0; i < argb.length; i++) {
			// Pixel i sits at x = i % W and y = i / W, so pixel 45 is x 5, y 1.
			int colour = index(i % W, i / W);
			// A transparent pixel must decode to all-zero ARGB, and every other pixel to its
			// opaque palette colour.
			assertEquals("pixel " + i, colour == 2 ? 0 : COLOURS[colour], argb[i]);
		}
	}

	@Test
	public void plainFrame() throws Exception {
		check(false);
	}

	@Test
	public void interlacedFrame() throws Exception {
		check(true);
	}

	@Test
	public void brokenDataGivesNull() throws Exception {
		byte[] bytes = gif(false);
		// Data cut to 20 bytes, a bare header, and four bytes that are not a GIF must each give
		// null rather than an exception.
		assertNull(TextMetrics.decodeImage(bytes, 20));
		assertNull(TextMetrics.decodeImage("GIF89a".getBytes(), 6));
		assertNull(TextMetrics.decodeImage(new byte[] { 1, 2, 3, 4 }, 4));
	}
}
