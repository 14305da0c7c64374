/*
 * Empty contract the group view manager must implement for its delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

public interface StorylyGroupViewManagerInterface<T extends View> {
}
