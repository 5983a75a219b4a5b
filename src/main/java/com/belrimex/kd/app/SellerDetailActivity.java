/*
 * Shows one seller's details, fetched by the merchant_id passed in the Intent. onCreate queues a
 * POST request in getData, then looks up the views and attaches click handlers. The response fills
 * the text fields, hides certificate images that have no path, and splits the photo and brand
 * strings into grid lists. It also parses the seller's coordinates and starts device location so a
 * distance can be shown, then binds the comment list. Clicks do nothing until sellerInfo has been
 * set by a successful response, and the location client is stopped in onDestroy.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.AppriseInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.SellerDtInfo;
import com.belrimex.kd.bean.SellerInfo;
import com.belrimex.ui.CallDialog;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.GridViewForScrollView;
import com.belrimex.ui.ListViewForScrollView;
import com.belrimex.ui.RoundImageView;
import com.belrimex.util.LocalMetheds;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SellerDetailActivity extends BaseActivity{
	
	private ImageView iv_business,iv_unit,iv_brand,iv_personal;
	private TextView tv_selldt_name,tv_selldt_servicetime,tv_selldt_adrs,tv_selldt_phone,tv_selldt_meter;
	private SellerInfo sellerInfo;
	private ArrayList<String> list_pic;
	private GridViewForScrollView gv_pics,gv_logo;
	private CommonAdapter<String> commAdapter,commAdapterLogo;
	private ListViewForScrollView lv_selldt_appraise;
	private ArrayList<AppriseInfo> appriseList;
	private LatLng myLatLng,sellerll;
	private String lat,lng;
	/**
	 * Receives each device fix posted by the location listener and shows the straight-line
	 * distance to the seller. sellerll is assigned before getMylocation runs, so it is set here.
	 * The double is truncated to long before formatting, so 1234.7 m becomes 1234.
	 */
	private Handler locationHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BDLocation locData = (BDLocation) msg.obj;
			myLatLng = new LatLng(locData.getLatitude(), locData.getLongitude());
			long dd = (long) DistanceUtil.getDistance(sellerll, myLatLng);
			tv_selldt_meter.setText(LocalMetheds.meterParse(dd));
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellerdetail);
		// The request is only queued here, but its response handler writes to the view fields, so
		// it depends on setView having run before the response arrives.
		getData();
		setView();
		setListener();
	}
	
	private void setView() {
		setName("商家详情");
		setBack();
		tv_selldt_name = (TextView) findViewById(R.id.tv_selldt_name);
		tv_selldt_servicetime = (TextView) findViewById(R.id.tv_selldt_servicetime);	
		tv_selldt_adrs = (TextView) findViewById(R.id.tv_selldt_adrs);
		tv_selldt_phone = (TextView) findViewById(R.id.tv_selldt_phone);
		tv_selldt_meter = (TextView) findViewById(R.id.tv_selldt_meter);
		lv_selldt_appraise = (ListViewForScrollView) findViewById(R.id.lv_selldt_appraise);
		gv_pics = (GridViewForScrollView) findViewById(R.id.gv_sellerdetail_pic);
		iv_business = (ImageView) findViewById(R.id.iv_business_licence);
		iv_brand = (ImageView) findViewById(R.id.iv_brand_licence);
		iv_unit = (ImageView) findViewById(R.id.iv_unit_qualification);
		iv_personal = (ImageView) findViewById(R.id.iv_personal_qualification);
		gv_logo = (GridViewForScrollView) findViewById(R.id.gv_logo);
	}
	
	/**
	 * All six clickable views share one listener, which dispatches on the view id.
	 */
	private void setListener() {
		tv_selldt_meter.setOnClickListener(onClickListener);
		tv_selldt_phone.setOnClickListener(onClickListener);
		iv_business.setOnClickListener(onClickListener);
		iv_brand.setOnClickListener(onClickListener);
		iv_unit.setOnClickListener(onClickListener);
		iv_personal.setOnClickListener(onClickListener);
	}
	
	private CallDialog callDialog;
	/**
	 * On the first call this creates the adapter over the given list and attaches it to the grid.
	 * Later calls refresh the existing adapter. The loop below only writes each URL to standard
	 * output.
	 */
	private void showPicList(ArrayList<String> result) {
		for (String string : result) {
			System.out.println("-->"+string);
		}
		if (commAdapter == null) {
			 list_pic = result;
			 commAdapter = new CommonAdapter<String>(this, list_pic, R.layout.item_sellerdetail_pic) {
					
					@Override
					public void convert(ViewHolder h, String item) {
						// Options are built each time a cell is bound and cache images in memory
						// and on disk.
						DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
						ImageLoader.getInstance().displayImage(item, (ImageView)h.getConvertView().findViewById(R.id.imageView1), options);
					}
				};
				gv_pics.setAdapter(commAdapter);
		}else {
			// If the current list is empty, the new items are appended to that same instance;
			// otherwise the field is pointed at the new list. The adapter is then told about the
			// change either way.
			if (list_pic != null && list_pic.size() == 0) {
				for (int i = 0; i < result.size(); i++) {
					list_pic.add(result.get(i));
				}
			}else {
				list_pic = result;
			}
			commAdapter.onDateChange(list_pic);
		}
		
	}
	
	/**
	 * Same create-or-refresh pattern as showPicList, but each item is shown as text in the brand
	 * grid.
	 */
	private void showLogo(ArrayList<String> result) {
		if (commAdapterLogo == null) {
			 list_logo = result;
			 commAdapterLogo = new CommonAdapter<String>(this, list_logo, R.layout.item_log) {
					
					@Override
					public void convert(ViewHolder h, String item) {
						h.setText(R.id.item_brand, item);
					}
				};
				gv_logo.setAdapter(commAdapterLogo);
		}else {
			if (list_logo != null && list_logo.size() == 0) {
				for (int i = 0; i < result.size(); i++) {
					list_logo.add(result.get(i));
				}
			}else {
				list_logo = result;
			}
			commAdapterLogo.onDateChange(list_logo);
		}
		
	}

	private void getData() {
		// If the extra is absent, an empty merchant_id is still sent.
		String merchant_id = "";
		if (getIntent().hasExtra("merchant_id")) {
			merchant_id = getIntent().getStringExtra("merchant_id");
		}
		// Both callbacks cancel lDialog as their first step, so the loading dialog closes on
		// success and on failure.
		getlDialog().show();
		// The anonymous TypeToken subclass captures the full generic type so the response can be
		// parsed as DataResult<SellerDtInfo>.
		Type classtype = new TypeToken<DataResult<SellerDtInfo>>() {
		}.getType();

		Map<String, String> param = new HashMap<String, String>();
		param.put("merchant_id", merchant_id);
		// Requires a logged-in user, since getUserInfo() is dereferenced for the id and the token.
		param.put("user_Id", LocalData.getInstance().getUserInfo().getId());
		param.put("token", LocalData.getInstance().getUserInfo().getToken());

		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(BaseConstants.SELLERDETAIL, param, classtype,
				new ResponseListener<DataResult<SellerDtInfo>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.cancel();
						// Later checks overwrite earlier ones. A status code gives the code text,
						// a message containing "failed to connect" gives the no-network text, and
						// any other message gives the trimmed reason. For example, a 500 response
						// with message "x" shows the reason "x". If none of these apply, a generic
						// load-error text is used.
						String msg = "";
						if (error != null) {
							if (error.networkResponse != null) {
								msg = error.networkResponse.statusCode + "错误！";
							}
							if(error.getMessage()!= null){
								if(error.getMessage().contains("failed to connect")){
									msg="网络无连接，请检查网络";
								}else{
									msg=" 原因："+ error.getMessage().toString().trim();
								}
							}
						}
						if (msg.equals("")) {
							msg = "加载错误！";
						}
						CustomToast.show(msg);
					}

					@Override
					public void onResponse(DataResult<SellerDtInfo> response) {
						lDialog.cancel();
						if (response != null) {
							// Only the OK status fills the screen. Status 201 means the account is
							// signed in elsewhere and forces a re-login; any other status shows
							// the server's msg.
							if (response.getStatus() == BaseConstants.StatusCode_OK) {
								sellerInfo = response.getData().getBasic();
								tv_selldt_name.setText(sellerInfo.getMerchantName());
								tv_selldt_servicetime.setText("上门服务时间："+sellerInfo.getServerAt()+"-"+sellerInfo.getServerEnd());
								tv_selldt_adrs.setText(sellerInfo.getAddress());
								tv_selldt_phone.setText(sellerInfo.getMobilephone());
								((TextView)findViewById(R.id.tv_sellerdetail_discrip)).setText(sellerInfo.getDescript().trim());
								// The certificate getters must return non-null because equals is
								// called on them. An empty path hides the image, so that
								// certificate cannot be opened.
								if (sellerInfo.getBusinessCert().equals("")) {
									iv_business.setVisibility(View.GONE);
								}
								if (sellerInfo.getBrandsCerts().equals("")) {
									iv_brand.setVisibility(View.GONE);
								}
								if (sellerInfo.getUnitCert().equals("")) {
									iv_unit.setVisibility(View.GONE);
								}
								if (sellerInfo.getPersonalCert().equals("")) {
									iv_personal.setVisibility(View.GONE);
								}
								if (!sellerInfo.getPics().equals("")) {
									// Photos are comma-separated. For "a.jpg,,b.jpg", split gives
									// ["a.jpg","","b.jpg"] and checkPicUri drops the empty piece.
									list_pic = checkPicUri(sellerInfo.getPics().trim().split(","));
									showPicList(list_pic);
								}
								// Brand certificates are split on "-". When there are none, the
								// single default brand name is shown instead.
								if (!sellerInfo.getDefaultBandCert().equals("")) {
									list_logo = checkPicUri(sellerInfo.getDefaultBandCert().trim().split("-"));
									showLogo(list_logo);
								}else {
									list_logo = new ArrayList<String>();
									list_logo.add(sellerInfo.getDefaultBand());
									showLogo(list_logo);
								}
								lat = sellerInfo.getLatitude();
								lng = sellerInfo.getLongitude();
								// If the coordinates do not parse, sellerll stays unset and
								// location is never started, so no distance is shown. lat and lng
								// keep their raw strings.
								if (lat != null && lng != null) {
									try {
										 sellerll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
										 getMylocation();
									} catch (NumberFormatException e) {// 商家无坐标
									}
								}
								// The comment list is bound only when the server sends one.
								if (response.getData().getComment() != null) {
									appriseList = response.getData().getComment();
									setApprise();
								}
							}else if(response.getStatus() == 201){
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(SellerDetailActivity.this);
							}else {
								CustomToast.show(response.getMsg());
							}
						}
					}
				});
	}
	
	private ArrayList<String> list_logo;
	/**
	 * Returns a new list with the same order, minus the empty strings.
	 */
	public ArrayList<String> checkPicUri(String[] pic) {
		ArrayList<String> list = new ArrayList<String>();
		for (String index : pic) {
			if (!index.equals("")) {
				list.add(index);
			}
		}
		return list;
	}
	
	private LocationClient locationClient;
	/**
	 * Creates a new client that requests GPS and bd09ll coordinates, starts it, and registers a
	 * listener. The client is kept in a field so onDestroy can stop it.
	 */
	private void getMylocation() {
		// 基于定位
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		locationClient.setLocOption(option);
		locationClient.start();
		
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(final BDLocation location) {

				// Null fixes are dropped. what is set to 1, but the handler does not read it.
				if (location != null) {
					Message msg = new Message();
					msg.obj = location;
					msg.what = 1;
					locationHandler.sendMessage(msg);
				}
			}
		});
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Ignores taps until the details have loaded, because every case reads sellerInfo.
			if (sellerInfo == null) {// 商家详情未加载
				return;
			}
			switch (v.getId()) {
			case R.id.tv_selldt_meter:
				Intent intent = new Intent(SellerDetailActivity.this, SellerLocationActivity.class);
				intent.putExtra("sellerName", sellerInfo.getMerchantName());
				// The location screen opens only when both coordinate strings are present; they
				// are passed through without being parsed.
				if (lat != null && lng != null) {
					intent.putExtra("lat", lat);
					intent.putExtra("lng", lng);
					startActivity(intent);
				}
				break;
			case R.id.tv_selldt_phone:
				// The dialog is built with the seller's phone number and kept in the callDialog
				// field.
				callDialog = new CallDialog(SellerDetailActivity.this, sellerInfo.getMobilephone());
				break;
			// Each certificate case passes that certificate's path as "pic" and a title to
			// ShowLicenseActivity. The braces give each case its own Intent variable i.
			case R.id.iv_business_licence:{
				Intent i = new Intent(SellerDetailActivity.this, ShowLicenseActivity.class);
				i.putExtra("pic", sellerInfo.getBusinessCert());
				i.putExtra("title", "营业执照");
				startActivity(i);
			}
				break;
			case R.id.iv_brand_licence:{
				Intent i = new Intent(SellerDetailActivity.this, ShowLicenseActivity.class);
				i.putExtra("pic", sellerInfo.getBrandsCerts());
				i.putExtra("title", "品牌授权证书");
				startActivity(i);
			}
				break;
			case R.id.iv_unit_qualification:{
				Intent i = new Intent(SellerDetailActivity.this, ShowLicenseActivity.class);
				i.putExtra("pic", sellerInfo.getUnitCert());
				i.putExtra("title", "单位资质证书");
				startActivity(i);
			}
				break;
			case R.id.iv_personal_qualification:{
				Intent i = new Intent(SellerDetailActivity.this, ShowLicenseActivity.class);
				i.putExtra("pic", sellerInfo.getPersonalCert());
				i.putExtra("title", "个人资质证书");
				startActivity(i);
			}
				break;
			default:
				break;
			}
			
		}
	};
	
	@Override
	protected void onDestroy() {
		// locationClient is null when the coordinates were missing or did not parse, because
		// getMylocation never ran.
		if (locationClient != null) {
			locationClient.stop();
		}
		super.onDestroy();
	}

	private void setApprise() {
		
		// Each call builds a new adapter over appriseList.
		lv_selldt_appraise.setAdapter(new CommonAdapter<AppriseInfo>(this, appriseList, R.layout.item_apprise){
			
			@Override
			public void convert(ViewHolder h, AppriseInfo item) {
				h.setText(R.id.tv_selldt_nicheng, item.getRealName());
				h.setText(R.id.tv_selldt_date, item.getCreatedAt());
				h.setText(R.id.tv_selldt_appraise, item.getContent());
				((RatingBar)h.getView(R.id.rb_selldtitem_emstar)).setRating(Float.parseFloat(item.getScore()));
				// The avatar is loaded only when the logo URL is non-null and non-empty.
				if (item.getLogo() != null) {
					if (!item.getLogo().equals("")) {
						ImageLoader.getInstance().displayImage(item.getLogo(), (RoundImageView)h.getView(R.id.iv_selldt_head));
					}
				}
			}
		});
	}
	
	


}
