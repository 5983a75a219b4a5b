/*
 * Holds the user-centre screen. onCreate keeps the instance across activity recreation and stores
 * the host MainActivity. onCreateView inflates fragment_mycenter and keeps it in view.
 */
package com.belrimex.kd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.kd.app.MainActivity;
import com.belrimex.kd.app.R;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.RoundImageView;

public class MySetFragment extends BaseFragment {

    private UserInfo userInfo;
    private Handler handler;
    Intent intent;
    private LinearLayout ll_head;
    private RoundImageView iv_my_head;
    private TextView tv_my_name, tv_my_phone, tv_my_moneybag, titlebar_name;
    private ImageView iv_my_sex;
    private CheckBox cb_my_appliance, cb_my_shouji, cb_my_yue, cb_my_mybill, cb_my_address,
            cb_my_setting;
    private Button btn_logout;
    private View view;

    MainActivity mMain = null;
    private int oldId = -1;

    String lastLoginInfo;

    String logourl = "";

    /**
     * 用来保存fragment状态的
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 用来保存fragment状态，不执行
        setRetainInstance(true);
        mMain = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null root means the inflated layout is not given layout parameters from the container.
        view = inflater.inflate(R.layout.fragment_mycenter, null);
        return view;
    }

}
