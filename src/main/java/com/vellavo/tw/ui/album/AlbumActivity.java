/*
 * Hosts a fragment that shows the user's "xiezhen" album images in a grid. Tapping an image opens
 * the gallery, a long press offers deletion, and the right navbar button picks up to eight local
 * images to add. The album is fetched once when the view is created. Uploads run one image at a
 * time: uploadNext compresses the head of picked_images to a temporary JPEG and uploads it.
 * startAddImageKey then registers the returned key in the album, puts the new image first, drops
 * the queue head and calls uploadNext again until the queue is empty. A failure at any step stops
 * the chain and hides the waiting indicator.
 */
package com.vellavo.tw.ui.album;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.Config;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.multiimgpicker.Bimp;
import com.vellavo.tw.ui.multiimgpicker.ImageBucketFragment;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.base.model.Album;
import renneren.com.o2o.base.model.AlbumImage;
import renneren.com.o2o.util.FileUtil;
import renneren.com.o2o.util.ImageUtil;

public class AlbumActivity extends ActivityBase {

	public static void show(Context context) {
		context.startActivity(new Intent(context, AlbumActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDefault();

		// Only on a fresh start; after recreation the fragment manager restores the fragment that
		// already exists.
		if (savedInstanceState == null)
			setSingleFragment(new PlaceholderFragment());
	}

	public static class PlaceholderFragment extends FragmentBase {
		@ViewInject(id = R.id.gridView)
		GridView gridView;
		@ViewInject(click = "onBackClicked", id = R.id.navbarLeftImageView)
		ImageView navbarLeftImageView;
		/**
		 * Replaced as a whole by startGet; the adapter and click handlers always read through this
		 * field, so they pick up the new object.
		 */
		Album album = new Album();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			rootView = inflater.inflate(R.layout.fragment_album, container, false);
			// Injection runs after inflation so gridView and the navbar click handlers are bound
			// before initGrid uses them.
			FinalActivity.initInjectedView(this, rootView);
			initGrid();
			startGet();
			return rootView;
		}

		BaseAdapter adapter;

		void initGrid() {
			adapter = new BaseAdapter() {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = View.inflate(getActivity(), R.layout.cell_album_image, null);
						convertView.setTag(new AlbumImageHolder(convertView));
					}
					AlbumImageHolder holder = (AlbumImageHolder) convertView.getTag();
					AlbumImage albumImage = album.rows.get(position);
					holder.setAlbumImage(getActivity(), albumImage, position);
					return convertView;
				}

				@Override
				public int getCount() {
					return album.rows.size();
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}
			};
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Passes the whole rows list and the tapped index, so the gallery opens on
					// that image and can page through the rest.
					AlbumImageGalleryActivity.show(getActivity(), album.rows, "写真", position);
				}
			});
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					final AlbumImage img = album.rows.get(position);
					// The positive button only closes the dialog; the negative button performs the
					// deletion.
					new AlertDialog.Builder(getActivity()).setMessage("是否删除此图片?").setPositiveButton("取消", null)
							.setNegativeButton("删除", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showWaiting();
							MyProtocol.startDeleteAlbumImage(getActivity(), rpc, img.id, null,
									new MyProtocol.DefaultResultListener() {
										@Override
										public void onRpcResult(Rpc.RpcResult result) {
											hideWaiting();
											if (result.isSucceed()) {
												// Removal is by object rather than by position, so
												// the deleted image is the one that was long-pressed
												// even if rows shifted meanwhile.
												album.rows.remove(img);
												adapter.notifyDataSetChanged();
											} else {
												showError(result);
											}
										}
									});
						}
					}).show();
					// Returning true consumes the long press, so the item click does not fire as
					// well.
					return true;
				}
			});
		}

		@ViewInject(click = "onRightClicked", id = R.id.navbarRightImageView)
		ImageView navbar_right_button;

		public void onRightClicked(View view) {
			pickMultiImage();
		}

		ArrayList<String> picked_images = new ArrayList<String>();

		void pickMultiImage() {
			// Each pick starts a fresh queue.
			picked_images.clear();
			ImageBucketFragment frag = new ImageBucketFragment();
			frag.observer = new ImageBucketFragment.ImageBucketFragmentObserver() {
				@Override
				public void onPickMultiImageDone() {
					// Copies Bimp.drr before iterating; paths already queued are skipped, so a
					// file picked twice is uploaded once.
					ArrayList<String> picked = new ArrayList<String>(Bimp.drr);
					for (String path : picked) {
						if (!picked_images.contains(path)) {
							picked_images.add(path);
						}
					}
					if (picked_images.size() > 0) {
						startUpload();
					}
				}
			};
			frag.max_count = 8;
			frag.show(getActivity().getSupportFragmentManager(), "");
		}

		void startUpload() {
			showWaiting();
			uploadNext();
		}

		void endUpload() {
			hideWaiting();
		}

		void uploadNext() {
			if (picked_images.size() == 0) {
				endUpload();
				return;
			}

			// The head stays in the queue until its album entry is added; it is removed only in
			// the success branch of startAddImageKey.
			final String imagePath = picked_images.get(0);
			final String tmpfilename = app().tempRootDir + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";

			// The pixel size of the saved JPEG is kept and sent along with the image key; null
			// means the conversion failed and the chain stops.
			final Point imgsize = ImageUtil.saveJpeg(imagePath, tmpfilename, Config.MAX_XIEXZHEN_EDGE,
					Config.IMAGE_COMPRESS_XIEXZHEN);
			if (imgsize == null) {
				endUpload();
				showToast("操作失败");
				return;
			}
			MyProtocol.startUploadImage(getActivity(), rpc, tmpfilename, true, null,
					new MyProtocol.UploadImageRpcResultListener() {
						@Override
						public void onRpcResult(Rpc.RpcResult result, String imageKey, HashMap<String, String> params) {
							// The temporary file is deleted whether the upload succeeded or
							// failed.
							FileUtil.deleteFilename(tmpfilename);
							if (result.isSucceed()) {
								startAddImageKey(imageKey, imgsize);
							} else {
								endUpload();
								showError(result);
							}
						}
					});
		}

		void startAddImageKey(String imageKey, Point imageSize) {
			MyProtocol.startAddAlbumImage(getActivity(), rpc, "xiezhen", "user", account().user.id, imageKey, "",
					imageSize, null, new MyProtocol.AddAlbumImageRpcResultListener() {
						@Override
						public void onRpcResult(Rpc.RpcResult result, AlbumImage image) {
							if (result.isSucceed()) {
								// Inserted at index 0, so the newest upload appears first in the
								// grid.
								album.rows.add(0, image);
								picked_images.remove(0);
								adapter.notifyDataSetChanged();
								uploadNext();
							} else {
								showError(result);
								endUpload();
							}
						}
					});
		}

		@Override
		public void onBackClicked(View view) {
			super.onBackClicked(view);
		}

		void startGet() {
			// Uses the same album type, owner type and user id as startAddImageKey, so new uploads
			// belong to the list fetched here.
			MyProtocol.startGetAlbumImages(getActivity(), rpc, "xiezhen", "user", app().getAccount().user.id, null,
					new MyProtocol.AlbumImagesRpcResultListener() {
						@Override
						public void onRpcResult(Rpc.RpcResult result, Album album) {
							if (result.isSucceed()) {
								PlaceholderFragment.this.album = album;
								adapter.notifyDataSetChanged();
							} else {
								showError(result);
							}
						}
					});
		}
	}
}
