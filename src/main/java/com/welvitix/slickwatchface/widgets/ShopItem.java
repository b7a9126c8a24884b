/*
 * A shop tile for one theme that shows its name, price and preview image and drives purchase and
 * download from a progress button. The constructor inflates shop_item, fills the views from a
 * ShopItemData, then configures the button, which needs the inflated layout. Toggling the button
 * while purchased is UNPURCHASE asks the hosting ShopActivity to buy the item; once PURCHASED or
 * FREE, the tile decides from the progress whether to start a download, report completion or ask
 * the user to wait. updateDownloadProgress is how outside code moves the progress bar.
 */
package com.welvitix.slickwatchface.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.f2prateek.progressbutton.ProgressButton;
import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.ShopActivity;
import com.welvitix.slickwatchface.tracker.TrackingWrapper;
import com.welvitix.slickwatchface.utils.AlertUtils;
import com.welvitix.slickwatchface.utils.ConnectionUtils;
import com.welvitix.slickwatchface.utils.ThemeDownloadDetailManager;
import com.welvitix.slickwatchface.utils.ToastUtils;

public class ShopItem extends RelativeLayout {

	public String previewUrl;
	public String sku;
	public int id;

    public NetworkImageView backgroundImg;
    public TextView nameTv;
    public TextView priceTv;
    public ProgressButton progressButton;

    public int purchased = UNPURCHASE;
    /**
     * Set once the download is queued and never cleared in this class, so a theme is queued at
     * most once per tile.
     */
    private boolean pushedInDownloadQueue = false;

    /**
     * Values of purchased: anything other than UNPURCHASE counts as owned and may be downloaded.
     */
    public static final int UNPURCHASE = 0;
    public static final int PURCHASED = 1;
    public static final int FREE = 2;

    public ShopItem(Context context, ImageLoader imageLoader, ShopItemData shopItemData) {
        super(context);
        init(imageLoader, shopItemData);
        initProgessButton();
    }

    private void init(ImageLoader imageLoader, ShopItemData shopItemData) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.shop_item, this, true);
        backgroundImg = (NetworkImageView) findViewById(R.id.shop_item_background_image);
        nameTv = (TextView) findViewById(R.id.shop_item_name_tv);
        priceTv = (TextView) findViewById(R.id.shop_item_price_tv);
        setItemData(shopItemData, imageLoader);
    }

    private void initProgessButton() {
        progressButton = (ProgressButton) findViewById(R.id.shop_item_progress_button);
        progressButton.setPinned(true);
        progressButton.setClickable(true);
        progressButton.setFocusable(true);
        progressButton.setMax(100);
        progressButton.setProgress(0);
        progressButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (purchased == ShopItem.PURCHASED || purchased == ShopItem.FREE) {
                    updatePinProgressContentDescription((ProgressButton)compoundButton, checked);
                } else {
                    purchaseItem();
                }
            }
        });
    }

    private void purchaseItem() {
        // The context is cast to ShopActivity, so the tile must be created with that activity as
        // its context.
        ShopActivity activity = (ShopActivity) getContext();
        if (!ConnectionUtils.isNetworkAvailable(activity)) {
            AlertUtils.alert(getContext(), R.string.error, R.string.network_is_not_available);
        } else {
            activity.purchaseItem(id, this);
        }
    }

    private void updatePinProgressContentDescription(ProgressButton compoundButton, boolean checked) {
        int progress = compoundButton.getProgress();
        // Worked through: progress 0 and not queued starts a download if online; 100 of 100 toasts
        // Downloaded; a queued item toasts a wait message; an unqueued partial progress starts
        // again only when the button became unchecked.
        if (progress <= 0 && !pushedInDownloadQueue) {
            if (!ConnectionUtils.isNetworkAvailable(getContext())) {
                AlertUtils.alert(getContext(), R.string.error, R.string.network_is_not_available);
            } else {
                startDownloading();
            }
        } else if (progress >= compoundButton.getMax()) {
            ToastUtils.showToast(getContext(), "Downloaded");
        } else if (pushedInDownloadQueue) {
            ToastUtils.showToast(getContext(), "Please wait, your theme is downloading!");
        } else if (checked) {
            // Do nothing
        } else {
            startDownloading();
        }
    }

    /**
     * synchronized together with the queue flag keeps two callers, such as the button handler and
     * ShopItemAdapter, from queuing the same theme twice.
     */
    public synchronized void startDownloading() {
        if (!pushedInDownloadQueue && purchased != UNPURCHASE) {
            ToastUtils.showToast(getContext(), "Process is starting...");
            pushedInDownloadQueue = true;
            ThemeDownloadDetailManager.sharedInstance().downloadTheme(id);
            // The tracking call records whether the theme was free.
            TrackingWrapper.sharedInstance().trackStartDownloadTheme(id, purchased == FREE);
        }
    }

    public void updateDownloadProgress (int newProgress) {
        progressButton.setProgress(newProgress);
    }

    public void setItemData(ShopItemData shopItemData, ImageLoader imageLoader) {
        nameTv.setText(shopItemData.name);
        priceTv.setText(shopItemData.price);
        previewUrl = shopItemData.previewUrl;
        backgroundImg.setImageUrl(previewUrl, imageLoader);
        sku = shopItemData.sku;
        // Overwrites the purchase state, so calling this again can change what the button does.
        purchased = shopItemData.purchased;
        id = shopItemData.id;
    }

    public void refreshBackgroundImage(ImageLoader imageLoader) {
        if (backgroundImg != null)
            backgroundImg.setImageUrl(previewUrl, imageLoader);
    }

    /**
     * Plain carrier for the values setItemData copies; purchased defaults to UNPURCHASE.
     */
    public static class ShopItemData {
        public String name;
        public String price;
        public String previewUrl;
        public String sku;
        public int id;
        public int purchased = UNPURCHASE;
    }
}
