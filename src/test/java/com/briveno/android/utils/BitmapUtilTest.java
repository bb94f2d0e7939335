/*
 * Checks BitmapUtil's scaling, rotation and picture-degree helpers on in-memory bitmaps under
 * Robolectric.
 */
package com.briveno.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

	/** Callers recycle the input right after rotating and zooming, so zoomBitmap must hand back another bitmap. */
	@Test
	public void rotateAndZoom() {
		Bitmap source = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
		Bitmap zoomed = BitmapUtil.zoomBitmap(source, 500, 500);
		// Even at the source's own size, zoomBitmap must return a new object. The source is
		// recycled next and the result is still read.
		assertNotSame(source, zoomed);
		source.recycle();
		assertEquals(500, zoomed.getWidth());

		Bitmap rotated = BitmapUtil.rotaingImageView(90, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		// A 90° turn swaps the sides, so 40×30 becomes 30 wide and 40 high.
		assertEquals(30, rotated.getWidth());
		assertEquals(40, BitmapUtil.zoomBitmap(rotated, 40, 30).getWidth());
		// A missing file gives 0 degrees instead of an exception.
		assertEquals(0, BitmapUtil.readPictureDegree("/no/such/photo.jpg"));
	}
}
