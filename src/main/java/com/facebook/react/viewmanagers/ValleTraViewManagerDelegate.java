/*
 * Routes React Native prop updates and view commands for the ValleTra view to the typed methods of
 * its view manager. The manager must extend BaseViewManager and implement
 * ValleTraViewManagerInterface. Each prop or command name maps to one interface call on
 * mViewManager, which takes the target view first.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class ValleTraViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & ValleTraViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public ValleTraViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      // Only storylyConfig is handled here, and a null value is passed on as null; any other prop
      // name falls to the base delegate.
      case "storylyConfig":
        mViewManager.setStorylyConfig(view, value == null ? null : (String) value);
        break;
      default:
          super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(@NonNull T view, String commandName, @Nullable ReadableArray args) {
    // Names with no matching case are ignored, since the switch has no default.
    switch (commandName) {
      case "approveCartChange": {
        // Commands that carry data read it as a single string at args index 0; the other commands
        // never touch args.
        mViewManager.approveCartChange(view,  args.getString(0));
        break;
      }
      case "rejectCartChange": {
        mViewManager.rejectCartChange(view,  args.getString(0));
        break;
      }
      case "closeStory": {
        mViewManager.closeStory(view);
        break;
      }
      case "pauseStory": {
        mViewManager.pauseStory(view);
        break;
      }
      case "resumeStory": {
        mViewManager.resumeStory(view);
        break;
      }
      case "openStory": {
        mViewManager.openStory(view,  args.getString(0));
        break;
      }
      case "openStoryWithId": {
        mViewManager.openStoryWithId(view,  args.getString(0));
        break;
      }
      case "refresh": {
        mViewManager.refresh(view);
        break;
      }
      case "updateCart": {
        mViewManager.updateCart(view,  args.getString(0));
        break;
      }
      case "hydrateProducts": {
        mViewManager.hydrateProducts(view,  args.getString(0));
        break;
      }
    }
  }
}
