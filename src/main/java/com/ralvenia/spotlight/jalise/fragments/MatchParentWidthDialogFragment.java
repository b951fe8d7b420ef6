/*
 * Resizes the dialog window in onStart, once the dialog exists, based on the screen size.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.app.Dialog;
import android.graphics.Point;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

import com.ralvenia.spotlight.jalise.utils.MiscUtils;

public class MatchParentWidthDialogFragment extends DialogFragment {

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();

    if (dialog != null) {
      Point size = MiscUtils.getScreenSize();
      // Phones get full width and 95% of the screen height; tablets get 80% of each. A
      // 1000-pixel-tall phone screen gives a height of 950.
      if (!MiscUtils.isTabletScreen(getContext()))
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.95 * size.y));
      else
        dialog.getWindow().setLayout((int) (0.8 * size.x), (int) (0.8 * size.y));
    }
  }
}
