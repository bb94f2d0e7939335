package com.drameria.gis.drawing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

/** Makes images: blank ones, and ones decoded from PNG data. */
public class GraphicsFactory {

	public IImage createImage(int width, int height) {
		return new CanvasImage(width, height);
	}

	/** Decodes a non-interlaced PNG with 8 bits per sample (grey, RGB, palette, with or without alpha). */
	public IImage createImage(byte[] png) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(png));
		if (in.readLong() != 0x89504e470d0a1a0aL) {
			throw new IOException("not a PNG");
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		int[] palette = new int[256];
		int width = 0, height = 0, type = 0;
		for (int tag = 0; tag != 0x49454e44; in.readInt()) { // up to IEND, skipping each CRC
			byte[] data = new byte[in.readInt()];
			tag = in.readInt();
			in.readFully(data);
			if (tag == 0x49484452) { // IHDR
				DataInputStream h = new DataInputStream(new ByteArrayInputStream(data));
				width = h.readInt();
				height = h.readInt();
				type = data[9];
				if (data[8] != 8 || data[12] != 0 || type == 1 || type == 5 || type > 6) {
					throw new IOException("unsupported PNG");
				}
			} else if (tag == 0x504c5445) { // PLTE
				for (int i = 0; i < data.length / 3; i++) {
					palette[i] = 0xff000000 | (data[3 * i] & 255) << 16 | (data[3 * i + 1] & 255) << 8 | data[3 * i + 2] & 255;
				}
			} else if (tag == 0x74524e53 && type == 3) { // tRNS
				for (int i = 0; i < data.length; i++) {
					palette[i] = palette[i] & 0xffffff | (data[i] & 255) << 24;
				}
			} else if (tag == 0x49444154) { // IDAT
				idat.write(data);
			}
		}
		int bpp = new int[] {1, 0, 3, 1, 2, 0, 4}[type];
		DataInputStream z = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(idat.toByteArray())));
		CanvasImage image = new CanvasImage(width, height);
		int[] pixels = image.getPixels();
		byte[] prev = new byte[width * bpp], row = new byte[width * bpp];
		for (int y = 0; y < height; y++) {
			int filter = z.readUnsignedByte();
			z.readFully(row);
			for (int i = 0; i < row.length; i++) {
				int a = i >= bpp ? row[i - bpp] & 255 : 0, b = prev[i] & 255, c = i >= bpp ? prev[i - bpp] & 255 : 0;
				int pa = Math.abs(b - c), pb = Math.abs(a - c), pc = Math.abs(a + b - 2 * c);
				row[i] += filter == 1 ? a : filter == 2 ? b : filter == 3 ? (a + b) / 2
						: filter == 4 ? (pa <= pb && pa <= pc ? a : pb <= pc ? b : c) : 0;
			}
			for (int x = 0, o = 0; x < width; x++, o += bpp) {
				int v0 = row[o] & 255;
				int argb;
				switch (type) {
				case 0:
					argb = 0xff000000 | v0 * 0x010101;
					break;
				case 2:
					argb = 0xff000000 | v0 << 16 | (row[o + 1] & 255) << 8 | row[o + 2] & 255;
					break;
				case 3:
					argb = palette[v0];
					break;
				case 4:
					argb = (row[o + 1] & 255) << 24 | v0 * 0x010101;
					break;
				default:
					argb = (row[o + 3] & 255) << 24 | v0 << 16 | (row[o + 1] & 255) << 8 | row[o + 2] & 255;
				}
				pixels[y * width + x] = argb;
			}
			byte[] t = prev;
			prev = row;
			row = t;
		}
		return image;
	}
}
