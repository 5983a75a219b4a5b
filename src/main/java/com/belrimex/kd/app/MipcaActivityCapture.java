/*
 * Reads a barcode from a still image, either a camera photo saved to a fixed file or a picture
 * picked from the gallery. onActivityResult resolves the image to a file path and passes it to
 * decode, which runs ZXing's MultiFormatReader over the bitmap's pixels. On success the text goes
 * back to the caller as the "result" extra with result code 4; otherwise a toast appears and the
 * screen stays open.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.ImageUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫描条形码：拍照或从相册选取，识别图中的条形码
 */
public class MipcaActivityCapture extends BaseActivity {
	private static final int CAMERA_REQUEST = 1;
	private static final int PHOTO_REQUEST = 2;
	/**
	 * The camera output target has the same path on every capture, so each new photo overwrites
	 * the last one.
	 */
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		setName("扫描条形码");
		setBack();
		file = new File(Environment.getExternalStorageDirectory() + "/" + BaseConstants.Save_RootFile, "barcode.jpg");
		findViewById(R.id.btn_capture_camera).setOnClickListener(onClickListener);
		findViewById(R.id.btn_capture_photo).setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_capture_camera:
				// The camera app can only write the output file if its folder exists; mkdirs does
				// nothing if it is already there.
				file.getParentFile().mkdirs();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, CAMERA_REQUEST);
				break;
			case R.id.btn_capture_photo:
				Intent i = new Intent(Intent.ACTION_PICK, null);
				i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(i, PHOTO_REQUEST);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture or pick ends here without decoding.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == CAMERA_REQUEST) {
			decode(file.getAbsolutePath());
		} else if (requestCode == PHOTO_REQUEST && data != null) {
			// The gallery returns a content Uri, which ImageUtils turns into a file path because
			// decode reads through BitmapFactory.decodeFile.
			decode(ImageUtils.getAbsoluteImagePath(this, data.getData()));
		}
	}

	private void decode(String path) {
		try {
			Bitmap bmp = BitmapFactory.decodeFile(path);
			int w = bmp.getWidth(), h = bmp.getHeight();
			// Holds one ARGB int per pixel. A 4000×3000 photo needs 12,000,000 ints, about 48 MB,
			// which is where the OutOfMemoryError case comes from.
			int[] pixels = new int[w * h];
			bmp.getPixels(pixels, 0, w, 0, 0, w, h);
			Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
			// TRY_HARDER makes ZXing search the image more thoroughly, at the cost of speed.
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			String text = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
			Intent data = new Intent();
			data.putExtra("result", text);
			setResult(4, data);
			finish();
		} catch (Exception e) {
			CustomToast.show("未识别到条形码");
		} catch (OutOfMemoryError e) {
			CustomToast.show("图片太大，未能识别，请换一张");
		}
	}
}
