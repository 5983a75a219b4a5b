/*
 * Popup for choosing a day and hour from now onward and returning them as a "yyyy-MM-dd HH:mm:ss"
 * string. Picking a day rebuilds hourList and posts to handler, which reloads the hour picker and
 * clamps the chosen hour. day, hour and year are shared strings, written by the pickers and
 * setDayView and read on confirm, so setDayView should run before the popup is used. Confirm works
 * out the year, parses the combined string and passes the result to the listener.
 */
package com.belrimex.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.belrimex.kd.app.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePickerPopWin extends PopupWindow {
	PickerView v_day, v_hour;
	PickerView v_year;
	Button btn_cancel, btn_confirm;
	View mTimeView;
	OnTimeSetListener onTimeSetListener;
	TimePickerPopWin timePickerPopWin;
	String[] months_big = { "1", "3", "5", "7", "8", "10", "12"};
	String[] months_little = { "4", "6", "9", "11"};

	final List<String> list_big = Arrays.asList(months_big);
	final List<String> list_little = Arrays.asList(months_little);
	final SimpleDateFormat chineseFormatter = new SimpleDateFormat("yyyy年MM月dd日HH时");
	final SimpleDateFormat outputFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	ArrayList<String> yearList = new ArrayList<String>();
	ArrayList<String> dayList = new ArrayList<String>();
	ArrayList<String> hourList = new ArrayList<String>();
	String day="";
	String hour="";
	String month="";
	String year="";
	int year_now;
	/**
	 * Built with no Looper argument, so it runs on the thread that creates the popup. The hour
	 * picker is refreshed after onSelect has returned.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			v_hour.setData(hourList);
			// hour must hold a value such as "15时"; the last character is stripped before parsing.
			// Example: at 15 o'clock hourList has 9 entries, 24 - 9 = 15, so a chosen "10时"
			// becomes "15时".
			int n_hour=Integer.parseInt(hour.substring(0, hour.length()-1));
			// 已选小时早于可选范围时，取可选范围的第一个小时
			if(n_hour<24-hourList.size()){
				n_hour=24-hourList.size();
			}
			hour=n_hour+"时";
			v_hour.setSelected(hour);
		};
	};
	
	public TimePickerPopWin(Activity context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mTimeView = inflater.inflate(R.layout.pw_timepicker, null);

		v_day = (PickerView) mTimeView.findViewById(R.id.pv_day);
		v_hour = (PickerView) mTimeView.findViewById(R.id.pv_hour);
		
		btn_cancel = (Button) mTimeView.findViewById(R.id.btn_cancel);
		btn_confirm = (Button) mTimeView.findViewById(R.id.btn_confirm);
		btn_cancel.setOnClickListener(onClickListener);
		btn_confirm.setOnClickListener(onClickListener);
		
		Calendar calendar = Calendar.getInstance();
        year_now= calendar.get(Calendar.YEAR);
        int hour_now=calendar.get(Calendar.HOUR_OF_DAY);
        dayList.add("今天");
          // Adds one "MM月dd日" entry for each day in the current year's length (365 or 366),
          // starting tomorrow; today is shown as the "今天" label.
          for(int i=0;i<calendar.getActualMaximum(Calendar.DAY_OF_YEAR);i++){
        	 dayList.add(getNextDay(i+1));  	       	 
        }
        	for(int i=hour_now;i<24;i++){
        		hourList.add(i+"时");
        	}


		v_day.setData(dayList);
		v_day.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				hourList.clear();
				if(text.equals("今天")){
					// The label is replaced by today's real date so that confirm can parse day.
					day = getNextDay(0);
					for(int i=hour_now;i<24;i++){
		        		hourList.add(i+"时");
		        	}
				}else{
				  day = text;
				  for(int i=0;i<24;i++){
	        		hourList.add(i+"时");
	        	}
				}				
				handler.sendEmptyMessage(0);			
			}
		});
       
       
		v_hour.setData(hourList);
		v_hour.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				hour = text;
			}
		});


		this.setContentView(mTimeView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(-0x50000000);
		this.setBackgroundDrawable(dw);
	}
	
	/**
	 * Resets the shared year, day and hour fields to the current time and selects today and this
	 * hour in the pickers.
	 */
	public void setDayView() {
	    Calendar  calendar = Calendar.getInstance();
        int year_now= calendar.get(Calendar.YEAR);   
        int hour_now=calendar.get(Calendar.HOUR_OF_DAY);
        year=year_now+"年";
        day=getNextDay(0);
        hour=hour_now+"时";
        v_day.setSelected("今天");
        v_hour.setSelected(hour);
                
		}
    

	public OnTimeSetListener getOnTimeSetListener() {
		return onTimeSetListener;
	}

	public void setOnTimeSetListener(OnTimeSetListener onTimeSetListener) {
		this.onTimeSetListener = onTimeSetListener;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				dismiss();
				break;
			case R.id.btn_confirm:
				DateFormat dateformat=new SimpleDateFormat("MM月dd日");
				try {					
					// Neither string has a year, so both parse into the same default year and
					// compare by month and day only. For example, today 12月30日 and a chosen 01月02日
					// gives year_now + 1.
					Date date_day=dateformat.parse(day);
					Date date_now=dateformat.parse(TimePickerPopWin.getNextDay(0));
					// 所选日期早于今天时视为明年
					if(date_day.before(date_now))
								year=(year_now+1)+"年";
				    else 
				    	year=year_now+"年";
														
				} catch (ParseException e) {
					e.printStackTrace();
				}														
				// year, day and hour join in the order of chineseFormatter's pattern, then are
				// reformatted for the listener.
				String date=year+day+hour;
				ParsePosition pos=new ParsePosition(0);
				Date strtodate=chineseFormatter.parse(date,pos);
				String date_new=outputFormatter.format(strtodate);
				if (onTimeSetListener != null) {
					onTimeSetListener.onTimeSet(date_new);
				}
				dismiss();
				break;
			}
		}
	};

	public static String getNextDay(int delay) {  
        String s = "";  
        try {  
            SimpleDateFormat format = new SimpleDateFormat("MM月dd日");  
            Date d = new Date();  
            // Works in whole seconds and adds delay × 86400, so a delay of 1 gives the same clock
            // time tomorrow. Any exception leaves the empty string.
            long myTime = (d.getTime()/1000)+ delay*24*60*60;    
            d.setTime(myTime*1000);  
            s = format.format(d);  
        } catch (Exception e) {}  
        return s;  
    }  

}
