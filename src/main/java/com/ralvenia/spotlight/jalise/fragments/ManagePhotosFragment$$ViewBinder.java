/*
 * Looks up three views by id in the given source and stores them in the fragment's prompt and
 * removal-label fields; a missing view makes findRequiredView fail with the quoted field name.
 * unbind sets the same three fields back to null.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.ralvenia.spotlight.jalise.R;

public class ManagePhotosFragment$$ViewBinder<T extends ManagePhotosFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_photo_prompt, "field 'mPhotoPrompt'");
    target.mPhotoPrompt = view;
    view = finder.findRequiredView(source, R.id.img_photo_prompt, "field 'mPhotoPromptIcon'");
    target.mPhotoPromptIcon = view;
    view = finder.findRequiredView(source, R.id.txt_remove, "field 'removeLabel'");
    target.removeLabel = view;
  }

  @Override public void unbind(T target) {
    target.mPhotoPrompt = null;
    target.mPhotoPromptIcon = null;
    target.removeLabel = null;
  }
}
