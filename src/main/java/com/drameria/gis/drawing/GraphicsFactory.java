/*
 * Makes CanvasImage images, either blank or decoded from PNG bytes. Decoding checks the signature,
 * then walks the chunks up to IEND. It reads the size from IHDR and joins every IDAT payload into
 * one zlib stream. It then inflates that stream, undoes each row's filter against the row above,
 * and packs the RGBA bytes into ARGB ints.
 */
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

	/** Decodes a non-interlaced PNG of 8-bit RGBA, as the tile server sends. */
	public IImage createImage(byte[] png) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(png));
		// These eight bytes are the fixed PNG signature.
		if (in.readLong() != 0x89504e470d0a1a0aL) {
			throw new IOException("not a PNG");
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		int width = 0, height = 0;
		// Each chunk is a length, a tag, the data and a CRC. The loop's update step reads the CRC
		// without checking it.
		for (int tag = 0; tag != 0x49454e44; in.readInt()) { // up to IEND, skipping each CRC
			byte[] data = new byte[in.readInt()];
			tag = in.readInt();
			in.readFully(data);
			if (tag == 0x49484452) { // IHDR
				DataInputStream h = new DataInputStream(new ByteArrayInputStream(data));
				width = h.readInt();
				height = h.readInt();
				// These are the PNG spec's IHDR fields: bit depth 8, colour type 6 (RGBA) and
				// interlace 0. Anything else is rejected.
				if (data[8] != 8 || data[9] != 6 || data[12] != 0) {
					throw new IOException("unsupported PNG");
				}
			} else if (tag == 0x49444154) { // IDAT
				// The compressed stream may span several IDAT chunks, so their payloads are joined
				// in order.
				idat.write(data);
			}
		}
		int bpp = 4;
		DataInputStream z = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(idat.toByteArray())));
		CanvasImage image = new CanvasImage(width, height);
		int[] pixels = image.getPixels();
		// The first row is unfiltered against all-zero bytes, because prev starts empty.
		byte[] prev = new byte[width * bpp], row = new byte[width * bpp];
		for (int y = 0; y < height; y++) {
			int filter = z.readUnsignedByte();
			z.readFully(row);
			for (int i = 0; i < row.length; i++) {
				// a is the byte one pixel to the left, b the byte above, and c the byte
				// above-left. Bytes outside the row count as 0.
				int a = i >= bpp ? row[i - bpp] & 255 : 0, b = prev[i] & 255, c = i >= bpp ? prev[i - bpp] & 255 : 0;
				// These are Paeth distances from p = a + b - c: pa = |p - a| = |b - c|, and
				// likewise for b and c. Paeth picks the nearest of a, b and c, preferring a, then
				// b.
				int pa = Math.abs(b - c), pb = Math.abs(a - c), pc = Math.abs(a + b - 2 * c);
				// Byte addition wraps modulo 256, as the filters require. Filter 0 adds nothing,
				// and filter 3 uses the rounded-down mean.
				row[i] += filter == 1 ? a : filter == 2 ? b : filter == 3 ? (a + b) / 2
						: filter == 4 ? (pa <= pb && pa <= pc ? a : pb <= pc ? b : c) : 0;
			}
			for (int x = 0, o = 0; x < width; x++, o += bpp) {
				// RGBA bytes are repacked as 0xAARRGGBB.
				pixels[y * width + x] = (row[o + 3] & 255) << 24 | (row[o] & 255) << 16 | (row[o + 1] & 255) << 8 | row[o + 2] & 255;
			}
			// Swapping the buffers makes the decoded row the "above" row for the next one without
			// copying it.
			byte[] t = prev;
			prev = row;
			row = t;
		}
		return image;
	}
}
