package com.f2prateek.progressbutton;

/** Application resources */
public final class R {
  public static final class attr {
    /** {@link ProgressButton} style */
    public static final int progressButtonStyle = 0x7f010000;
    public static final int animating = 0x7f010020;
    public static final int animationDelay = 0x7f010022;
    public static final int animationSpeed = 0x7f010021;
    public static final int animationStripWidth = 0x7f010023;
    public static final int circleColor = 0x7f010019;
    public static final int innerSize = 0x7f01001e;
    public static final int pinned = 0x7f01001f;
    public static final int max = 0x7f010018;
    public static final int shadowDrawable = 0x7f01001d;
    public static final int progress = 0x7f010017;
    public static final int progressColor = 0x7f01001a;
    public static final int pinnedDrawable = 0x7f01001b;
    public static final int unpinnedDrawable = 0x7f01001c;
  }
  public static final class color {
    /** Default circle color value */
    public static final int progress_default_circle_color = 0x7f070014;
    /** Default progress color value */
    public static final int progress_default_progress_color = 0x7f070015;
  }
  public static final class dimen {
    public static final int progress_inner_size = 0x7f08001e;
  }
  public static final class drawable {
    /** Default pinned drawable */
    public static final int pin_progress_pinned = 0x7f020083;
    /** Default shadow drawable */
    public static final int pin_progress_shadow = 0x7f020084;
    /** Default unpinned drawable */
    public static final int pin_progress_unpinned = 0x7f020085;
  }
  public static final class style {
    public static final int ProgressButton_Pin = 0x7f0c0004;
    public static final int ProgressButton_Pin_Compat = 0x7f0c0005;
    /** Default style for the ProgressButton */
    public static final int ProgressButton = 0x7f0c0003;
  }
  public static final class styleable {
    /** Attributes of the ProgressButton view. */
    public static final int[] ProgressButton = {
      0x010100d4, 0x010100da, 0x010100e5,
      0x7f010017, 0x7f010018, 0x7f010019,
      0x7f01001a, 0x7f01001b, 0x7f01001c,
      0x7f01001d, 0x7f01001e, 0x7f01001f,
      0x7f010020, 0x7f010021, 0x7f010022,
      0x7f010023
    };
    /**
     * This corresponds to the global attribute resource symbol {@link android.R.attr#background}.
     */
    public static final int ProgressButton_android_background = 0;
    /**
     * This corresponds to the global attribute resource symbol {@link android.R.attr#focusable}.
     */
    public static final int ProgressButton_android_focusable = 1;
    /**
     * This corresponds to the global attribute resource symbol {@link android.R.attr#clickable}.
     */
    public static final int ProgressButton_android_clickable = 2;
    public static final int ProgressButton_progress = 3;
    public static final int ProgressButton_max = 4;
    public static final int ProgressButton_circleColor = 5;
    public static final int ProgressButton_progressColor = 6;
    public static final int ProgressButton_pinnedDrawable = 7;
    public static final int ProgressButton_unpinnedDrawable = 8;
    public static final int ProgressButton_shadowDrawable = 9;
    public static final int ProgressButton_innerSize = 10;
    public static final int ProgressButton_pinned = 11;
    public static final int ProgressButton_animating = 12;
    public static final int ProgressButton_animationSpeed = 13;
    public static final int ProgressButton_animationDelay = 14;
    public static final int ProgressButton_animationStripWidth = 15;
  };
}
