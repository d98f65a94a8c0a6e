package com.vellavo.tw.ui.multiimgpicker;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.DialogFragmentBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Multi-image picker. Lists the device's image folders (MediaStore buckets); tapping one opens an
 * ImageGridFragment over the list, where up to max_count images are picked. When the grid is done,
 * the picked paths are in Bimp.drr, the observer is told and the picker closes.
 * Shown as a full-screen dialog (show(FragmentManager, String)), or hosted by ImageBucketActivity.
 */
public class ImageBucketFragment extends DialogFragmentBase {

	public static interface ImageBucketFragmentObserver {
		void onPickMultiImageDone();
	}

	public ImageBucketFragmentObserver observer;
	public int max_count = 9;

	@ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
	ImageView navbarLeftImageView;
	@ViewInject(id = R.id.listView)
	ListView listView;

	ArrayList<ImageBucket> buckets = new ArrayList<ImageBucket>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullScreen();
	}

	/**
	 * The back key closes an open grid first, then the picker.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity(), getTheme()) {
			@Override
			public void onBackPressed() {
				if (getChildFragmentManager().getBackStackEntryCount() > 0) {
					getChildFragmentManager().popBackStack();
				} else {
					super.onBackPressed();
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setRootView(R.layout.multiimgpicker_bucket_fragment);
		FinalActivity.initInjectedView(this, rootView);

		buckets = loadBuckets();
		listView.setAdapter(new BucketAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openBucket(buckets.get(position));
			}
		});
		return rootView;
	}

	/**
	 * Every image in MediaStore, newest first, grouped by folder. Folders keep the order of their
	 * newest image.
	 */
	ArrayList<ImageBucket> loadBuckets() {
		LinkedHashMap<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		String[] projection = new String[] {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getActivity().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(1);
					if (path == null) {
						continue;
					}
					String bucketId = cursor.getString(2);
					ImageBucket bucket = map.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = cursor.getString(3);
						bucket.imageList = new ArrayList<ImageItem>();
						map.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = cursor.getString(0);
					item.imagePath = path;
					bucket.imageList.add(item);
					bucket.count++;
				}
			} finally {
				cursor.close();
			}
		}
		return new ArrayList<ImageBucket>(map.values());
	}

	/**
	 * Opens the bucket's images in a grid over the folder list.
	 */
	void openBucket(ImageBucket bucket) {
		ImageGridFragment grid = new ImageGridFragment();
		Bundle args = new Bundle();
		args.putString(ImageGridFragment.EXTRA_BUCKET_NAME, bucket.bucketName);
		args.putSerializable(ImageGridFragment.EXTRA_IMAGE_LIST, new ArrayList<ImageItem>(bucket.imageList));
		args.putInt(ImageGridFragment.EXTRA_MAX_COUNT, max_count);
		grid.setArguments(args);
		getChildFragmentManager().beginTransaction()
				.add(R.id.grid_container, grid)
				.addToBackStack(null)
				.commit();
	}

	/**
	 * Called by the grid when the user is done; the picked paths are already in Bimp.drr.
	 */
	void onGridDone() {
		if (observer != null) {
			observer.onPickMultiImageDone();
		}
		if (getShowsDialog()) {
			dismiss();
		} else {
			getActivity().finish();
		}
	}

	/**
	 * Called by the grid's back button.
	 */
	void closeGrid() {
		getChildFragmentManager().popBackStack();
	}

	public void onBackClicked(View view) {
		if (getShowsDialog()) {
			dismiss();
		} else {
			getActivity().finish();
		}
	}

	class BucketAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.multiimgpicker_bucket_cell, null);
			}
			ImageBucket bucket = buckets.get(position);
			ImageView iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			tv_name.setText(bucket.bucketName);
			tv_count.setText("(" + bucket.count + ")");
			List<ImageItem> images = bucket.imageList;
			if (images != null && images.size() > 0) {
				int size = (int) (64 * getResources().getDisplayMetrics().density);
				Bimp.showThumb(iv_cover, images.get(0).imagePath, size);
			} else {
				iv_cover.setTag(null);
				iv_cover.setImageBitmap(null);
			}
			return convertView;
		}
	}
}
