/*
 * Supplies fixed drawable resource IDs to AnimatedDrawableView through three overrides: an ordered
 * image list, a background drawable and a fallback drawable. Every constructor funnels into the
 * three-argument form, which only forwards to the superclass. The view therefore adds no state or
 * behavior of its own beyond the IDs it returns, and any change to what the loader shows means
 * editing the array or the two single-ID methods below.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvenia.spotlight.jalise.R;

public class PropertySpinnerLoader extends AnimatedDrawableView {
	
	/**
	 * One static array is shared by every instance and returned as-is by getImageResources. A
	 * caller that writes into the returned array therefore changes it for all loaders at once.
	 * Entries keep their listed order, including the consecutive spinner_loop_00 to
	 * spinner_loop_24 frames. spinner_anim appears here and is also the fallback, while
	 * loader_background, the background, does not appear in the list.
	 */
	private static final int[] resources = new int[] {
            R.drawable.play_highlight_round_overlay_pressed_blue,
            R.drawable.powered_by_google_dark,
            R.drawable.powered_by_google_light,
            R.drawable.profile_icon,
            R.drawable.progress,
            R.drawable.progress_bar_background,
            R.drawable.pt5_interior_view_border,
            R.drawable.redcirclebackground,
            R.drawable.reg_button,
            R.drawable.reg_button_normal,
            R.drawable.reg_button_pressed,
            R.drawable.register_error,
            R.drawable.register_phone,
            R.drawable.register_semitrans_pane,
            R.drawable.review_add,
            R.drawable.review_request,
            R.drawable.review_request_accept,
            R.drawable.review_request_accept_pressed,
            R.drawable.review_request_accept_selector,
            R.drawable.review_request_decline,
            R.drawable.review_request_decline_pressed,
            R.drawable.review_request_decline_selector,
            R.drawable.reviewer_icon_bg,
            R.drawable.reviews,
            R.drawable.seagull_no_seagulls_sign,
            R.drawable.search_bar,
            R.drawable.search_bar_pressed,
            R.drawable.search_bar_selector,
            R.drawable.search_box_cursor,
            R.drawable.search_close_icon,
            R.drawable.search_filter_background,
            R.drawable.search_map_marker,
            R.drawable.search_map_marker_blue,
            R.drawable.search_suggestion_tag_background,
            R.drawable.search_update_divider,
            R.drawable.selected_cell_gradient,
            R.drawable.selector_button_filter,
            R.drawable.selector_button_search,
            R.drawable.selector_full_bleed,
            R.drawable.selector_gray_rect_inactive,
            R.drawable.selector_hot_button_background,
            R.drawable.selector_hot_button_nearby,
            R.drawable.selector_hot_button_search,
            R.drawable.selector_list_cell_white_gutter,
            R.drawable.selector_orange_gradient,
            R.drawable.selector_ripple_black_rect,
            R.drawable.selector_ripple_black_rect_blue_background,
            R.drawable.shape_rounded_corner_blue,
            R.drawable.share_page_camera_btn_selector,
            R.drawable.skype_avatar_presence_background,
            R.drawable.slider_caller_id,
            R.drawable.small_star_empty,
            R.drawable.small_star_selected,
            R.drawable.spinner,
            R.drawable.spinner_active,
            R.drawable.spinner_anim,
            R.drawable.spinner_indeterminent,
            R.drawable.spinner_loop_00,
            R.drawable.spinner_loop_01,
            R.drawable.spinner_loop_02,
            R.drawable.spinner_loop_03,
            R.drawable.spinner_loop_04,
            R.drawable.spinner_loop_05,
            R.drawable.spinner_loop_06,
            R.drawable.spinner_loop_07,
            R.drawable.spinner_loop_08,
            R.drawable.spinner_loop_09,
            R.drawable.spinner_loop_10,
            R.drawable.spinner_loop_11,
            R.drawable.spinner_loop_12,
            R.drawable.spinner_loop_13,
            R.drawable.spinner_loop_14,
            R.drawable.spinner_loop_15,
            R.drawable.spinner_loop_16,
            R.drawable.spinner_loop_17,
            R.drawable.spinner_loop_18,
            R.drawable.spinner_loop_19,
            R.drawable.spinner_loop_20,
            R.drawable.spinner_loop_21,
            R.drawable.spinner_loop_22,
            R.drawable.spinner_loop_23,
            R.drawable.spinner_loop_24,
            R.drawable.spinner_selector,
            R.drawable.spotlightlogo,
            R.drawable.tab_disco_selector,
            R.drawable.tab_text_color_selector,
            R.drawable.tabbar_discover,
            R.drawable.tabbar_discover_selected,
            R.drawable.tc_bg_gray,
            R.drawable.tc_bg_grey_d,            
    };
	
	/**
	 * Views created in code pass null attributes. The two-argument constructor then adds a zero
	 * default style, so both shorter forms end at the three-argument constructor.
	 */
	public PropertySpinnerLoader(Context context) {this(context, null);}
	public PropertySpinnerLoader(Context context, AttributeSet attrs) {this(context, attrs, 0);}
	
	/**
	 * This is the only constructor that reaches the superclass, so setup added here runs for every
	 * way the view is created, whether inflated from XML or built in code.
	 */
	public PropertySpinnerLoader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns the same array object on every call rather than a fresh copy.
	 */
	@Override
	protected int[] getImageResources() {
		return resources;
	}

	/**
	 * The background ID is a single fixed drawable, kept separate from the image list, so changing
	 * it does not alter the order or content of the images.
	 */
	@Override
	protected int getBackgroundResource() {
		return R.drawable.loader_background;
	}

	/**
	 * The fallback is spinner_anim, an ID also present in the image list, so the same drawable can
	 * appear in either role.
	 */
	@Override
	protected int getFallbackResource() {
		return R.drawable.spinner_anim;
	}

}
