/*
 * Gives a grid view one square thumbnail per stored file path. Each cell is a third of the
 * screen's width on a side, and Picasso loads the file scaled and cropped to fill that square.
 */
package com.dorraro.photosuit;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * The saved grid: one square thumbnail for each picture path.
 */
public class GridAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<String> mPaths;
	private final SparseBooleanArray mSelected = new SparseBooleanArray();
	private final int mSize;

	public GridAdapter(Context context, List<String> paths) {
		mContext = context;
		mPaths = paths;
		// Integer division, so a 1080-pixel-wide screen gives 360-pixel cells; the width is read
		// once, here, and kept for the adapter's life.
		mSize = context.getResources().getDisplayMetrics().widthPixels / 3;
	}

	@Override
	public int getCount() {
		return mPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return mPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell already has the square layout and crop, so only a newly made one needs
		// them set.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(mContext);
			image.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		Picasso.with(mContext).load(new File(mPaths.get(position)))
				.resize(mSize, mSize).centerCrop().into(image);
		return image;
	}

	public int getSelectedCount() {
		return mSelected.size();
	}

	/**
	 * Empties the selection record and tells the grid to redraw.
	 */
	public void removeSelection() {
		mSelected.clear();
		notifyDataSetChanged();
	}
}
