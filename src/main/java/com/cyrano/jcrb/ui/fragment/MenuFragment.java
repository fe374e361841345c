/*
 * Shows a list of Menu items and turns a tap into a broadcast with action "0". MainTabFragment
 * receives it through MenuListenFragment and passes it to onMenuChange. The list arrives through
 * refreshData, which needs the adapter that onActivityCreated creates.
 */
package com.cyrano.jcrb.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyrano.jcrb.JcrbActivity;
import com.cyrano.jcrb.adapter.MenuAdapter;
import com.cyrano.jcrb.model.Menu;
import com.cyrano.zgzyyb.R;

import java.util.List;

public class MenuFragment extends GlobalFragment {
	ListView listview;
	List<Menu> menuList;
	MenuAdapter menuAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu, null);
		listview = (ListView) view.findViewById(R.id.listview);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		menuAdapter = new MenuAdapter(context);
		listview.setAdapter(menuAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((JcrbActivity)context).showLeft(null);
				// Action "0" matches the filter that MenuListenFragment registers. Every field is
				// sent, null or not, and the receiver picks its path by which keys are non-null.
				Intent intent = new Intent("0");
				Bundle bundle = new Bundle();
				bundle.putString("catid", menuList.get(position).getId());
				bundle.putString("name", menuList.get(position).getName());
				bundle.putString("year", menuList.get(position).getYear());
				bundle.putString("class_id", menuList.get(position).getClass_id());
				bundle.putString("class_name", menuList.get(position).getClass_name());
				bundle.putString("listen_id", menuList.get(position).getListen_id());
				bundle.putString("listen_name", menuList.get(position).getListen_name());
				bundle.putString("month", menuList.get(position).getMonth());
				bundle.putString("resource_id", menuList.get(position).getResource_id());
				intent.putExtras(bundle);
				MenuFragment.this.getActivity().sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * menuList is assigned only here and clicks read it by position, so taps are expected only
	 * after this call, with the same list the adapter shows.
	 */
	public void refreshData(List<Menu> categoryList) {
		this.menuList = categoryList;
		menuAdapter.refreshList(menuList);
	}
	
}
