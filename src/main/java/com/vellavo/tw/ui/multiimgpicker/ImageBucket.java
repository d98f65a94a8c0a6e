/*
 * Holds one album's name, image count and list of images as public fields.
 */
package com.vellavo.tw.ui.multiimgpicker;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;// 所拥有的图片
}
