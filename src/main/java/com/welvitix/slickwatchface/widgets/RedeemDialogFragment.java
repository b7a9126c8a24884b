/*
 * Full-screen dialog offering a theme either by redeem code or by purchase. newInstance stores the
 * theme data and, when the given context implements RedeemDialogDelegate, uses it as the delegate.
 * onCreateDialog then sets the layout, looks up the views and wires them, in that order because
 * the wiring uses the looked-up views. A code of exactly five characters, submitted with Enter or
 * the apply button, goes to onApplyRedeem and the buy button goes to onBuy; each closes the dialog
 * only when a delegate exists. getStyleString is a standalone helper for styled template text.
 */
package com.welvitix.slickwatchface.widgets;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.WatchfaceApplication;
import com.welvitix.slickwatchface.tracker.TrackingWrapper;
import com.welvitix.slickwatchface.utils.ToastUtils;

public class RedeemDialogFragment extends DialogFragment {

    private RedeemDialogDelegate delegate;
    private NetworkImageView themeImage;
    private TextView themeTitle;
    private ShopItem shopItem;
    private Button buyButton;
    private Button applyButton;
    private EditText redeemInput;
    private String previewUrl;
    private ImageLoader imageLoader;
    private String themeName;
    private String price;
    private int themeId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The title feature must be dropped before setContentView, which is why this call comes
        // first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.redeem_dialog_fragment);
        inflateViews(dialog);
        setViewValues();
        return dialog;
    }

    private void setViewValues() {
        themeImage.setImageUrl(previewUrl, imageLoader);

        redeemInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes the Enter press only for a valid code; an invalid one
                // shows a toast and returns false so the key is handled normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String redeem = redeemInput.getText().toString();
                    if (!TextUtils.isEmpty(redeem) && redeem.length() == 5) {
                        if (delegate != null) {
                            delegate.onApplyRedeem(themeId, redeem, shopItem);
                            dismiss();
                        }
                        return true;
                    } else {
                        ToastUtils.showToast(getActivity(), "Redeem length must be 5!");
                    }
                }
                return false;
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String redeem = redeemInput.getText().toString();
                // Same five-character check as the Enter path, so both accept exactly the same
                // codes.
                if (!TextUtils.isEmpty(redeem) && redeem.length() == 5) {
                    if (delegate != null) {
                        delegate.onApplyRedeem(themeId, redeem, shopItem);
                        dismiss();
                    }
                } else {
                    ToastUtils.showToast(getActivity(), "Redeem length must be 5!");
                }
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    // The purchase is tracked before the delegate is told, and only when a
                    // delegate exists.
                    TrackingWrapper.sharedInstance().trackBuyThemeInRedeem(themeId);
                    delegate.onBuy(themeId, shopItem);
                    dismiss();
                }
            }
        });

        buyButton.setText(price);
        themeTitle.setText(themeName);

        // Filters run in order: letters-and-spaces check, upper-casing, then a five-character cap,
        // so "ab cd" is stored as "AB CD" and passes the length test.
        redeemInput.setFilters(new InputFilter[] {
            new InputFilter() {
                @Override
                public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                    // Any inserted text containing another character is dropped whole; pasting
                    // "ab1" inserts nothing rather than "ab".
                    if (src.equals("") || src.toString().matches("[a-zA-Z ]+")) {
                        return src;
                    }
                    return "";
                }
            },
            new InputFilter.AllCaps(),
            new InputFilter.LengthFilter(5)
        });
    }

    private void inflateViews(Dialog dialog) {
        // Must run after setContentView, since the views are found in the dialog's own content.
        themeImage = (NetworkImageView) dialog.findViewById(R.id.redeem_theme_image);
        themeTitle = (TextView) dialog.findViewById(R.id.redeem_theme_title);
        buyButton = (Button) dialog.findViewById(R.id.redeem_buy_btn);
        redeemInput = (EditText) dialog.findViewById(R.id.redeem_input);
        applyButton = (Button) dialog.findViewById(R.id.redeem_apply_btn);
    }

    public static RedeemDialogFragment newInstance(Context context, int themeId, String previewUrl, String themeName, String price, ImageLoader imageLoader, ShopItem shopItem) {
        RedeemDialogFragment dialogFragment = new RedeemDialogFragment();

        if (context instanceof RedeemDialogDelegate) {
            dialogFragment.delegate = (RedeemDialogDelegate) context;
        }

        dialogFragment.themeId = themeId;
        dialogFragment.previewUrl = previewUrl;
        dialogFragment.imageLoader = imageLoader;
        dialogFragment.shopItem = shopItem;
        dialogFragment.themeName = themeName;
        dialogFragment.price = price;
        return dialogFragment;
    }

    public static SpannableString getStyleString(int templateId, String content) {
        Context context = WatchfaceApplication.getContext();
        // The template's format argument is filled with content, and the whole string is coloured
        // white with flags 0.
        SpannableString spanableStr = new SpannableString(String.format(context.getString(templateId), content));
        spanableStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(android.R.color.white)), 0, spanableStr.length(), 0);
        // Only the first occurrence of content is bolded; if it is not found, indexOf gives -1 and
        // the string keeps just the white colour.
        int startContentPos = spanableStr.toString().indexOf(content);
        int endContentPos = startContentPos + content.length();
        if (startContentPos >= 0) {
            spanableStr.setSpan(new StyleSpan(Typeface.BOLD), startContentPos, endContentPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(android.R.color.white)), startContentPos, endContentPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanableStr;
    }

    /**
     * Implemented by the host that passed itself as context to newInstance; both calls carry the
     * theme ID and the ShopItem given there.
     */
    public interface RedeemDialogDelegate {
        void onApplyRedeem(int themeId, String redeem, ShopItem shopItem);
        void onBuy(int themeId, ShopItem shopItem);
    }
}
