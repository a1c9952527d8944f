/*
 * Builds an intent for picking media, delivering results through the supplied callback.
 */
package com.zennelio.view.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

interface FileChooser {
  Intent fetchMediaFile(Activity activity, ValueCallback<Uri[]> filePathCallback);
}
