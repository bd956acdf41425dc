package com.mivarix.welcomecoordinator;

public final class R {
  private R() {}

  public static final class styleable {
    private styleable() {}

    public static final int[] WelcomeCoordinatorLayout = { com.mivarix.welcomecoordinator.R.attr.indicatorSelected, com.mivarix.welcomecoordinator.R.attr.indicatorUnselected, com.mivarix.welcomecoordinator.R.attr.scrollingEnabled, com.mivarix.welcomecoordinator.R.attr.showIndicators };

    public static final int WelcomeCoordinatorLayout_indicatorSelected = 0;

    public static final int WelcomeCoordinatorLayout_indicatorUnselected = 1;

    public static final int WelcomeCoordinatorLayout_scrollingEnabled = 2;

    public static final int WelcomeCoordinatorLayout_showIndicators = 3;

    public static final int[] WelcomePageLayout_LayoutParams = { com.mivarix.welcomecoordinator.R.attr.destiny, com.mivarix.welcomecoordinator.R.attr.view_behavior };

    public static final int WelcomePageLayout_LayoutParams_destiny = 0;

    public static final int WelcomePageLayout_LayoutParams_view_behavior = 1;
  }

  public static final class attr {
    private attr() {}

    public static final int destiny = 0x7f0400fd;

    public static final int indicatorSelected = 0x7f040167;

    public static final int indicatorUnselected = 0x7f040168;

    public static final int scrollingEnabled = 0x7f04024d;

    public static final int showIndicators = 0x7f040260;

    public static final int view_behavior = 0x7f0402fb;
  }
}
