/*
 * Full-screen pager of images with a "current/total" indicator and a button that saves the current
 * image to the device gallery. show() packs the image list and the start index into the launching
 * Intent, and onCreate reads them back, so the activity expects to be started through show().
 * ImageAdapter builds one ZoomImageFragment per page from the same list. onPageSelected keeps the
 * indicator in step as the user swipes.
 */
package com.vellavo.tw.ui.album;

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

import renneren.com.o2o.base.model.MultiSizeImage;
import renneren.info.wangchen.simplehud.SimpleHUD;

public class ImageGalleryActivity extends ActivityBase implements ViewPager.OnPageChangeListener {

	/**
	 * The images list is stored as a Serializable extra, so each MultiSizeImage travels by
	 * serialization. position is the zero-based page to open first.
	 */
	public static void show(Context context, ArrayList<MultiSizeImage> images, String tw_id, int position) {
		Intent intent = new Intent(context, ImageGalleryActivity.class);
		Bundle extras = new Bundle();
		extras.putSerializable("images", images);
		extras.putString("title", tw_id);
		extras.putInt("position", position);
		intent.putExtras(extras);
		context.startActivity(intent);
	}

	@ViewInject(id = R.id.pager)
	private ViewPager pager;
	@ViewInject(id = R.id.txIndicator)
	private TextView txIndicator;
	@ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
	ImageView navbarLeftImageView;
	@ViewInject(click = "onRightClicked", id = R.id.navbarRightImageView)
	ImageView navbarRightImageView;
	private int position;
	private ArrayList<MultiSizeImage> mImages;
	
	public void onBackClicked(View v) {
		finish();
	}

	/**
	 * Fetches the large variant of the page now shown through ImageLoader, then inserts the
	 * decoded bitmap into the MediaStore. A failed download and a failed save each show their own
	 * error HUD.
	 */
	public void onRightClicked(View v) {
		int currentItem = pager.getCurrentItem();
		MultiSizeImage multiSizeImage = mImages.get(currentItem);
		ImageLoader.getInstance().loadImage(multiSizeImage.l(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				SimpleHUD.showErrorMessage(ImageGalleryActivity.this, "图片下载失败");
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// insertImage returns the new entry's URI as a string, or null when the insert
				// fails, and that result picks the message below.
				String url = MediaStore.Images.Media.insertImage(getContentResolver(), loadedImage, "", "");
				if (url != null) {
					SimpleHUD.showSuccessMessage(ImageGalleryActivity.this, "成功");
				} else {
					SimpleHUD.showErrorMessage(ImageGalleryActivity.this, "保存失败");
				}
				// 最后通知图库更新
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					// This runs only below KitKat, where the mount broadcast on the external
					// storage root prompts a media rescan. On later releases nothing is sent.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.sight_image_gallery);
		FinalActivity.initInjectedView(this);
		// getExtras() is dereferenced directly, so starting the activity without the extras from
		// show() fails here.
		position = getIntent().getExtras().getInt("position");
		mImages = (ArrayList<MultiSizeImage>) getIntent().getExtras().getSerializable("images");
		getPager().setOnPageChangeListener(this);
		getPager().setAdapter(new ImageAdapter(getSupportFragmentManager(), mImages));
		// The indicator is also written directly, so the starting page shows correctly without
		// relying on a page-change callback. For example, position 2 of 5 images gives "3/5",
		// because position + 1 is added before the string join.
		getPager().setCurrentItem(position);
		txIndicator.setText(position + 1 + "/" + mImages.size());

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Pages are zero-based, so selecting page 0 of 4 shows "1/4".
		txIndicator.setText(position + 1 + "/" + mImages.size());
	}

	public ViewPager getPager() {
		return pager;
	}

	/**
	 * The adapter shares the activity's list. Fragments are created on demand and may be destroyed
	 * off-screen while their saved state is kept.
	 */
	static class ImageAdapter extends FragmentStatePagerAdapter {
		private final ArrayList<MultiSizeImage> mImages;

		public ImageAdapter(FragmentManager fm, ArrayList<MultiSizeImage> images) {
			super(fm);
			mImages = images;
		}

		@Override
		public int getCount() {
			// A null list yields an empty pager.
			return mImages == null ? 0 : mImages.size();
		}

		@Override
		public Fragment getItem(int position) {
			ZoomImageFragment fragment = new ZoomImageFragment();
			// The image is set on the field directly rather than through arguments, so only
			// freshly created pages have it without saved state.
			fragment.mImg = mImages.get(position);
			return fragment;
		}

	}

}
