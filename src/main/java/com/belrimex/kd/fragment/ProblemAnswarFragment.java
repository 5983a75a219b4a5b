package com.belrimex.kd.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.android.volley.VolleyError;
import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.DataResult;
import com.belrimex.kd.app.ConfirmOrderActivity;
import com.belrimex.kd.app.R;
import com.belrimex.kd.app.ResponseNeedActivity;
import com.belrimex.kd.app.SellerDetailActivity;
import com.belrimex.kd.bean.ApiConfig;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.OrderInfo;
import com.belrimex.kd.bean.ReplyContentInfo;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.MyListView;
import com.belrimex.ui.ResizeLayout;
import com.belrimex.ui.RoundAngleImageView;
import com.belrimex.ui.RoundImageView;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.FileUtils;
import com.belrimex.util.ImageUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.volley.form.FormImage;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemAnswarFragment extends BaseFragment{
		
	private PopupWindow pw = null;

	private String osspicurl = "";
	
	private ListView lv_estimate;
	MyListView lv_answar;
	private LinearLayout layout_needsupplement_record;
	private String choiseId=null;
	private Drawable drawableChoise;
	private Drawable drawableUnchoise;
	private View view;
	private CommonAdapter<ReplyContentInfo> commAdapterEstimate;
	private List<ReplyContentInfo> listEstimate;
	private CommonAdapter<ReplyContentInfo> commAdapterAnswar;
	private CommonAdapter<ReplyContentInfo> commAdapterRecom;
	private List<ReplyContentInfo> listAmswar;
	
	private ScrollView scoll_answer;
	private String repairId;
	private ImageButton btn_submit;
	
	private ResponseNeedActivity rMain;
	private static final int CAMERA_REQUEST = 1;
	private static final int PHOTO_REQUEST = 2;
	private Uri photoUri;
	// 底部弹出框
	private PopupWindow pop;
	private ImageView iv_chatbar_add;
	private ImageView iv_chatbar_send;
	private LinearLayout layout_chatbar_inputbox;
	private EditText et_chatbar_inputbox;

	Bitmap photo;
	
	private String path;
	boolean first=true;
	private int firstsize=0;
	private int lastsize=0;
	private OSSBucket bucket;
	private HashMap<String, Integer> readmap;
	private HashMap<String, Integer> noreadMap;
	private Dialog picDialog;

	private UserInfo userInfo;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	private ResizeLayout resizeLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_problem, null);
		rMain=((ResponseNeedActivity) getActivity());
		// Touch events from the activity feed mTouchListener, which hides the keyboard on taps
		// above the input box.
		rMain.registerMyTouchListener(mTouchListener);
		initializeOSS();
		// Keeps the keyboard closed when the screen opens.
		rMain.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
		// initView must run before setListener, which uses the views it looks up.
		initView(view);
		setBroadCast();
		setListener(view);
		repairId=rMain.getIntent().getStringExtra("repair_id");
		ResponseNeedActivity.deleteJpush(getActivity(), repairId);
		if (rMain!=null&&!rMain.isFinishing()) {
			getlDialog().show();
			getContent();
		}
		return view;
		
	}
	
	private void initView(View view){
		resizeLayout=(ResizeLayout) view.findViewById(R.id.resizeLayout);
		lv_estimate=(ListView) view.findViewById(R.id.lv_responseneed_estimate);
		lv_answar=(MyListView) view.findViewById(R.id.lv_responseneed_answar);
		scoll_answer = (ScrollView) view.findViewById(R.id.scoll_answer);
		drawableUnchoise=getResources().getDrawable(R.drawable.xz3);
		drawableChoise=getResources().getDrawable(R.drawable.xz2);
		// setCompoundDrawables draws nothing unless bounds are set, so both markers get their
		// intrinsic minimum size here.
		drawableChoise.setBounds(0, 0, drawableChoise.getMinimumWidth(), drawableChoise.getMinimumHeight());
		drawableUnchoise.setBounds(0, 0, drawableUnchoise.getMinimumWidth(), drawableUnchoise.getMinimumHeight());

		// tscale must be set before showListAnswar, which copies it for dp-to-px conversion.
		tscale = rMain.getResources().getDisplayMetrics().density;
		layout_chatbar_inputbox = (LinearLayout) view
				.findViewById(R.id.layout_chatbar_inputbox);
		iv_chatbar_add = (ImageView) view
				.findViewById(R.id.iv_chatbar_add);
		iv_chatbar_send = (ImageView) view
				.findViewById(R.id.iv_chatbar_send);
		et_chatbar_inputbox = (EditText) view
				.findViewById(R.id.et_chatbar_inputbox);
		userInfo = LocalData.getInstance().getUserInfo();
		listAmswar=new ArrayList<ReplyContentInfo>();
		}

	private void setListener(View view){
		lv_estimate.setOnItemClickListener(onItemClickListener);
		iv_chatbar_add.setOnClickListener(clickListener);
		iv_chatbar_send.setOnClickListener(clickListener);
		et_chatbar_inputbox.addTextChangedListener(tw);
		rMain.findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				beforeFinish();
				rMain.finish();
			}
		});
		
		resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A shrinking height is taken as the keyboard opening. The scroll is posted so it
				// runs after the new layout pass.
				if (h<oldh) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							scoll_answer.fullScroll(ScrollView.FOCUS_DOWN);
							et_chatbar_inputbox.requestFocus();
						}
					});
				}
				
			}
		});
	}
	public void showListEstimate(List<ReplyContentInfo> result) {
		final Drawable able=drawableChoise;
		final Drawable unable=drawableUnchoise;
		// First call builds the adapter on this list. Later calls either fill an empty list in
		// place or swap in the new one, then notify the adapter.
		if(commAdapterEstimate==null ){
			listEstimate = result;
			commAdapterEstimate = new CommonAdapter<ReplyContentInfo>(
					rMain, listEstimate, R.layout.item_responseneed_estimate) {
				@Override
				public void convert(ViewHolder helper, ReplyContentInfo item) {
					// Sums the three price strings as doubles. Each must parse, or
					// NumberFormatException is thrown. Example: "100.00" + "30.00" + "20.00" =
					// 150.0, shown as "150".
					double fa = Double.parseDouble(item.getHardwarePrice())+
							Double.parseDouble(item.getCheckPrice())+
							Double.parseDouble(item.getRepairPrice());
					String price = fa+"";
					if (item.getTypeId() == 3) {
						helper.setText(R.id.tv_responseneed_estimate,item.getRealName()+"("+item.getMerchantName()+")"
									   +"     "+ subPrice(price));
					} else if (item.getTypeId() == 4) {
						helper.setText(R.id.tv_responseneed_estimate,item.getMerchantName()+"     "+ subPrice(price));
					}
					if(item.getFlag()){
						((TextView) helper.getView(R.id.tv_responseneed_estimate)).setCompoundDrawables(able, null, null, null);
					}else{
						((TextView) helper.getView(R.id.tv_responseneed_estimate)).setCompoundDrawables(unable, null, null, null);
					}
				}

			};
			lv_estimate.setAdapter(commAdapterEstimate);
			CommonUtils.setListViewHeightBasedOnChildren(lv_estimate);
		}else{
			if(listEstimate!=null&&listEstimate.size()==0){
				for (int i = 0; i < result.size(); i++) {
					listEstimate.add(result.get(i));
				}
			}else{
				listEstimate=result;
			}
			commAdapterEstimate.onDateChange(listEstimate);
		}

	}

	/**
	 * Rebuilds the answer adapter on every load. Each reply's num is set to its list index so
	 * convert can check that the row position matches the item before binding it.
	 */
	public void showListAnswar(final List<ReplyContentInfo> result) {
		final float scale=tscale;
		listAmswar=result;
		int i=0;
		for (ReplyContentInfo replyContentInfo : listAmswar) {
			replyContentInfo.setNum(i++);
		}
		commAdapterAnswar = new CommonAdapter<ReplyContentInfo>(
				rMain, listAmswar, R.layout.item_responseneed_answar) {
			@Override
			public void convert(final ViewHolder helper, final ReplyContentInfo item) {
				final TextView tvcontent=helper.getView(R.id.tv_responseneed_content);
				
			    final TextView tvname=helper.getView(R.id.tv_responseneed_name);
			    final RoundAngleImageView iv = helper.getView(R.id.iv_chat_pho);
			    final RoundImageView riv=helper.getView(R.id.iv_responseneed_head);
			    final TextView iv_brand=helper.getView(R.id.iv_responseneed_brand);
			    
			    // Rows whose position differs from the item's num are left unbound.
			    if (helper.getPosition()==item.getNum()) {
			    	RelativeLayout r=helper.getView(R.id.layout_responseneed_answar); 
			    	// Tags 1 and 2 move the avatar to the right edge and put the name, time and
			    	// bubble to its left. Tags 3 and 4 show brand and rating and open the seller
			    	// page on avatar tap.
			    	switch (item.getTag()) {
					case 1:
					case 2:
						iv_brand.setVisibility(View.GONE);
						// Converts dp to px, rounded. Example: 50 dp at density 2.0 gives 100 px;
						// at 1.5, 75.5 truncates to 75.
						int wh=(int)(50*scale+0.5f);
						helper.getView(R.id.rb_responseneed_emstar).setVisibility(View.GONE);
						helper.getView(R.id.tv_responseneed_ishandup).setVisibility(View.GONE);
						//头像
						RelativeLayout.LayoutParams r1=new RelativeLayout.LayoutParams(wh, wh);
						r1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						// A view must be detached before addView with new LayoutParams, or addView
						// throws IllegalStateException because the child already has a parent.
						r.removeView(riv);
						r.addView(riv, r1);
						//用户名
						if (item.getRealName().trim().equals("")) {
							tvname.setText("匿名用户");
						}else{
							tvname.setText(item.getRealName().trim());
						}
						RelativeLayout.LayoutParams r2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						r2.setMargins(0, (int)(5*scale+0.5f), (int)(10*scale+0.5f), 0);
						r2.addRule(RelativeLayout.ALIGN_TOP, R.id.iv_responseneed_head);
						r2.addRule(RelativeLayout.LEFT_OF, R.id.iv_responseneed_head);
						r.removeView(tvname);
						r.addView(tvname, r2);
						//时间
						TextView tvtime=helper.getView(R.id.tv_responseneed_time);
						tvtime.setText(item.getReplyTime());
						RelativeLayout.LayoutParams r3=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						r3.setMargins(0, 0, (int)(10*scale+0.5f), (int)(5*scale+0.5f));
						r3.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.iv_responseneed_head);
						r3.addRule(RelativeLayout.LEFT_OF, R.id.iv_responseneed_head);
						r.removeView(tvtime);
						r.addView(tvtime, r3);
						if (item.getTypeId() == 1) {
							//文本框
							RelativeLayout.LayoutParams r4=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							// Negative right margin pulls the bubble toward the avatar. At density
							// 2.0, -19.5 truncates toward zero to -19 px.
							r4.setMargins(0, (int)(5*scale+0.5f), (int)(-10*scale+0.5f), 0);
							r4.addRule(RelativeLayout.BELOW, R.id.tv_responseneed_time);
							r4.addRule(RelativeLayout.LEFT_OF, R.id.iv_responseneed_head);
							tvcontent.setBackgroundResource(R.drawable.chatbox_r);
							r.removeView(tvcontent);
							r.addView(tvcontent, r4);
						}else if(item.getTypeId() == 2){
							r.removeView(iv);
							RelativeLayout.LayoutParams r5=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							r5.setMargins(0, (int)(5*scale+0.5f), (int)(-10*scale+0.5f), 0);
							r5.addRule(RelativeLayout.BELOW, R.id.tv_responseneed_time);
							r5.addRule(RelativeLayout.LEFT_OF, R.id.iv_responseneed_head);
							// Gives the image bubble the same right-side arrow as the text bubble
							// background chatbox_r.
							iv.setArrowSide(1);
							r.addView(iv, r5);
						}
						break;

					case 3:
						
						iv_brand.setVisibility(View.VISIBLE);
						iv_brand.setText(item.getAuthorizeBrand());
						// 报价
						((RatingBar) helper.getView(R.id.rb_responseneed_emstar)).setNumStars(item.getCommentScore());
						helper.setText(R.id.tv_responseneed_name,item.getRealName().trim()+"("+item.getMerchantName().trim()+")");
						((TextView) helper.getView(R.id.tv_responseneed_time)).setText(item.getReplyTime());
						helper.getView(R.id.tv_responseneed_ishandup).setVisibility(View.GONE);
						riv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(rMain, SellerDetailActivity.class);
								intent.putExtra("merchant_id", item.getUserId());
								System.out.println("id-->"+item.getUserId());
								startActivity(intent);
							}
						});
						break;
					case 4:
						
						iv_brand.setVisibility(View.VISIBLE);
						iv_brand.setText(item.getAuthorizeBrand());
						((RatingBar) helper.getView(R.id.rb_responseneed_emstar)).setNumStars(item.getCommentScore());
						helper.setText(R.id.tv_responseneed_name,item.getRealName().trim()+"("+item.getMerchantName().trim()+")");
						((TextView) helper.getView(R.id.tv_responseneed_time)).setText(item.getReplyTime());
						riv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(rMain, SellerDetailActivity.class);
								intent.putExtra("merchant_id", item.getUserId());
								startActivity(intent);
							}
						});
						break;
					default:
						break;
					}
			    	if (item.getLogo() != null)
					{
						if(!item.getLogo().equals(""))
						{
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.cacheInMemory(true)
									.cacheOnDisk(true)
									.bitmapConfig(Bitmap.Config.RGB_565).build();
							imageLoader.displayImage(item.getLogo(), (ImageView) helper.getView(R.id.iv_responseneed_head), options);
						}
					}
				    	
					// typeId picks the body: 1 is text, 2 is an image URL in content, 3 is a quote
					// with prices and an order button. Other values leave the body as the recycled
					// row had it.
					switch (item.getTypeId()) {
					case 1:
						tvcontent.setVisibility(View.VISIBLE);
						iv.setVisibility(View.GONE);
						helper.setText(R.id.tv_responseneed_content, item.getContent().trim());
						break;
					case 2:
						tvcontent.setVisibility(View.GONE);
						iv.setVisibility(View.VISIBLE);
						iv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								showPic(item.getContent());
							}
						});
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showStubImage(R.drawable.mrjz)
								.cacheInMemory(true)
								.cacheOnDisk(true)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.considerExifParams(true).build();
						imageLoader.displayImage(item.getContent(), iv, options);
						break;
					case 3:
						helper.getView(R.id.tv_responseneed_ishandup).setVisibility(View.VISIBLE);
						helper.getView(R.id.tv_responseneed_content).setVisibility(View.GONE);
						helper.getView(R.id.layout_responseneed_content).setVisibility(View.VISIBLE);
						
						helper.setText(R.id.tv_checkprice,"上门检测费(元)："+subPrice(item.getCheckPrice()));
						helper.setText(R.id.tv_repairprice,"维修费(元)："+subPrice(item.getRepairPrice()));
						helper.setText(R.id.tv_hardwareprice,"配件费(元)："+subPrice(item.getHardwarePrice()));
						helper.setText(R.id.tv_servicetime,"预估时间："+item.getRepairTime());
						helper.setText(R.id.tv_serviceway,"服务方式："+item.getServiceName());
						helper.getView(R.id.btn_gotoorder).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								 // Source 2 means the row's own button is disabled while the order
								 // request runs.
								 goToConfirmOrder(item.getOfferId(),((Button)helper.getView(R.id.btn_gotoorder)),2);
							}
						});
						break;
					default:
						break;
					}
			    }
			}
		};
		lv_answar.setAdapter(commAdapterAnswar);
	
		
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibtn_responseneed_order:
				// Ordering needs a quote picked in the estimate list first.
				if (choiseId==null) {
					CustomToast.show("请选择要服务的商家");
				}else{
					goToConfirmOrder(choiseId,null,1);
				}
				break;
			case R.id.iv_chatbar_add:
				hideSoftInput(v.getWindowToken());
				showPopup();
				break;
			case R.id.iv_chatbar_send:
				String content=et_chatbar_inputbox.getText().toString();
				if (content.equals("")) {
					CustomToast.show("请填入内容");
				}else{
					// Send stays disabled until setContent's request returns either way, which
					// blocks duplicate posts.
					iv_chatbar_send.setClickable(false);
					setContent(content, "1"); 
				}
				break;
			case R.id.button1:
				closePopup();
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				// Must match the path read back in onActivityResult for CAMERA_REQUEST.
				intent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + BaseConstants.Save_RootFile, "chat.jpg")));
				startActivityForResult(intent, CAMERA_REQUEST);
				break;
			case R.id.button2:
				closePopup();
				Intent i = new Intent(Intent.ACTION_PICK, null);
				i.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(i, PHOTO_REQUEST);
				break;
			case R.id.button3:
				closePopup();
				break;
			case R.id.titlebar_right:
				gotosubmit();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * With empty input the add button shows; otherwise the send button replaces it.
	 */
	TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (et_chatbar_inputbox.getText().toString().equals("")) {
				iv_chatbar_add.setVisibility(View.VISIBLE);
				iv_chatbar_send.setVisibility(View.GONE);
			} else {
				iv_chatbar_add.setVisibility(View.GONE);
				iv_chatbar_send.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};
	/**
	 * On each "com.android.action.msg" broadcast the reply list is reloaded and this repair's
	 * notification is removed.
	 */
	BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			System.out.println("1-->"+repairId);
			System.out.println("2-->"+intent.getStringExtra("repairId"));
			if (repairId==intent.getStringExtra("repairId")) {
				repairId=intent.getStringExtra("repairId");
			}
			getContent();
			ResponseNeedActivity.deleteJpush(getActivity(), repairId);
			}
		};
	
	
	private void gotosubmit() {
		
	}

	private void goTOSend() {
		
	}

	@SuppressWarnings("deprecation")
	protected void showPopup() {
		View view = LayoutInflater.from(rMain).inflate(
				R.layout.popwin_photo, null);

		Button button1 = (Button) view.findViewById(R.id.button1);
		Button button2 = (Button) view.findViewById(R.id.button2);
		Button button3 = (Button) view.findViewById(R.id.button3);

		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);

		WindowManager.LayoutParams params = rMain.getWindow()
				.getAttributes();
		// Dims the window behind the photo menu. closePopup restores alpha only when it dismisses
		// a showing popup.
		params.alpha = 0.5f;
		rMain.getWindow().setAttributes(params);

		pop.setAnimationStyle(R.style.popwin_anim_style);
		pop.showAtLocation(lv_answar, Gravity.BOTTOM, 0, 0);

		button1.setOnClickListener(clickListener);
		button2.setOnClickListener(clickListener);
		button3.setOnClickListener(clickListener);
		
	}

	
	/**
	 * Does nothing if the popup was never created or is already dismissed.
	 */
	public void closePopup() {// 关闭popup，恢复透明度
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
			WindowManager.LayoutParams params = rMain.getWindow()
					.getAttributes();
			params.alpha = 1.0f;
			rMain.getWindow().setAttributes(params);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 is checked apart from RESULT_OK (-1), so it finishes the activity whatever
		// the request was.
		if (resultCode == 1) {
			rMain.finish();
		}
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PHOTO_REQUEST&&data!=null) {
				try {
					Uri selectedImage = data.getData();
					String picPathString=ImageUtils.getAbsoluteImagePath(rMain, selectedImage);
					ComImg(picPathString);
				} catch (Exception e) {
					CustomToast.show("图片发送失败");
				}
			}
			// The camera writes to the fixed chat.jpg path set as EXTRA_OUTPUT. Each capture
			// overwrites it, and nothing is sent if the file is absent.
			if(requestCode==CAMERA_REQUEST){
				File file=new File(Environment.getExternalStorageDirectory() + "/" + BaseConstants.Save_RootFile, "chat.jpg");
				System.out.println("file-->"+file);
				if (file.exists()) {
					ComImg(file.getAbsolutePath());
				}
			}
		}

	}

	/**
	 * Compresses toward 200*1024 = 204800 bytes before decoding and uploading. An IOException is
	 * only printed, so no message is sent.
	 */
	private void ComImg(String path) {
		try {
			photo=BitmapFactory.decodeFile(FileUtils.compressImg(new File(path), 200*1024).getAbsolutePath());
			asyncUpload(photo);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void getContent() {//初始化加载信息列表
		Type classtype = new TypeToken<DataResult<ArrayList<ReplyContentInfo>>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", userInfo.getId());
		param.put("token", userInfo.getToken());
		param.put("repair_id", rMain.getIntent().getStringExtra("repair_id"));
		for (Map.Entry<String, String> entry : param.entrySet()) {
			System.out.println(entry.getKey());
		}
		VolleyUtil.initialize(rMain);
		VolleyUtil.postObjectApi(BaseConstants.REPLYLIST, param, classtype,
				new ResponseListener<DataResult<ArrayList<ReplyContentInfo>>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.cancel();
						String msg = "";
						if (error != null && error.networkResponse != null) {
							msg = error.networkResponse.statusCode + "错误！";
						}
						if (error != null && error.getMessage() != null) {
							if (error.getMessage().contains("failed to connect"))
								msg = "网络无连接，请检查网络";
							else

								msg = " 原因：" + error.getMessage().trim();
						}

						if (msg.equals("")) {
							msg = "加载错误！";
						}
						CustomToast.show(msg);
					}

					@Override
					public void onResponse(DataResult<ArrayList<ReplyContentInfo>> response) {
						// Skips UI work once the activity is finishing, since the response can
						// arrive after the user has left.
						if (!rMain.isFinishing()) {
							lDialog.cancel();
							if (response != null) {
								String msg = response.getMsg();
								if (response.getStatus() == BaseConstants.StatusCode_OK) {
									checkAnswar(response.getData());
									showListAnswar(response.getData());
									// firstsize records only the first successful load, which
									// beforeFinish uses as the already-seen count. Later loads
									// scroll to the newest reply.
									if(first){
										firstsize=response.getData().size();
										first=false;
									}else{
										CommonUtils.scrollToBottom(scoll_answer,((LinearLayout)view.findViewById(R.id.layout_pro_con)));
									}	
								} else if (response.getStatus() == 201) {
									CustomToast.show("您的账号已经在别处登录，请重新登录");
									BaseApplication.getInstance().reLogin(rMain);
								} else {
									CustomToast.show(msg);
								}
							}
						}

					}
				});
	}
	
	/**
	 * Collects quote replies (typeId 3) into a fresh list. The estimate section is only ever made
	 * visible here, never hidden again.
	 */
	private void checkAnswar(ArrayList<ReplyContentInfo> data) {
		listEstimate=new ArrayList<ReplyContentInfo>();
		for (ReplyContentInfo replyContentInfo : data) {
			if (replyContentInfo.getTypeId()==3) {
				listEstimate.add(replyContentInfo);
			}
		}
		if (listEstimate.size()!=0) {
			rMain.findViewById(R.id.responseneed_layout5).setVisibility(View.VISIBLE);
			rMain.findViewById(R.id.responseneed_layout4).setVisibility(View.VISIBLE);
			rMain.findViewById(R.id.tv_line6).setVisibility(View.VISIBLE);
			showListEstimate(listEstimate);
			// The order button is wired only once a quote exists, so btn_submit stays null until
			// then. goToConfirmOrder with source 1 relies on this.
			btn_submit = (ImageButton) rMain.findViewById(R.id.ibtn_responseneed_order);
			btn_submit.setOnClickListener(clickListener);
		}
		
	}

	/**
	 * Created at field init, so it posts to that thread's looper. Upload success reaches
	 * setContent through it instead of running on the SDK callback's thread.
	 */
	private Handler photoHandle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setContent(osspicurl, "2");


		}
	};
	public void asyncUpload(Bitmap bitmap) {
		System.out.println("照片大小-->"+ImageUtils.BitmapToBytes(bitmap).length);
		FormImage formImage=new FormImage(bitmap);
		byte[]    dataToUpload=ImageUtils.BitmapToBytes(bitmap);
		String type="png";
		
		System.out.println("dataToUpload-->"+dataToUpload);
		bucket = ossService.getOssBucket("appliance");
		String imgUrl="users/chatphoto/"+LocalData.getInstance().getUserInfo().getId()+"/"+System.currentTimeMillis()+"/"+formImage.getFileName();
		OSSData ossData = ossService.getOssData(bucket, imgUrl);
		ossData.setData(dataToUpload, type);
		
		System.out.println("imgUrl-->"+imgUrl);
		ossData.enableUploadCheckMd5sum();
		ossData.uploadInBackground(new SaveCallback() {
			@Override
			public void onSuccess(String objectKey) {
				// osspicurl is set before the message is sent, because the handler reads the
				// field, not the message.
				osspicurl = ApiConfig.urlAliyun+objectKey;
				photoHandle.sendEmptyMessage(0);

			}

			@Override
			public void onProgress(String objectKey, int byteCount,
					int totalSize) {
				Log.d("OSS", String.format("progress %1$d%%",
						byteCount / totalSize * 100));
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				// A failed upload is only logged; no chat message is posted and the user is not
				// told.
				Log.d("OSS", "Failed");
			}
		});
	}
	
	/**
	 * type "1" sends text, "2" sends an image URL. The input is cleared before the request, so a
	 * failed text send is not kept in the box.
	 */
	private void setContent(String content, String type){ 
		et_chatbar_inputbox.setText("");
		lDialog.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", userInfo.getId());
		map.put("token", userInfo.getToken());
		map.put("repair_id", repairId);
		map.put("content", content);
		map.put("type_id", type);
		Type classtype = new TypeToken<DataResult>() {
		}.getType();

		VolleyUtil.initialize(rMain);
		VolleyUtil.postObjectApi(BaseConstants.ANSWARBACK, map, classtype,
				new ResponseListener<DataResult>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.cancel();
						String msg = "";
						if (error != null && error.networkResponse != null) {
							msg = error.networkResponse.statusCode + "错误！";
						}
						if (error != null && error.getMessage() != null) {
							if (error.getMessage().contains("failed to connect"))
								msg = "网络无连接，请检查网络";
							else

								msg = " 原因：" + error.getMessage().trim();
						}

						if (msg.equals("")) {
							msg = "加载错误！";
						}
						CustomToast.show(msg);
						iv_chatbar_send.setClickable(true);
					}

					@Override
					public void onResponse(DataResult response) {
						if (rMain!=null&&!rMain.isFinishing() && response != null && !rMain.isFinishing()) {

							if (response.getStatus() == BaseConstants.StatusCode_OK) {
								et_chatbar_inputbox.setText("");
								// On success the dialog stays up until getContent's response
								// cancels it.
								getContent();
							} else if (response.getStatus() == 201) {
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(rMain);
							} else {
								lDialog.cancel();
								CustomToast.show(response.getMsg());
							}
						}
						iv_chatbar_send.setClickable(true);
					}
				});
	}
	 /**
	  * Disables the button that started the request until either callback runs, so repeated taps
	  * send one order request. Source 1 uses btn_submit and ignores btn; any other source uses
	  * btn.
	  */
	 private void goToConfirmOrder(final String offerId, final Button btn, final int source) {
			//防止执行多次跳转页面
		if(source==1){
			btn_submit.setClickable(false);
		}else{
			btn.setClickable(false);
		}
		
		Type classtype = new TypeToken<DataResult<OrderInfo>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("repair_id", repairId);
		param.put("user_id", userInfo.getId());
		param.put("token", userInfo.getToken());
		param.put("offer_id", offerId);
		for (Map.Entry<String, String> entry : param.entrySet()) {
			System.out.println(entry.getKey());
		}
		VolleyUtil.initialize(rMain);
		lDialog.show();
		VolleyUtil.postObjectApi(BaseConstants.MAKEORDER, param, classtype,
				new ResponseListener<DataResult<OrderInfo>>() {

					@Override
					public void onErrorResponse(final VolleyError error) {
						if (!rMain.isFinishing()) {
							lDialog.cancel();
						}
						if(source==1){
							btn_submit.setClickable(true);
						}else{
							btn.setClickable(true);
						}
						String msg = "";
						if (error != null && error.networkResponse != null) {
							msg = error.networkResponse.statusCode + "错误！";
						}
						if (error != null && error.getMessage() != null) {
							if (error.getMessage().contains("failed to connect"))
								msg = "网络无连接，请检查网络";
							else

								msg = " 原因：" + error.getMessage().trim();
						}

						if (msg.equals("")) {
							msg = "加载错误！";
						}
						CustomToast.show(msg);
					}

					@Override
					public void onResponse(DataResult<OrderInfo> response) {
						if(source==1){
							btn_submit.setClickable(true);
						}else{
							btn.setClickable(true);
						}
						if (response != null &&!rMain.isFinishing()) {
							lDialog.cancel();
							if(response.getStatus()==201){
								CustomToast.show("登录信息已过期，请重新登录");
								BaseApplication.getInstance().reLogin(rMain);
							}else if(response.getStatus()==BaseConstants.StatusCode_OK){
								Intent intent=new Intent(rMain, ConfirmOrderActivity.class);
								intent.putExtra("orderdetail", response.getData());
								intent.putExtra("offerId", offerId);
								// Request code 10. A result code of 1 from any started activity
								// finishes the host in onActivityResult.
								startActivityForResult(intent, 10);
							} else {
								CustomToast.show(response.getMsg());
							}
						}
					}
				});
	}
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			switch (parent.getId()) {
			case R.id.lv_responseneed_estimate:
				// Marks only the tapped quote as chosen, so at most one flag is true. choiseId
				// holds its offer id for the order button.
				choiseId=listEstimate.get(position).getOfferId();
				for (int i = 0; i < listEstimate.size(); i++) {
					if(i==position){
						listEstimate.get(i).setFlag(true);
					}else{
						listEstimate.get(i).setFlag(false);
					}
				}
				showListEstimate(listEstimate);

				break;
			default:
				break;
			}

		}
	};
	/**
	 * Opens the image full screen in a dialog; tapping the image or outside it closes the dialog.
	 */
	private void showPic(String picUrl) {
		picDialog = new Dialog(rMain, R.style.Dialog_FS);
		picDialog.setCanceledOnTouchOutside(true);
		picDialog.show();
		Window window = picDialog.getWindow();
		window.setContentView(R.layout.dialog_picshow);
		window.setWindowAnimations(android.R.style.Animation_Dialog);
		window.setBackgroundDrawableResource(R.color.result_view);
		ImageView iv_picshow=(ImageView) window.findViewById(R.id.iv_picshow);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.mrjz).cacheInMemory(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	
		imageLoader.displayImage(picUrl, iv_picshow, options);	
		iv_picshow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				picDialog.dismiss();
			}
		});
	}
	/**
	 * Keeps the integer part of a price string. Example: "150.0" gives "150". The string must
	 * contain '.', since indexOf returns -1 otherwise and substring throws.
	 */
	public static String subPrice(String data) {
		
		return data.substring(0, data.indexOf("."));
	}
	
	/**
	 * Registered on the activity in onCreateView and unregistered in onDestroyView. Both must stay
	 * paired or the receiver leaks or unregister throws.
	 */
	private void setBroadCast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.action.msg");
		rMain.registerReceiver(broadcastReceiver, filter);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rMain.unregisterReceiver(broadcastReceiver);
	}
	private float tscale;
	
	/**
	 * Called from the back handler right before finish(). It zeroes this repair's entry in
	 * "noreadmap" and adds the replies with tag 3 or 4 that arrived after the first load to its
	 * "readmap" count. Example: firstsize 5 and 8 replies now, two of the last three tagged 3 or
	 * 4, so newCount is the stored unread count plus 2.
	 */
	public void beforeFinish(){
		System.out.println("do---beforeFinish");

		String noreadStr = PreferencesUtils.getStringPreferences(
				BaseConstants.AccountManager_NAME, "noreadmap", "");
		Type classtype = new TypeToken<HashMap<String, Integer>>() {
		}.getType();

		noreadMap = new Gson().fromJson(noreadStr, classtype);
		if (noreadMap == null) {
			noreadMap = new HashMap<String, Integer>();
		}
		// A missing key counts as 0 unread.
		int iNoR = noreadMap.containsKey(repairId) ? noreadMap.get(repairId).intValue() : 0;
		noreadMap.put(repairId, 0);
		lastsize=listAmswar.size();
		int newCount =iNoR;
		System.out.println("firstsize====="+firstsize+"    lastsize===="+lastsize);
		// Removes the first firstsize entries from listAmswar in place, the same list the answer
		// adapter shows, so only replies newer than the first load get counted.
		if(lastsize>firstsize){
			for (int i = 0; i < firstsize; i++) {
				listAmswar.remove(0);
			}
			for (int i = 0; i < listAmswar.size(); i++) {
				if(listAmswar.get(i).getTag()==3||listAmswar.get(i).getTag()==4){
					newCount++;
				}
			}
		}
		// Both maps are written only when newCount is positive; with zero, the zeroed "noreadmap"
		// entry is never saved.
		if (newCount > 0) {
			
			String readMapStr = PreferencesUtils.getStringPreferences(
					BaseConstants.AccountManager_NAME, "readmap", "");
			Type readMapType = new TypeToken<HashMap<String, Integer>>() {
			}.getType();
			// An empty stored string is not parsed; readmap falls back to an empty map and then to
			// whatever the field already held.
			if (!readMapStr.equals("")) {
				readmap = new Gson().fromJson(readMapStr,
						readMapType);
			}
			if (readmap == null) {
				readmap = new HashMap<String, Integer>();
			}
			Integer readCount = readmap.get(repairId);
			readmap.put(repairId, (readCount == null ? 0 : readCount)
					+ newCount);
			PreferencesUtils
					.setStringPreferences(BaseConstants.AccountManager_NAME,
							"readmap", new Gson().toJson(readmap));
			PreferencesUtils.setStringPreferences(
					BaseConstants.AccountManager_NAME, "noreadmap",
					new Gson().toJson(noreadMap));
		}
	}
	/**
	 * A null token, as from a detached view, is ignored.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) rMain
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	private GestureDetector gsd;
	
	private ResponseNeedActivity.MyTouchListener mTouchListener = new ResponseNeedActivity.MyTouchListener() {
		@Override
		public void onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int[] location = new int[2];
				et_chatbar_inputbox.getLocationInWindow(location);
				// Hides the keyboard only for touches starting above the input box's top edge.
				if(event.getY()<location[1]){
					hideSoftInput(et_chatbar_inputbox.getWindowToken());
				}
				break;
			}
		}
	};
}
