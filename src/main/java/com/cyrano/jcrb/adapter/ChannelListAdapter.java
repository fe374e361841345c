/*
 * Fills a front page list with one row per Category, each row holding a title, a horizontally
 * paged shelf, two arrow buttons and a history button. getView picks a content source by the
 * category's catid string ("-1", "-4", "-3" or "-2"), starts an asynchronous request, and on
 * success parses the response's "result" field with Gson and binds a new FrontPageViewPagerAdapter
 * to the row's pager. A list created in each getView call is shared by that call's network
 * callback and page-change listener, so arrow visibility always follows the items the callback
 * last stored. For those four catids, a request is issued every time a row is bound, including
 * when a recycled row is rebound.
 */
package com.cyrano.jcrb.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.cyrano.jcrb.listen.model.Storytelling;
import com.cyrano.jcrb.magazine.model.Magazine;
import com.cyrano.jcrb.model.Category;
import com.cyrano.jcrb.model.News;
import com.cyrano.jcrb.model.NovelTop;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.ListenNetService;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.newspaper.NewsOldPeriodicalActivity;
import com.cyrano.jcrb.ui.fragment.FrontPageFragment;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.jcrb.magazine.widget.BookViewPager;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListAdapter extends BaseAdapter{

	private LayoutInflater listContainer;
	/**
	 * Rows come from this list in order; refreshList appends to it and nothing in this adapter
	 * removes entries.
	 */
	private List<Category> listItems=new ArrayList<Category>();
	private Context context;
	SharedPreferences userinfo;
	private FrontPageFragment frontPageFragment;
	private NewsNetService newsNetService;
	private MagazineNetService magazineNetService;
	private ListenNetService listenNetService;
	TranslateAnimation rightTranslateAnimation;
	
	/**
	 * The three net services are created once here and shared by all rows, so every row's request
	 * goes through the same service instances.
	 */
	public ChannelListAdapter(FrontPageFragment frontPageFragment,Context context)
	{
		this.context=context;
		this.frontPageFragment=frontPageFragment;
		listContainer= LayoutInflater.from(context);
		magazineNetService = new MagazineNetService(context);
		newsNetService = new NewsNetService(context);
		listenNetService=new ListenNetService(context);
	}
	
	/**
	 * Appends rather than replaces, so passing the same categories twice produces duplicate rows;
	 * notifyDataSetChanged makes the list call getView again.
	 */
	public void refreshList(List<Category> list)
	{
		this.listItems.addAll(list);
		this.notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	/**
	 * Holds the views found in an inflated row and is stored as the row's tag, so a recycled row
	 * skips the findViewById lookups.
	 */
	public class ViewHolder{
		ImageView leftArrow;
		ImageView rightArrow;
		ImageView historyBtn;
		TextView channelName;
		BookViewPager viewPager;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A new list for each bind. The page listener and the request callback below both capture
		// this instance, so the page count is taken from whatever the callback placed here; until
		// a response arrives it is empty.
		final List<Object> list=new ArrayList<Object>();
		if(convertView==null)
		{
			viewHolder=new ViewHolder();
			convertView=listContainer.inflate(R.layout.frontpage_list_item, null);
			viewHolder.viewPager=(BookViewPager)convertView.findViewById(R.id.viewPager);
			viewHolder.leftArrow=(ImageView)convertView.findViewById(R.id.leftArrow);
			viewHolder.rightArrow=(ImageView)convertView.findViewById(R.id.rightArrow);
			viewHolder.channelName=(TextView)convertView.findViewById(R.id.channelName);
			viewHolder.historyBtn=(ImageView)convertView.findViewById(R.id.historyBtn);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		// Hidden on every bind; the newspaper branch attaches a click listener to it.
		viewHolder.historyBtn.setVisibility(View.GONE);
		
		// Listeners are set again on each bind, replacing the ones from the row's previous use, so
		// they act on the current holder's pager.
		viewHolder.leftArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int currentItem = viewHolder.viewPager.getCurrentItem();//Get the current displayed view
				currentItem--;
				// ViewPager clamps the index, so tapping on the first or last page stays on that
				// page.
				viewHolder.viewPager.setCurrentItem(currentItem, true);//Move one page back
			}
		});
		
		viewHolder.rightArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int currentItem = viewHolder.viewPager.getCurrentItem();//Get the current displayed view
				currentItem++;
				viewHolder.viewPager.setCurrentItem(currentItem, true);//Move one page forward
			}
		});
		viewHolder.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page) {
				int maxNum;
				// maxNum is the index of the last page, with getShelNum items per page; getShelNum
				// must not return zero. With 3 per page and 7 items, 7%3 is 1, so maxNum is
				// 7/3+1-1 = 2 (pages 0 to 2); with 6 items it is 6/3-1 = 1; with no items it is
				// -1, so the right arrow stays hidden.
				if(list.size()%GlobalUtil.getShelNum(context)==0){
					maxNum=(list.size()/GlobalUtil.getShelNum(context))-1;
				}else{
					maxNum=(list.size()/GlobalUtil.getShelNum(context))+1-1;
				}
				if(page<maxNum){//Need to show right arrow
					viewHolder.rightArrow.setVisibility(View.VISIBLE);
					Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
					viewHolder.rightArrow.startAnimation(mAnimation);
				}else{//do not need to show right arrow
					viewHolder.rightArrow.clearAnimation();
					viewHolder.rightArrow.setVisibility(View.GONE);
				}
				if(page>0){//Need to show left arrow
					viewHolder.leftArrow.setVisibility(View.VISIBLE);
					Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
					viewHolder.leftArrow.startAnimation(mAnimation);
				}else{//do not need to show left arrow
					viewHolder.leftArrow.clearAnimation();
					viewHolder.leftArrow.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		final int location = position;
		viewHolder.channelName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listItems.get(location).getCatid().equals("-1")){
				}
				else if(listItems.get(location).getCatid().equals("-4")){
				}
				else if(listItems.get(location).getCatid().equals("-3")){
				}
				else if(listItems.get(location).getCatid().equals("-2")){
				}
			}
		});
		// Each branch issues its own request; the callback later writes into the list and holder
		// captured from this bind.
		if(listItems.get(position).getCatid().equals("-1")){//Magazine
			magazineNetService.getTopics(GlobalUtil.getCurrentUserId(context),new CallBackInterface() {
				
				@SuppressWarnings({ "unchecked", "rawtypes"})
				@Override
				public void onSuccess(int statusCode, JSONObject jsonObject, JSONArray response) {
					Gson gson = new GsonBuilder().disableHtmlEscaping().create();
					// A null object or one without "result" changes nothing, so the pager keeps
					// whatever adapter it had.
					if(jsonObject != null){
						if(jsonObject.has("result")){
							// Cleared before parsing so that a repeated response replaces the
							// row's items instead of appending to them. A parse failure leaves
							// the row empty.
							list.clear();
							try{
								list.addAll((List<Magazine>)gson.fromJson(jsonObject.getString("result"), new TypeToken<List<Magazine>>() {}.getType()));
							}catch(JsonSyntaxException ex){
								ex.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// A fresh adapter on each response resets the pager to its first page,
							// which is why both arrows are cleared and hidden before the right
							// arrow is reconsidered.
							FrontPageViewPagerAdapter frontPageViewPagerAdapter = new FrontPageViewPagerAdapter(context, list, "magazine");
							viewHolder.viewPager.setAdapter(frontPageViewPagerAdapter);
							viewHolder.leftArrow.clearAnimation();
							viewHolder.rightArrow.clearAnimation();
							viewHolder.leftArrow.setVisibility(View.GONE);
							viewHolder.rightArrow.setVisibility(View.GONE);
							// The right arrow is shown when the item count is at least getShelNum;
							// the left arrow only appears later through the page listener.
							if(list.size()>=GlobalUtil.getShelNum(context)){
								viewHolder.rightArrow.setVisibility(View.VISIBLE);
								Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
								viewHolder.rightArrow.startAnimation(mAnimation);
							}
						}
					}
				}
			});
			// The title is set right away, before the response arrives.
			viewHolder.channelName.setText(listItems.get(position).getName());
		}
		else if(listItems.get(position).getCatid().equals("-4"))//novel
		{
			magazineNetService.getTopNovel(new CallBackInterface() {
				@SuppressWarnings({ "unchecked", "rawtypes"})
				@Override
				public void onSuccess(int statusCode, JSONObject jsonObject, JSONArray response) {
					Gson gson = new GsonBuilder().disableHtmlEscaping().create();
					if(jsonObject!=null){
						if(jsonObject.has("result")){
							// The pager is given tempList, and list is cleared first so a failed
							// parse leaves both empty.
							List<NovelTop> tempList=new ArrayList<NovelTop>();
							list.clear();
							try{
								tempList.addAll((List<NovelTop>)gson.fromJson(jsonObject.getString("result"), new TypeToken<List<NovelTop>>() {}.getType()));
								// The page listener counts the row's pages from list.
								list.addAll(tempList);
							}catch(JsonSyntaxException ex){
								ex.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							FrontPageViewPagerAdapter frontPageViewPagerAdapter = new FrontPageViewPagerAdapter(context, tempList, "novel");
							viewHolder.viewPager.setAdapter(frontPageViewPagerAdapter);
							viewHolder.leftArrow.clearAnimation();
							viewHolder.rightArrow.clearAnimation();
							viewHolder.leftArrow.setVisibility(View.GONE);
							viewHolder.rightArrow.setVisibility(View.GONE);
							// Counts tempList, which after a successful parse holds the same items
							// as list.
							if(tempList.size()>=GlobalUtil.getShelNum(context)){
								viewHolder.rightArrow.setVisibility(View.VISIBLE);
								Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
								viewHolder.rightArrow.startAnimation(mAnimation);
							}
						}
					}
				}
			});
			viewHolder.channelName.setText(listItems.get(position).getName());
		}
		else if(listItems.get(position).getCatid().equals("-3"))//listen
		{
			// This service reports success through NetCallBackInterface, whose onSuccess receives
			// only the JSON object, with no status code or array.
			listenNetService.getTopics(new NetCallBackInterface() {
				
				@Override
				public void onSuccess(JSONObject jsonObject) {
					Gson gson = new GsonBuilder().disableHtmlEscaping().create();
					if(jsonObject!=null){
						if(jsonObject.has("result")){
							List<Storytelling> tempList=new ArrayList<Storytelling>();
							list.clear();
							try{
								tempList.addAll((List<Storytelling>)gson.fromJson(jsonObject.getString("result"), new TypeToken<List<Storytelling>>() {}.getType()));
								// The page listener counts the row's pages from list.
								list.addAll(tempList);
							}catch(JsonSyntaxException ex){
								ex.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							FrontPageViewPagerAdapter frontPageViewPagerAdapter = new FrontPageViewPagerAdapter(context, tempList, "listen");
							viewHolder.viewPager.setAdapter(frontPageViewPagerAdapter);
							viewHolder.leftArrow.clearAnimation();
							viewHolder.rightArrow.clearAnimation();
							viewHolder.leftArrow.setVisibility(View.GONE);
							viewHolder.rightArrow.setVisibility(View.GONE);
							if(tempList.size()>=GlobalUtil.getShelNum(context)){
								viewHolder.rightArrow.setVisibility(View.VISIBLE);
								Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
								viewHolder.rightArrow.startAnimation(mAnimation);
							}
						}
					}
				}
			});
			viewHolder.channelName.setText(listItems.get(position).getName());
		}
		else if(listItems.get(position).getCatid().equals("-2")){//newspaper
			newsNetService.getNewsPaper(new NetCallBackInterface() {
				
				@SuppressWarnings({ "unchecked", "rawtypes"})
				@Override
				public void onSuccess(JSONObject jsonObject) {
					Gson gson = new GsonBuilder().disableHtmlEscaping().create();
					if(jsonObject!=null){
						if(jsonObject.has("result")){
							// Each parsed News entry is an issue; only the first one is displayed.
							List<News> tempList=new ArrayList<News>();
							list.clear();
							try{
								tempList.addAll((List<News>)gson.fromJson(jsonObject.getString("result"), new TypeToken<List<News>>() {}.getType()));
							}catch(JsonSyntaxException ex){
								ex.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
                            // Each page entry of the first issue is given that issue's number,
                            // resource, name, id, year, volume, store id, image and month, so
                            // every page carries the issue details on its own when handed to the
                            // pager adapter.
                            if(tempList.size()>0){
                                for(int i = 0;i<tempList.get(0).getPages_list().size();i++){
                                        tempList.get(0).getPages_list().get(i).setItem_number(tempList.get(0).getItem_number());
                                        tempList.get(0).getPages_list().get(i).setResource_id(tempList.get(0).getResource_id());
                                        tempList.get(0).getPages_list().get(i).setItem_name(tempList.get(0).getItem_name());
                                        tempList.get(0).getPages_list().get(i).setResource_name(tempList.get(0).getResource_name());
                                        tempList.get(0).getPages_list().get(i).setItem_id(tempList.get(0).getItem_id());
                                        tempList.get(0).getPages_list().get(i).setItem_year(tempList.get(0).getItem_year());
                                        tempList.get(0).getPages_list().get(i).setVolume(tempList.get(0).getVolume());
                                        tempList.get(0).getPages_list().get(i).setStore_id(tempList.get(0).getStore_id());
                                        tempList.get(0).getPages_list().get(i).setImage(tempList.get(0).getImage());
                                        tempList.get(0).getPages_list().get(i).setItem_month(tempList.get(0).getItem_month());
                                }
								// The title becomes the category name, a space, then the issue's
								// year and month joined by a dash. It is only set when at least
								// one issue came back; otherwise the row keeps its earlier text.
								viewHolder.channelName.setText(listItems.get(position).getName()+" "+tempList.get(0).getItem_year()+"-"+tempList.get(0).getItem_month());
								// The row lists pages, not issues, so the page listener and the
								// arrow check below count pages.
								list.addAll(tempList.get(0).getPages_list());
								}
								FrontPageViewPagerAdapter frontPageViewPagerAdapter = new FrontPageViewPagerAdapter(context, list, "news");
								viewHolder.viewPager.setAdapter(frontPageViewPagerAdapter);
								viewHolder.leftArrow.clearAnimation();
								viewHolder.rightArrow.clearAnimation();
								viewHolder.leftArrow.setVisibility(View.GONE);
								viewHolder.rightArrow.setVisibility(View.GONE);
								// This branch uses a strict comparison: with 3 per shelf, 3 pages
								// show no right arrow and 4 pages show it.
								if(list.size()>GlobalUtil.getShelNum(context)){
									viewHolder.rightArrow.setVisibility(View.VISIBLE);
									Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
									viewHolder.rightArrow.startAnimation(mAnimation);
								}
							}
					}
				}
			});
			// Opens NewsOldPeriodicalActivity with no extras, started from the adapter's context.
			viewHolder.historyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, NewsOldPeriodicalActivity.class);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	
	
	
	public final class ListItemView{
		public String name;
	}

}
