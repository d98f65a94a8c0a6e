/*
 * One zoomable page of the gallery. It loads its image's large variant into an ImageZoomView,
 * shows a progress bar until loading ends, and handles pinch and pan through a ZoomControl.
 * Touches reach MyZoomMultiPointListener, which passes each event to a GestureDetector for tap
 * detection before the zoom handling, and a single tap is reported to the optional listener. The
 * image reference is saved in onSaveInstanceState and read back in onCreateView when the system
 * recreates the page.
 */
package com.vellavo.tw.ui.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.vellavo.tw.R;
import com.vellavo.tw.base.FragmentBase;

import myutil.util.view.zoom.ImageZoomView;
import myutil.util.view.zoom.OnPanEdgeListener;
import myutil.util.view.zoom.ZoomControl;
import myutil.util.view.zoom.ZoomMultiPointListener;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.model.MultiSizeImage;

public class ZoomImageFragment extends FragmentBase {
	/**
	 * Must be set before onCreateView runs, because mImg.l() is read there; a page the system
	 * restores reads it back from its saved state.
	 */
	public MultiSizeImage mImg;
	/**
	 * Optional; when null, single taps are not consumed.
	 */
	public ZoomImageFragmentListener listener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Cancelling first stops an earlier pending load for the same view from finishing later and
	 * replacing this image. The progress bar is hidden whether loading completes, fails or is
	 * cancelled.
	 */
	public void loadImage(ImageZoomView view, String uri) {
		ImageLoader.getInstance().cancelDisplayTask(view);
		ImageLoader.getInstance().displayImage(uri, view, null, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored under the key that onCreateView reads back.
		outState.putSerializable("image", mImg);
		super.onSaveInstanceState(outState);
	}

	@ViewInject(id = R.id.image_zoom_view)
	private ImageZoomView imageView;
	@ViewInject(id = R.id.progressBar)
	private ProgressBar progressBar;

	private ZoomControl mZoomControl;
	private MyZoomMultiPointListener mZoomListener;

	/**
	 * Centres the view (pan 0.5 on each axis) at zoom 1, then notifies observers so the view
	 * redraws with the new state.
	 */
	private void resetZoomState() {
		mZoomControl.getZoomState().setPanX(0.5f);
		mZoomControl.getZoomState().setPanY(0.5f);
		mZoomControl.getZoomState().setZoom(1f);
		mZoomControl.getZoomState().notifyObservers();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.sight_image_frag, container, false);
		FinalActivity.initInjectedView(this, v);
		// A page rebuilt by the system (e.g. after rotation) gets its image back from saved state.
		if (mImg == null && savedInstanceState != null) {
			mImg = (MultiSizeImage) savedInstanceState.getSerializable("image");
		}
		// mImg must be non-null here, so a page with neither a set image nor saved state fails at
		// this call.
		loadImage(imageView, mImg.l());
		mZoomControl = new ZoomControl(new OnPanEdgeListener() {
			@Override
			public void onPanEdgeY(boolean atEdge) {
			}

			@Override
			public void onPanEdgeX(boolean atEdge) {
			}
		});
		mZoomListener = new MyZoomMultiPointListener(getActivity());
		mZoomListener.setZoomControl(mZoomControl);
		// The view and the control share one ZoomState object, so changes the touch listener makes
		// through the control show up in the view.
		imageView.setZoomState(mZoomControl.getZoomState());
		imageView.setOnTouchListener(mZoomListener);
		mZoomControl.setAspectQuotient(imageView.getAspectQuotient());
		resetZoomState();
		// The detector is built here, before any touch can reach MyZoomMultiPointListener, which
		// calls it on every event.
		initGesture();
		return v;
	}

	GestureDetector detector;

	void initGesture() {
		detector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Returning false when no listener is set leaves the tap unconsumed.
				if (listener != null) {
					listener.onTaped(ZoomImageFragment.this);
					return true;
				}
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
	}

	public static interface ZoomImageFragmentListener {
		void onTaped(ZoomImageFragment fragment);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// imageView is null if onCreateView never ran. Otherwise the pending load is cancelled and
		// the drawable dropped, so the view no longer holds the bitmap.
		if (imageView != null) {
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageDrawable(null);
		}
	}

	class MyZoomMultiPointListener extends ZoomMultiPointListener {

		public MyZoomMultiPointListener(Context context) {
			super(context);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector sees every event first, and only for tap detection. Its result is
			// ignored, and the zoom listener's return value decides whether the touch is consumed.
			detector.onTouchEvent(event);
			boolean onTouch = super.onTouch(v, event);
			return onTouch;
		}

	}

}
