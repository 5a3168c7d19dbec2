/*
 * Static helpers that show images through Universal Image Loader and draw QR codes into an
 * ImageView. getOptions builds one shared options object on first use; displayImageWithAbsUrl uses
 * it, while displayImg takes options from its caller.
 */
package com.project.electrician.fw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.electrician.R;

public class ImageUtility {
	
	public static void displayImageWithAbsUrl(String strAbsUrl, ImageView iv)
	{
		
		if (iv != null) {
			String strUrl = "";
			// A null or empty URL is passed on as an empty string, so the loader shows the
			// empty-URI placeholder set in getOptions.
			if (!StringUtility.isNullOrEmpty(strAbsUrl)) {
				strUrl = strAbsUrl;
			}
			ImageLoader.getInstance().displayImage(strUrl, iv, 
					getOptions(), 
					null);
		}
	}

	private static DisplayImageOptions options = null;
	public static void displayImg(String strHttpAbsUrl, ImageView iv, DisplayImageOptions opt) {
		// Unlike displayImageWithAbsUrl, an empty URL does nothing here, so the view keeps
		// whatever it showed before.
		if (!StringUtility.isNullOrEmpty(strHttpAbsUrl)) {
			if (iv != null) {
				ImageLoader.getInstance().displayImage(strHttpAbsUrl, iv, opt, null);
			}
		}
	}

	/**
	 * An empty string leaves the view unchanged, and any exception from decoding or encoding is
	 * shown as a toast instead of being thrown.
	 */
	public static void generateQrCode(ImageView qrCodeImageView, String strQr)
	{
		Bitmap qrCodeBitmap;
		try {
			if (!StringUtility.isNullOrEmpty(strQr)) {
				Bitmap bmpLogo = BitmapFactory.decodeResource(MyEsb.Ctx.getResources(), R.drawable.ic_launcher);

				qrCodeBitmap = EncodingHandler.createQRCode(strQr, bmpLogo, 750);
				qrCodeImageView.setImageBitmap(qrCodeBitmap);
			}
		} catch (Exception e) {
			MyEsb.MyMsg.showToast(e.getMessage());
		} 
		
	}
	
	/**
	 * Built on the first call and reused after that. All three placeholder cases use the same
	 * drawable, and RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888.
	 */
	public static DisplayImageOptions getOptions() {
		if (options != null) {
			return options;
		} else {
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.main_3_select) // stub : 默认图片
					.showImageForEmptyUri(R.drawable.main_3_select) // Uri 为空时，提示图片
					.showImageOnFail(R.drawable.main_3_select) // 加载失败时，提示图片
					.cacheInMemory(true).cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			return options;
		}
	}
}
