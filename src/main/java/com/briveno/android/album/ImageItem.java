/*
 * A serializable image record holding an id, thumbnail and full paths, plus an
 * unselected-by-default flag.
 */
package com.briveno.android.album;

import java.io.Serializable;

public class ImageItem implements Serializable {
	private static final long serialVersionUID = 6897705855357267290L;
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
