/*
 * Binds one page of Storytelling items to a grid of cover images; a tap opens the story display
 * for the item's owner. A cover is first looked up in CacheService, keyed by the URL with slashes
 * turned to underscores. On a miss, loadImage checks a soft-reference map kept by this adapter,
 * then downloads on a shared single-thread executor. The result is posted back through a Handler
 * to set the view and fill CacheService, so later binds hit the cache first.
 */
package com.cyrano.jcrb.listen.adapter;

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

import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.listen.StorytellingDispActivity;
import com.cyrano.jcrb.listen.model.Storytelling;
import com.cyrano.jcrb.widget.imagecache.AsyncImageView;
import com.cyrano.zgzyyb.R;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 书架适配器<br>
 */
public class GridAdapter extends BaseAdapter {

  private Context context;
  private LayoutInflater listContainer;
  private List<Storytelling> listItems;
  int currentIndex = -1;

  class ViewHolder {
    AsyncImageView image;
  }

  /**
   * One pool of one thread, shared by every adapter (the pager builds one for each page), downloads
   * the images one at a time, in the order they were submitted.
   */
  public GridAdapter(Context context, List<Storytelling> listItems) {
    super();
    this.context = context;
    listContainer = LayoutInflater.from(context);
    this.listItems = listItems;
    // The executor is static, so only the first adapter built creates it and every later one
    // reuses it.
    if (executorService == null) {
      executorService = Executors.newFixedThreadPool(1);
    }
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
    ViewHolder holder = null;

    if (convertView == null) {
      holder = new ViewHolder();
      convertView = listContainer.inflate(R.layout.grid_item_storytel, null);
      holder.image = (AsyncImageView) convertView.findViewById(R.id.image);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    final Storytelling story = listItems.get(position);
    // Items without an image URL get no image call at all, so the cell shows whatever its view
    // already holds.
    if(story.getImage()!=null){
      Bitmap image=CacheService.getInstance(context).getImageInCache(story.getImage().replaceAll("\\/", "_"));
      if(image!=null){
        holder.image.setImageBitmap(image);
      }else{
        loadImage(story.getImage(), holder.image);
      }
    }
    // position is final, so the listener reads the item at tap time and sends its owner id and
    // name under the "belongsTo_" keys.
    holder.image.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        Intent intent=new Intent();
        Bundle mbundle= new Bundle();
        mbundle.putString("belongsTo_id",listItems.get(position).getBelongTo_id());
        mbundle.putString("belongsTo_name",listItems.get(position).getBelongTo_name());
        intent.putExtras(mbundle);
        intent.setClass(context, StorytellingDispActivity.class);
        context.startActivity(intent);
      }
    });
    return convertView;
  }

  /**
   * Stores the index and invalidates the data set, which makes the grid rebind its cells.
   */
  public void refreshProcess(int currentIndex) {
    this.currentIndex = currentIndex;
    notifyDataSetInvalidated();
  }

  private static ExecutorService executorService;
  /**
   * Keyed by the raw URL. Soft references can be cleared under memory pressure, so a key may be
   * present with an empty reference; loadImage then falls through to downloading.
   */
  private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

  private void loadImage(final String url, final ImageView imageView) {

    Log.v("tag", "loadImage url =" + url);
    if (imageCache.containsKey(url)) {
      SoftReference<Drawable> softReference = imageCache.get(url);
      if (softReference.get() != null) {
        imageView.setImageDrawable(softReference.get());
        return;
      }
    }

    // The Handler binds to the calling thread, the UI thread in getView, so the posted Runnable
    // touches the view on that thread.
    final Handler handler = new Handler();
    executorService.submit(new Runnable() {
      @Override
      public void run() {
        try {
          String imagePath=url.substring(0,url.lastIndexOf("/"));
          String imageName=url.substring(url.lastIndexOf("/")+1);
           String 
      strURL=imagePath+"/"+URLEncoder.encode(url.substring(url.lastIndexOf("/")+1),"UTF-8").replaceAll("\\+","%20");
           final Drawable drawable=Drawable.createFromStream(new URL(strURL
          ).openStream(), imageName);
          // A null decode result is still stored; its reference returns null, so the next lookup
          // downloads again.
          imageCache.put(url, new SoftReference<Drawable>(drawable));
          handler.post(new Runnable() {
            @Override
            public void run() {
              // An undecodable image keeps the placeholder.
              if (drawable == null) {
                return;
              }
              imageView.setImageDrawable(drawable);
              // Writing to CacheService under the underscore key lets the next getView for this
              // URL find the bitmap before reaching loadImage.
              CacheService.getInstance(context).imageCache(url.replaceAll("\\/", "_"),(((BitmapDrawable) drawable).getBitmap()));
            }
          });
        } catch (Exception e) {
          // Any failure is wrapped and rethrown inside the task; because submit captures it in the
          // Future, which is not kept, the cell just keeps its current image.
          throw new RuntimeException(e);
        }

      }
    });
  }
}
