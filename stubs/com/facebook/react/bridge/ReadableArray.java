// Stand-in for the React Native host (react-android): called members only.
package com.facebook.react.bridge;

/** Command arguments sent from JavaScript. */
public interface ReadableArray {
  String getString(int index);
}
