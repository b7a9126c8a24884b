/*
 * Adapter that builds one ShopItem per data entry up front and hands back those same views from
 * getView, ignoring convertView, so each tile keeps its own progress and queue state while
 * scrolling. Items can be removed by theme ID or marked purchased and downloaded by SKU.
 */
package com.welvitix.slickwatchface.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.welvitix.slickwatchface.utils.Lists;

import java.util.ArrayList;
import java.util.List;

public class ShopItemAdapter extends BaseAdapter {

    private List<ShopItem> shopItems;
    private ImageLoader imageLoader;

    public ShopItemAdapter(Context context, ImageLoader imageLoader, List<ShopItem.ShopItemData> shopItemData) {
        this.shopItems = new ArrayList<>();
        this.imageLoader = imageLoader;

        for (ShopItem.ShopItemData data : shopItemData) {
            shopItems.add(new ShopItem(context, imageLoader, data));
        }
    }

    @Override
    public int getCount() {
        return Lists.size(shopItems);
    }

    @Override
    public Object getItem(int position) {
        return shopItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopItem item = shopItems.get(position);
        // Re-requests the preview each time the view is shown, using the loader given at
        // construction.
        item.refreshBackgroundImage(imageLoader);
        return item;
    }

    public void removeGridViewWithThemeId(int themeId) {
        for (ShopItem item : shopItems) {
            if (item.id == themeId) {
                shopItems.remove(item);
                // Stopping right after removal avoids continuing the for-each over a changed list,
                // which would throw ConcurrentModificationException.
                break;
            }
        }
    }

    public void startDownloading(String sku) {
        for (ShopItem shopItem : shopItems) {
            if (sku.equals(shopItem.sku)) {
                shopItem.purchased = ShopItem.PURCHASED;
                shopItem.startDownloading();
                break;
            }
        }
    }
}
