package com.norteren.doevstream.feature.home;

public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_doev_logo = 2131230947;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_doev_logo = 2131689472;

    private mipmap() {}
  }

  public static final class string {
    public static int home_all_shows = 2131886458;

    public static int home_browse_by_genre = 2131886459;

    public static int home_continue_watching = 2131886460;

    public static int home_empty_message = 2131886461;

    public static int home_genre_no_content = 2131886462;

    public static int home_my_list = 2131886465;

    public static int home_my_list_empty = 2131886466;

    public static int home_no_content = 2131886467;

    public static int home_no_movies = 2131886468;

    public static int home_no_shows = 2131886469;

    public static int home_resuming_badge = 2131886471;

    public static int top_bar_categories = 2131887070;

    private string() {}
  }
}
