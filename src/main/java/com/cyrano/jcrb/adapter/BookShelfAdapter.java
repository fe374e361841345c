/*
 * Shows bookshelf covers in a grid for one item kind at a time, and picks how each cell is bound,
 * clicked, long-pressed and deleted by the type string passed to refreshData. A cover is first
 * looked up in the shared CacheService bitmap cache, keyed by its URL with slashes turned into
 * underscores. On a miss, loadImage checks a per-adapter soft-reference map, then downloads on one
 * background thread and posts the result back to the UI thread. Clicks open a detail activity with
 * ids passed as intent extras, and long presses put every downloaded item into edit mode. In edit
 * mode, delete buttons remove the entry from the Dao and from the list. The type field stays null
 * until refreshData runs, and every handler calls equals on it.
 */
package com.cyrano.jcrb.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.db.Dao;
import com.cyrano.jcrb.listen.StorytellingDispActivity;
import com.cyrano.jcrb.listen.model.Storytelling;
import com.cyrano.jcrb.magazine.MagazineBookCoverActivity;
import com.cyrano.jcrb.magazine.model.Magazine;
import com.cyrano.jcrb.model.DownloadMagazine;
import com.cyrano.jcrb.model.DownloadNews;
import com.cyrano.jcrb.model.DownloadNovel;
import com.cyrano.jcrb.model.News;
import com.cyrano.jcrb.model.NovelRecord;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.newspaper.NewsInfoActivity;
import com.cyrano.jcrb.novel.NovelCoverActivity;
import com.cyrano.jcrb.novel.model.NovelItem;
import com.cyrano.jcrb.widget.imagecache.AsyncImageView;
import com.cyrano.zgzyyb.R;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Grid adapter for the bookshelf. The element class depends on `type`: "0" Magazine, "1" News, "2"
 * DownloadMagazine, "3" DownloadNovel, "4" DownloadNews, "5" NovelRecord, "8" NovelItem, "9"
 * Storytelling. Every element must match the type, or the casts below throw ClassCastException.
 */
public class BookShelfAdapter extends BaseAdapter {
	
	/**
	 * The adapter's own copy of the elements. Every element is cast to the class chosen by type.
	 */
	private List items = new ArrayList();
	/**
	 * Used only by the delete paths, to remove downloaded magazines, novels and news from local
	 * storage.
	 */
	private Dao dao;
	private Context context;
	private LayoutInflater listContainer; // 视图容器
	JSONObject jsonResultCache;
	/**
	 * One worker thread, so cover downloads run one at a time, in the order loadImage submits
	 * them.
	 */
	private ExecutorService executorService;
	/**
	 * Read in openItem: an empty "userid" skips the read report sent to the server.
	 */
	SharedPreferences userinfo ;
	String type;
	/**
	 * Holds the last value given to refreshProcess; it is -1 before any call.
	 */
	int currentIndex = -1;

	// 这里的Key是String,值是SoftReference<Drawable> 用于缓冲下载的图片
	// Written on the download thread and read on the UI thread, hence synchronized.
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	/**
	 * Context, Dao and preferences are taken once here and shared by every row. The context is
	 * also used to inflate cells, start activities and build dialogs.
	 */
	public BookShelfAdapter(Context context) {
		this.context = context;
		dao = new Dao(context);
		userinfo = context.getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		listContainer = LayoutInflater.from(context);
		
		executorService = Executors.newFixedThreadPool(1);
	}
	//bookshelf刷新数据
	public void refreshData(List listItems,String type){
		// type is set before notifyDataSetChanged, so the redraw already casts elements to the new
		// kind.
		this.type = type;
		items.clear();
		// The items are copied into the adapter's own list. Later removals in deleteItem change
		// this list, not the caller's.
		items.addAll(listItems);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Final copy captured by the click listeners below. Each rebind replaces those listeners,
		// so a recycled cell always acts on its newest position.
		final int location = position;
		ViewHolder holder = null;
		// A new cell is inflated once and its child views are stored in a ViewHolder tag. Recycled
		// cells reuse that holder, so any view state a branch does not set stays as the last item
		// left it.
		if (convertView == null) {
			holder  = new ViewHolder();
			convertView = listContainer.inflate(R.layout.grid_item_book,
					null);
			
			holder.image = (AsyncImageView) convertView
					.findViewById(R.id.imageView);
			holder.collectArticleflag = (ImageView) convertView
					.findViewById(R.id.collectArticleflag);
			holder.delImage = (ImageView) convertView.findViewById(R.id.delImage);
			holder.pageNum = (TextView) convertView.findViewById(R.id.pageNum);
			holder.delBtn = (ImageView) convertView.findViewById(R.id.delBtn);
			convertView.setTag(holder);

		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// loadImage tags the cover with the url it loads; a download begun for the cell's earlier
		// item then no longer matches and is not shown.
		holder.image.setTag(null);
		if (type.equals("0")){
			holder.pageNum.setVisibility(View.GONE);
			Magazine magitem = (Magazine)items.get(position);
			
			final String imageUrl = magitem.getImage();
			// A null or empty image URL skips both the cache lookup and the download.
			if (magitem.getImage()!=null && !magitem.getImage().equals("")) {
				Bitmap  bitmap  = CacheService.getInstance(context.getApplicationContext()).getImageInCache(magitem.getImage().replaceAll("\\/", "_"));
				if (bitmap != null) {
					holder.image.setImageBitmap(bitmap);
				}else {
					this.loadImage(magitem.getImage(), holder.image);
				}
			}
			
			holder.delBtn.setVisibility(View.GONE);
			// When AsyncImageView finishes a load, the bitmap is saved to CacheService under the
			// same underscore key used for the lookup above. imageUrl is captured for the item
			// bound at this moment.
			holder.image.setOnImageViewLoadListener(new  AsyncImageView.OnImageViewLoadListener(){
				@Override
				public void onLoadingStarted(AsyncImageView imageView) {
					
				}
				@Override
				public void onLoadingEnded(AsyncImageView imageView, Bitmap image) {
					if (imageUrl!=null && context!=null) {
						CacheService.getInstance(context.getApplicationContext()).imageCache(imageUrl.replaceAll("\\/", "_"), image);
					}
				}
				@Override
				public void onLoadingFailed(AsyncImageView imageView,
						Throwable t) {
					
				}
			});
		} 
		else if (type.equals("1")){
			News news = (News)items.get(position);
			
			// News covers go straight to AsyncImageView.setUrl, bypassing CacheService and
			// loadImage.
			holder.image.setUrl(news.getCover_img());
			// The volume is shown as the cell's label only when it is non-empty.
			if(news.getVolume() !=null && !news.getVolume().equals("")){
				holder.pageNum.setVisibility(View.VISIBLE);
				holder.pageNum.setText(news.getVolume());
						
			}else{
				holder.pageNum.setVisibility(View.GONE);
			}
			holder.delBtn.setVisibility(View.GONE);
		}else if(type.equals("2")){
			DownloadMagazine downloadmagazine = (DownloadMagazine)items.get(position);
			if(downloadmagazine.getImage()!=null){

				Bitmap  bitmap  = CacheService.getInstance(context).getImageInCache(downloadmagazine.getImage().replaceAll("\\/", "_"));
				if (bitmap != null) {
					holder.image.setImageBitmap(bitmap);
				}else {
					this.loadImage(downloadmagazine.getImage(), holder.image);
				}
				
			}
			// Edit mode is set on all items at once by startEditMode and cleared by openItem. It
			// shows the delete button on every cell.
			if(downloadmagazine.isInEditMode()){
				holder.delBtn.setVisibility(View.VISIBLE);
			}else{
				holder.delBtn.setVisibility(View.GONE);
			}
			
		}else if (type.equals("3")){
			DownloadNovel downloadnovel = (DownloadNovel)items.get(position);
			if(downloadnovel.getImage()!=null){

				Bitmap  bitmap  = CacheService.getInstance(context).getImageInCache(downloadnovel.getImage().replaceAll("\\/", "_"));
				if (bitmap != null) {
					holder.image.setImageBitmap(bitmap);
				}else {
					this.loadImage(downloadnovel.getImage(), holder.image);
				}
				
			}
			
			if(downloadnovel.isInEditMode()){
				holder.delBtn.setVisibility(View.VISIBLE);
			}else{
				holder.delBtn.setVisibility(View.GONE);
			}
			
		}else if (type.equals("4")){
			DownloadNews downloadNews = (DownloadNews)items.get(position);
			if(downloadNews.getImage()!=null){

				Bitmap  bitmap  = CacheService.getInstance(context).getImageInCache(downloadNews.getImage().replaceAll("\\/", "_"));
				if (bitmap != null) {
					holder.image.setImageBitmap(bitmap);
				}else {
					this.loadImage(downloadNews.getImage(), holder.image);
				}
				
			}
			// 去掉名称前4个字符,剩余部分作为期号显示
			String namedata = downloadNews.getItem_name();
			// item_name must be non-null and at least four characters long, or substring throws.
			// For example, "ABCD12" shows "12", and a name of exactly four characters gives "",
			// which hides the label.
			int nameLength = namedata.length();
			String volumeText = namedata.substring(4, nameLength);
			if(volumeText!=null&&!volumeText.equals("")){
				holder.pageNum.setVisibility(View.VISIBLE);
				holder.pageNum.setText(volumeText);
						
			}else{
				holder.pageNum.setVisibility(View.GONE);
			}
			
			if(downloadNews.isInEditMode()){
				holder.delBtn.setVisibility(View.VISIBLE);
			}else{
				holder.delBtn.setVisibility(View.GONE);
			}
			
		}else if(type.equals("5")){
			// Reading records have no edit mode, so their delete button stays hidden.
			NovelRecord novelRecord = (NovelRecord)items.get(position);
			if(novelRecord.getImage()!=null){

				Bitmap  bitmap  = CacheService.getInstance(context).getImageInCache(novelRecord.getImage().replaceAll("\\/", "_"));
				if (bitmap != null) {
					holder.image.setImageBitmap(bitmap);
				}else {
					this.loadImage(novelRecord.getImage(), holder.image);
				}
				
			}
			
			holder.delBtn.setVisibility(View.GONE);
		}

		else if (type.equals("8")){
			holder.pageNum.setVisibility(View.GONE);
			NovelItem novelItem = (NovelItem)items.get(position);
			
			final String imageUrl = novelItem.getImage();
			if (novelItem.getImage()!=null && !novelItem.getImage().equals("")) {
				Bitmap  bitmap  = CacheService.getInstance(context.getApplicationContext()).getImageInCache(novelItem.getImage().replaceAll("\\/", "_"));
				if (bitmap != null) {
					holder.image.setImageBitmap(bitmap);
				}else {
					this.loadImage(novelItem.getImage(), holder.image);
				}
			}
			
			holder.delBtn.setVisibility(View.GONE);
			holder.image.setOnImageViewLoadListener(new  AsyncImageView.OnImageViewLoadListener(){
				@Override
				public void onLoadingStarted(AsyncImageView imageView) {
					
				}
				@Override
				public void onLoadingEnded(AsyncImageView imageView, Bitmap image) {
					if (imageUrl!=null && context!=null) {
						CacheService.getInstance(context.getApplicationContext()).imageCache(imageUrl.replaceAll("\\/", "_"), image);
					}
				}
				@Override
				public void onLoadingFailed(AsyncImageView imageView,
						Throwable t) {
					
				}
			});
		}else if (type.equals("9")){
			holder.pageNum.setVisibility(View.GONE);
			Storytelling listen = (Storytelling)items.get(position);
			
			final String imageUrl = listen.getImage();
			if (listen.getImage()!=null && !listen.getImage().equals("")) {
				Bitmap  bitmap  = CacheService.getInstance(context.getApplicationContext()).getImageInCache(listen.getImage().replaceAll("\\/", "_"));
				if (bitmap != null) {
					holder.image.setImageBitmap(bitmap);
				}else {
					this.loadImage(listen.getImage(), holder.image);
				}
			}
			
			holder.delBtn.setVisibility(View.GONE);
			holder.image.setOnImageViewLoadListener(new  AsyncImageView.OnImageViewLoadListener(){
				@Override
				public void onLoadingStarted(AsyncImageView imageView) {
					
				}
				@Override
				public void onLoadingEnded(AsyncImageView imageView, Bitmap image) {
					if (imageUrl!=null && context!=null) {
						CacheService.getInstance(context.getApplicationContext()).imageCache(imageUrl.replaceAll("\\/", "_"), image);
					}
				}
				@Override
				public void onLoadingFailed(AsyncImageView imageView,
						Throwable t) {
					
				}
			});
		}
		
		// Listeners go on the cover image, not on convertView, so taps on the cover drive opening
		// and edit mode.
		holder.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openItem(location);
			}
		});
		
		holder.image.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the normal click listener does not
				// also fire and leave edit mode straight away.
				startEditMode(location);
				return true;
			}
		});
		
		// Set for every type, but the button is visible only in edit mode for types 2, 3 and 4,
		// and deleteItem does nothing for other types.
		holder.delBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteItem(location);
			}
		});
		return convertView;
	}
	
	/**
	 * Deletes the database row first, then the list entry at location. Later positions shift down
	 * by one, and notifyDataSetChanged rebinds the cells so their captured locations match again.
	 * Edit mode stays on for the remaining items.
	 */
	private void deleteItem(final int location){
		
		if(type.equals("2")){
			dao.deleteDownLoadedMagazine(((DownloadMagazine)items.get(location)).getMagazineid());
			items.remove(location);
			notifyDataSetChanged();
		}else if(type.equals("3")){
			dao.deleteDownLoadedNovel(((DownloadNovel)items.get(location)).getItem_id());
			items.remove(location);
			notifyDataSetChanged();
		}else if(type.equals("4")){
			
			dao.deleteDownLoadedNews(((DownloadNews)items.get(location)).getItem_id());
			items.remove(location);
			notifyDataSetChanged();
		}

	}
	
	/**
	 * A long press on any cell turns on edit mode for every element of a downloaded type at once.
	 * Other types leave the grid unchanged.
	 */
	private void startEditMode(final int location){
		if(type.equals("2")){
			for (int i = 0; i < items.size(); i++) {
				((DownloadMagazine)items.get(i)).setInEditMode(true);
						
			}
			notifyDataSetChanged();	
		}else if(type.equals("3")){
			for (int i = 0; i < items.size(); i++) {
				((DownloadNovel)items.get(i)).setInEditMode(true);
						
			}
			notifyDataSetChanged();	
		}else if(type.equals("4")){
			for (int i = 0; i < items.size(); i++) {
				((DownloadNews)items.get(i)).setInEditMode(true);
						
			}
			notifyDataSetChanged();	
		}
	}
	

	/**
	 * For types 2, 3 and 4, a click while in edit mode only turns edit mode off for all items, and
	 * a second click opens the item. The other types open on the first click.
	 */
	private void openItem(final int location) {
		
		if (type.equals("0")){

			Magazine magazine = (Magazine)items.get(location);
			Intent intent = new Intent();
			intent.putExtra("magazineid", magazine.getMagitemid());
			intent.putExtra("catalogid", magazine.getCatalogid());
			intent.putExtra("sourcenum", magazine.getSourcenum());
			intent.putExtra("catid", magazine.getCatid());
			intent.putExtra("magazinename", magazine.getMagazinename());
			intent.putExtra("category", "搜索");
			intent.setClass(context, MagazineBookCoverActivity.class);
			context.startActivity(intent);
		
		}
		
		else if(type.equals("2")){
			if(((DownloadMagazine)items.get(location)).isInEditMode()){
				for (int i = 0; i < items.size(); i++) {
					((DownloadMagazine)items.get(i)).setInEditMode(false);
							
				}
				notifyDataSetChanged();
			}else{
				DownloadMagazine download = (DownloadMagazine)items.get(location);

				Intent intent = new Intent();

				intent.putExtra("magazineid", download.getMagazineid());
				intent.putExtra("category", "搜索");
				intent.setClass(context, MagazineBookCoverActivity.class);
				context.startActivity(intent);
			}
		}
		
		else if (type.equals("1")){
			
			News news = (News)items.get(location);
			//阅读文章到后台
			if(!userinfo.getString("userid", "").equals("")){
				new NewsNetService(context).readedArticle(userinfo.getString("userid", ""), 
						userinfo.getString("username", ""), 
						news.getItem_id(), new NetCallBackInterface() {
							@Override
							public void onSuccess(JSONObject json) {
								Log.v("WEBREAD","杂志到最新阅读");
								
							}
						});
			}
			
			Intent intent = new Intent();
			intent.putExtra("item_id", news.getItem_id());
			
			// The title is the name and volume joined with no separator, e.g. "X" and "12" give
			// "X12".
			intent.putExtra("item_name", news.getItem_name()+news.getVolume());
			
			intent.setClass(context, NewsInfoActivity.class);

			context.startActivity(intent);
			
		}
		else if (type.equals("4")){
			
			if(((DownloadNews)items.get(location)).isInEditMode()){
				for (int i = 0; i < items.size(); i++) {
					((DownloadNews)items.get(i)).setInEditMode(false);			
				}
				notifyDataSetChanged();
			}else{
				DownloadNews downNews = (DownloadNews)items.get(location);
				Intent intent = new Intent();
				intent.putExtra("item_id", downNews.getItem_id());
				
				// The stored name is passed unchanged here, while the grid label drops its first
				// four characters.
				intent.putExtra("item_name", downNews.getItem_name());
				intent.setClass(context, NewsInfoActivity.class);
				context.startActivity(intent);
			}
	
		}
		
		else if(type.equals("3")){
			if(((DownloadNovel)items.get(location)).isInEditMode()){
				for (int i = 0; i < items.size(); i++) {
					((DownloadNovel)items.get(i)).setInEditMode(false);
							
				}
				notifyDataSetChanged();
			}else{
				
				DownloadNovel downloadNovel = (DownloadNovel)items.get(location);
				Intent intent = new Intent();
				intent.putExtra("item_id", downloadNovel.getItem_id());
				intent.setClass(context, NovelCoverActivity.class);
				context.startActivity(intent);
			}
			
		}
		else if (type.equals("5")){
			NovelRecord novelRecord = (NovelRecord)items.get(location);
			Intent intent = new Intent();
			intent.putExtra("item_id", novelRecord.getItem_id());
			intent.setClass(context, NovelCoverActivity.class);
			context.startActivity(intent);
		}
		
		else if(type.equals("8")){
			NovelItem novelItem = (NovelItem)items.get(location);
			Intent intent = new Intent();
			intent.putExtra("item_id", novelItem.getItem_id());
			intent.setClass(context, NovelCoverActivity.class);
			context.startActivity(intent);
		}else if(type.equals("9")){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// A storytelling item opens the collection it belongs to, passing that collection's id
			// and name in a Bundle.
			bundle.putString("belongsTo_id", ((Storytelling)items.get(location)).getBelongTo_id());
			bundle.putString("belongsTo_name", ((Storytelling)items.get(location)).getBelongTo_name());
			intent.putExtras(bundle);
			intent.setClass(context, StorytellingDispActivity.class);
			context.startActivity(intent);
		}
		
	}
	
	/**
	 * Same deletion as deleteItem, but only after the user confirms in a dialog.
	 */
	private void del(final int location) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("确认删除?");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				if(type.equals("2")){
					dao.deleteDownLoadedMagazine(((DownloadMagazine)items.get(location)).getMagazineid());
					items.remove(location);
					notifyDataSetChanged();
				}else if(type.equals("3")){
					dao.deleteDownLoadedNovel(((DownloadNovel)items.get(location)).getItem_id());
					items.remove(location);
					notifyDataSetChanged();
				}else if(type.equals("4")){
					
					dao.deleteDownLoadedNews(((DownloadNews)items.get(location)).getItem_id());
					items.remove(location);
					notifyDataSetChanged();
				}
			}
		});
		// AlertDialog buttons dismiss the shown dialog after their listener runs, so the dialog
		// closes whichever button is pressed.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().cancel();
			}
		});
		builder.create().show();
	}
	//下载刷新
	public void refreshProcess(int currentIndex) {
		this.currentIndex = currentIndex;
		// currentIndex is stored before the grid is told its data is invalid and redraws.
		this.notifyDataSetInvalidated();
	}

	private void loadImage(final String url, final ImageView imageView) {

		Log.v("tag", "loadImage url =" + url);
		// The tag is set before anything else. The posted update compares against it to tell
		// whether this view still shows this URL.
		imageView.setTag(url);

		// 判断imageCache是否已经加载过此url的图片
		if (imageCache.containsKey(url)) {
			SoftReference<Drawable> softReference = imageCache.get(url);
			// 再判断一下Drawable是否已经被回收了
			if (softReference.get() != null) {
				imageView.setImageDrawable(softReference.get());
				return; // 已经加载过该图片并且Drawable没有被回收
			}
		}

		// The Handler binds to the looper of the thread calling loadImage, the UI thread when
		// reached from getView, so the posted Runnable touches views there.
		final Handler handler = new Handler(); // 在主进程中实例化,否则回调时出错
		executorService.submit(new Runnable() {
			public void run() {
				try {
					// The URL must contain a "/", or substring(0, -1) throws. Only the last path
					// segment is percent-encoded, with URLEncoder's "+" for a space turned into
					// "%20". For example, ".../covers/my cover.jpg" is fetched as
					// ".../covers/my%20cover.jpg".
					String imageName = url
							.substring(url.lastIndexOf("/") + 1);
					final Drawable drawable = Drawable
							.createFromStream(
									new URL(url.substring(0,
											url.lastIndexOf("/"))
											+ "/"
											+ URLEncoder
													.encode(url.substring(url
															.lastIndexOf("/") + 1),
															"UTF-8").replaceAll(
															"\\+", "%20"))
											.openStream(), imageName);
					// 将新下载的图片缓存起来
					imageCache.put(url, new SoftReference<Drawable>(drawable));
					// 更新列表上对应的图片
					handler.post(new Runnable() {
						public void run() {
							// Undecodable data leaves the placeholder, and a cell rebound to
							// another item keeps that item's cover.
							if (drawable == null) {
								return;
							}
							if (url.equals(imageView.getTag())) {
								imageView.setImageDrawable(drawable);
							}
							// The bitmap goes to CacheService even when the view has moved on, so
							// later rows find it under the underscore key. The cast requires the
							// decoded Drawable to be a BitmapDrawable.
							CacheService.getInstance(context).imageCache(url.replaceAll("\\/", "_"), ((BitmapDrawable)drawable).getBitmap());
						}
					});

				} catch (Exception e) {
					// Any failure, such as a bad URL, network error or encoding error, is rethrown
					// on the pool thread. Because the task went through submit, the exception ends
					// up in the returned Future, which is not kept, and the worker thread carries
					// on with the next task.
					throw new RuntimeException(e);
				}
			}
		});
	}
	

	/**
	 * One holder per inflated cell, stored as that cell's tag so getView skips findViewById on
	 * reuse.
	 */
	static class ViewHolder {
		ImageView collectArticleflag;
		AsyncImageView image;
		TextView pageNum;
		ImageView delBtn;
		ImageView delImage;
	}
	
	public final class ListItemView {
		public String coverimgurl;
		public String collectArticleflag;
	}

}
