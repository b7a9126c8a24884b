/*
 * Supplies a pager with one WatchFaceFragment per stored theme. Themes become ThemeInfo entries in
 * the constructor and in appendFragment, and getCount follows that list. pageReferenceMap holds
 * the fragment for each live position; getItem and instantiateItem fill it and destroyItem removes
 * it. getFragment therefore returns null for pages not currently instantiated.
 */
package com.welvitix.slickwatchface.widgets;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.welvitix.slickwatchface.database.StoredTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WatchPagerAdapter extends FragmentPagerAdapter {

  /**
   * Position to live fragment; only pages currently held by the pager appear here.
   */
  HashMap<Integer, Fragment> pageReferenceMap = new HashMap<>();
  List<WatchFaceFragment.ThemeInfo> themesInfo = new ArrayList<>();

  public WatchPagerAdapter(FragmentManager fm, List<StoredTheme> themes) {
    super(fm);
    for (StoredTheme theme : themes) {
      themesInfo.add(new WatchFaceFragment.ThemeInfo(theme));
    }
  }

  private Fragment getFragmentForThemeInfo(WatchFaceFragment.ThemeInfo theme) {
    return WatchFaceFragment.newFragment(theme);
  }

  @Override public Fragment getItem(int index) {
    Fragment fragment = getFragmentForThemeInfo(themesInfo.get(index));
    pageReferenceMap.put(index, fragment);
    return fragment;
  }

  @Override public int getCount() {
    return themesInfo.size();
  }

  /**
   * New themes go to the end; notifyDataSetChanged makes the pager pick up the larger count.
   */
  public void appendFragment(StoredTheme theme) {
    WatchFaceFragment.ThemeInfo info = new WatchFaceFragment.ThemeInfo(theme);
    themesInfo.add(info);
    this.notifyDataSetChanged();
  }

  @Override public void destroyItem(ViewGroup container, int position, Object object) {
    super.destroyItem(container, position, object);

    super.destroyItem(container, position, object);
    pageReferenceMap.remove(position);
  }

  public WatchFaceFragment getFragment(int key) {
    return (WatchFaceFragment) pageReferenceMap.get(key);
  }

  @Override public Object instantiateItem(ViewGroup container, int position) {
    // The base class may return an existing fragment instead of calling getItem, so recording it
    // here keeps the map on the fragment actually shown.
    WatchFaceFragment fragment = (WatchFaceFragment) super.instantiateItem(container, position);

    pageReferenceMap.put(position, fragment);

    return fragment;
  }
}
