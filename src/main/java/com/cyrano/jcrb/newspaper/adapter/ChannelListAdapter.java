/*
 * Shows one row per publication date, each holding a paged shelf of that date's newspaper pages.
 * Every getView call creates a fresh News list and BookViewPagerAdapter. It then rewires the arrow
 * and page-change listeners on the recycled holder and requests the date's pages from
 * NewsNetService. The reply fills that list, attaches the adapter, and sets the arrows and title.
 * The holder's date field lets a reply meant for an earlier binding of the row be ignored.
 */
package com.cyrano.jcrb.newspaper.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.model.DateOfNews;
import com.cyrano.jcrb.model.News;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.magazine.widget.BookViewPager;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按日期的报纸列表适配器
 * 
 */
public class ChannelListAdapter extends BaseAdapter {
	private Context context;
	private List<DateOfNews> listItems;//数据集合
	private LayoutInflater listContainer;//视图容器		
	SharedPreferences userinfo;//用户信息
	TranslateAnimation rightTranslateAnimation;
	
	/** 报纸信息获取服务 */
	private NewsNetService netService;
	
	//视图缓存
	class ViewHolder {
		BookViewPager viewPager;
		ImageView leftArrow;
		ImageView rightArrow;
		TextView channelName;
		DateOfNews date;//当前绑定的日期
	}

	/**
	 * 实例化Adapter
	 * @param context
	 * @param listItems	数据源
	 */
	public ChannelListAdapter(Context context, List<DateOfNews> listItems) {
		this.context = context;		
		this.listContainer = LayoutInflater.from(context);

		this.listItems = listItems;
		netService = new NewsNetService(context);		
		userinfo = context.getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg) {
		return null;
	}

	@Override
	public long getItemId(int arg) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// This list is new for each bind and shared by the pager adapter, the page-change listener
		// and the reply callback, so all three see the same pages.
		final List<News> list = new ArrayList<News>();
		
		new Handler() {};
        
        /** 初始化viewpager的adapter */
        final BookViewPagerAdapter bookViewPagerAdapter = new BookViewPagerAdapter(context, list);
               
		// 获取list_item布局文件的视图
		if (convertView == null) {
			holder = new ViewHolder();			
			/*获取list布局文件view*/
			convertView = listContainer.inflate(R.layout.zynews_list_viewpager_item_index, null);
			holder.viewPager = (BookViewPager) convertView.findViewById(R.id.zynewsViewPager);
			holder.leftArrow = (ImageView)convertView.findViewById(R.id.leftArrow);
			holder.rightArrow = (ImageView)convertView.findViewById(R.id.rightArrow);
			holder.channelName = (TextView)convertView.findViewById(R.id.channelName);			
			//设置Holder
			convertView.setTag(holder);			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A final copy lets the anonymous listeners and the callback reach the holder.
		final ViewHolder holder1 = holder;		
		
		/** 往左移动一页 */
		holder.leftArrow.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The arrows step the pager one page from its current item, animating the move.
				int index = holder1.viewPager.getCurrentItem();
				index--;
				holder1.viewPager.setCurrentItem(index, true);
			}
		});
		
		/** 往右移动一页 */
		holder.rightArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = holder1.viewPager.getCurrentItem();
				index++;
				holder1.viewPager.setCurrentItem(index, true);
			}
		});
		
		// The listener is replaced on every bind, so it always counts pages from the list of the
		// latest bind.
		holder.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page) {
				 // The page count uses the same ceiling rule as BookViewPagerAdapter.getCount.
				 // With 6 per page and 14 items there are 3 pages: page 0 shows only the right
				 // arrow, page 1 shows both, and page 2 shows only the left.
				 int viewPagerCount = list.size() % GlobalUtil.getShelNum(context)==0
							? list.size() / GlobalUtil.getShelNum(context) : list.size() / GlobalUtil.getShelNum(context)
							+ 1;
				//如果不是最后一页，出现往右移动，反之亦然
				if (page < (viewPagerCount - 1)) {
					holder1.rightArrow.setVisibility(View.VISIBLE);
					Animation mAnimation2 = AnimationUtils.loadAnimation(context, R.anim.push_right_in);					
					holder1.rightArrow.startAnimation(mAnimation2);
				} else {
					holder1.rightArrow.clearAnimation(); 
					holder1.rightArrow.setVisibility(View.GONE);
				}	
				if (page > 0) {
					holder1.leftArrow.setVisibility(View.VISIBLE);					
					Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.push_left_in);					
					holder1.leftArrow.startAnimation(mAnimation);
				} else {
					holder1.leftArrow.clearAnimation(); 
					holder1.leftArrow.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		// 获取数据
		final int location = position;		
		// The row remembers the date it now shows; a reply for a date it no longer shows is dropped.
		final DateOfNews date = listItems.get(position);
		holder.date = date;
		String year = null;
		String month = null;
		String day = null;
		// A null or empty pub_date leaves year, month and day null, and the request is still sent
		// with them.
		if(listItems.get(position).getPub_date()!=null&&!listItems.get(position).getPub_date().equals("")){
			// GlobalUtil.getYearMonthDay splits the date into year, month and day at indexes 0, 1
			// and 2.
			year = GlobalUtil.getYearMonthDay(listItems.get(position).getPub_date())[0];
			month = GlobalUtil.getYearMonthDay(listItems.get(position).getPub_date())[1];
			day = GlobalUtil.getYearMonthDay(listItems.get(position).getPub_date())[2];
		}
		
		netService.getPagesByDate(year, month, day, new NetCallBackInterface() {
			
			@Override
			public void onSuccess(JSONObject jsonResult) {			
				if (holder1.date != date) {
					return;
				}
				Gson gson = new GsonBuilder().disableHtmlEscaping().create();
				try {
					// An empty result array, or a status_code in its first element, means no pages;
					// the pager is detached and the title cleared.
					if (jsonResult!=null&&jsonResult.has("result")&&jsonResult.getJSONArray("result").length()>0&&
							!jsonResult.getJSONArray("result").getJSONObject(0).has("status_code")) {
						try {
							list.clear();
							// Clearing before adding keeps the list to this reply's pages only.
							list.addAll(gson.<ArrayList<News>> fromJson(
									jsonResult.getString("result"), new TypeToken<List<News>>() {
									}.getType()));		
						} catch (JsonSyntaxException e) {
							// Parse errors and missing keys are rethrown unchecked rather than
							// handled here.
							throw new RuntimeException(e);
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}						
						// Setting the adapter after filling the list makes the pager read the new
						// page count; both arrows are then reset to hidden with no animation.
						holder1.viewPager.setAdapter(bookViewPagerAdapter);
						holder1.leftArrow.clearAnimation(); 
						holder1.rightArrow.clearAnimation(); 
						holder1.leftArrow.setVisibility(View.GONE);
						holder1.rightArrow.setVisibility(View.GONE);
						// The right arrow appears only when there is more than one page: with 6
						// per page, 6 items keep it hidden and 7 items show it.
						if(list.size()>GlobalUtil.getShelNum(context)){
							holder1.rightArrow.setVisibility(View.VISIBLE);
							Animation mAnimation2 = AnimationUtils.loadAnimation(context, R.anim.push_right_in);							
							holder1.rightArrow.startAnimation(mAnimation2);

						}
						// The title shows the raw pub_date string only after pages arrive.
						holder1.channelName.setText(listItems.get(location).getPub_date());
					}else{	
						 // A recycled row then keeps no shelf or title from the date it showed
						 // before.
						 holder1.viewPager.setAdapter(null);
						 holder1.channelName.setText(null);
						}
				} catch (Resources.NotFoundException e) {
					throw new RuntimeException(e);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			
			}
		});
		
		
		return convertView;
	}	
	
	/**
	 * 内部类
	 */
	public final class ListItemView {
		public String name;
	}
}
