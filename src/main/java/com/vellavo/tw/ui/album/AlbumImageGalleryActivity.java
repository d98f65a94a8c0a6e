/*
 * Full-screen pager over album images passed in the launching intent; it opens at a given index
 * and shows a "current/total" indicator. Callers launch it through show, which packs the images, a
 * title and the start position into the extras that onCreate reads. Each page is a
 * ZoomImageFragment built from that image's img. The right navbar button loads the current image's
 * large version through the image loader and writes it into the system media store, then shows a
 * success or error message.
 */
package com.vellavo.tw.ui.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.model.AlbumImage;
import renneren.info.wangchen.simplehud.SimpleHUD;

public class AlbumImageGalleryActivity extends ActivityBase implements ViewPager.OnPageChangeListener {
	@ViewInject(id = R.id.txIndicator)
	private TextView txIndicator;

	private ArrayList<AlbumImage> mImages;
	private int position;

	public static void show(Context context, ArrayList<AlbumImage> images, String title, int position) {
		Intent intent = new Intent(context, AlbumImageGalleryActivity.class);

		Bundle data = new Bundle();
		data.putSerializable("images", images);
		data.putString("title", title);
		data.putInt("position", position);
		intent.putExtras(data);

		context.startActivity(intent);
		// Only an Activity can override its transition, so launching from another kind of context
		// keeps the default animation.
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(0, 0);
		}
	}

	@ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
	ImageView navbarLeftImageView;

	public void onBackClicked(View view) {
		finish();
	}

	@ViewInject(click = "onRightClicked", id = R.id.navbarRightImageView)
	ImageView navbarRightImageView;

	public void onRightClicked(View view) {
		// Reads the pager's current item rather than the position field, because the user may have
		// swiped since opening.
		int cur = pager.getCurrentItem();
		AlbumImage image = mImages.get(cur);
		ImageLoader.getInstance().loadImage(image.img.l(), new ImageLoadingListener() {
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// insertImage returns the new entry's content URI as a string, or null when the
				// insert fails.
				String ret = MediaStore.Images.Media.insertImage(getContentResolver(), loadedImage, "", "");
				if (ret != null) {
					SimpleHUD.showSuccessMessage(AlbumImageGalleryActivity.this, "成功");
				} else {
					SimpleHUD.showErrorMessage(AlbumImageGalleryActivity.this, "保存失败");
				}
				// insertImage already registers the image in MediaStore; the mount broadcast is only
				// permitted before KitKat.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
					AlbumImageGalleryActivity.this
							.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
				}
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				SimpleHUD.showErrorMessage(AlbumImageGalleryActivity.this, "图片下载失败");
			}

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sight_image_gallery);
		FinalActivity.initInjectedView(this);

		// The extras are read without checks, so this activity has to be started through show.
		position = getIntent().getExtras().getInt("position");

		mImages = (ArrayList<AlbumImage>) getIntent().getExtras().getSerializable("images");
		getPager().setOnPageChangeListener(this);
		getPager().setAdapter(new ImageAdapter(getSupportFragmentManager(), mImages));
		getPager().setCurrentItem(position);
		// position is zero-based, so opening the third of five images shows "3/5".
		txIndicator.setText((position + 1) + "/" + mImages.size());
	}

	@Override
	public void onPageSelected(int position) {
		// This parameter shadows the field, which keeps only the starting index.
		txIndicator.setText((position + 1) + "/" + mImages.size());
	}

	public ViewPager getPager() {
		return pager;
	}

	@ViewInject(id = R.id.pager)
	private ViewPager pager;

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * FragmentStatePagerAdapter releases pages that move off screen and keeps only their saved
	 * state, so memory stays bounded for long albums.
	 */
	static class ImageAdapter extends FragmentStatePagerAdapter {
		private final ArrayList<AlbumImage> mImages;

		public ImageAdapter(FragmentManager fm, ArrayList<AlbumImage> images) {
			super(fm);
			mImages = images;
		}

		@Override
		public int getCount() {
			return mImages == null ? 0 : mImages.size();
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is built for every request; only the image data is handed over.
			ZoomImageFragment fragment = new ZoomImageFragment();
			fragment.mImg = mImages.get(position).img;
			return fragment;
		}
	}

}
