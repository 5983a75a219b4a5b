/*
 * Shows the detail screen for one service product. On create it reads protect_id and repair_id
 * from the launching intent and posts them, with the stored user's token and id, to the
 * product-detail endpoint. It then fills the text fields, both rating bars and the review list
 * from the returned detail. That detail is kept in fsdtInfo, which the response handler, setData
 * and the click listener all share. The right title-bar button opens order confirmation, and the
 * distance label opens a seller-location screen; both do nothing until a detail has loaded.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.AppriseInfo;
import com.belrimex.kd.bean.FilterServiceInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.RoundImageView;
import com.belrimex.util.LocalMetheds;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @Title: ProductDetailActivity.java
 * @Package com.belrimex.kd.app
 * @Description: 产品详情
 */
public class ProductDetailActivity extends BaseActivity {

    private TextView tv_prodt_proname, tv_prodt_price, tv_prodt_sellnum, tv_prodt_servicetime, tv_prodt_tel, tv_prodt_adrs,
            tv_prodt_companyname, tv_prodt_meter, tv_prodt_detail;
    private RatingBar rb_prodt_speedstar, rb_prodt_star;
    private ListView lv_prodt_appraise;
    String repair_id;
    String protect_id;
    /**
     * Stays null until a response arrives with StatusCode_OK, so every click path checks it first.
     */
    FilterServiceInfo.FilterServiceDetail fsdtInfo;
    /**
     * Reused for both navigation targets; each click builds a fresh intent before filling it.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productdetail);
        // Views must be looked up before the request starts, because setData writes into them from
        // the response callback.
        setView();
        getData();
        // Runs after setView because it attaches the listener to tv_prodt_meter, which setView
        // looks up.
        setListener();
    }

    private void setView() {
        setName("产品详情");
        setRight("提交订单");
        setBack();
        tv_prodt_proname = (TextView) findViewById(R.id.tv_prodt_proname);
        tv_prodt_price = (TextView) findViewById(R.id.tv_prodt_price);
        tv_prodt_sellnum = (TextView) findViewById(R.id.tv_prodt_sellnum);
        tv_prodt_servicetime = (TextView) findViewById(R.id.tv_prodt_servicetime);
        tv_prodt_tel = (TextView) findViewById(R.id.tv_prodt_tel);
        tv_prodt_adrs = (TextView) findViewById(R.id.tv_prodt_adrs);
        tv_prodt_companyname = (TextView) findViewById(R.id.tv_prodt_companyname);
        tv_prodt_meter = (TextView) findViewById(R.id.tv_prodt_meter);
        tv_prodt_detail = (TextView) findViewById(R.id.tv_prodt_detail);
        rb_prodt_speedstar = (RatingBar) findViewById(R.id.rb_prodt_speedstar);
        rb_prodt_star = (RatingBar) findViewById(R.id.rb_prodt_star);
        lv_prodt_appraise = (ListView) findViewById(R.id.lv_prodt_appraise);
    }

    private void setListener() {
        titlebar_right.setOnClickListener(onClickListener);
        tv_prodt_meter.setOnClickListener(onClickListener);
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (fsdtInfo == null) {// 产品详情未加载
                return;
            }
            switch (v.getId()) {
                case R.id.titlebar_right:
                    intent = new Intent(ProductDetailActivity.this, ProductOrderConfirmActivity.class);
                    // Passes the raw distance string from the detail, not the formatted text shown
                    // in tv_prodt_meter, along with the image extra this screen received.
                    intent.putExtra("meter", fsdtInfo.getDistince());
                    intent.putExtra("pic", getIntent().getStringExtra("pic"));
                    intent.putExtra("fsdtInfo", fsdtInfo);
                    startActivity(intent);
                    break;
                case R.id.tv_prodt_meter:
                    intent = new Intent(ProductDetailActivity.this, SellerLocationActivity.class);
                    // Coordinates are added only when non-empty, so the location screen receives
                    // no lat or lng extra rather than an empty string.
                    if (fsdtInfo.getMerLatitude() != null && !fsdtInfo.getMerLatitude().equals("")) {
                        intent.putExtra("lat", fsdtInfo.getMerLatitude());
                    }
                    if (fsdtInfo.getMerLongitude() != null && !fsdtInfo.getMerLongitude().equals("")) {
                        intent.putExtra("lng", fsdtInfo.getMerLongitude());
                    }
                    intent.putExtra("sellerName", fsdtInfo.getMerchantName());
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    private void getData() {
        protect_id = getIntent().getStringExtra("protect_id");
        repair_id = getIntent().getStringExtra("repair_id");
        // The loading dialog stays up until one of the two callbacks below cancels lDialog.
        getlDialog().show();
        // The anonymous TypeToken subclass keeps the full generic type, so the response is parsed
        // into DataResult wrapping a FilterServiceDetail.
        Type classtype = new TypeToken<DataResult<FilterServiceInfo.FilterServiceDetail>>() {
        }.getType();
        Map<String, String> param = new HashMap<String, String>();
        param.put("protect_id", protect_id);
        param.put("repair_id", repair_id);
        param.put("token", LocalData.getInstance().getUserInfo().getToken());
        param.put("user_id", LocalData.getInstance().getUserInfo().getId());
        VolleyUtil.initialize(ProductDetailActivity.this);
        VolleyUtil.postObjectApi(BaseConstants.PRODUCTDETAIL, param, classtype, new ResponseListener<DataResult<FilterServiceInfo.FilterServiceDetail>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                lDialog.cancel();
                // Later checks overwrite earlier ones. A 500 response whose error message is
                // "timeout" first sets "500错误！", then becomes " 原因：timeout". A message containing
                // "failed to connect" replaces it with the no-network text. If neither check
                // applies, the generic load-error text is shown.
                String msg = "";
                if (error != null && error.networkResponse != null)
                    msg = error.networkResponse.statusCode + "错误！";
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

            @Override
            public void onResponse(DataResult<FilterServiceInfo.FilterServiceDetail> response) {
                lDialog.cancel();
                if (response != null) {
                    // The server message is shown for every non-null response, including failures,
                    // but only StatusCode_OK stores the detail and fills the views.
                    CustomToast.show(response.getMsg());
                    if (response.getStatus() == BaseConstants.StatusCode_OK) {
                        fsdtInfo = response.getData();
                        setData();
                    }
                }
            }
        });
    }

    private void setData() {
        tv_prodt_proname.setText(fsdtInfo.getTitle());
        tv_prodt_price.setText("¥" + fsdtInfo.getSinglePrice());
        tv_prodt_sellnum.setText("已售" + fsdtInfo.getTradeTotal() + "件");
        tv_prodt_servicetime.setText("服务时间：" + fsdtInfo.getServerAt() + "-" + fsdtInfo.getServerEnd());
        tv_prodt_tel.setText("电话：" + fsdtInfo.getMobilephone());
        tv_prodt_adrs.setText("地址：" + fsdtInfo.getMerAddress());
        tv_prodt_companyname.setText(fsdtInfo.getMerchantName());
        // Long.parseLong needs the distance as an integer string, and LocalMetheds.meterParse
        // turns that number into the label text.
        Long dis = Long.parseLong(fsdtInfo.getDistince());
        tv_prodt_meter.setText(LocalMetheds.meterParse(dis));
        tv_prodt_detail.setText(fsdtInfo.getIntro());
        // Both star ratings arrive as strings and must parse as floats before being set on the
        // bars.
        rb_prodt_speedstar.setRating(Float.parseFloat(fsdtInfo.getSpeedScore()));
        rb_prodt_star.setRating(Float.parseFloat(fsdtInfo.getScore()));
        ArrayList<AppriseInfo> appriseList = fsdtInfo.getAppriseList();
        // When the detail has no review list, the list view is left without an adapter and stays
        // empty.
        if (appriseList != null) {
            // CommonAdapter calls convert once for each row, pairing the recycled row's ViewHolder
            // with the AppriseInfo at that position.
            lv_prodt_appraise.setAdapter(new CommonAdapter<AppriseInfo>(ProductDetailActivity.this, appriseList, R.layout.item_apprise) {
                @Override
                public void convert(ViewHolder helper, AppriseInfo item) {
                    helper.setText(R.id.tv_selldt_nicheng, item.getRealName());
                    helper.setText(R.id.tv_selldt_date, item.getCreatedAt());
                    helper.setText(R.id.tv_selldt_appraise, item.getContent());
                    RatingBar rb_selldtitem_emstar = helper.getView(R.id.rb_selldtitem_emstar);
                    // Each review's score is also a string parsed to a float for the row's rating
                    // bar.
                    rb_selldtitem_emstar.setRating(Float.parseFloat(item.getScore()));
                    // The avatar is requested from ImageLoader only when the logo URL is
                    // non-empty; otherwise no image load is started for that row.
                    if (item.getLogo() != null && !item.getLogo().equals("")) {
                        ImageLoader.getInstance().displayImage(item.getLogo(), (RoundImageView) helper.getView(R.id.iv_selldt_head));
                    }
                }
            });
        }
    }
}
