/*
 * Binds one album grid cell: the image view is fixed to a square shape at construction, and each
 * bind loads the image's medium-size URL when it is not empty.
 */
package com.vellavo.tw.ui.album;

import android.content.Context;
import android.view.View;

import com.vellavo.tw.R;
import com.vellavo.tw.view.HttpImageView;

import renneren.com.o2o.base.model.AlbumImage;
import renneren.com.o2o.util.StringUtil;

public class AlbumImageHolder {
	public HttpImageView iv;
	public View panel;

	public AlbumImageHolder(View cellView) {
		panel = cellView.findViewById(R.id.panel);
		iv = (HttpImageView) cellView.findViewById(R.id.imageView);
		iv.setHeightRatio(1.0d);
	}

	public void setAlbumImage(Context context, AlbumImage albumImage, int cellIndex) {
		if (!StringUtil.isEmpty(albumImage.img.m()))
			iv.setUrl(albumImage.img.m());
	}
}
