/*
 * Supplies grid cells for downloaded storytelling items, showing each cover, name and total count,
 * plus a delete button while the item is in edit mode. Covers are looked up first in CacheService
 * under the URL with slashes turned into underscores. On a miss, loadImage tries its
 * soft-reference map, then fetches the URL on a single worker thread and posts the result back
 * through a Handler. That Handler binds the image only if the view's tag still holds the URL, and
 * it also stores the bitmap in CacheService. A long press puts every item into edit mode. A tap
 * then leaves edit mode, or outside edit mode opens DownLoadedActivity. Delete removes the item
 * from the Dao and from the shared list.
 */
package com.cyrano.jcrb.listen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.db.Dao;
import com.cyrano.jcrb.listen.DownLoadedActivity;
import com.cyrano.jcrb.listen.model.DownloadInfo;
import com.cyrano.jcrb.widget.imagecache.AsyncImageView;
import com.cyrano.zgzyyb.R;

import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StorytellingDownloadAdapter  extends BaseAdapter{
	private Context context;                        //运行上下文  
    private List<DownloadInfo> listItems;    //信息集合  
    private LayoutInflater listContainer;           //视图容器  
     int currentIndex=-1;    
     private Dao dao;
     /**
      * A pool of one thread runs cover downloads one at a time in submission order.
      */
     private ExecutorService executorService; 
     /**
      * Keyed by the raw URL, unlike CacheService's underscore key; soft references may be cleared
      * by the garbage collector, and a cleared entry counts as a miss.
      */
     private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
   
  
    
     class ViewHolder {  
        public AsyncImageView image;
        public TextView storytellingNum;
        public TextView name;
        public LinearLayout dispInfoLayout;
        public RelativeLayout controlBarLayout;        
        public ImageView controlBtn; 
        public ImageView delBtn;  
        public ProgressBar processBar;
    } 
     
     /** 
     * 实例化Adapter 
     * @param context 
     * @param listItems 
     */  
    public StorytellingDownloadAdapter(Context context, List<DownloadInfo> listItems) {  
    	dao = new Dao(context);
        this.context = context;               
        listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文  
        this.listItems = listItems;     
        executorService = Executors.newFixedThreadPool(1);
  
    }  
   
    public int getCount() {  
        return listItems.size();     
    }  
  
    public Object getItem(int arg0) {  
        return null;     
    }  
  
    public long getItemId(int arg0) {  
        return 0;  
    }  
  
  
    /** 
     * ListView Item设置 
     */  
    public View getView(final int position, View convertView, ViewGroup parent) {  
        //获取grid_item布局文件的视图  
        final ViewHolder viewHolder;
        if(convertView == null) {         
            viewHolder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.grid_item_storytelling, null);//获取控件对象  
            viewHolder.image = (AsyncImageView)convertView.findViewById(R.id.image);
          
            viewHolder.storytellingNum = (TextView)convertView.findViewById(R.id.storytellingNum );   
            viewHolder.name = (TextView)convertView.findViewById(R.id.name );   
            viewHolder.dispInfoLayout = (LinearLayout)convertView.findViewById(R.id.dispInfoLayout);
            viewHolder.controlBarLayout =  (RelativeLayout)convertView.findViewById(R.id.controlBarLayout);
            viewHolder.controlBtn = (ImageView)convertView.findViewById(R.id.controlBtn);
            viewHolder.delBtn =  (ImageView)convertView.findViewById(R.id.delBtn);
            convertView.setTag(viewHolder);//为View设置标签
        }else {
            viewHolder = (ViewHolder)convertView.getTag();//取出ViewHolder对象  
        }
    
        final  DownloadInfo downloadInfo  = listItems.get(position);
        viewHolder.name.setText(downloadInfo.getStorytelling().getName());
        
        // Each bind replaces all three listeners, so the captured location always matches the
        // position this cell was last bound to.
        final  int location = position;
        // Reset on every bind because a recycled cell may carry another item's visibility
        // settings.
        viewHolder.dispInfoLayout.setVisibility(View.VISIBLE);
        viewHolder.controlBarLayout.setVisibility(View.GONE);  
        viewHolder.storytellingNum.setText(downloadInfo.getStorytelling().getTotal_num());
        // The image view remembers the URL it is bound to; a late download for another URL is dropped.
        viewHolder.image.setTag(downloadInfo.getStorytelling().getImage());
        
        if(downloadInfo.getStorytelling().getImage() != null){
        	Bitmap bitmap = CacheService.getInstance(context).getImageInCache(downloadInfo.getStorytelling().getImage().replaceAll("\\/","_"));
      	  	if(bitmap!=null){
      	  		viewHolder.image.setImageBitmap(bitmap);
      	  	}
      	  	else{
      	  		loadImage(downloadInfo.getStorytelling().getImage(),viewHolder.image);
      	  		
      	  	}
}
        
        if(downloadInfo.isInEditMode()){
        	viewHolder.delBtn.setVisibility(View.VISIBLE); 
        }
        else{
        	viewHolder.delBtn.setVisibility(View.GONE); 
        }
        
        // Returning true consumes the long press so the click listener does not also fire;
        // notifyDataSetChanged rebinds cells so each one shows its delBtn.
        viewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				for(int i=0;i<listItems.size();i++){  
					listItems.get(i).setInEditMode(true);
		        } 
				notifyDataSetChanged();
				return true;
			}
		});
        
        viewHolder.image.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				// In edit mode a tap only clears edit mode on all items; it does not open the
				// detail screen.
				if(listItems.get(location).isInEditMode()){
					for(int i=0;i<listItems.size();i++){  
						listItems.get(i).setInEditMode(false);
			        } 
					notifyDataSetChanged();
				}
				else{
					Intent intent = new Intent();
					intent.setClass(context, DownLoadedActivity.class);  
					Bundle bundle=new Bundle();  
					bundle.putString("id", listItems.get(location).getStorytelling().getBelongTo_id());  
					intent.putExtras(bundle);
					// context must be an Activity, because the following cast to Activity throws a
					// ClassCastException otherwise.
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(  
							R.anim.side_fade_in_right, R.anim.action_fade_out);
					
    		}
			}  
		});
        
   
        viewHolder.delBtn.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				// Deletes stored records by the item's belongTo id, then removes the list entry.
				// Later items shift down one place, and notifyDataSetChanged rebinds the visible
				// cells so their captured locations match the shortened list.
				dao.deleteDownLoadedByBelongsToId(listItems.get(location).getStorytelling().getBelongTo_id());
				listItems.remove(location);
				notifyDataSetChanged();  
			}  
		});
          
        
        return convertView;  
    }  
    
    /**
     * Records the index and calls notifyDataSetInvalidated so the attached view refreshes.
     */
    public void refreshProcess(int currentIndex){
    	 this.currentIndex = currentIndex;
    	 notifyDataSetInvalidated();
    }
    
    
    private void loadImage(final String url,final  ImageView imageView){
    	Log.v("tag","loadImage url ="+url);
    	
    	 if (imageCache.containsKey(url)) {
             SoftReference<Drawable> softReference = imageCache.get(url);
             if (softReference.get() != null) {
            	 imageView.setImageDrawable(softReference.get());
                 return ;
             }
         }
         
    	 // Created on the calling thread, the UI thread in getView, so the posted runnable can
    	 // touch the view.
    	 final Handler handler = new Handler();
         executorService.submit(new Runnable() {

             public void run() {
            	 try {
            		 String fileName = url.substring(url.lastIndexOf("/") + 1);
            		 // 文件名部分URL编码后再请求，空格编码为%20
            		 final Drawable drawable = Drawable.createFromStream(new java.net.URL(url.substring(0, url.lastIndexOf("/"))+"/"+URLEncoder.encode(url.substring(url.lastIndexOf("/") + 1), "UTF-8").replaceAll("\\+", "%20") ).openStream(), fileName);

            		 // A null drawable is cached too; its reference returns null, so the next
            		 // lookup fetches again.
            		 imageCache.put(url,
                             new SoftReference<Drawable>(drawable));

            		 handler.post(new Runnable() {

            			 public void run() {
            				 // An undecodable image keeps the placeholder, and a view rebound meanwhile
            				 // to another item keeps its own image.
            				 if (drawable == null) {
            					 return;
            				 }
            				 if (url.equals(imageView.getTag())) {
            					 imageView.setImageDrawable(drawable);
            				 }
            				 // Runs even if the view was rebound, so the next getView for this URL
            				 // finds the bitmap in CacheService.
            				 CacheService.getInstance(context).imageCache(url.replaceAll("\\/","_"), ((BitmapDrawable) drawable).getBitmap());
            			 }
            		 });

            	 } catch (Exception e) {
            		 // submit keeps the thrown exception in the returned Future, which is
            		 // discarded, so a failed fetch ends without reaching the UI and the cell
            		 // keeps its current image.
            		 throw new RuntimeException(e);
            	 }


             }
         });
    }
}
