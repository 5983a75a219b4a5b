/*
 * Binds each saved delivery address from a shared list into an item_myaddress row and turns the
 * row's three controls into actions: make default, edit and delete. Make-default and delete post
 * the user id, token and address id through VolleyUtil. On a success status they edit the same
 * list in place and call notifyDataSetChanged so the rows redraw. selectPos records the index of
 * the current default row; getView sets it when it draws a row flagged "1", and both network
 * callbacks keep it in step with the list. The loading dialog, user info and user id are also
 * picked up in getView, so they are set only once a row has been drawn.
 */
package com.belrimex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.app.AddAddressActivity;
import com.belrimex.kd.app.R;
import com.belrimex.kd.bean.AddressInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.LoadingDialog;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddrAdapter extends BaseAdapter {
	ArrayList<AddressInfo> list;
	Context context;
	LayoutInflater inflater;
	/**
	 * Index of the row whose address is the default, or -1 when none is known; the click handler
	 * compares against it to skip a redundant request.
	 */
	int selectPos = -1;
	UserInfo userInfo;
	String user_id;
	BAlertDialog bAlertDialog;
	LoadingDialog ldialog;

	public AddrAdapter(Context context, ArrayList<AddressInfo> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AddressInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		final AddressInfo addressInfo = list.get(pos);
		// The context must be a BaseActivity, or this cast throws ClassCastException; the dialog
		// is kept in a field for the network callbacks below.
		ldialog=((BaseActivity)context).getlDialog();
		userInfo = LocalData.getInstance().getUserInfo();
		user_id = userInfo.getId();
		ViewClass cl;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_myaddress, null);
			cl = new ViewClass();

			cl.tv_myaddr_moren = (TextView) convertView
					.findViewById(R.id.tv_myaddr_moren);
			cl.iv_myaddr_update = (ImageView) convertView
					.findViewById(R.id.iv_myaddr_update);
			cl.iv_myaddr_del = (ImageView) convertView
					.findViewById(R.id.iv_myaddr_del);
			cl.tv_addr_name = (TextView) convertView
					.findViewById(R.id.tv_addr_name);
			cl.tv_addr_phone = (TextView) convertView
					.findViewById(R.id.tv_addr_phone);
			cl.tv_myaddr_addr = (TextView) convertView
					.findViewById(R.id.tv_myaddr_addr);
			cl.tv_myaddr_gate = (TextView) convertView
					.findViewById(R.id.tv_myaddr_gate);

			convertView.setTag(cl);
		} else {
			cl = (ViewClass) convertView.getTag();
		}

		// Every row is first painted in the gray, non-default style because a recycled view may
		// still carry the red style of the row it showed before; only the default row is repainted
		// below.
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.xuanze);
		Drawable drawable2 = context.getResources().getDrawable(
				R.drawable.xuanzehui);
		cl.tv_myaddr_moren.setCompoundDrawablesWithIntrinsicBounds(drawable2,
				null, null, null);
		cl.tv_myaddr_moren.setTextColor(context.getResources().getColor(
				R.color.text_gray));
		cl.tv_addr_name.setText(addressInfo.getUserName());
		cl.tv_addr_phone.setText(addressInfo.getMobilePhone());
		cl.tv_myaddr_addr.setText(addressInfo.getDistrict() + "\r"
				+ addressInfo.getAddress());
		cl.tv_myaddr_gate.setText("门楼号："+addressInfo.getStreet());


		// getIsDefault must be non-null here or equals throws. Drawing the default row also
		// records its position, so selectPos is only known once that row has been drawn.
		if (addressInfo.getIsDefault().equals("1")) {
			selectPos = pos;
			cl.tv_myaddr_moren.setCompoundDrawablesWithIntrinsicBounds(
					drawable, null, null, null);
			cl.tv_myaddr_moren.setTextColor(context.getResources().getColor(
					R.color.red));
		}


		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The id is read before the confirm dialog opens, so the later delete request uses
				// the address of this row.
				final String adrs_id = list.get(pos).getId();

				switch (v.getId()) {
				case R.id.tv_myaddr_moren:
					// Tapping the label of the row that is already default sends nothing.
					if (pos != selectPos) {
						setDefaultAddress(list.get(pos).getId(), pos);

					}
					break;
				case R.id.iv_myaddr_update:
					// Opens the editor in update mode with the whole AddressInfo serialized into
					// the extras; the context is cast to Activity, and request code 10 is what the
					// hosting activity receives back.
					Intent intent = new Intent(context,
							AddAddressActivity.class);
					intent.putExtra("action", "update");
					Bundle bundle = new Bundle();
					bundle.putSerializable("address", list.get(pos));

					intent.putExtras(bundle);
					((Activity) context).startActivityForResult(intent, 10);

					break;
				case R.id.iv_myaddr_del:
					bAlertDialog=new BAlertDialog(context);
					bAlertDialog.setMessage("确认删除此地址？")
							.setPositiveButton("确认", new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									deleteAdrs(adrs_id, pos);
								}
							})
							.setXbutton(null).show();
					break;

				}

			}
		};

		cl.tv_myaddr_moren.setOnClickListener(listener);
		cl.iv_myaddr_update.setOnClickListener(listener);
		cl.iv_myaddr_del.setOnClickListener(listener);


		return convertView;
	}

	private class ViewClass {
		TextView tv_addr_name, tv_addr_phone, tv_myaddr_addr, tv_myaddr_moren,tv_myaddr_gate;
		ImageView iv_myaddr_update, iv_myaddr_del;
	}

	/**
	 * Posts a set-default request for address_id. On StatusCode_OK the new row is flagged "1", the
	 * old default is flagged "0" if selectPos >= 0, and selectPos moves; e.g. default at 2, tap
	 * row 0: row 0 becomes "1", row 2 becomes "0", selectPos becomes 0.
	 */
	private void setDefaultAddress(final String address_id, final int pos) {
		ldialog.show();
		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", user_id);
		param.put("address_id", address_id);
		param.put("token", userInfo.getToken());

		VolleyUtil.initialize(context);
		VolleyUtil.postObjectApi(BaseConstants.SET_DEFAULTADRS_URL, param,
				classtype, new ResponseListener<DataResult>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ldialog.cancel();
						String errorHint = "";
						// When both a network response and a message exist, the message line
						// overwrites the status-code hint, so only the reason is shown; the
						// generic hint is used only when neither exists.
						if (error != null && error.networkResponse != null)
							errorHint = error.networkResponse.statusCode + "错误！";
						if (error != null && error.getMessage() != null)
							errorHint = " 原因：" + error.getMessage().trim();
						if (errorHint.equals(""))
							errorHint = "加载错误！";

						CustomToast.show(errorHint);
					}

					@Override
					public void onResponse(DataResult response) {
						ldialog.cancel();
						if (response == null)
							return;
						String msg = response.getMsg();
						int code = response.getStatus();
						// Status 201 is treated as an expired login and triggers reLogin; any
						// other status changes nothing locally. For every non-null response the
						// server msg is toasted after the switch, so 201 shows two toasts.
						switch (code) {
							case BaseConstants.StatusCode_OK:
								list.get(pos).setIsDefault("1");
								if (selectPos >= 0)
									list.get(selectPos).setIsDefault("0");
								selectPos = pos;
								notifyDataSetChanged();
								break;

							// login token expired
							case 201:
								CustomToast.show("登录信息已过期，请重新登录");
								BaseApplication.getInstance().reLogin(context);
								break;

						}

						CustomToast.show(msg);

					}
				});
	}

	/**
	 * Same request shape and error handling as setDefaultAddress, posted to the delete endpoint;
	 * pos is the index captured when the row was drawn.
	 */
	private void deleteAdrs(final String id, final int pos) {
		ldialog.show();
		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", user_id);
		param.put("token", userInfo.getToken());
		param.put("address_id", id);

		VolleyUtil.initialize(context);
		VolleyUtil.postObjectApi(BaseConstants.DELETEADRS_URL, param, classtype,
				new ResponseListener<DataResult>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ldialog.cancel();
						String errorHint = "";
						if (error != null && error.networkResponse != null)
							errorHint = error.networkResponse.statusCode + "错误！";
						if (error != null && error.getMessage() != null)
							errorHint = " 原因：" + error.getMessage().trim();
						if (errorHint.equals(""))
							errorHint = "加载错误！";

						CustomToast.show(errorHint);
					}

					@Override
					public void onResponse(DataResult response) {
						ldialog.cancel();
						if (response == null)
							return;
						String msg = response.getMsg();
						int code = response.getStatus();
						switch (code) {
							case BaseConstants.StatusCode_OK:
								// After removing index pos, selectPos is shifted so it still
								// points at the same address: deleting the default clears it to
								// -1, deleting a row above it moves it up one, e.g. selectPos 3
								// and delete pos 1 gives selectPos 2; deleting a row below leaves
								// it unchanged.
								list.remove(pos);
								if (pos == selectPos)
									selectPos = -1;
								else if (pos < selectPos)
									selectPos--;
								notifyDataSetChanged();

								break;
							// login token expired
							case 201:
								CustomToast.show("登录信息已过期，请重新登录");
								BaseApplication.getInstance().reLogin(context);
								break;

						}

						CustomToast.show(msg);

					}
				});
	}

}
