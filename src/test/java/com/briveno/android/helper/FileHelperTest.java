/*
 * Checks FileHelper's local storage through Robolectric's app context. An object saved under a key
 * comes back from that key with its type and values, and a read before any save gives nothing.
 * Also checks the photo helpers: saveBitmap writes <dir>/<name>.jpg, while deleteDir and delSDFile
 * report failure for missing input.
 */
package com.briveno.android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.ProfileModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileHelperTest {

	/** What saveMobilePhoneMemory writes, readDataFromLocal gives back under the same key, and nothing else. */
	@Test
	public void savesAndReadsBack() {
		Context context = RuntimeEnvironment.getApplication();
		// Before any save under this key, the read gives null rather than throwing.
		assertNull(FileHelper.readDataFromLocal(context, FileHelper.APPLICATION_MODEL));

		ApplicationModel model = new ApplicationModel();
		model.setUid(42);
		FileHelper.saveMobilePhoneMemory(context, model, FileHelper.APPLICATION_MODEL);
		// A second key is written after the first, so the reads below also show that the two keys
		// don't overwrite each other.
		FileHelper.saveMobilePhoneMemory(context, new ProfileModel(), FileHelper.PROFILE);
		assertEquals(42, ((ApplicationModel) FileHelper.readDataFromLocal(context, FileHelper.APPLICATION_MODEL)).getUid());
		assertTrue(FileHelper.readDataFromLocal(context, FileHelper.PROFILE) instanceof ProfileModel);
	}

	/** The photo screens rebuild the upload path as IMAGES_DIR/<name>.jpg and wipe the folder on leaving. */
	@Test
	public void photoFiles() {
		Context context = RuntimeEnvironment.getApplication();
		File dir = context.getExternalFilesDir(FileHelper.IMAGES_DIR);
		FileHelper.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), dir.getAbsolutePath(), "IMG_1");
		// A null bitmap must be skipped quietly, with no exception and no none.jpg.
		FileHelper.saveBitmap(null, dir.getAbsolutePath(), "none");
		File jpg = new File(dir, "IMG_1.jpg");
		assertTrue(jpg.length() > 0);
		assertFalse(new File(dir, "none.jpg").exists());

		// deleteDir removes the folder with its contents and returns true. A null folder or an
		// empty path gives false instead of throwing.
		assertTrue(FileHelper.deleteDir(dir));
		assertFalse(jpg.exists());
		assertFalse(FileHelper.deleteDir(null));
		assertFalse(FileHelper.delSDFile(""));
	}
}
