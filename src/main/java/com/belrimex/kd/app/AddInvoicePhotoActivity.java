/*
 * Shows an invoice photo and, in edit or add modes, lets the user replace it with a camera shot or
 * gallery image, which is compressed, uploaded to an OSS bucket and returned as a URL. The action
 * extra picks the mode and doubles as the label text, while photoUrl gives any existing image.
 * Tapping the image opens a camera/gallery/cancel popup. onActivityResult hands the chosen file to
 * ComImg, which compresses it and decodes it into photo. The done button uploads photo in the
 * background, and the SaveCallback posts to photoHandler, which either returns result code 3 or
 * re-enables the button.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.kd.bean.ApiConfig;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.FileUtils;
import com.belrimex.util.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

public class AddInvoicePhotoActivity extends BaseActivity {
	private TextView tv_invoice;
	private UserInfo userInfo;
	private OSSBucket bucket;
	private String userId = "";
	private ImageView iv_addphoto;
	Bitmap photo;
	private String osspicurl = "";
	String path = "";
	String action="";
	/**
	 * Both request codes are matched in onActivityResult to tell a camera capture from a gallery
	 * pick.
	 */
	protected static final int CAMERA_REQUEST = 1;
	protected static final int PHOTO_REQUEST = 2;
	private PopupWindow pop;
	/**
	 * Path of the compressed image; returned to the caller as temppicpath after a successful
	 * upload.
	 */
	String temppicpath ;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addinvoicephoto);
		initData();
		setView();
	}

	private void initData() {
		userInfo = LocalData.getInstance().getUserInfo();
		userId = userInfo.getId();
		intent = getIntent();
		if (intent.hasExtra("action")) {
			action = intent.getStringExtra("action");
		}
		if (intent.hasExtra("photoUrl")) {
			osspicurl = intent.getStringExtra("photoUrl");
		}
	}

	private void setView() {
		setBack();
		titlebar_back.setOnClickListener(backClickListener);
		setName("发票照片");
		tv_invoice = (TextView) findViewById(R.id.tv_invoice);
		tv_invoice.setText(action);
		iv_addphoto = (ImageView) findViewById(R.id.iv_addphoto);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.picload).build();
		
		// The view-only mode shows the URL without listeners; edit also attaches listeners; add
		// shows a local file from the pic extra. Any other action leaves the screen inert and
		// empty.
		if (action.equals("发票照片：")) {
			if (osspicurl.equals("")) {
				
			} else {
				ImageLoader.getInstance().displayImage(osspicurl, iv_addphoto,options);			
			}
		} else if (action.equals("编辑发票照片：")) {
			setListener();
			if (osspicurl.equals("")) {
				
			} else {
				ImageLoader.getInstance().displayImage(osspicurl, iv_addphoto,options);
			}
		} else if (action.equals("添加发票照片：")) {
			if (intent.hasExtra("pic")) {
				String path=intent.getStringExtra("pic");
				ImageLoader.getInstance().displayImage("file://"+path, iv_addphoto);
			}
			setListener();

		}
	}

	private void setListener() {
		setRight("完成");
		titlebar_right.setOnClickListener(onClickListener);
		iv_addphoto.setOnClickListener(onClickListener);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_addphoto:
				showPopup();
				break;
			case R.id.titlebar_right:
				// Done does nothing until ComImg has set photo; it is disabled during the upload
				// and re-enabled only on failure or a new image.
				if (photo!=null) {
					getlDialog().show();
					asyncUpload(photo);
					titlebar_right.setClickable(false);
				}

				break;
			case R.id.button1:
				pop.dismiss();
				Intent intent=new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to one fixed file that onActivityResult reads back from the
				// same path, so each capture overwrites the previous one.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory()
						+ "/"+ BaseConstants.Save_RootFile, "test.jpg")));
				AddInvoicePhotoActivity.this.startActivityForResult(intent,
						CAMERA_REQUEST);
				break;
			case R.id.button2:
				pop.dismiss();
				Intent i = new Intent(Intent.ACTION_PICK,null);           
				i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");            
				AddInvoicePhotoActivity.this.startActivityForResult(i, PHOTO_REQUEST);
				break;
			case R.id.button3:
				pop.dismiss();
				break;
			default:
				break;
			}
		}
	};

	protected void showPopup() {
	
		View view = LayoutInflater.from(this).inflate(R.layout.popwin_photo,null);
		Button button1 = (Button) view.findViewById(R.id.button1);
		Button button2 = (Button) view.findViewById(R.id.button2);
		Button button3 = (Button) view.findViewById(R.id.button3);
		// The popup is built and styled only on the first call and reused; it is shown, with the
		// window dimmed to 0.5, only when not already visible.
		if (pop == null) {
			pop = new PopupWindow(view, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT, false);
			pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_trans));
			pop.setOutsideTouchable(true);
			pop.setAnimationStyle(R.style.popwin_anim_style);// 设置动画
			pop.setFocusable(true);
		}
		if (!pop.isShowing()) {
			setAlpha(0.5f);
			pop.showAtLocation(iv_addphoto, Gravity.BOTTOM, 0, 0);

		}
		button1.setOnClickListener(onClickListener);
		button2.setOnClickListener(onClickListener);
		button3.setOnClickListener(onClickListener);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			public void onDismiss() {
				setAlpha(1f);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled pick, are ignored.
		if (resultCode==RESULT_OK) {
			if (requestCode == PHOTO_REQUEST) {
				if (data != null) {
					try {
						        Uri selectedImage = data.getData();
						    	// The gallery Uri is resolved to a file path; any exception in
						    	// resolving or processing shows a retry toast.
						    	String picPathString=ImageUtils.getAbsoluteImagePath(this,selectedImage);
								System.out.println("picpath================"+picPathString);
								ComImg(picPathString);
					} catch (Exception e) {
					CustomToast.show("图片处理失败，请重新选择");
					return;
					}
				}
			}
			if (requestCode == CAMERA_REQUEST) {
				File file=new File(Environment.getExternalStorageDirectory()
						+ "/"+ BaseConstants.Save_RootFile, "test.jpg");
				if (file.exists()) {				
					ComImg(file.getAbsolutePath());	
				}
			}
		}
	}

	

	private void ComImg(String path) {		
		try {
			// The limit passed is 500*1024 = 512,000 bytes; the compressed file, not the original,
			// is decoded into photo and uploaded later.
			File file=FileUtils.compressImg(new File(path),500*1024);
			temppicpath=file.getAbsolutePath();
			photo = BitmapFactory.decodeFile(temppicpath);
			ImageLoader.getInstance().displayImage("file://"+temppicpath, iv_addphoto);
			titlebar_right.setClickable(true);
		} catch (IOException e1) {
			e1.printStackTrace();
			CustomToast.show("图片处理失败，请重新选择");
		}
	}
	
	/**
	 * Created during field initialization on the main thread, so the upload callbacks' messages
	 * update views there: what 1 means success, what 2 failure.
	 */
	private Handler photoHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				lDialog.cancel();
				CustomToast.show("发票照片上传成功");
				Intent intent=new Intent();
				intent.putExtra("invoicePath", osspicurl);
				if (temppicpath!=null) {
					intent.putExtra("temppicpath", temppicpath);
				}
				AddInvoicePhotoActivity.this.setResult(3, intent);
				finish();
				break;
			case 2:
				lDialog.cancel();
				CustomToast.show("发票照片上传失败，请重试");
				titlebar_right.setClickable(true);
				break;
			}
		};
	};
	//上传发票照片到OSS
	public void asyncUpload(final Bitmap bitmap) {
		// The bitmap is re-encoded to bytes for upload, stored as type png under a key ending in
		// invoice.png.
		final byte[] dataToUpload= ImageUtils.BitmapToBytes(bitmap);
		final String type = "png";
		
		System.out.println("dataToUpload-->" + dataToUpload);
		bucket = ossService.getOssBucket("appliance");
		// The millisecond timestamp makes each upload's key distinct, e.g.
		// users/invoice/<userId>/<millis>/invoice.png.
		String imgUrl = "users/invoice/" + userId + "/"+System.currentTimeMillis()+"/invoice.png";
		OSSData ossData = ossService.getOssData(bucket, imgUrl);
		ossData.setData(dataToUpload, type);
		System.out.println("imgUrl-->" + imgUrl);
		ossData.enableUploadCheckMd5sum();
		ossData.uploadInBackground(new SaveCallback() {

			@Override
			public void onSuccess(String objectKey) {
				// Success is ignored once the activity is finishing; otherwise osspicurl becomes
				// the public URL, urlAliyun plus the object key.
				if (!isFinishing()) {
					Log.d("OSS", "Successed  objectKey-->"+objectKey);
					osspicurl = ApiConfig.urlAliyun + objectKey;
					photoHandler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onProgress(String objectKey, int byteCount,
					int totalSize) {
				Log.d("OSS",
						String.format("progress %1$d%%", (int) (byteCount * 100L
								/ totalSize)));
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				Log.d("OSS", "Failed");
				System.out.println(ossException.toString());
				// Failure posts message 2, which closes the dialog and re-enables done for a
				// retry.
				photoHandler.sendEmptyMessage(2);
			}
		});
	}

}
