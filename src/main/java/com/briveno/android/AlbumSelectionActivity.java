/*
 * Lets the user open a device photo album and tick up to a limit of images. On confirm, their file
 * paths are appended to the shared BitmapUtil.drr list and RESULT_OK is returned. Images are read
 * once from MediaStore into buckets grouped by album name. The currentBucket field switches the
 * single grid and adapter between the album list (null) and one album's images. selectedItems
 * spans albums, so ticks made in one album stay counted after going back and opening another. The
 * back key and the cancel label first return from an album to the list and only then close the
 * screen.
 */
package com.briveno.android;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.adapters.ViewHolder;
import com.briveno.android.album.ImageBucket;
import com.briveno.android.album.ImageItem;
import com.briveno.android.utils.BitmapUtil;
import com.briveno.android.utils.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 相册选择：先选相册再多选图片，选中的路径加入BitmapUtil.drr，由调用页在onRestart中加载
 */
public class AlbumSelectionActivity extends BaseActivity {

	@InjectView(R.id.album_selection_cancel_textview)
	private TextView cancelTextView;
	@InjectView(R.id.album_selection_title_textview)
	private TextView titleTextView;
	@InjectView(R.id.album_selection_confirm_textview)
	private TextView confirmTextView;
	@InjectView(R.id.album_selection_gridview)
	private GridView gridView;

	/**
	 * Filled once by loadBuckets. Its order is the order in which each album's newest image
	 * appears.
	 */
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/** 当前打开的相册，null时显示相册列表 */
	private ImageBucket currentBucket;
	/**
	 * Holds the very ImageItem objects stored in the buckets, so remove() and the isSelected flag
	 * stay in step.
	 */
	private List<ImageItem> selectedItems = new ArrayList<ImageItem>();
	private AlbumAdapter adapter = new AlbumAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_selection_view_lin);
		loadBuckets();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (currentBucket == null) {
					showBucket(buckets.get(position));
					return;
				}
				ImageItem item = currentBucket.imageList.get(position);
				if (item.isSelected) {
					item.isSelected = false;
					selectedItems.remove(item);
				} else if (selectedItems.size() >= 9 - BitmapUtil.max) {
					Util.toastMessage(AlbumSelectionActivity.this, getString(R.string.album_max_photos, 9 - BitmapUtil.max), Toast.LENGTH_SHORT);
				} else {
					item.isSelected = true;
					selectedItems.add(item);
				}
				updateConfirm();
				adapter.notifyDataSetChanged();
			}
		});
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		confirmTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Appends to the shared list rather than replacing it. The calling screen reads it
				// afterwards.
				for (ImageItem item : selectedItems) {
					BitmapUtil.drr.add(item.imagePath);
				}
				setResult(RESULT_OK);
				finish();
			}
		});
		// Starts in the album list. This also hides the confirm label, which updateConfirm shows
		// only inside an album.
		showBucket(null);
	}

	private void loadBuckets() {
		// LinkedHashMap keeps albums in first-seen order. The query sorts by DATE_ADDED
		// descending, so the album holding the newest image comes first and imageList.get(0) is
		// each album's newest image.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves buckets empty, so the grid shows nothing.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(0);
			item.imagePath = cursor.getString(1);
			// No separate thumbnail is looked up. The grid loads the full image file through
			// ImageLoader.
			item.thumbnailPath = item.imagePath;
			String name = cursor.getString(2);
			ImageBucket bucket = map.get(name);
			// A bucket is created only while adding its first image, so every imageList has at
			// least one entry, and getView's get(0) relies on that.
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = name;
				bucket.imageList = new ArrayList<ImageItem>();
				map.put(name, bucket);
			}
			bucket.imageList.add(item);
			bucket.count++;
		}
		cursor.close();
		buckets.addAll(map.values());
	}

	private void showBucket(ImageBucket bucket) {
		currentBucket = bucket;
		titleTextView.setText(bucket == null ? getString(R.string.albums) : bucket.bucketName);
		// Two columns for album covers and three for images.
		gridView.setNumColumns(bucket == null ? 2 : 3);
		updateConfirm();
		adapter.notifyDataSetChanged();
	}

	private void updateConfirm() {
		confirmTextView.setVisibility(currentBucket == null ? View.GONE : View.VISIBLE);
		// Confirm stays disabled until something is ticked. Its label shows the count through the
		// album_confirm format.
		confirmTextView.setEnabled(!selectedItems.isEmpty());
		confirmTextView.setText(getString(R.string.album_confirm, selectedItems.size()));
	}

	@Override
	public void onBackPressed() {
		if (currentBucket != null) {
			showBucket(null);
		} else {
			finish();
		}
	}

	private class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return currentBucket == null ? buckets.size() : currentBucket.imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return currentBucket == null ? buckets.get(position) : currentBucket.imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two layouts are used: album rows and image cells. getItemViewType gives every
			// position the same type for the current mode, so a recycled view always has the
			// layout getView expects.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return currentBucket == null ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (currentBucket == null) {
				if (convertView == null) {
					convertView = mLayoutInflater.inflate(R.layout.item_image_bucket, parent, false);
				}
				ImageBucket bucket = buckets.get(position);
				ImageView imageView = ViewHolder.get(convertView, R.id.item_image_bucket_imageview);
				TextView nameTextView = ViewHolder.get(convertView, R.id.item_image_bucket_name_textview);
				TextView countTextView = ViewHolder.get(convertView, R.id.item_image_bucket_count_textview);
				ImageLoader.getInstance().displayImage("file://" + bucket.imageList.get(0).thumbnailPath, imageView, MainApplication.defaultOptions);
				nameTextView.setText(bucket.bucketName);
				countTextView.setText(String.valueOf(bucket.count));
			} else {
				if (convertView == null) {
					convertView = mLayoutInflater.inflate(R.layout.item_image_grid, parent, false);
				}
				ImageItem item = currentBucket.imageList.get(position);
				ImageView imageView = ViewHolder.get(convertView, R.id.item_image_grid_imageview);
				ImageView selectedImageView = ViewHolder.get(convertView, R.id.item_image_grid_selected_imageview);
				ImageLoader.getInstance().displayImage("file://" + item.thumbnailPath, imageView, MainApplication.defaultOptions);
				// The tick image comes from the item's isSelected flag on each bind, so recycled
				// cells never keep a stale tick.
				selectedImageView.setImageResource(item.isSelected ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
			}
			return convertView;
		}
	}
}
