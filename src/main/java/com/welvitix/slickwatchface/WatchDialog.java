/*
 * Shows an untitled dialog for one of three states (success, try again, syncing), chosen by the
 * type passed to the constructor. onCreate picks the image and text for that type. Only try-again
 * can be cancelled, by back, an outside touch or a tap on its image. Syncing, which any unknown
 * type falls into, shows a rotating image and a percent line that setProgress rewrites.
 */
package com.welvitix.slickwatchface;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class WatchDialog extends Dialog {
    public static final int TYPE_SUCCESS = 0;

    public static final int TYPE_TRY_AGAIN = 1;

    public static final int TYPE_SYNCING = 2;

    private int dialogType = 0;

    private MainActivity mainActivity;

    private TextView dialogTextView;

    public WatchDialog(Context context, int type) {
        super(context);
        dialogType = type;
        
        // The cast throws ClassCastException unless the dialog is opened from a MainActivity.
        mainActivity = (MainActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);

        setContentView(R.layout.watch_dialog);
        ImageView imgDialog = (ImageView) findViewById(R.id.dialogImg);
        dialogTextView = (TextView) findViewById(R.id.dialog_text);
        ImageView imgView = (ImageView) findViewById(R.id.animationImg);
        imgDialog.getRootView().setBackgroundColor(
                getContext().getResources().getColor(
                        android.R.color.transparent));

        boolean cancelAble = false;
        
        switch (dialogType) {
        case TYPE_SUCCESS:
            imgDialog.setImageResource(R.drawable.alert_success);
            dialogTextView.setText(R.string.success);
            break;
        case TYPE_TRY_AGAIN:
            imgDialog.setImageResource(R.drawable.alert_fail);
            dialogTextView.setText(R.string.try_again);
            cancelAble = true;
            break;
        case TYPE_SYNCING:
        default:
            // dialogTextView is already set at this point, so the text becomes the syncing string
            // followed by 0%.
            setProgress(0);
            
            // Static, so every dialog instance shares the last syncing start time.
            lastTime = System.nanoTime();
            imgDialog.setImageResource(R.drawable.alert_sync);
            imgView.setVisibility(View.VISIBLE);
            animateView(imgView);
            break;
        }

        setCancelable(cancelAble);
        setCanceledOnTouchOutside(cancelAble);

        if (cancelAble) {
            imgDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    private void animateView(final ImageView view) {
        // start rotate animation
        Animation rotation = AnimationUtils.loadAnimation(getContext(),
                R.anim.rotate_forever);
        view.startAnimation(rotation);
        view.setDrawingCacheEnabled(true);
    }
    
    public void setProgress(int progress) {
        // Ignored before onCreate (no text view yet) and for non-syncing types. For example, 42
        // shows the syncing string, a newline, then 42%.
        if (dialogType == TYPE_SYNCING && dialogTextView != null) {
            String syncing = getContext().getString(R.string.syncing);
            dialogTextView.setText(syncing + "\n" + String.valueOf(progress) + "%");
        }
    }

    public int getDialogType() {
        return dialogType;
    }

    static long lastTime = 0;
}
