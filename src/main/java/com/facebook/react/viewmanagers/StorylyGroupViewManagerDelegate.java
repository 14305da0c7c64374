/*
 * Delegate for the Storyly group view manager; its required interface declares no props, so prop
 * handling stays with the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class StorylyGroupViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & StorylyGroupViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public StorylyGroupViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    // No prop names are matched here, so nothing reaches the view manager directly.
    super.setProperty(view, propName, value);
  }
}
