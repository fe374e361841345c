/*
 * Lists the issue dates for one month, or the list returned by getFiveMonth when no month is
 * given, in a ListView backed by ChannelListAdapter. menuList is created once in initView and
 * shared with the adapter, so each reply clears and refills that same list and then notifies the
 * adapter. Three callbacks do this parsing: the initial month load, the getFiveMonth load, and the
 * month picked in a month-only date dialog. Calls must keep the order used in onActivityCreated,
 * since initData relies on the dialog, list and adapter that initView creates. Year and month
 * survive recreation through the saved state.
 */
package com.cyrano.jcrb.newspaper;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.magazine.SearchActivity;
import com.cyrano.jcrb.model.DateOfNews;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.newspaper.adapter.ChannelListAdapter;
import com.cyrano.jcrb.ui.fragment.GlobalFragment;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.zgzyyb.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFrontPageFragment extends GlobalFragment implements View.OnClickListener {

	private NewsNetService netService;// 网络数据请求对象
	private ChannelListAdapter channelListAdapter;// 栏目名称适配器

	/**
	 * The adapter holds this same reference, so the list is refilled in place and never
	 * reassigned.
	 */
	private List<DateOfNews> menuList;// 检刊日期集
	private ListView listview;// DateOfNews列表，用于展示有效日期数据
	private ImageView showMenu;
	private ImageView searchBtn;

	private ProgressDialog progressDialog;

	Gson gson = (new GsonBuilder()).disableHtmlEscaping().create();

	/**
	 * A zero year selects the getFiveMonth load in initData; month is passed to the service as is.
	 */
	private int year, month;// 即将传入接口的年月参数

	/**
	 * Picker state: mMonth is 0-based as Calendar and DatePicker use it; it starts at the current
	 * date in onCreateView and then follows the last date chosen.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private DatePickerDialog datePickerDialog;

	/**
	 * 自定义日期选择对话框，隐藏日的选择
	 */
	public class MonthPickerDialog extends DatePickerDialog {
		public MonthPickerDialog(Context context,
				OnDateSetListener callBack, int year,
				int monthOfYear) {
			// Passes a fixed day value; the day spinner is hidden, so the day onDateSet reports is
			// not used for the request.
			super(context, callBack, year, monthOfYear, 3);
			this.setTitle("设置日期");
		}

		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			this.setTitle("设置日期");
		}

		/**
		 * The dialog's views exist only after super.show(), so the DatePicker is looked up
		 * afterwards. The private mDaySpinner field is read by reflection and hidden; if it is
		 * missing or inaccessible, the exception is printed and the day spinner stays visible.
		 */
		public void show() {
			super.show();
			DatePicker dp = findDatePicker((ViewGroup) this.getWindow().getDecorView());
			if (dp != null) {
				Class dpClass = dp.getClass();
				try {
					Field f = dpClass.getDeclaredField("mDaySpinner");
					f.setAccessible(true);
					LinearLayout mSpinners = (LinearLayout) f.get(dp);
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

	public NewsFrontPageFragment() {

	}

	/**
	 * Gives the month to load at start; a year of 0 falls back to the getFiveMonth list.
	 */
	public NewsFrontPageFragment(int year, int month) {
		this.year = year;
		this.month = month;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.zynews_frontpage, container,
				false);
		listview = (ListView) mView.findViewById(R.id.listview);
		showMenu = (ImageView) mView.findViewById(R.id.showMenu);
		searchBtn = (ImageView) mView.findViewById(R.id.searchBtn);

		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, the same form the picker constructor takes.
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A fragment the system recreates comes through the no-arg constructor; the month it
		// showed is kept in the saved state.
		if (savedInstanceState != null) {
			year = savedInstanceState.getInt("year");
			month = savedInstanceState.getInt("month");
		}
		netService = new NewsNetService(getActivity().getApplicationContext());
		initView();// 初始化控件
		initHandler();// 初始化事件

		initData();// 获取栏目名称数据

	}

	// 初次进入时，加载默认的DateOfNews列表
	private void initData() {
		// Year 0 means no month was given.
		if (year != 0) {
			progressDialog.show();
			netService.getPagesByYearandMonth(year, month,
					new NetCallBackInterface() {
						@Override
						public void onSuccess(JSONObject jsonResult) {
							progressDialog.show();
							if (jsonResult != null) {
								if (jsonResult.has("result")) {
									// Cleared before parsing, so a reply replaces the shown dates
									// instead of appending to them.
									menuList.clear();
									Gson gson = (new GsonBuilder())
											.disableHtmlEscaping().create();

									try {
										// Gson turns the result string into DateOfNews objects
										// through a TypeToken; malformed JSON makes the callback
										// throw a RuntimeException.
										menuList.addAll((Collection<? extends DateOfNews>) gson
												.fromJson(
														jsonResult
																.getString("result"),
														new TypeToken<List<DateOfNews>>() {
														}.getType()));
										if (menuList != null
												&& menuList.size() > 0) {
											channelListAdapter
													.notifyDataSetChanged();

										} else {
											// An empty month shows a toast and still notifies the
											// adapter, so the now empty list is drawn.
											ToastUtil.showMessage(getActivity(),
													"没有该月的报纸了",
													Toast.LENGTH_SHORT);
											channelListAdapter
													.notifyDataSetChanged();
										}
									} catch (JsonSyntaxException e) {
										throw new RuntimeException();
									} catch (JSONException e) {
										throw new RuntimeException();
									}
								}
							}
							progressDialog.cancel();
						}
					});
		} else {
			progressDialog.show();
			netService.getFiveMonth(new NetCallBackInterface() {
				@Override
				public void onSuccess(JSONObject jsonResult) {
					if (jsonResult != null) {
						if (jsonResult.has("result")) {
							menuList.clear();
							Gson gson = (new GsonBuilder())
									.disableHtmlEscaping().create();
							try {
								menuList.addAll((Collection<? extends DateOfNews>) gson
										.fromJson(
												jsonResult.getString("result"),
												new TypeToken<List<DateOfNews>>() {
												}.getType()));
								// Here the adapter is notified only when the reply had entries.
								if (menuList != null && menuList.size() > 0) {
									channelListAdapter
											.notifyDataSetChanged();
								}
							} catch (JsonSyntaxException e) {
								throw new RuntimeException();
							} catch (JSONException e) {
								throw new RuntimeException();
							}
						}
					}
					progressDialog.cancel();
				}
			});
		}

	}

	/**
	 * 初始化布局显示
	 */
	private void initView() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("数据加载中...");
		menuList = new ArrayList<DateOfNews>();
		// The adapter receives menuList itself, not a copy.
		channelListAdapter = new ChannelListAdapter(context, menuList);
		listview.setAdapter(channelListAdapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onActivityCreated when the system recreates the fragment.
		outState.putInt("year", year);
		outState.putInt("month", month);
	}

	@Override
	public void onBackPressed() {
		// Back handling is delegated to GlobalUtil with the host activity.
		GlobalUtil.back(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 事件处理
	 */
	private void initHandler() {
		showMenu.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		System.gc();
		// Cancels the dialog so it is not left on screen once the fragment is destroyed.
		progressDialog.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(showMenu)) {
			MonthPickerDialog picker = new MonthPickerDialog(getActivity(),
					mDateSetListener, mYear, mMonth);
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

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			// Kept 0-based for the next opening, while the service gets monthOfYear + 1, e.g.
			// picker month 4 is requested as 5.
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			netService.getPagesByYearandMonth(year, monthOfYear + 1,
					new NetCallBackInterface() {
						@Override
						public void onSuccess(JSONObject jsonResult) {
							progressDialog.show();
							if (jsonResult != null) {
								if (jsonResult.has("result")) {
									// Cleared before parsing, so the picked month's dates replace
									// the previous ones.
									menuList.clear();
									Gson gson = (new GsonBuilder())
											.disableHtmlEscaping().create();

									try {
										menuList.addAll((Collection<? extends DateOfNews>) gson
												.fromJson(
														jsonResult
																.getString("result"),
														new TypeToken<List<DateOfNews>>() {
														}.getType()));
										if (menuList != null
												&& menuList.size() > 0) {
											channelListAdapter
													.notifyDataSetChanged();

										} else {
											// With no dates for the picked month, a toast is shown
											// and the adapter still redraws the emptied list.
											ToastUtil.showMessage(getActivity(),
													"没有该月的报纸了",
													Toast.LENGTH_SHORT);
											channelListAdapter
													.notifyDataSetChanged();
										}
									} catch (JsonSyntaxException e) {
										throw new RuntimeException();
									} catch (JSONException e) {
										throw new RuntimeException();
									}
								}
							}
							progressDialog.cancel();
						}

					});

		}
	};
}
