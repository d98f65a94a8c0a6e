/*
 * A fragment that shows one bucket's images in a grid, with a check mark per cell and a running
 * count of selected items kept against a cap. onCreateView reads the list, cap and title, counts
 * the items already flagged, and wires a click listener that flips an item's flag only while the
 * cap allows it. Done rebuilds the shared Bimp.drr from the flags in list order. Both Done and
 * back check getParentFragment to decide whether to hand control to the enclosing
 * ImageBucketFragment or to end the activity.
 */
package com.vellavo.tw.ui.multiimgpicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.FragmentBase;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * The images of one bucket in a grid. Tapping an image selects or deselects it, up to max_count
 * selected. Done puts the selected paths into Bimp.drr and hands back to the ImageBucketFragment
 * that opened the grid, or closes ImageGridActivity.
 * The bucket comes in the fragment arguments, or else in the host activity's intent extras.
 */
public class ImageGridFragment extends FragmentBase {

	/**
	 * ImageBucketFragment fills the grid's arguments under these keys; the same keys are read from
	 * intent extras when the grid has no arguments.
	 */
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	public static final String EXTRA_BUCKET_NAME = "bucketName";
	public static final String EXTRA_MAX_COUNT = "max_count";

	@ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
	ImageView navbarLeftImageView;
	@ViewInject(id = R.id.navbarTextViewTitle)
	TextView navbarTextViewTitle;
	@ViewInject(click = "onDoneClicked", id = R.id.tv_done)
	TextView tv_done;
	@ViewInject(id = R.id.gridView)
	GridView gridView;

	ArrayList<ImageItem> images = new ArrayList<ImageItem>();
	int max_count = 9;
	/**
	 * This must equal the number of items whose isSelected is set. It is seeded in onCreateView
	 * and kept in step by the click listener.
	 */
	int selectedCount = 0;
	BaseAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setRootView(R.layout.multiimgpicker_grid_fragment);
		FinalActivity.initInjectedView(this, rootView);

		// Fragment arguments win, and the host activity's intent extras are used only when there
		// are none. If both are null, the defaults stand: an empty list, a cap of 9 and an
		// unchanged title.
		Bundle args = getArguments() != null ? getArguments() : getActivity().getIntent().getExtras();
		if (args != null) {
			if (args.getSerializable(EXTRA_IMAGE_LIST) != null) {
				images = (ArrayList<ImageItem>) args.getSerializable(EXTRA_IMAGE_LIST);
			}
			max_count = args.getInt(EXTRA_MAX_COUNT, max_count);
			navbarTextViewTitle.setText(args.getString(EXTRA_BUCKET_NAME));
		}
		// Items may arrive already flagged, so the count starts from them; with 3 flagged items
		// and a cap of 9, the button reads 完成(3/9).
		for (ImageItem item : images) {
			if (item.isSelected) {
				selectedCount++;
			}
		}
		updateDone();

		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = images.get(position);
				// Deselecting is always allowed, but selecting is refused once the count reaches
				// the cap; with a cap of 9 and 9 selected, tapping a tenth image only shows the
				// toast.
				if (!item.isSelected && selectedCount >= max_count) {
					showToast("最多选择" + max_count + "张图片");
					return;
				}
				item.isSelected = !item.isSelected;
				selectedCount += item.isSelected ? 1 : -1;
				adapter.notifyDataSetChanged();
				updateDone();
			}
		});
		return rootView;
	}

	void updateDone() {
		tv_done.setText("完成(" + selectedCount + "/" + max_count + ")");
	}

	public void onDoneClicked(View view) {
		// The list is cleared first, so drr holds exactly this grid's picks in list order and
		// replaces any earlier result.
		Bimp.drr.clear();
		for (ImageItem item : images) {
			if (item.isSelected) {
				Bimp.drr.add(item.imagePath);
			}
		}
		// Under ImageBucketFragment the parent notifies its observer and closes the picker;
		// otherwise the grid is the whole screen and its activity ends.
		if (getParentFragment() instanceof ImageBucketFragment) {
			((ImageBucketFragment) getParentFragment()).onGridDone();
		} else {
			getActivity().finish();
		}
	}

	@Override
	public void onBackClicked(View view) {
		if (getParentFragment() instanceof ImageBucketFragment) {
			((ImageBucketFragment) getParentFragment()).closeGrid();
		} else {
			super.onBackClicked(view);
		}
	}

	class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.multiimgpicker_grid_cell, null);
			}
			ImageItem item = images.get(position);
			ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			ImageView iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			// Cells are 110dp high (multiimgpicker_grid_cell).
			Bimp.showThumb(iv_image, item.imagePath, (int) (110 * getResources().getDisplayMetrics().density));
			// The icon is set on every bind, because a recycled cell may still show another item's
			// check state.
			iv_check.setImageResource(item.isSelected ? R.mipmap.xuanzhong : R.mipmap.xuanxiang);
			return convertView;
		}
	}
}
