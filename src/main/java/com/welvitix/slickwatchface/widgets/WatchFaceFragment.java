/*
 * Shows one theme's watch face as a pager page, with taps switching the face's active state.
 * newFragment copies the theme data and reads the time format. onCreateView restores saved theme
 * data, reads face shape and weather from WatchfaceService, inflates the widget layout chosen by
 * the theme's layout code and adds it to the background frame. Later weather or time-format
 * changes are pushed into the widget once it exists. Attach and detach forward window events to
 * the widget and pair the Otto bus registration.
 */
package com.welvitix.slickwatchface.widgets;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.welvitix.slickwatchface.Constants;
import com.welvitix.slickwatchface.MainActivity;
import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.database.StoredTheme;
import com.welvitix.slickwatchface.googleapi.WatchfaceService;
import com.welvitix.slickwatchface.tracker.TrackingWrapper;
import com.welvitix.slickwatchface.utils.OttoUtils;
import com.welvitix.slickwatchface.wear.watchface.WatchfaceManager;
import com.welvitix.slickwatchface.wear.watchface.widget.IWatchfaceWidget;

import java.io.Serializable;

public class WatchFaceFragment extends Fragment {

  /**
   * Frame that receives taps and hosts the inflated widget once initViewState runs.
   */
  private FrameLayout watchfaceBackgroundImg;

  /**
   * These defaults are overwritten from WatchfaceService in onCreateView before the widget is
   * built.
   */
  private boolean isSquareFace = true;
  private RoundableImageView previewImageView;
  private View watchfaceWidget;
  /**
   * Starts true, matching safeChangeWatchfaceState(true) in onCreateView, and flips on each tap of
   * a downloaded theme.
   */
  private boolean isOnActiveUI = true;
  private String weatherName = "clearsky";
  private int timeFormat = WatchfaceManager.TIME_FORMAT_12H;

  /**
   * Theme data set through setThemeInfo before the view exists and kept across recreation under
   * the bundle keys "isDownloaded", "layout" and "id".
   */
  private boolean isDownloaded;
  private int layout, id;

  /**
   * A null StoredTheme leaves the defaults false, 0 and 0.
   */
  public static class ThemeInfo implements Serializable {
    public boolean isDownloaded;
    public int layout, id;

    public ThemeInfo(StoredTheme storedTheme) {
      if (storedTheme != null) {
        isDownloaded = storedTheme.isDownloaded();
        layout = storedTheme.layout;
        id = storedTheme.id;
      }
    }
  }

  /**
   * A null theme keeps the current values.
   */
  public void setThemeInfo(ThemeInfo theme) {
    if (theme != null) {
      this.isDownloaded = theme.isDownloaded;
      this.layout = theme.layout;
      this.id = theme.id;
    }
  }

  /**
   * Reading the time format here sets timeFormat before onCreateView hands it to the widget; the
   * widget is still null, so nothing else is updated.
   */
  public static WatchFaceFragment newFragment(ThemeInfo themeInfo) {
    WatchFaceFragment pageFragment = new WatchFaceFragment();
    pageFragment.setThemeInfo(themeInfo);
    pageFragment.onTimeFormatChanged();
    return pageFragment;
  }

  //region Lifecycle

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    ViewGroup rootView =
        (ViewGroup) inflater.inflate(R.layout.watch_face_page_fragment, container, false);
    ButterKnife.inject(this, rootView);

    isSquareFace = WatchfaceService.sharedService().isWearSquare();
    weatherName = WatchfaceService.sharedService().getWeatherName();

    // Saved values replace the setThemeInfo values only when all three keys are present; a partial
    // bundle is ignored.
    if (savedInstanceState != null) {
      Boolean isDownloaded = (Boolean) savedInstanceState.get("isDownloaded");
      Integer layout = (Integer) savedInstanceState.get("layout");
      Integer id = (Integer) savedInstanceState.get("id");

      if (isDownloaded != null && layout != null && id != null) {
        this.isDownloaded = isDownloaded;
        this.layout = layout;
        this.id = id;
      }
    }

    // Order matters: the frame must be found before initViewState adds the widget to it, and the
    // widget must exist before attributes and state are applied.
    inflateViews(rootView);
    setUpWidget(inflater);
    initViewState();
    safeChangeWatchfaceState(true);

    return rootView;
  }

  @Override public void onSaveInstanceState(Bundle savedInstanceState) {
    // The values are stored boxed, so onCreateView reads them back as Boolean and Integer.
    savedInstanceState.putSerializable("isDownloaded", this.isDownloaded);
    savedInstanceState.putSerializable("layout", this.layout);
    savedInstanceState.putSerializable("id", this.id);
    super.onSaveInstanceState(savedInstanceState);
  }

  public int getThemeId() {
    return this.id;
  }

  /**
   * Looks up the views in the root view
   * @param rootView a root view
   */
  private void inflateViews(ViewGroup rootView) {
    watchfaceBackgroundImg = (FrameLayout) rootView.findViewById(R.id.watch_face_backround_img);

    watchfaceBackgroundImg.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Every tap is tracked, but only downloaded themes change state, and the background is
        // redrawn after the change.
        TrackingWrapper.sharedInstance().trackTouchWatchface(id);
        if (isDownloaded) {
          isOnActiveUI = !isOnActiveUI;
          if (watchfaceWidget != null) {
            ((IWatchfaceWidget) watchfaceWidget).onActiveStateChanged(isOnActiveUI);

            RoundableImageView background =
                (RoundableImageView) watchfaceWidget.findViewById(R.id.image_background);

            if (background != null) {
              background.invalidateBitmap();
            }
          }
        }
      }
    });
  }

  /**
   * Sets up a Watchface widget with parameters
   */
  private void setUpWidget(LayoutInflater inflater) {
    int resource;
    int imageResource;
    // Maps the layout code to a widget layout and preview drawable; unknown codes fall back to
    // shine. DIGITAL_TOP shares preview_layout_6, and CYAN and GOAT_YEAR share preview_layout_0.
    switch (this.layout) {
      case WatchfaceManager.THEME_LAYOUT_SHINE:
        resource = R.layout.shine;
        imageResource = R.drawable.preview_layout_0;
        break;
      case WatchfaceManager.THEME_LAYOUT_WINDOW:
        resource = R.layout.window;
        imageResource = R.drawable.preview_layout_1;
        break;
      case WatchfaceManager.THEME_LAYOUT_AMBIENT:
        resource = R.layout.ambient;
        imageResource = R.drawable.preview_layout_2;
        break;
      case WatchfaceManager.THEME_LAYOUT_TRON:
        resource = R.layout.tron;
        imageResource = R.drawable.preview_layout_3;
        break;
      case WatchfaceManager.THEME_LAYOUT_GALAXY:
        resource = R.layout.galaxy;
        imageResource = R.drawable.preview_layout_4;
        break;
      case WatchfaceManager.THEME_LAYOUT_CAPTAIN:
        resource = R.layout.captain;
        imageResource = R.drawable.preview_layout_5;
        break;
      case WatchfaceManager.THEME_LAYOUT_DIGITAL_CENTER:
        resource = R.layout.digital_center;
        imageResource = R.drawable.preview_layout_6;
        break;
      case WatchfaceManager.THEME_LAYOUT_DIGITAL_TOP:
        resource = R.layout.digital_top;
        imageResource = R.drawable.preview_layout_6;
        break;
      case WatchfaceManager.THEME_LAYOUT_CYAN:
        resource = R.layout.cyan;
        imageResource = R.drawable.preview_layout_0;
        break;
      case WatchfaceManager.THEME_LAYOUT_GOAT_YEAR:
        resource = R.layout.goat_year;
        imageResource = R.drawable.preview_layout_0;
        break;
      default:
        resource = R.layout.shine;
        imageResource = R.drawable.preview_layout_0;
        break;
    }
    // Inflated without a parent; it becomes visible only when initViewState adds it to the frame.
    watchfaceWidget = inflater.inflate(resource, null);
    previewImageView = new RoundableImageView(getActivity());
    previewImageView.setImageResource(imageResource);
    // Round faces get rounded images. Each widget layout must contain image_background, or the
    // cast below fails on null.
    previewImageView.isRounded = !isSquareFace;
    ((RoundableImageView) watchfaceWidget.findViewById(R.id.image_background)).isRounded =
        !isSquareFace;

    // The weather image is optional and is rounded only when present as a RoundableImageView.
    View imageWether = watchfaceWidget.findViewById(R.id.image_weather);
    if (imageWether != null && imageWether instanceof RoundableImageView) {
      ((RoundableImageView) imageWether).isRounded = isSquareFace ? false : true;
    }
  }

  /**
   * Initializes a state of views
   */
  private void initViewState() {
    ((IWatchfaceWidget) watchfaceWidget).setThemeID(id);
    ((IWatchfaceWidget) watchfaceWidget).setAttributes(weatherName, timeFormat);
    watchfaceBackgroundImg.removeView(previewImageView);
    watchfaceBackgroundImg.addView(watchfaceWidget);
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Only downloaded themes change state; an exception from the widget is printed and swallowed so
   * callers continue.
   */
  public void safeChangeWatchfaceState(boolean state) {
    if (watchfaceWidget != null && isDownloaded) {
      try {
        ((IWatchfaceWidget) watchfaceWidget).onActiveStateChanged(state);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);

    // On the first attach the widget is not yet built, because onCreateView runs later, so this
    // reaches only a re-attached fragment that kept its widget.
    if (watchfaceWidget != null && isDownloaded) {
      ((IWatchfaceWidget) watchfaceWidget).onAttachedToWindow();
    }

    // Registration here is paired with unregister in onDetach.
    OttoUtils.register(this);
  }

  @Override public void onDetach() {
    super.onDetach();

    // Unlike onAttach, detach is forwarded whether or not the theme is downloaded.
    if (watchfaceWidget != null) {
      ((IWatchfaceWidget) watchfaceWidget).onDetachedFromWindow();
    }

    OttoUtils.unregister(this);
  }

  public void onWeatherChanged() {
    // Pulls the latest weather name from the service and pushes it together with the current time
    // format.
    this.weatherName = WatchfaceService.sharedService().getWeatherName();
    if (watchfaceWidget != null) {
      ((IWatchfaceWidget) watchfaceWidget).setAttributes(weatherName, timeFormat);
    }
  }

  public void onTimeFormatChanged() {
    // The enabled 24-hour mode gives the 24-hour format, and every other mode the 12-hour one.
    if (MainActivity.getSettings().getTimeDisplayMode() == Constants.SETTINGS_24H_MODE_ENABLED) {
      timeFormat = WatchfaceManager.TIME_FORMAT_24H;
    } else {
      timeFormat = WatchfaceManager.TIME_FORMAT_12H;
    }

    // Before onCreateView, as when called from newFragment, only timeFormat changes.
    if (watchfaceWidget != null) {
      ((IWatchfaceWidget) watchfaceWidget).setAttributes(weatherName, timeFormat);
    }
  }

  //endregion

  public boolean shouldInitialize() {
    // True until onCreateView has produced a view.
    return getView() == null;
  }
}
