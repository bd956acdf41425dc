package com.tech.freak.wizardpager;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static final int geo_status_found = 0x7f1000fa;

    public static final int geo_status_location = 0x7f1000fb;

    public static final int geo_status_searching = 0x7f1000fc;

    public static final int review = 0x7f100142;
  }

  public static final class layout {
    private layout() {}

    public static final int fragment_page = 0x7f0d006b;

    public static final int fragment_page_geo = 0x7f0d006c;

    public static final int fragment_page_image = 0x7f0d006d;

    public static final int fragment_page_text = 0x7f0d006f;

    public static final int list_item_review = 0x7f0d007a;
  }

  public static final class id {
    private id() {}

    public static final int editTextInput = 0x7f0a0102;

    public static final int frameLayoutImageContainer = 0x7f0a0134;

    public static final int imageView = 0x7f0a016a;

    public static final int progressBar = 0x7f0a0237;

    public static final int textViewLocation = 0x7f0a0316;

    public static final int textViewLocationStatus = 0x7f0a0317;
  }

  public static final class dimen {
    private dimen() {}

    public static final int list_item_height_small = 0x7f0700cb;

    public static final int list_item_padding_left = 0x7f0700cc;

    public static final int list_item_padding_right = 0x7f0700cd;

    public static final int step_pager_tab_height = 0x7f070123;

    public static final int step_pager_tab_spacing = 0x7f070124;

    public static final int step_pager_tab_width = 0x7f070125;
  }

  public static final class drawable {
    private drawable() {}

    public static final int ic_person = 0x7f0801bd;
  }

  public static final class array {
    private array() {}

    public static final int image_photo_sources = 0x7f030002;
  }

  public static final class style {
    private style() {}

    public static final int WizardFormLabel = 0x7f11023f;

    public static final int WizardPageContainer = 0x7f110240;

    public static final int WizardPageContent = 0x7f110241;

    public static final int WizardPageImage = 0x7f110242;

    public static final int WizardPageImageContainer = 0x7f110243;

    public static final int WizardPageTitle = 0x7f110244;
  }

  public static final class color {
    private color() {}

    public static final int review_green = 0x7f0600d6;

    public static final int step_pager_next_tab_color = 0x7f0600e1;

    public static final int step_pager_previous_tab_color = 0x7f0600e2;

    public static final int step_pager_selected_last_tab_color = 0x7f0600e3;

    public static final int step_pager_selected_tab_color = 0x7f0600e4;

    public static final int text_light = 0x7f0600ec;
  }
}
