package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's server (which can't be had): the images it answers. Solid-colour
 * placeholders for seed image URLs (colour from the name) and the captcha picture, written as PNG
 * by a small encoder (no ImageIO).
 */
public class Png {
	/** RGB pixels (0xRRGGBB, row by row) to PNG bytes. */
	public static byte[] encode(int w, int h, int[] rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + w * 3];
				for (int y = 0; y < h; y++) {
					row[0] = 0; // filter: none
					for (int x = 0; x < w; x++) {
						int c = rgb[y * w + x];
						row[1 + x * 3] = (byte) (c >> 16);
						row[2 + x * 3] = (byte) (c >> 8);
						row[3 + x * 3] = (byte) c;
					}
					z.write(row);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(ihdr);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bit, RGB
			chunk(d, "IHDR", ihdr.toByteArray());
			chunk(d, "IDAT", raw.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes("US-ASCII");
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** A plain placeholder of one colour derived from the name; size s, m, l or o. */
	public static byte[] placeholder(String name, String size) {
		int w, h;
		switch (size == null ? "" : size) {
		case "s": w = 120; h = 90; break;
		case "m": w = 320; h = 216; break;
		default: w = 640; h = 432; break;
		}
		float hue = (name.hashCode() & 0xffff) / 65536f;
		int c = Color.HSBtoRGB(hue, 0.35f, 0.92f) & 0xffffff;
		int[] px = new int[w * h];
		java.util.Arrays.fill(px, c);
		return encode(w, h, px);
	}

	/** Segments a-g (top, top right, bottom right, bottom, bottom left, top left, middle) per digit. */
	static final String[] SEGMENTS = { "abcdef", "bc", "abged", "abgcd", "fgbc", "afgcd", "afgedc", "abc", "abcdefg", "abcdfg" };

	/**
	 * The captcha picture: the code's digits drawn with java.awt (headless) as plain seven-segment
	 * strokes, so no fonts are needed, over a few noise lines.
	 */
	public static byte[] captcha(String code) {
		System.setProperty("java.awt.headless", "true");
		int w = 120, h = 44;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(0xF2F2F2));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(0xC8C8C8));
		g.setStroke(new BasicStroke(1.5f));
		for (int i = 0; i < 4; i++)
			g.drawLine(Http.RND.nextInt(w), Http.RND.nextInt(h), Http.RND.nextInt(w), Http.RND.nextInt(h));
		g.setStroke(new BasicStroke(3.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		for (int i = 0; i < code.length(); i++) {
			g.setColor(new Color(i % 2 == 0 ? 0x2E4A7D : 0x7D2E4A));
			int x = 16 + i * 26, y = 8 + (i % 2) * 3, dw = 14, dh = 13;
			for (char seg : SEGMENTS[code.charAt(i) - '0'].toCharArray()) {
				switch (seg) {
				case 'a': g.drawLine(x, y, x + dw, y); break;
				case 'b': g.drawLine(x + dw, y, x + dw, y + dh); break;
				case 'c': g.drawLine(x + dw, y + dh, x + dw, y + 2 * dh); break;
				case 'd': g.drawLine(x, y + 2 * dh, x + dw, y + 2 * dh); break;
				case 'e': g.drawLine(x, y + dh, x, y + 2 * dh); break;
				case 'f': g.drawLine(x, y, x, y + dh); break;
				default: g.drawLine(x, y + dh, x + dw, y + dh); break;
				}
			}
		}
		g.dispose();
		int[] px = img.getRGB(0, 0, w, h, null, 0, w);
		return encode(w, h, px);
	}
}
