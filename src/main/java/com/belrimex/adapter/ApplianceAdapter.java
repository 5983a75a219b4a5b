/*
 * Renders appliances into item_appliances_r rows with name, cached logo and progress shown as
 * percent text, binding every position including the last. A fresh row is inflated on each call.
 * The badge depends on the mode given at construction: delete mode shows a close icon on every
 * row, select mode shows a checked icon on the row at selectPos and an unchecked one on all
 * others.
 */
package com.belrimex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.kd.app.R;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserAppInfo;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.kd.fragment.MyAppliancesFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ApplianceAdapter extends BaseAdapter {
	private ArrayList<UserAppInfo> list;
	private Context context;
	private LayoutInflater inflater;
	private int adptState;// 1:删除状态 2编辑状态
	private UserInfo userInfo;
	/**
	 * Index drawn as checked in SELECT mode; it is fixed at construction, as this class offers no
	 * setter.
	 */
	private  int selectPos;

	public ApplianceAdapter(ArrayList<UserAppInfo> list, Context context, int adptState, int selectPos) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.adptState = adptState;
		this.userInfo = LocalData.getInstance().getUserInfo();
		this.selectPos = selectPos;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		UserAppInfo appliance = list.get(pos);
		View v = LayoutInflater.from(context).inflate(R.layout.item_appliances_r,
				null);
		ViewClass viewClass = new ViewClass();
		// Despite its name this field is a TextView in this layout; it holds the percent label.
		viewClass.roundProgressBar=(TextView)v.findViewById(R.id.roundProgressBar);
		viewClass.iv_appliance_pic = (ImageView) v
				.findViewById(R.id.iv_appliance_pic);
		viewClass.iv_appliance_gou = (ImageView) v
				.findViewById(R.id.iv_appliance_gou);
		viewClass.tv_appliance_name = (TextView) v
				.findViewById(R.id.tv_appliance_name);
		v.setTag(viewClass);

			viewClass.tv_appliance_name.setText(appliance.getAppName());
			// A non-numeric percent throws NumberFormatException. Below 100 the raw string gets a
			// % suffix, e.g. "35" becomes "35%"; at 100 or more the label keeps its layout
			// visibility.
			int percent = Integer.parseInt(appliance.getPercent());
			if (percent < 100) {
				// 显示进度
				viewClass.roundProgressBar.setText(appliance.getPercent() + "%");
				viewClass.roundProgressBar.setVisibility(View.VISIBLE);
			}
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true)// 本地缓存
					.showStubImage(R.drawable.kuang)
					.build();
			ImageLoader.getInstance().displayImage(appliance.getAppLogo(),
					viewClass.iv_appliance_pic, options);

			// Any adptState other than DEL and SELECT leaves the badge as the layout defines it.
			switch (adptState){
				case MyAppliancesFragment.DEL:
					viewClass.iv_appliance_gou.setImageResource(R.drawable.close);
					viewClass.iv_appliance_gou.setVisibility(View.VISIBLE);
					break;
				case MyAppliancesFragment.SELECT:
					if(pos==selectPos)
					    viewClass.iv_appliance_gou.setImageResource(R.drawable.sc_gx2);
					else
						viewClass.iv_appliance_gou.setImageResource(R.drawable.sc_gx);
					viewClass.iv_appliance_gou.setVisibility(View.VISIBLE);
					break;
			}


		return v;
	}

	private class ViewClass {
		ImageView iv_appliance_pic, iv_appliance_gou;
		TextView tv_appliance_name;
		TextView roundProgressBar;

	}



}
