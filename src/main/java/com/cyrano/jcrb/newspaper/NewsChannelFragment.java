/*
 * Shows one month's shelf of newspaper pages in a grid. The date comes from the constructor or
 * from a month-only date dialog. The date given at construction is sent to NewsNetService, the
 * JSON reply is parsed with Gson into News items, and ChannelShelfAdapter displays them. Picking a
 * month in the dialog does not reload here; instead it broadcasts the chosen year, month and day.
 * onCreateView must run before onActivityCreated, which builds the service and adapter before any
 * load. The year, month and day strings are shared by the title, the picker's starting point and
 * the broadcast.
 */
package com.cyrano.jcrb.newspaper;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.magazine.SearchActivity;
import com.cyrano.jcrb.model.News;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.newspaper.adapter.ChannelShelfAdapter;
import com.cyrano.jcrb.ui.fragment.GlobalFragment;
import com.cyrano.zgzyyb.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsChannelFragment extends GlobalFragment implements View.OnClickListener{
		
	private NewsNetService netService; //网络数据请求对象
	private List<News> list; //栏目数据集
	private ChannelShelfAdapter adapter; //栏目书架适配器
	
	private GridView gridView; //栏目书架
	private TextView channel_name; //当前栏目名
	private ImageView showMenu;
	private ImageView searchBtn;
	
	
	/**
	 * Created anew by each refreshData call and cancelled once that call's reply has been handled.
	 */
	private ProgressDialog progressDialog;  //进度条
	
	private String year;
	private String month;
	private String day;

	/**
	 * Reset to false each time the month dialog is opened and set to true by updateDisplay, so
	 * only the first date-set callback after an opening sends a broadcast.
	 */
	boolean setFlag = false;
	private DatePickerDialog datePickerDialog;
	
	//自定义的日期选择器，隐藏日的选择
	public class MonthPickerDialog extends DatePickerDialog{
		/**
		 * Passes a fixed day value to the base dialog; the day spinner is hidden, and whatever day
		 * the picker holds is what onDateSet later reports.
		 */
		public MonthPickerDialog(Context context,
				OnDateSetListener callBack, int year,
				int monthOfYear) {
			super(context, callBack, year, monthOfYear, 3);
			this.setTitle("设置日期");
		}
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			this.setTitle("设置日期");  
		}
		/**
		 * The dialog's views exist only after super.show(), so the DatePicker is looked up
		 * afterwards. The day spinner is reached through the platform class's private mDaySpinner
		 * field and hidden; if the field is absent or inaccessible, the exception is printed and
		 * the full date picker stays visible.
		 */
		public void show(){
			super.show();
			DatePicker dp = findDatePicker((ViewGroup) this.getWindow().getDecorView()); 
            if (dp != null) {
                Class dpClass = dp.getClass();
                try {
                    Field f = dpClass.getDeclaredField("mDaySpinner"); 
                    f.setAccessible(true);
                    LinearLayout mSpinners = (LinearLayout)f.get(dp);
                    mSpinners.setVisibility(View.GONE);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
		}
	}
	
	public NewsChannelFragment(){
		
	}
	
	/**
	 * The strings are used unchanged for the title and the request, and parsed as integers for the
	 * picker's start; month is 1-based.
	 */
	public NewsChannelFragment(String year,String month,String day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View mView = inflater.inflate(R.layout.news_channel, container,false);
		channel_name= (TextView) mView.findViewById(R.id.channel_name);
		gridView= (GridView) mView.findViewById(R.id.gridView);
		showMenu=(ImageView) mView.findViewById(R.id.showMenu);
		searchBtn = (ImageView)mView.findViewById(R.id.searchBtn);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();//初始化控件
		initHandler();//初始化事件
		//获取栏目书架数据
		if(year!=null && month!=null && day!=null){
			// Only a fragment built with all three date parts loads at start; one built with the
			// no-arg constructor shows an empty shelf.
			refreshData(year,month,day);
		}
	}
	

	//事件绑定
	private void initHandler() {
		showMenu.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		netService = new NewsNetService(getActivity());
		adapter = new ChannelShelfAdapter(context);
		gridView.setAdapter(adapter);
	}
	/**
	 * 获取栏目内容
	 */
	public void refreshData(String year,String month,String day) {
		
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("数据加载中...");
		// A fresh list per request; the reply's items are added to it and then handed to the
		// adapter.
		list = new ArrayList<News>();
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
		//更新当前栏目名
		channel_name.setText(new StringBuilder().append(year).append("年").append(month).append("月").toString());
		
		//调用网络接口获取当前日期的栏目数据
		netService.getPagesByDate(year, month, day,new NetCallBackInterface() {
			@Override
			public void onSuccess(JSONObject jsonResult) {
				Gson gson = (new GsonBuilder()).disableHtmlEscaping().create();
				list.clear();
				if (jsonResult != null) {
					try {
						// 判断是否成功
						if (jsonResult.has("result")) {
							JSONArray result = jsonResult.getJSONArray("result");
							// An empty result array, or a first element carrying status_code, marks a
							// reply without data, and the shelf is then emptied.
							if(result.length()>0 && !result.getJSONObject(0).has("status_code")){
								try {
									// The result array is re-read as a string and parsed by Gson
									// into News objects through a TypeToken; malformed JSON
									// surfaces as a RuntimeException thrown from the callback.
									list.addAll((Collection<? extends News>) gson.fromJson(jsonResult.getString("result"),new TypeToken<List<News>>() {}.getType()));
								} catch (JsonSyntaxException e) {
									throw new RuntimeException(e);
								} catch (JSONException e) {
									throw new RuntimeException(e);
								}
							}
						}
					} catch (Resources.NotFoundException e) {
						throw new RuntimeException(e);
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
				}
				//更新栏目书架数据
				adapter.refreshData(list);
				progressDialog.cancel();
			}
		});
	}
	
	//按钮的点击事件
	@Override
	public void onClick(View v) {
		if (v.equals(showMenu)) {
			setFlag = false;			
			// Converts the stored 1-based month to the picker's 0-based month, e.g. "3" becomes 2;
			// year and month must hold decimal digits or Integer.valueOf throws.
			MonthPickerDialog picker = new MonthPickerDialog(getActivity(), mDateSetListener, Integer.valueOf(year), Integer.valueOf(month)-1);
			picker.show();
		} else if (v.equals(searchBtn)) {
			Intent intent = new Intent();
			intent.setClass(context, SearchActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 获取日期选择控件
	 */
	private DatePicker findDatePicker(ViewGroup group) {
        // Depth-first search of the view tree: returns the first DatePicker met in child order, or
        // null when group is null or holds none.
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int years,
	                    int monthOfYear, int dayOfMonth) {
	            	// The picker reports a 0-based month, which is stored 1-based like the month given
	            	// to the constructor.
	            	year= years + "";
	                month= (monthOfYear+1) + "";
	                day = dayOfMonth + "";
	            	// The values are stored on every call, but only the first call after an
	            	// opening broadcasts.
	            	if(!setFlag){
	            		updateDisplay();
	            	}
	            }
	        };

        private void updateDisplay(){
        	setFlag = true;
        	Log.v("$$$$$$$$$$", "***********");
        	// Sends a broadcast with action "0" whose extras carry a display name built from the
        	// date plus the year, month and day as separate strings; month is already 1-based
        	// here, e.g. picker month 2 is sent as "3".
        	Intent it = new Intent("0");
        	Bundle bundle = new Bundle();
	        bundle.putString("name", "检察日报"+year+"-"+month+"-"+day);
	        bundle.putString("year", year + "");
	        bundle.putString("day", day + "");
	        bundle.putString("month", month);
	        it.putExtras(bundle);
	        getActivity().sendBroadcast(it);
        }


    @Override
    public void onDestroy() {
    	// Requests a garbage collection before the normal destroy steps run.
    	System.gc();
    	super.onDestroy();
    }

}
