/*
 * Gives the framework code one place to look up the app's resource ids, grouped by resource kind
 * in nested holder classes: strings, theme attributes, colours, dimensions, drawables, view ids,
 * layouts, styleable arrays and theme styles. There is no logic; every value is read from the
 * app's R class, so the framework reaches the app's resources only through these names. Some kinds
 * are split over two holders (Strings and StringRes, Drawable and DrawableRes, Layout and
 * Layouts), so a given resource may have to be looked up in either.
 */
package com.obdavan.android;

import com.fingersoft.android.loginbook.R;

/**
 * The framework's names for the app's resources: each field is the R entry of the same name.
 */
public final class AppResources {
    /**
     * String resource id; resolve it with Context.getString, which picks the text for the current
     * locale. The other string id is kept in StringRes.
     */
    public static final class Strings {
        public static final int no_data_found = R.string.no_data_found;
    }
    /**
     * Theme attribute ids, not values: each must be resolved against the current theme, for
     * instance with Theme.resolveAttribute or obtainStyledAttributes, so the colour or drawable
     * obtained depends on which ThemeStyles entry is applied.
     */
    public static final class Attr {
        public static final int checkableListItemBackgroundForTwoPanes = R.attr.checkableListItemBackgroundForTwoPanes;
        public static final int checkableListItemDividerForTwoPanes = R.attr.checkableListItemDividerForTwoPanes;
        public static final int colorAccent = R.attr.colorAccent;
        public static final int colorControlHighlight = R.attr.colorControlHighlight;
        public static final int colorPrimary = R.attr.colorPrimary;
        public static final int colorPrimaryDark = R.attr.colorPrimaryDark;
        public static final int listDividerColor = R.attr.listDividerColor;
        public static final int paneSplitter = R.attr.paneSplitter;
        public static final int selectableItemBackground = R.attr.selectableItemBackground;
    }
    /**
     * A colour resource id, not an ARGB value; pass it to Resources.getColor or
     * ContextCompat.getColor before use, unlike the raw colour values used for login swatches.
     */
    public static final class ColorIds {
        public static final int action_mode_staus_bar_color = R.color.action_mode_staus_bar_color;
    }
    /**
     * Dimension resource ids; Resources.getDimension or getDimensionPixelSize converts them to
     * pixels for the current screen density, so the pixel value differs between devices.
     */
    public static final class Dimen {
        public static final int abc_action_bar_default_height_material = R.dimen.abc_action_bar_default_height_material;
        public static final int design_list_top_bottom_padding = R.dimen.design_list_top_bottom_padding;
        public static final int design_navigation_max_width = R.dimen.design_navigation_max_width;
        public static final int keyline_1 = R.dimen.keyline_1;
        public static final int keyline_2 = R.dimen.keyline_2;
        /**
         * A value from the app's dimension resources, not the live status bar height measured on
         * the device.
         */
        public static final int status_bar_height = R.dimen.status_bar_height;
    }
    /**
     * Drawable resource id; the other drawable id is kept in DrawableRes.
     */
    public static final class Drawable {
        public static final int abc_ic_ab_back_material = R.drawable.abc_ic_ab_back_material;
    }
    /**
     * Also a drawable resource id, kept apart from Drawable.
     */
    public static final class DrawableRes {
        public static final int header_shadow = R.drawable.header_shadow;
    }
    /**
     * View ids used with findViewById; a lookup returns null when the inflated layout does not
     * contain the id, so each id only works with the layouts that declare it.
     */
    public static final class Id {
        public static final int app_actionbar = R.id.app_actionbar;
        public static final int detail_fragment = R.id.detail_fragment;
        public static final int fragment_actionbar = R.id.fragment_actionbar;
        public static final int icon = R.id.icon;
        public static final int image = R.id.image;
        public static final int info_container = R.id.info_container;
        public static final int list_item_stub = R.id.list_item_stub;
        public static final int master_fragment = R.id.master_fragment;
        public static final int progress_container = R.id.progress_container;
        public static final int progress_text = R.id.progress_text;
        public static final int recycler_button = R.id.recycler_button;
        public static final int recycler_container = R.id.recycler_container;
        public static final int recyler_view = R.id.recyler_view;
        public static final int section_divider = R.id.section_divider;
        public static final int section_title = R.id.section_title;
        public static final int section_title_stub = R.id.section_title_stub;
        public static final int view_stub = R.id.view_stub;
    }
    /**
     * Layout ids for setContentView or LayoutInflater.inflate; the two remaining layout ids are in
     * Layouts.
     */
    public static final class Layout {
        public static final int simple_message_item = R.layout.simple_message_item;
        public static final int simple_icon_text_item = R.layout.simple_icon_text_item;
        public static final int simple_icon_text2_item = R.layout.simple_icon_text2_item;
        public static final int recycler_section_view_new = R.layout.recycler_section_view_new;
        public static final int activity_generic_one_pane = R.layout.activity_generic_one_pane;
        public static final int activity_generic_two_panes = R.layout.activity_generic_two_panes;
        public static final int drawer_list_item = R.layout.drawer_list_item;
        public static final int fragment_recyclerview = R.layout.fragment_recyclerview;
        public static final int list_generic_section_item = R.layout.list_generic_section_item;
        public static final int list_section_view = R.layout.list_section_view;
        public static final int list_text2_with_image = R.layout.list_text2_with_image;
        public static final int recycler_header_footer = R.layout.recycler_header_footer;
        public static final int recycler_view_item = R.layout.recycler_view_item;
        public static final int select_dialog_singlechoice_material = R.layout.select_dialog_singlechoice_material;
    }
    /**
     * Two further layout ids, separate from Layout.
     */
    public static final class Layouts {
        public static final int design_navigation_item_header = R.layout.design_navigation_item_header;
        public static final int navigation_list_view = R.layout.navigation_list_view;
    }
    /**
     * A second string resource id, resolved the same way as the one in Strings.
     */
    public static final class StringRes {
        public static final int data_copied_to_clipboard = R.string.data_copied_to_clipboard;
    }
    /**
     * Styleable data for custom views: each int[] is the attribute set passed to
     * obtainStyledAttributes, and each int next to it is an index into the TypedArray that call
     * returns, valid only with its own array.
     */
    public static final class Styleables {
        /**
         * Holds the four ci_ attributes whose indices follow.
         */
        public static final int[] CircularImageView = R.styleable.CircularImageView;
        public static final int CircularImageView_ci_border_color = R.styleable.CircularImageView_ci_border_color;
        public static final int CircularImageView_ci_border_overlay = R.styleable.CircularImageView_ci_border_overlay;
        public static final int CircularImageView_ci_border_width = R.styleable.CircularImageView_ci_border_width;
        public static final int CircularImageView_ci_fill_color = R.styleable.CircularImageView_ci_fill_color;
        /**
         * Holds a single attribute, foreground, whose index follows.
         */
        public static final int[] MultiSwipeRefreshLayout = R.styleable.MultiSwipeRefreshLayout;
        public static final int MultiSwipeRefreshLayout_foreground = R.styleable.MultiSwipeRefreshLayout_foreground;
    }
    /**
     * Theme style ids: 19 colour names, each with a plain and a Light_ variant, 38 in all. A theme
     * is applied with setTheme, which must happen before the activity inflates its views for the
     * ids in Attr to resolve against it.
     */
    public static final class ThemeStyles {
        public static final int ObdavanTheme_Amber = R.style.ObdavanTheme_Amber;
        public static final int ObdavanTheme_Blue = R.style.ObdavanTheme_Blue;
        public static final int ObdavanTheme_BlueGrey = R.style.ObdavanTheme_BlueGrey;
        public static final int ObdavanTheme_Brown = R.style.ObdavanTheme_Brown;
        public static final int ObdavanTheme_Cyan = R.style.ObdavanTheme_Cyan;
        public static final int ObdavanTheme_DarkPurple = R.style.ObdavanTheme_DarkPurple;
        public static final int ObdavanTheme_DeepOrange = R.style.ObdavanTheme_DeepOrange;
        public static final int ObdavanTheme_Green = R.style.ObdavanTheme_Green;
        public static final int ObdavanTheme_Grey = R.style.ObdavanTheme_Grey;
        public static final int ObdavanTheme_Indigo = R.style.ObdavanTheme_Indigo;
        public static final int ObdavanTheme_LightBlue = R.style.ObdavanTheme_LightBlue;
        public static final int ObdavanTheme_LightGreen = R.style.ObdavanTheme_LightGreen;
        public static final int ObdavanTheme_Light_Amber = R.style.ObdavanTheme_Light_Amber;
        public static final int ObdavanTheme_Light_Blue = R.style.ObdavanTheme_Light_Blue;
        public static final int ObdavanTheme_Light_BlueGrey = R.style.ObdavanTheme_Light_BlueGrey;
        public static final int ObdavanTheme_Light_Brown = R.style.ObdavanTheme_Light_Brown;
        public static final int ObdavanTheme_Light_Cyan = R.style.ObdavanTheme_Light_Cyan;
        public static final int ObdavanTheme_Light_DarkPurple = R.style.ObdavanTheme_Light_DarkPurple;
        public static final int ObdavanTheme_Light_DeepOrange = R.style.ObdavanTheme_Light_DeepOrange;
        public static final int ObdavanTheme_Light_Green = R.style.ObdavanTheme_Light_Green;
        public static final int ObdavanTheme_Light_Grey = R.style.ObdavanTheme_Light_Grey;
        public static final int ObdavanTheme_Light_Indigo = R.style.ObdavanTheme_Light_Indigo;
        public static final int ObdavanTheme_Light_LightBlue = R.style.ObdavanTheme_Light_LightBlue;
        public static final int ObdavanTheme_Light_LightGreen = R.style.ObdavanTheme_Light_LightGreen;
        public static final int ObdavanTheme_Light_Lime = R.style.ObdavanTheme_Light_Lime;
        public static final int ObdavanTheme_Light_Orange = R.style.ObdavanTheme_Light_Orange;
        public static final int ObdavanTheme_Light_Pink = R.style.ObdavanTheme_Light_Pink;
        public static final int ObdavanTheme_Light_Purple = R.style.ObdavanTheme_Light_Purple;
        public static final int ObdavanTheme_Light_Red = R.style.ObdavanTheme_Light_Red;
        public static final int ObdavanTheme_Light_Teal = R.style.ObdavanTheme_Light_Teal;
        public static final int ObdavanTheme_Light_Yellow = R.style.ObdavanTheme_Light_Yellow;
        public static final int ObdavanTheme_Lime = R.style.ObdavanTheme_Lime;
        public static final int ObdavanTheme_Orange = R.style.ObdavanTheme_Orange;
        public static final int ObdavanTheme_Pink = R.style.ObdavanTheme_Pink;
        public static final int ObdavanTheme_Purple = R.style.ObdavanTheme_Purple;
        public static final int ObdavanTheme_Red = R.style.ObdavanTheme_Red;
        public static final int ObdavanTheme_Teal = R.style.ObdavanTheme_Teal;
        public static final int ObdavanTheme_Yellow = R.style.ObdavanTheme_Yellow;
    }
}
