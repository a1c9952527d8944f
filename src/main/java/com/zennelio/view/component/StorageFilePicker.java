/*
 * Builds chooser intents for a web page's file input, combining a camera capture with a prepared
 * output location and a generic content picker. fetchMediaFile serves the multi-Uri callback form,
 * while openFileChooser serves the single-Uri form and writes captures into a public pictures
 * subfolder. The pending callbacks and the planned photo location are kept as state, so after the
 * chooser returns the caller can read them back through the getters and deliver the result.
 */
package com.zennelio.view.component;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StorageFilePicker implements FileChooser {
  private ValueCallback<Uri> mUploadMessage;
  private Uri mCapturedImageURI = null;
  private Uri photoUri = null;
  private ValueCallback<Uri[]> mFilePathCallback;
  private String mPhotoPath;
  private Context context;
  
  public StorageFilePicker(Context context) {
    this.context = context;
  }
  
  @Override
  public Intent fetchMediaFile(Activity activity, ValueCallback<Uri[]> pathCallback) {
    // A previous request that was never answered is completed with null before the new callback
    // replaces it, so it is not left waiting.
    if (mFilePathCallback != null) {
      mFilePathCallback.onReceiveValue(null);
    }
    mFilePathCallback = pathCallback;
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    File photoFile = null;
    if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // On Q and later the capture target is a MediaStore row inserted up front and passed as
        // the output Uri. mPhotoPath becomes "file:" prefixed to that Uri's path.
        photoUri = createImageUri();
        if (photoUri != null) {
          mPhotoPath = "file:" + photoUri.getPath();
          takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        } else {
          // If the insert returned null, the camera option is dropped and only the content picker
          // is offered.
          takePictureIntent = null;
        }
      } else {
        // Create the File where the photo should go
        try {
          // Before Q a temporary JPEG is created in the public Pictures folder and exposed through
          // FileProvider using the authority packageName + ".provider". That authority has to
          // match a declared provider, or getUriForFile throws.
          photoFile = createImageFile();
          takePictureIntent.putExtra("PhotoPath", mPhotoPath);
        } catch (IOException ex) {
          // Error occurred while creating the File
          System.err.print("Unable to create Image File" + ex);
          // When file creation fails the method returns null, so no chooser is shown, but the new
          // callback stays stored.
          return null;
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
          mPhotoPath = "file:" +  photoFile.getAbsolutePath();
          takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
              FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photoFile));
        } else {
          takePictureIntent = null;
        }
      }
    }
    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      // Multiple selection is requested only where the platform supports that extra, which is API
      // 18 and above.
      contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    }
    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
    contentSelectionIntent.setType("*/*");
    Intent[] intentArray;
    if (takePictureIntent != null) {
      intentArray = new Intent[]{takePictureIntent};
    } else {
      // An empty array rather than null keeps EXTRA_INITIAL_INTENTS an array whether or not the
      // camera is offered.
      intentArray = new Intent[0];
    }
    // The content picker is the chooser's main intent, and the camera, when present, is listed as
    // an extra initial option.
    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
    chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
    
    return chooserIntent;
  }
  
  /**
   * acceptType and capture are ignored. This overload delegates and does not return the built
   * intent.
   */
  public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    this.openFileChooser(uploadMsg);
  }
  
  /**
   * Stores the single-Uri callback, makes sure Pictures/etrade exists, and names the capture file
   * IMG_ plus the current millis plus .jpg, for example IMG_123.jpg for a clock reading of 123.
   */
  public Intent openFileChooser(ValueCallback<Uri> uploadMsg) {
    mUploadMessage = uploadMsg;
    
    File imageStorageDir = new File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        , "etrade");
    
    if (!imageStorageDir.exists()) {
      // Create the etrade folder in the public pictures directory
      imageStorageDir.mkdirs();
    }
    
    // Create camera captured image file path and name
    File file = new File(
        imageStorageDir + File.separator + "IMG_"
            + String.valueOf(System.currentTimeMillis())
            + ".jpg");
    
    // The caller reads this file Uri back through getCapturedImageURI once the camera has written
    // to it.
    mCapturedImageURI = Uri.fromFile(file);
    
    // Camera capture image intent
    final Intent captureIntent = new Intent(
        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    
    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
    
    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
    i.addCategory(Intent.CATEGORY_OPENABLE);
    // Unlike fetchMediaFile, this picker only offers image types.
    i.setType("image/*");
    
    // Create file chooser intent
    Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
    
    // Set camera intent to file chooser
    chooserIntent.putExtra
        (
            Intent.EXTRA_INITIAL_INTENTS
            , new Parcelable[]{captureIntent}
        );
    return chooserIntent;
  }
  
  /**
   * Inserts an empty row into the external image collection when storage is mounted, and into the
   * internal one otherwise. A null result makes fetchMediaFile drop the camera option.
   */
  private Uri createImageUri() {
    Uri uri = null;
    String state = Environment.getExternalStorageState();
    if (state.equals(Environment.MEDIA_MOUNTED)) {
      uri = context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
   
    } else {
      uri = context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
    }
    return uri;
  }
  
  private File createImageFile() throws IOException {
    // Create an image file name
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    String imageFileName = "JPEG_" + timeStamp + "_";
    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    // createTempFile puts random digits between the prefix and ".jpg", so two calls within the
    // same second still get distinct files.
    return File.createTempFile(imageFileName, ".jpg", storageDir);
  }
  
  public ValueCallback<Uri> getUploadMessage() {
    return mUploadMessage;
  }
  
  public void setUploadMessage(ValueCallback<Uri> mUploadMessage) {
    this.mUploadMessage = mUploadMessage;
  }
  
  public Uri getCapturedImageURI() {
    return mCapturedImageURI;
  }
  
  public void setCapturedImageURI(Uri mCapturedImageURI) {
    this.mCapturedImageURI = mCapturedImageURI;
  }
  
  /**
   * Returns the callback stored by fetchMediaFile. Passing null to setPathCallback clears it, so
   * the next fetch has nothing to cancel.
   */
  public ValueCallback<Uri[]> getPathCallback() {
    return mFilePathCallback;
  }
  
  public void setPathCallback(ValueCallback<Uri[]> mFilePathCallback) {
    this.mFilePathCallback = mFilePathCallback;
  }
  
  public String getPhotoPath() {
    // Holds the "file:"-prefixed location set by the last successful fetchMediaFile camera setup.
    return mPhotoPath;
  }
  
  public Uri getPhotoUri() {
    return photoUri;
  }
}
