// Stand-in for the pictures and files a DVR/NVR/IP camera serves: channel snapshots (a solid colour per
// channel with the channel number and the device time), face photos, the OEM logo and the HA page zip.
package standin.device;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Pictures {
	static final String HA_VERSION = "1.0";

	/** The colour of a channel's picture. */
	static Color channelColor(int ch) {
		return Color.getHSBColor(((ch - 1) * 0.13f) % 1f, 0.7f, 0.8f);
	}

	private static byte[] encode(BufferedImage im, String format) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(im, format, b);
			return b.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static BufferedImage picture(int w, int h, Color bg, String line1, String line2) {
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(bg);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h / 6));
		g.drawString(line1, w / 12, h / 2);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.min(h / 12, w / 16)));
		g.drawString(line2, w / 12, h / 2 + h / 6);
		g.dispose();
		return im;
	}

	static byte[] snapshot(DeviceServer dev, int ch, boolean d1) {
		String time = Recordings.format(dev, dev.nowSeconds(), "yyyy/MM/dd HH:mm:ss");
		return encode(picture(d1 ? 704 : 352, d1 ? 480 : 240, channelColor(ch), "CH" + ch, time), "jpg");
	}

	static byte[] face(DeviceServer dev, String name, long t) {
		return encode(picture(240, 320, new Color(90, 90, 110), name, Recordings.format(dev, t, "yyyy/MM/dd HH:mm")), "jpg");
	}

	static byte[] logo(DeviceServer dev) {
		return encode(picture(240, 60, new Color(20, 40, 90), dev.productName, ""), "png");
	}

	static String logoChecksum(DeviceServer dev) {
		CRC32 crc = new CRC32();
		crc.update(logo(dev));
		return Long.toHexString(crc.getValue());
	}

	/** The HA page bundle: a zip holding ha/index.htm. */
	static byte[] haZip(DeviceServer dev) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(b);
			// the folder's own entry comes first, as in the device's archive: the app unpacks
			// entries in order and makes folders only from their entries
			zip.putNextEntry(new ZipEntry("ha/"));
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry("ha/index.htm"));
			zip.write(("<html><head><title>HA</title></head><body><h3>" + dev.productName + "</h3><p>Home automation "
					+ HA_VERSION + "</p></body></html>\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
			return b.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
