/*
 * Lets the signed-in user change their avatar, real name and sex, then saves all three to the
 * server in one request. initData reads the cached UserInfo, setView fills the form from it and
 * creates a Handler through which the sex dialog and the upload callbacks update the UI, and
 * setListener wires the title-bar button, the avatar row and the sex row. A new avatar goes from
 * camera or gallery to the system crop activity, then is compressed and uploaded in the background
 * to an OSS bucket, whose resulting URL is stored in osspicurl. The title-bar button posts
 * osspicurl, name and sex; on success the cached and persisted user record is updated and the
 * activity finishes with result code 1.
 */
package com.belrimex.kd.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.android.volley.VolleyError;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.ApiConfig;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.ImageUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class EditPersonalInfoActivity extends BaseActivity {

    private LinearLayout ll_editperson;
    private RelativeLayout rl_head, rl_sex;
    private UserInfo userInfo;
    private ImageView iv_editmy_head, iv_sex;
    private EditText et_editmy_name;
    private BAlertDialog dialog;
    private TextView tv_iv_sex;
    private TextView submit;
    /**
     * Holds the cropped, compressed avatar, set in onActivityResult and shown by the handler once
     * the upload succeeds.
     */
    Bitmap photo;
    private String path;
    private PopupWindow pop;
    /**
     * Holds 1 or 2, with 2 shown as female.
     */
    private int sex;
    private AlertDialog alertDialog;
    /**
     * Handles three message codes: 0 after a sex choice, 1 after a successful upload and 2 after a
     * failed one.
     */
    private Handler handler;
    private OSSBucket bucket;
    /**
     * Avatar URL sent on submit. It starts as the stored logo and is replaced only when an upload
     * succeeds, so an unchanged avatar is sent again as it was.
     */
    private String osspicurl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editpersonalinfo);
        initData();
        setView();
        setListener();
    }

    /**
     * name is read from the text field only when the title-bar button is pressed; user_id also
     * forms the upload path.
     */
    private String name = "";
    private String user_id = "";
    private String download_head = "";

    /**
     * Must run before setView and submit, which read userInfo, user_id and osspicurl.
     */
    private void initData() {
        userInfo = LocalData.getInstance().getUserInfo();
        user_id = userInfo.getId();
        osspicurl = userInfo.getLogo();
    }

    private void setView() {
        ll_editperson = (LinearLayout) findViewById(R.id.ll_editperson);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        Drawable male = getResources().getDrawable(R.drawable.male);
        Drawable famale = getResources().getDrawable(R.drawable.famale);
        Drawable jt = getResources().getDrawable(R.drawable.jt_small);

        setName("修改资料");
        setBack();
        setRight("完成");
        rl_head = (RelativeLayout) findViewById(R.id.rl_editmy_head);
        iv_editmy_head = (ImageView) findViewById(R.id.iv_editmy_head);
        // download_head stays empty when there is no stored logo, so no image load is started.
        if (userInfo.getLogo() != null) {
            download_head = userInfo.getLogo();
        }
        if (!download_head.equals("")) {
            ImageLoader.getInstance().displayImage(download_head, iv_editmy_head);
        }
        et_editmy_name = (EditText) findViewById(R.id.et_editmy_name);
        tv_iv_sex = (TextView) findViewById(R.id.tv_iv_sex);
        et_editmy_name.setText(userInfo.getRealName() == null ? "" : userInfo.getRealName());
        // For example, a stored "2" gives 2, while "1", "0" or null all give 1.
        sex = userInfo.getSex() == null ? 1 : userInfo.getSex().equals("2") ? 2 : 1;
        tv_iv_sex.setCompoundDrawablesWithIntrinsicBounds
                (sex == 2 ? famale : male, null, jt, null);
        // Created here because it captures the male and female drawables above. Code 0 also
        // dismisses alertDialog, so it relies on goToChooseSex having created that dialog.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    if (sex == 2) {
                        tv_iv_sex.setCompoundDrawablesWithIntrinsicBounds
                                (famale, null, jt, null);
                    } else {
                        tv_iv_sex.setCompoundDrawablesWithIntrinsicBounds
                                (male, null, jt, null);
                    }
                    alertDialog.dismiss();
                } else if (msg.what == 1) {
                    // The image is set on the thread that created the handler, whichever thread
                    // the upload callback runs on.
                    iv_editmy_head.setImageBitmap(photo);
                } else if (msg.what == 2) {
                    CustomToast.show("头像上传失败，请重新选择");
                }
            }
        };
    }

    private void setListener() {
        ll_editperson.setOnTouchListener(this);
        ll_editperson.setLongClickable(true);
        titlebar_right.setOnClickListener(onClickListener);
        rl_head.setOnClickListener(onClickListener);
        rl_sex.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titlebar_right:
                    // The name is taken untrimmed, so leading and trailing spaces are sent as
                    // typed.
                    name = et_editmy_name.getText().toString();
                    submit();
                    break;
                case R.id.rl_editmy_head:
                    showPopup();
                    break;
                case R.id.rl_sex:
                    goToChooseSex();
                    break;
                // button1 to button3 belong to the photo popup and are attached to this same
                // listener in showPopup.
                case R.id.button1:
                    closePopup();
                    Intent intent1 = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full photo to a fixed file under external storage.
                    // onActivityResult reads the same path, so the two must stay in sync.
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                            .fromFile(new File(Environment
                                    .getExternalStorageDirectory() + "/" + BaseConstants.Save_RootFile + "/head.jpg")));
                    startActivityForResult(intent1, CAMERA_REQUEST);
                    break;
                case R.id.button2:
                    closePopup();

                    Intent intent2 = new Intent(Intent.ACTION_PICK, null);
                    intent2.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(intent2, PHOTO_REQUEST);
                    pop.dismiss();
                    break;
                // Cancel only closes the popup.
                case R.id.button3:
                    closePopup();

                    break;
            }
        }
    };

    /**
     * A new dialog is built on each tap; female is pre-checked only when sex is 2, otherwise the
     * layout's own checked state applies.
     */
    private void goToChooseSex() {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.sexchoose_dialog);
        final RadioButton rb_female = (RadioButton) window
                .findViewById(R.id.rb_female);
        if (sex == 2)
            rb_female.setChecked(true);

        Button btn_sex_submit = (Button) window
                .findViewById(R.id.btn_sex_submit);
        btn_sex_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The choice is stored at once but reaches the server only on the next submit;
                // handler code 0 updates the icon and closes the dialog.
                if (rb_female.isChecked()) {
                    sex = 2;
                } else {
                    sex = 1;
                }
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Shows the photo-source popup at the bottom and dims the activity window to half opacity. The
     * dismiss listener calls setAlpha(1f) however the popup closes, whether by outside touch or
     * the back key.
     */
    protected void showPopup() {

        View view = LayoutInflater.from(this).inflate(R.layout.popwin_photo, null);

        Button button1 = (Button) view.findViewById(R.id.button1);
        Button button2 = (Button) view.findViewById(R.id.button2);
        Button button3 = (Button) view.findViewById(R.id.button3);
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 点外面或返回键关掉时也恢复透明度
            public void onDismiss() {
                setAlpha(1f);
            }
        });
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.5f;
        window.setAttributes(params);
        pop.setAnimationStyle(R.style.popwin_anim_style);
        pop.showAtLocation(tv_iv_sex, Gravity.BOTTOM, 0, 0);
        button1.setOnClickListener(onClickListener);
        button2.setOnClickListener(onClickListener);
        button3.setOnClickListener(onClickListener);
    }

    public void closePopup() {
        // Does nothing when no popup has been shown yet or when it is already closed.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            Window window = this.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = 1f;
            window.setAttributes(params);
        }
    }

    /**
     * Sends every field, changed or not. The cached UserInfo is updated only after the server
     * answers with the OK status, so a failed request leaves it as it was.
     */
    private void submit() {
        getlDialog().show();
        // Uses a raw DataResult because only the status and msg are read from the reply.
        Type classtype = new TypeToken<DataResult>() {
        }.getType();
        Map<String, String> param = new HashMap<String, String>();
        param.put("user_id", user_id);
        param.put("token", userInfo.getToken());
        param.put("logo", osspicurl);
        param.put("real_name", name);
        param.put("sex", sex + "");
        VolleyUtil.initialize(this);
        VolleyUtil.postObjectApi(BaseConstants.UPDATEUSER_URL, param, classtype,
                new ResponseListener<DataResult>() {


                    @Override
                    public void onResponse(DataResult response) {
                        lDialog.cancel();
                        String msg = "";
                        if (response != null) {
                            msg = response.getMsg();
                            if (response.getStatus() == BaseConstants.StatusCode_OK) {
                                userInfo.setSex(sex + "");
                                userInfo.setRealName(name);
                                userInfo.setLogo(osspicurl);
                                LocalData.getInstance().setUserInfo(userInfo);
                                // Also persists the updated user as JSON under the "LastLogin"
                                // preference.
                                PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, "LastLogin", new Gson().toJson(userInfo));
                                setResult(1);
                                finish();
                            } else if (response.getStatus() == 201) {
                                CustomToast.show("您的账号已经在别处登录，请重新登录");
                                BaseApplication.getInstance().reLogin(EditPersonalInfoActivity.this);
                            }
                            // Shown for every non-null response, including after finish() or a
                            // re-login.
                            CustomToast.show(msg);
                        }

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        lDialog.cancel();
                        String msg = "";
                        // Uses the same message rules as the other screens: the status code first,
                        // then a connection-failure hint or the error message overriding it, and a
                        // generic text when neither exists.
                        if (error != null && error.networkResponse != null) {
                            msg = error.networkResponse.statusCode + "错误！";
                        }
                        if (error != null && error.getMessage() != null) {
                            if (error.getMessage().contains("failed to connect")) {
                                msg = "网络无连接，请检查网络";
                            } else {
                                msg = " 原因：" + error.getMessage().toString().trim();
                            }
                        }
                        if (msg.equals("")) {
                            msg = "加载错误！";
                        }
                        CustomToast.show(msg);
                    }
                });
    }

    /**
     * Request codes for onActivityResult: camera capture, gallery pick, and the crop that both of
     * them lead to.
     */
    protected static final int CAMERA_REQUEST = 1;
    protected static final int PHOTO_REQUEST = 2;
    protected static final int PHOTO_CLIP = 3;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery both hand their image to photoClip; only the crop result is
        // compressed and uploaded.
        switch (requestCode) {
            case CAMERA_REQUEST:
                switch (resultCode) {
                    case RESULT_OK:

                        File file = new File(Environment
                                .getExternalStorageDirectory() + "/" + BaseConstants.Save_RootFile + "/head.jpg");
                        // A missing file ends the flow without any message.
                        if (file.exists()) {
                            photoClip(Uri.fromFile(file));
                        }
                        break;
                }
                break;
            case PHOTO_REQUEST:
                // A pick with no returned data ends the flow; resultCode is not checked here.
                if (data != null) {
                    photoClip(data.getData());
                }
                break;
            case PHOTO_CLIP:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Log.w("test", "data");
                        // 对裁剪后的图片进行压缩，并上传
                        photo = extras.getParcelable("data");
                        // Compressed with a 102400-byte limit passed to imageZoom; a null result
                        // skips the upload.
                        photo = ImageUtils.imageZoom(photo, 102400L);
                        if (photo != null) {
                            asyncUpload(photo);
                        }
                    }
                }
                break;
            default:

                break;
        }
    }

    /**
     * Asks the system crop activity for a square 150x150 crop, returned inline as a bitmap in the
     * "data" extra, which onActivityResult reads under PHOTO_CLIP.
     */
    private void photoClip(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_CLIP);
    }

    //	异步上传图片
    public void asyncUpload(Bitmap bitmap) {
        // The bytes are labelled png and stored at users/<user_id>/logo/logo.png, so each upload
        // for a user targets the same object key.
        byte[] dataToUpload = ImageUtils.BitmapToBytes(bitmap);
        String type = "png";
        System.out.println("dataToUpload-->" + dataToUpload);
        bucket = ossService.getOssBucket("appliance");
        String imgUrl = "users/" + user_id + "/logo/logo." + type;
        final OSSData ossData = ossService.getOssData(bucket, imgUrl);
        //put to bytes[]
        ossData.setData(dataToUpload, type);
        System.out.println("imgUrl-->" + imgUrl);
        // Asks the OSS SDK to check the upload against an MD5 checksum.
        ossData.enableUploadCheckMd5sum();
        ossData.uploadInBackground(new SaveCallback() {

            @Override
            public void onSuccess(String objectKey) {
                Log.d("OSS", "Successed " + " objectKey-->" + objectKey);
                // The public URL is the configured base with the object key appended, e.g.
                // urlAliyun followed by users/42/logo/logo.png. The UI update goes through the
                // handler.
                osspicurl = ApiConfig.urlAliyun + objectKey;
                handler.sendEmptyMessage(1);

            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                // byteCount * 100L keeps the percentage in long arithmetic; for example, 51200 of
                // 102400 bytes logs 50%.
                Log.d("OSS", String.format("progress %1$d%%", (int) (byteCount * 100L / totalSize)));
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                Log.d("OSS", "Failed");
                System.out.println(ossException.toString());
                // osspicurl keeps its previous value here, so a later submit still sends the old
                // avatar.
                handler.sendEmptyMessage(2);
            }

        });
    }
}
