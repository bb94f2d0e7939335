/*
 * Renders a list of service entries as rows in one of three modes chosen by the view type given at
 * construction, and writes the row controls' edits (frequency and reservation) straight back into
 * the list it was given. getView fills each recycled row, hides or shows controls for the mode,
 * and attaches listeners for each row. Edit taps and status taps are passed to the callback set
 * through setOnCallBack. A status tap also records the chosen status in currentStatus, which
 * updateServiceStatus later uses to repaint a row. Each row's photo grid is built after layout,
 * sized to fit its rows, and opens SeePictureActivity when a photo is tapped.
 */
package com.briveno.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.briveno.android.R;
import com.briveno.android.SeePictureActivity;
import com.briveno.android.model.FeatureServeModel;
import com.briveno.android.utils.Logger;
import com.briveno.android.views.CustomGridView;

import java.lang.reflect.Field;
import java.util.List;

public class ServiceListAdapter extends BaseAdapter {
    private Context mContext;
    private List<FeatureServeModel> mFeatureServeModels;
    /**
     * Holds the adapter from the most recent photo-grid setup of any row; each posted runnable
     * replaces it.
     */
    private TravelsImagesAdapter mTravelsImagesAdapter;
    /**
     * Last status picked by a status tap in any row (0 until the first tap); updateServiceStatus
     * paints with this value.
     */
    private int currentStatus = 0;
    /**
     * Selects the row mode: 0 shows the frequency line only, 1 shows edit and status controls, 2
     * shows the frequency stepper and reserve checkbox.
     */
    private int mViewType = 0;
    /**
     * Scratch builder shared by getView; each styled line replaces it before it is used.
     */
    private SpannableStringBuilder style = null;
    private IServiceListAdapterCallBack mCallBack;

    public ServiceListAdapter(Context context, List<FeatureServeModel> featureServeModels, int viewType) {
        mContext = context;
        mFeatureServeModels = featureServeModels;
        mViewType = viewType;
    }

    @Override
    public int getCount() {
        // The list is used without a null check, so the adapter needs a non-null list.
        return mFeatureServeModels.size();
    }

    @Override
    public FeatureServeModel getItem(int position) {
        return mFeatureServeModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows can't be selected or clicked as list items; only the child views inside a row, which
     * have their own listeners, react to taps.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.service_list_item_rel, parent, false);
        }


        TextView themeTextView = ViewHolder.get(convertView, R.id.service_list_item_theme_textview);
        TextView priceTextView = ViewHolder.get(convertView, R.id.service_list_item_price_textview);
        TextView serviceNumberTextView = ViewHolder.get(convertView, R.id.service_list_item_service_number_textview);
        final ImageView addImageView = ViewHolder.get(convertView, R.id.service_list_item_add_imageview);
        final TextView countTextView = ViewHolder.get(convertView, R.id.service_list_item_number_textview);
        ImageView decreaseImageView = ViewHolder.get(convertView, R.id.service_list_item_decrease_imageview);
        final CheckBox reserveCheckBox = ViewHolder.get(convertView, R.id.service_list_item_reserve_checkbox);
        final TextView contentTextView = ViewHolder.get(convertView, R.id.service_list_item_content_textview);
        final CustomGridView imagesView = ViewHolder.get(convertView, R.id.service_list_item_images_gridview);
        ImageView editImageView = ViewHolder.get(convertView, R.id.service_list_item_edit_imageview);
        final LinearLayout statusLayout = ViewHolder.get(convertView, R.id.service_list_item_status_container_lin);

        final View reserveView = ViewHolder.get(convertView, R.id.service_list_item_reserve_view);
        final View pauseView = ViewHolder.get(convertView, R.id.service_list_item_pause_view);
        final View stopView = ViewHolder.get(convertView, R.id.service_list_item_stop_view);


        final FeatureServeModel model = mFeatureServeModels.get(position);

        String chars;
        chars = String.valueOf(model.getName());
        // The colored span starts at character 3 and runs for the inserted name's length, so it
        // covers the name only when the format string places the value at offset 3.
        style = new SpannableStringBuilder(mContext.getString(R.string.theme_content, chars));
        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.cF47A00)), 3, 3 + chars.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        themeTextView.setText(style);

        // A zero charge uses a separate format that carries explanatory text instead of a number;
        // the highlight then covers the length of that text.
        if (model.getServeCharge() == 0) {
            chars = mContext.getString(R.string.yuan_day_explan);
            style = new SpannableStringBuilder(mContext.getString(R.string.price_content_zero, chars));
        } else {
            chars = String.valueOf(model.getServeCharge());
            style = new SpannableStringBuilder(mContext.getString(R.string.price_content, chars));
        }

        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.cF47A00)), 3, 3 + chars.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        priceTextView.setText(style);

        contentTextView.setText(model.getContent());

        // Flag 0, 1 and 2 pick the reserve, pause and stop backgrounds; any other value leaves
        // whatever background the recycled row already had.
        int flag = model.getSiFlag();
        if (flag == 0) {
            statusLayout.setBackgroundResource(R.drawable.reserve);
        } else if (flag == 1) {
            statusLayout.setBackgroundResource(R.drawable.pause);
        } else if (flag == 2) {
            statusLayout.setBackgroundResource(R.drawable.stop);
        }

        // Hidden by default; only mode 0 turns it back on below.
        serviceNumberTextView.setVisibility(View.GONE);

        if (mViewType == 1) {
            decreaseImageView.setVisibility(View.GONE);
            addImageView.setVisibility(View.GONE);
            countTextView.setVisibility(View.GONE);
            reserveCheckBox.setVisibility(View.GONE);
        } else if (mViewType == 2) {
            // In mode 2 the stepper and checkbox appear only for flag 0; flags 1 and 2 hide them.
            if (flag == 1 || flag == 2) {
                decreaseImageView.setVisibility(View.GONE);
                addImageView.setVisibility(View.GONE);
                countTextView.setVisibility(View.GONE);
                reserveCheckBox.setVisibility(View.GONE);
            } else {
                decreaseImageView.setVisibility(View.VISIBLE);
                addImageView.setVisibility(View.VISIBLE);
                countTextView.setVisibility(View.VISIBLE);
                reserveCheckBox.setVisibility(View.VISIBLE);
            }
            editImageView.setVisibility(View.INVISIBLE);
            statusLayout.setVisibility(View.GONE);
        } else if (mViewType == 0) {
            decreaseImageView.setVisibility(View.GONE);
            addImageView.setVisibility(View.GONE);
            countTextView.setVisibility(View.GONE);
            reserveCheckBox.setVisibility(View.GONE);
            editImageView.setVisibility(View.INVISIBLE);
            statusLayout.setVisibility(View.GONE);
            serviceNumberTextView.setVisibility(View.VISIBLE);
            chars = String.valueOf(model.getFrequency());
            style = new SpannableStringBuilder(mContext.getString(R.string.number_content, chars));
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.cF47A00)), 3, 3 + chars.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            serviceNumberTextView.setText(style);
        }

        // The old listener is removed before setChecked, because a recycled row still carries the
        // listener of the position it showed before; without this, setChecked would write this
        // row's value into that earlier row's model.
        reserveCheckBox.setOnCheckedChangeListener(null);
        reserveCheckBox.setChecked(model.isReserve());
        countTextView.setText(String.valueOf(model.getFrequency()));


        // Posting defers the work until the grid has been laid out, so getLocationOnScreen returns
        // its real position instead of zeros.
        imagesView.post(new Runnable() {
            @Override
            public void run() {

                int offsetX[] = new int[2];
                imagesView.getLocationOnScreen(offsetX);
                // Only the x coordinate is used, and it is passed to TravelsImagesAdapter twice.
                int offsetX1 = offsetX[0];
                Logger.d("offsetX-->" + offsetX1);

                final String[] urls = model.getPhotos();
                // With no photos, the grid still gets an adapter over an empty array, which
                // replaces any photos a recycled row showed before.
                if (urls != null && urls.length > 0) {
                    imagesView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    mTravelsImagesAdapter = new TravelsImagesAdapter(mContext, urls, offsetX1, offsetX1);

                    imagesView.setAdapter(mTravelsImagesAdapter);

                    setGridViewHeightBasedOnChildren(imagesView);

                    // The tapped cell's index goes out as selectedID, together with the full urls
                    // array.
                    imagesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(mContext, SeePictureActivity.class);
                            intent.putExtra("urls", urls);
                            intent.putExtra("selectedID", position);
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    mTravelsImagesAdapter = new TravelsImagesAdapter(mContext, new String[0], offsetX1, offsetX1);
                    imagesView.setAdapter(mTravelsImagesAdapter);
                }
            }
        });


        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The listener reads the model again by the captured position and increments its
                // frequency with no upper limit.
                FeatureServeModel temp = mFeatureServeModels.get(position);
                int count = temp.getFrequency();
                ++count;
                temp.setFrequency(count);

                countTextView.setText(String.valueOf(count));
            }
        });

        decreaseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                FeatureServeModel temp = mFeatureServeModels.get(position);
                int count = temp.getFrequency();
                --count;
                // Frequency never drops below 1; for example 2 becomes 1, and 1 becomes 0 and is
                // then clamped back to 1.
                if (count <= 1)
                    count = 1;
                temp.setFrequency(count);

                countTextView.setText(String.valueOf(count));
            }
        });

        reserveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                FeatureServeModel temp = mFeatureServeModels.get(position);
                temp.setReserve(arg1);

            }
        });

        editImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The edit tap is ignored when no callback is set.
                if (mCallBack != null)
                    mCallBack.onEditHandler(position);
            }
        });

        // Status listeners are attached only in mode 1, where the status bar stays visible.
        if (mViewType == 1) {
            reserveView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // A tap is acted on only when it picks a status other than the model's current
                    // flag; tapping the status the row already has does nothing.
                    if (model.getSiFlag() != 0) {
                        Logger.d("ServiceListAdapter-->" + "reserveView");
                        currentStatus = 0;
                        if (mCallBack != null)
                            mCallBack.onUpdateServiceStatus(position, currentStatus);
                    }
                }
            });

            pauseView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (model.getSiFlag() != 1) {
                        Logger.d("ServiceListAdapter-->" + "pauseView");
                        currentStatus = 1;
                        if (mCallBack != null)
                            mCallBack.onUpdateServiceStatus(position, currentStatus);
                    }
                }
            });

            stopView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (model.getSiFlag() != 2) {
                        Logger.d("ServiceListAdapter-->" + "stopView");
                        currentStatus = 2;
                        if (mCallBack != null)
                            mCallBack.onUpdateServiceStatus(position, currentStatus);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Sets the grid's height to fit all of its rows, so the grid can sit inside a scrolling list
     * without scrolling on its own.
     */
    private void setGridViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int col = 0;// GridView的列数
        int verticalSpacing = 0;// item水平间距
        // 反射，获取GridView的mRequestedNumColumns
        Class<?> clazz = GridView.class;
        Field field;
        try {
            field = clazz.getDeclaredField("mRequestedNumColumns");
            field.setAccessible(true);
            col = (Integer) field.get(gridView);

            field = clazz.getDeclaredField("mRequestedHorizontalSpacing");
            field.setAccessible(true);
            verticalSpacing = (Integer) field.get(gridView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A column count of 0 would divide by zero below.
        if (col == 0) {
            return;
        }

        int totalHeight = 0;
        int row = 0;
        // Rows are the item count divided by columns, rounded up; for 5 photos in 3 columns, 5 % 3
        // = 2 > 0, so row = 5 / 3 + 1 = 2.
        if (listAdapter.getCount() % col > 0) {
            row = listAdapter.getCount() / col + 1;
        } else {
            row = listAdapter.getCount() / col;
        }

        // Item i is measured for each row i, so the result holds only when every item in the grid
        // has the same height.
        for (int i = 0; i < row; i++) {
            View listItem = listAdapter.getView(i, null, gridView);
            // 获取子view的宽高
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();

        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // For example, 2 rows of 100 px each with a spacing of 10 give 200 + 10 * 1 = 210.
        params.height = totalHeight + verticalSpacing * (row - 1);
        gridView.setLayoutParams(params);

    }

    /**
     * Repaints the status background of the given row view from currentStatus, meaning the last
     * status tap in any row; a null view is ignored.
     */
    public void updateServiceStatus(View view) {

        if (view != null) {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.service_list_item_status_container_lin);
            if (currentStatus == 0) {
                linearLayout.setBackgroundResource(R.drawable.reserve);
            } else if (currentStatus == 1) {
                linearLayout.setBackgroundResource(R.drawable.pause);
            } else if (currentStatus == 2) {
                linearLayout.setBackgroundResource(R.drawable.stop);
            }
        }

    }

    /**
     * Implemented by the host screen to receive edit taps and status changes; positions are
     * indexes into the list given to this adapter.
     */
    public static interface IServiceListAdapterCallBack {
        public void onEditHandler(int pos);

        public void onUpdateServiceStatus(int pos, int status);
    }

    /**
     * Returns the list the adapter was built with, so it reflects the frequency and reservation
     * edits made in the rows.
     */
    public List<FeatureServeModel> getFeatureServeModels() {
        return mFeatureServeModels;
    }

    public void setOnCallBack(IServiceListAdapterCallBack callBack) {
        mCallBack = callBack;
    }
}
