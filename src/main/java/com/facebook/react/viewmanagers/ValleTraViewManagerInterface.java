/*
 * Typed contract the ValleTra delegate calls into: one setter for the storylyConfig prop and one
 * method per view command, each receiving the target view plus at most one string.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface ValleTraViewManagerInterface<T extends View> {
  void setStorylyConfig(T view, @Nullable String value);
  void approveCartChange(T view, @Nullable String tempId);
  void rejectCartChange(T view, @Nullable String tempId);
  void closeStory(T view);
  void pauseStory(T view);
  void resumeStory(T view);
  void openStory(T view, @Nullable String groupId);
  void openStoryWithId(T view, @Nullable String storyId);
  void refresh(T view);
  void updateCart(T view, @Nullable String cart);
  void hydrateProducts(T view, @Nullable String cart);
}
