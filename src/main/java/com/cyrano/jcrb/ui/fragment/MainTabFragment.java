/*
 * Hosts a bottom bar of four tabs and swaps the contents of R.id.container between child fragments
 * chosen by a string tag and a which code. Tab clicks, the two popup menus and menu broadcasts
 * (onMenuChange) all end in changeTab. changeTab builds a new child fragment, calls changeTabState
 * to update the highlight and Constants.currentApp, stores the fragment on JcrbActivity, and
 * replaces the container under that tag. Tab tags are view ids written as decimal strings, while
 * channel pages use fixed string tags. currentFragmentTag and currentWhich are saved in
 * onSaveInstanceState and replayed through changeTab by onCreateView.
 */
package com.cyrano.jcrb.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrano.jcrb.JcrbActivity;
import com.cyrano.jcrb.adapter.BookIndexAdapter;
import com.cyrano.jcrb.adapter.IndexAdapter;
import com.cyrano.jcrb.listen.BookShelf;
import com.cyrano.jcrb.listen.ListenChannelFragment;
import com.cyrano.jcrb.listen.ListenFrontPageFragment;
import com.cyrano.jcrb.magazine.MagazineChannelFragment;
import com.cyrano.jcrb.magazine.MagazineFrontPageFragment;
import com.cyrano.jcrb.model.BookCategory;
import com.cyrano.jcrb.model.Category;
import com.cyrano.jcrb.newspaper.NewsChannelFragment;
import com.cyrano.jcrb.newspaper.NewsFrontPageFragment;
import com.cyrano.jcrb.novel.NovelChannelFragment;
import com.cyrano.jcrb.novel.NovelFrontPageFragment;
import com.cyrano.jcrb.util.Constants;
import com.cyrano.jcrb.widget.QuickActionView;
import com.cyrano.jcrb.widget.QuickActionViewBook;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

public class MainTabFragment extends MenuListenFragment implements View.OnClickListener {
	RelativeLayout tabIndex;
	RelativeLayout tabBookshelf;
	RelativeLayout tabYunQing;
	RelativeLayout tabPersonal;
	/**
	 * Child fragment most recently put in the container. onMenuChange casts it to
	 * MagazineChannelFragment when the tag says a magazine channel is showing.
	 */
	GlobalFragment currentFragment;
	// 判断当前展示的fragment
	String currentFragmentTag = "";
	// 当前展示的栏目或书架 (changeTab 的 which)
	String currentWhich = "0";
	private ImageView tabIndexIcon;
	private TextView tabIndexTextView;
	FrameLayout mainContainer;

	/**
	 * Rows of the index popup, refilled on each showIndexMenu call; click positions index into
	 * this list, so it must match what indexAdapter shows.
	 */
	private List<Category> indexMenuList;
	private QuickActionView indexQA;
	private IndexAdapter indexAdapter;
	SharedPreferences sharedPreferences;
	SharedPreferences userinfo;

	private List<BookCategory> indexMenuListBook;
	private QuickActionViewBook bookQA;
	private BookIndexAdapter bookIndexAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.main_tab_fragment, null);
		tabIndex = (RelativeLayout) mView.findViewById(R.id.tabIndex);
		tabBookshelf = (RelativeLayout) mView.findViewById(R.id.tabBookshelf);
		tabYunQing = (RelativeLayout) mView.findViewById(R.id.tabYunQing);
		tabPersonal = (RelativeLayout) mView.findViewById(R.id.tabPersonal);
		tabIndexIcon = (ImageView) mView.findViewById(R.id.tabIndexIcon);
		tabIndexTextView = (TextView) mView.findViewById(R.id.tabIndexTextView);
		// A restored state replays the saved tag and which, while a fresh start opens the index
		// tab with which "0" (FrontPageFragment). changeTab can run before the view is returned
		// because the tab views are found above and commit only schedules the transaction.
		if (savedInstanceState != null) {
			currentFragmentTag = savedInstanceState.getString("currentFragmentTag");
			changeTab(currentFragmentTag, savedInstanceState.getString("currentWhich"), null, null, null, null, null, null, null);
		} else {
			currentFragmentTag = tabIndex.getId() + "";
			changeTab(currentFragmentTag, "0", null, null, null, null, null, null, null);
		}

		return mView;
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * 改变底部Tab选中状态
	 * 
	 * @param tag
	 */

	private void changeTabState(String tag, String which) {
		// The magazine channel tag also counts as the index tab here, so its which (onMenuChange
		// passes "1") sets Constants.currentApp. parseInt throws on null or non-numeric text.
		// Values 0 to 4 pick the index tab's icon and label; any other number leaves them as they
		// were.
		if (tag.equals(tabIndex.getId() + "") || tag.equals("TAG_MAGAZINE_CHANNEL_FRAGMENT")) {
			Constants.currentApp = Integer.parseInt(which);
			if (Constants.currentApp == 1) {
				tabIndexIcon.setBackgroundResource(R.drawable.tab_magazine);
				this.tabIndexTextView.setText("杂志");
			} else if (Constants.currentApp == 2) {
				tabIndexIcon.setBackgroundResource(R.drawable.tab_news);
				this.tabIndexTextView.setText("报纸");
			} else if (Constants.currentApp == 0) {
				tabIndexIcon.setBackgroundResource(R.drawable.tab_index_selector);
				this.tabIndexTextView.setText("首页");
			}else if (Constants.currentApp == 4) {
				tabIndexIcon.setBackgroundResource(R.drawable.index_novel);
				this.tabIndexTextView.setText("图书");
			}else if (Constants.currentApp == 3) {
				tabIndexIcon.setBackgroundResource(R.drawable.index_listen);
				this.tabIndexTextView.setText("听书");
			}

			tabIndex.setSelected(true);
			tabBookshelf.setSelected(false);
			tabYunQing.setSelected(false);
			tabPersonal.setSelected(false);
		} else if (tag.equals(tabBookshelf.getId() + "")) {
			tabIndex.setSelected(false);
			tabBookshelf.setSelected(true);
			tabYunQing.setSelected(false);
			tabPersonal.setSelected(false);
		} else if (tag.equals(tabYunQing.getId() + "")) {
			tabIndex.setSelected(false);
			tabBookshelf.setSelected(false);
			tabYunQing.setSelected(true);
			tabPersonal.setSelected(false);
		} else if (tag.equals(tabPersonal.getId() + "")) {
			tabIndex.setSelected(false);
			tabBookshelf.setSelected(false);
			tabYunQing.setSelected(false);
			tabPersonal.setSelected(true);
		}

		// Recorded even when no branch matched, so for tags such as "qwe", "listen" or the news
		// channel the highlight stays on the previous tab while currentFragmentTag changes.
		currentFragmentTag = tag;
	}

	/**
	 * 显示目录菜单
	 */
	private void showIndexMenu(View parent) {
		// Coming from another tab first reopens the front page of the current app, so a choice
		// made in this menu applies to the index tab.
		if (!currentFragmentTag.equals(tabIndex.getId() + "")) {
			// 移动到选中首页
			changeTab(tabIndex.getId() + "", Constants.currentApp +"", null, null, null, null, null, null, null);
		}

		// The popup and adapter are built once and reused, including for the bookshelf menu below;
		// later calls only refill the list.
		if (indexQA == null) {
			indexMenuList = new ArrayList<Category>();
			indexQA = QuickActionView.Builder(parent);
			indexAdapter = new IndexAdapter(context, indexMenuList);
			indexQA.setAdapter(indexAdapter);
			indexQA.setNumColumns(1);
		}
		indexMenuList.clear();
		// Lists the four apps other than the current one, and each catid is the which value
		// changeTab maps to a front page. Example: with currentApp 2 the rows are 1, 3, 4, 0, and
		// tapping row 0 opens MagazineFrontPageFragment.
		if (Constants.currentApp ==1) {
			indexMenuList.add(0, new Category("报纸", "2", "list", R.drawable.index_news));
			indexMenuList.add(1, new Category("听书", "3", "list", R.drawable.index_listen));
			indexMenuList.add(2, new Category("图书", "4", "list", R.drawable.index_novel));
			indexMenuList.add(3, new Category("首页", "0", "list", R.drawable.index_home));
		} else if (Constants.currentApp ==2) {
			indexMenuList.add(0, new Category("杂志", "1", "list", R.drawable.index_magazine));
			indexMenuList.add(1, new Category("听书", "3", "list", R.drawable.index_listen));
			indexMenuList.add(2, new Category("图书", "4", "list", R.drawable.index_novel));
			indexMenuList.add(3, new Category("首页", "0", "list", R.drawable.index_home));
		} else if (Constants.currentApp == 0) {
			indexMenuList.add(0, new Category("报纸", "2", "list", R.drawable.index_news));
			indexMenuList.add(1, new Category("杂志", "1", "list", R.drawable.index_magazine));
			indexMenuList.add(2, new Category("听书", "3", "list", R.drawable.index_listen));
			indexMenuList.add(3, new Category("图书", "4", "list", R.drawable.index_novel));
		}else if (Constants.currentApp ==4) {
			indexMenuList.add(0, new Category("报纸", "2", "list", R.drawable.index_news));
			indexMenuList.add(1, new Category("杂志", "1", "list", R.drawable.index_magazine));
			indexMenuList.add(2, new Category("听书", "3", "list", R.drawable.index_listen));
			indexMenuList.add(3, new Category("首页", "0", "list", R.drawable.index_home));
		} else if (Constants.currentApp ==3) {
			indexMenuList.add(0, new Category("报纸", "2", "list", R.drawable.index_news));
			indexMenuList.add(1, new Category("杂志", "1", "list", R.drawable.index_magazine));
			indexMenuList.add(2, new Category("图书", "4", "list", R.drawable.index_novel));
			indexMenuList.add(3, new Category("首页", "0", "list", R.drawable.index_home));
		}
		indexQA.show();
		indexAdapter.notifyDataSetChanged();
		// The listener is set again on every call; which is the row position in indexMenuList.
		// Every catid added above lies between 0 and 4, so each row passes the check.
		indexQA.setOnClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (Integer.valueOf(indexMenuList.get(which).getCatid()) <= 4) {
					changeTab(tabIndex.getId() + "", indexMenuList.get(which).getCatid(), null, null, null, null,
							null, null, null);
				}
				dialog.cancel();
			}
		});
	}

	private void showBookshelfMenu(View parent) {
		if (bookQA == null) {
			indexMenuListBook = new ArrayList<BookCategory>();
			bookQA = QuickActionViewBook.BuilderBook(parent);
			bookIndexAdapter = new BookIndexAdapter(context, indexMenuListBook);
			bookQA.setAdapter(bookIndexAdapter);
			bookQA.setNumColumns(1);
		}
		indexMenuListBook.clear();

		// Catids 5 to 8 are the which values that changeTab's bookshelf branch maps: 5 to
		// BookShelfFragmentNews, 6 to BookShelfFragment, 7 to BookShelf and 8 to
		// BookShelfFragmentNovel.
		indexMenuListBook.add(0, new BookCategory("报纸", "5", "list", R.drawable.index_news));
		indexMenuListBook.add(1, new BookCategory("杂志", "6", "list", R.drawable.index_magazine));
		indexMenuListBook.add(2, new BookCategory("听书", "7", "list", R.drawable.index_listen));
		indexMenuListBook.add(3, new BookCategory("图书", "8", "list", R.drawable.index_novel));
		
		bookQA.show();
		bookIndexAdapter.notifyDataSetChanged();
		// Passes the tapped row's catid as which, together with the bookshelf tag; every catid
		// added above is at most 8.
		bookQA.setOnClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (Integer.valueOf(indexMenuListBook.get(which).getCatid()) <= 8) {
					changeTab(tabBookshelf.getId() + "", indexMenuListBook.get(which).getCatid(), null, null, null, null,
							null, null, null);
				}
				dialog.cancel();
			}
		});
	}


	/**
	 * catid, name and day are read only for the magazine and news channel tags, class_id and
	 * class_name for "qwe", and listen_id and listen_name for "listen". Other tags ignore them, so
	 * callers pass null. Each call creates a new fragment instance.
	 */
	public void changeTab(String tag, String which, String catid, String name, String day, String class_id,
			String class_name, String listen_id, String listen_name) {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (tag.equals(tabIndex.getId() + "")) {
			// 首页点击tab
			if (which != null && which.equals("0"))
				currentFragment = new FrontPageFragment();
			else if (which != null && which.equals("1"))
				currentFragment = new MagazineFrontPageFragment();
			else if (which != null && which.equals("2")) {
				currentFragment = new NewsFrontPageFragment();
			}else if (which != null && which.equals("3"))
				currentFragment = new ListenFrontPageFragment();
			else if (which != null && which.equals("4")) {
				currentFragment = new NovelFrontPageFragment();
			}
		} else if (tag.equals("TAG_MAGAZINE_CHANNEL_FRAGMENT")) {
			currentFragment = new MagazineChannelFragment(catid, name);
		}else if (tag.equals("qwe")) {
			currentFragment = new NovelChannelFragment(class_id, class_name);
		}else if (tag.equals("listen")) {
			currentFragment = new ListenChannelFragment(listen_id, listen_name);
		}else if (tag.equals("TAG_NEWS_CHANNEL_FRAGMENT")) {
			// For the news channel, onMenuChange passes year, month and day in the catid, name and
			// day parameters.
			currentFragment = new NewsChannelFragment(catid, name, day);
		} else if (tag.equals(tabBookshelf.getId() + "")) {
			if (which != null && which.equals("7")) {
				//书架
				currentFragment = new BookShelf();
			}else if (which != null && which.equals("6")) {
				//书架
				currentFragment = new BookShelfFragment();
			}else if (which != null && which.equals("5")) {
			//书架
			currentFragment = new BookShelfFragmentNews();
			}else if (which != null && which.equals("8")) {
				//书架
				currentFragment = new BookShelfFragmentNovel();
			}
			
		} else if (tag.equals(tabYunQing.getId() + "")) {
			currentFragment = new YuQingFragment();
		} else if (tag.equals(tabPersonal.getId() + "")) {
			((JcrbActivity) getActivity()).showRight();
			// The personal tab only shows the activity's right panel and highlights itself. The
			// container, currentFragment and currentWhich stay as they were, which lets
			// onBackFromRight restore the highlight from them.
			changeTabState(tag, "0");
			return;
		}
		// The tag given to replace is the one onBackFromRight later reads back through getTag.
		changeTabState(tag, which);
		currentWhich = which;
		((JcrbActivity) getActivity()).currentFragment = currentFragment;
		ft.replace(R.id.container, currentFragment, tag);
		ft.commit();
	}
	/**
	 * Builds NewsFrontPageFragment with a year and month only for the index tag with which "2";
	 * otherwise currentFragment keeps its previous instance. The highlight and replace steps then
	 * follow as in changeTab.
	 */
	public void changeTabWithMonth(String tag,String which,int year,int month) {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (tag.equals(tabIndex.getId() + "")) {
			if (which != null && which.equals("2"))
				currentFragment = new NewsFrontPageFragment(year, month);
		}
		changeTabState(tag, which);
		currentWhich = which;
		((JcrbActivity) getActivity()).currentFragment = currentFragment;
		ft.replace(R.id.container, currentFragment, tag);
		ft.commit();
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("currentFragmentTag", currentFragmentTag);
		outState.putString("currentWhich", currentWhich);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tabIndex.setOnClickListener(this);
		tabBookshelf.setOnClickListener(this);
		tabYunQing.setOnClickListener(this);
		tabPersonal.setOnClickListener(this);
		userinfo = this.getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/**
	 * Index and bookshelf open their popup menus anchored on the tab. The other two tabs go
	 * straight to changeTab with their view id as the tag and which "0".
	 */
	public void onClick(View v) {
		if (v.equals(tabIndex)) {
			showIndexMenu(tabIndex);
		} else if (v.equals(tabBookshelf)) {
			showBookshelfMenu(tabBookshelf);
		} else {
			changeTab(v.getId() + "", "0", null, null, null, null, null, null, null);

		}
	}

	@Override
	public void onMenuChange(Bundle bundle) {
		// Checks run in order, so a bundle holding both catid and year takes the magazine path. A
		// magazine channel that is already showing is refreshed in place. The cast relies on
		// changeTab setting this tag only together with a new MagazineChannelFragment.
		if (bundle.getString("catid") != null && currentFragmentTag.equals("TAG_MAGAZINE_CHANNEL_FRAGMENT")) {
			((MagazineChannelFragment) currentFragment).refreshData(bundle.getString("catid"),
					bundle.getString("name"));
		} else if (bundle.getString("catid") != null) {
			// which "1" makes changeTabState set Constants.currentApp to 1 and show the magazine
			// icon on the index tab.
			changeTab("TAG_MAGAZINE_CHANNEL_FRAGMENT", "1", bundle.getString("catid"), bundle.getString("name"), null,
					null, null, null, null);
		}
		else if (bundle.getString("class_id") != null) {
			changeTab("qwe", "0", null, null, null,
					bundle.getString("class_id"), bundle.getString("class_name"),null,null);
		}
		else if (bundle.getString("listen_id") != null) {
			changeTab("listen", "0", null, null, null,
					null, null,bundle.getString("listen_id"), bundle.getString("listen_name"));
		}
		
		else if (bundle.getString("year") != null && currentFragmentTag.equals("TAG_NEWS_CHANNEL_FRAGMENT")) {
			// Both year branches make the same call, passing year, month and day as catid, name
			// and day. MenuFragment's broadcast carries no day key, so day is null for items sent
			// from there.
			changeTab("TAG_NEWS_CHANNEL_FRAGMENT", "0", bundle.getString("year"), bundle.getString("month"), bundle.getString("day"),
					null, null, null, null);
		}
		else if (bundle.getString("year") != null) {
			changeTab("TAG_NEWS_CHANNEL_FRAGMENT", "0", bundle.getString("year"), bundle.getString("month"), bundle.getString("day"),
					null, null, null, null);
		}
	}

	@Override
	public void onBackFromRight(Bundle bundle) {
		Log.v("^^^^^^^^^", "###############");
		// Re-highlights the tab of the fragment still in the container, undoing the personal-tab
		// highlight. For the index or magazine channel tag, currentWhich also restores
		// Constants.currentApp.
		if (currentFragment != null) {
			changeTabState(currentFragment.getTag() + "", currentWhich);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
