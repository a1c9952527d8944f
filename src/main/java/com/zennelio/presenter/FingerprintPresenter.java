/*
 * Logs a user back in with a fingerprint, using credentials stored on the device. initKeystore
 * prepares an Android KeyStore key and cipher, then starts listening. A recognised finger begins a
 * chain of Retrofit calls: a maintenance/version check, then OAuth login, login-status
 * registration, terms-acceptance check and reset-password check. Each step runs from the previous
 * step's callback, so the order is fixed. Any step can branch to the maintenance dialog
 * (404/502/503), to blocked-user or wrong-credential popups, or to view.onError. The pending calls
 * and one Firebase Performance trace are shared fields, so backAction can cancel in-flight
 * requests and each callback can stop the trace its request started.
 */
package com.zennelio.presenter;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.zennelio.data.local.EtradeFingerprintManager;
import com.zennelio.data.net.ApiClient;
import com.zennelio.data.net.ApiInterface;
import com.zennelio.data.net.model.LoginCredentials;
import com.zennelio.data.net.util.NetworkUtil;
import com.zennelio.di.PerActivity;
import com.zennelio.model.ChatFlagModel;
import com.zennelio.model.OAuthResponse;
import com.zennelio.model.ResetPasswordCheckModel;
import com.zennelio.model.TACResponse;
import com.zennelio.model.UserBlockedInfo;
import com.zennelio.model.WrongCredModel;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.InfoUtils;
import com.zennelio.utils.MaintenanceDialogUtils;
import com.zennelio.utils.Mapping;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.FingerprintContract;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.inject.Inject;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This presenter is also the fingerprint callback: startListening passes this to
 * FingerprintManager.authenticate, so the sensor's results come back to the onAuthentication*
 * methods below.
 */
@PerActivity
public class FingerprintPresenter extends FingerprintManager.AuthenticationCallback implements FingerprintContract.Presenter {

  private final SharedPrefsUtils preferences;
  /**
   * Requests are kept in fields only so backAction can cancel whichever of them has been started.
   */
  private Call<OAuthResponse> oauth_call;
  private Call<ResetPasswordCheckModel> resetPasswordCall;
  private Call<TACResponse> tac_call;
  private Call<Void> loginstatus_call;
  private Call<Void> fcm_call;
  private CancellationSignal mCancellationSignal;
  private FingerprintManager.CryptoObject mCryptoObject;
  private FingerprintContract.View view;

  /**
   * Starts true so the first startListening call goes ahead; it is false only while a
   * CancellationSignal is live.
   */
  private boolean mSelfCancelled = true;
  private KeyStore mKeyStore;
  private KeyGenerator mKeyGenerator;
  /**
   * Shared by every request in the chain. Each method starts a new trace after enqueueing, and the
   * callback that follows stops whatever trace is current before it starts the next step.
   */
  private Trace customTrace;

  @Inject
  EtradeFingerprintManager fingerprintManager;

  @Inject
  public FingerprintPresenter(SharedPrefsUtils preferences) {
    this.preferences = preferences;
  }

  public void setView(FingerprintContract.View view) {
    this.view = view;
  }

  /**
   * Start finger print listening
   */
  @Override
  public void startListening() {
    // Guards against a second authenticate while one is already running: a repeat call before
    // stopListening does nothing.
    if (mSelfCancelled) {
      mCancellationSignal = new CancellationSignal();
      mSelfCancelled = false;
      FingerprintManager fm = fingerprintManager.provideFM();
      // mCryptoObject comes from initKeystore, so initKeystore must run before this can bind the
      // scan to the keystore cipher.
      fm.authenticate(mCryptoObject, mCancellationSignal, 0 /* flags */, this, null);
    }
  }

  @Override public void stopListening() {
    if (mCancellationSignal != null) {
      // Set before cancelling so a later startListening is allowed to open a new session.
      mSelfCancelled = true;
      // The user has canceled the operation.
      mCancellationSignal.cancel();
      mCancellationSignal = null;
    }
  }

  @Override
  public void onChangeToPin() {
    //Cache pin authentication mode
    preferences.preferencesPreferredAuth(1);
    view.onNavigateToPin();
  }

  @Override
  public void onAuthenticationError(int errMsgId, CharSequence errString) {
  }

  @Override
  public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
  }

  @Override
  public void onAuthenticationFailed() {
    // Reached when a finger is read but not recognised, as opposed to the ignored error and help
    // callbacks above.
    view.onError();
  }

  @Override
  public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
    //start flow and web hmx01 check call
    getMaintenancePageInfo(false);
  }

  @Override
  public void getMaintenancePageInfo(boolean isUpdate) {
    view.setShowLoadingUi(true);
    Call<ChatFlagModel> call =
        new ApiClient().getClient().create(ApiInterface.class).webChatFlag("hmx01");
    call.enqueue(new Callback<ChatFlagModel>() {
      @Override public void onResponse(Call<ChatFlagModel> call, Response<ChatFlagModel> response) {
        // A 200 with a body uses the server's maintenance flag, and only 404, 502 or 503 force
        // maintenance. For example, a 500 gives false here, so the non-update path goes on to
        // login().
        boolean shouldShowMaintenance =
            (response.body() != null && response.isSuccessful() && response.code() == 200)
                ? response.body().getMaintenanceMode()
                : (response.code() == 404 || response.code() == 502 || response.code() == 503);
        // The update check stops here: it never logs in. It also hides the spinner, which the
        // login path leaves shown for the later steps.
        if (isUpdate) {
          //Check for update
          if (response.body() != null) {
            view.checkForUpdate(response.body().getForceUpdateAppVersion());
          }
          view.setShowLoadingUi(false);
        } else if (shouldShowMaintenance) {
          new MaintenanceDialogUtils().showDialog(view.getContext());
        } else {
          // Only a fingerprint success (isUpdate false) with no maintenance reaches the credential
          // login.
          login();
        }
      }

      @Override public void onFailure(Call<ChatFlagModel> call, Throwable t) {
        view.setShowLoadingUi(false);
        // A transport failure of the maintenance check is reported as a generic login failure, not
        // as offline.
        onLoginFailure();
      }
    });
  }

  public void login() {
    view.setShowLoadingUi(true);
    // Returns null when nothing is stored or it cannot be decrypted. In that case no request is
    // sent below.
    final LoginCredentials loginCredentials = getUser();

    view.setShowLoadingUi(true);

    // create an instance of the ApiInterface
    ApiInterface apiService = new ApiClient().getClient().create(ApiInterface.class);

    if (loginCredentials != null) {
      oauth_call = apiService.loginWithCredentials("trusted_client", loginCredentials.getClientSecret(), "password",
              clearmasking(loginCredentials.getUserName()), loginCredentials.getPassword());
      oauth_call.enqueue(new Callback<OAuthResponse>() {
        @Override public void onResponse(Call<OAuthResponse> call, Response<OAuthResponse> response) {
          // Ends the trace started for this OAuth request, just below the enqueue.
          customTrace.stop();
          if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
            preferences.setAccessTokenExpiresTime(response.body().getExpiresIn());
            // The expiry is saved before checkLoginStatus, which stores the access token and
            // continues the chain.
            checkLoginStatus(response.body(), loginCredentials);
          } else if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
            MaintenanceDialogUtils maintenanceDialogUtils = new MaintenanceDialogUtils();
            maintenanceDialogUtils.showDialog(view.getContext());
          } else if (response.code() == 400) {
            try {
              // The 400 body is parsed as JSON and matched on the exact error_description text.
              // A body that isn't JSON or lacks it ends as the generic failure.
              JSONObject jObjError = new JSONObject(response.errorBody().string());
              // Only the exact texts "User is disabled" and "Bad credentials" are special-cased.
              // Any other 400 description shows the wrong-credential message.
              if (jObjError.get("error_description").equals("User is disabled")) {
                getBlockedlogin();
              } else if (jObjError.get("error_description").equals("Bad credentials")) {
                // Stored data, including the saved user, is cleared so the full login screen
                // starts fresh.
                preferences.deleteAll();
                view.onNavigateToLogin();
              } else {
                getWrongUserMsg();
              }
            } catch (Exception e) {
              Log.v("Error", e.getMessage());
              onLoginFailure();
            }
          } else if (response.code() == 401) {
            //central blocked , navigate blocking info
            getCentralBlockedInfo();
          } else {
            onLoginFailure();
          }
        }

        @Override public void onFailure(Call<OAuthResponse> call, Throwable t) {
          view.setShowLoadingUi(false);
          customTrace.stop();
          // Offline is tested before cancellation, so an offline cancelled call still reports
          // error 0.
          if (!NetworkUtil.isOnline(view.getContext())) {
            view.onError(0);
          } else if (call.isCanceled()) {
            Log.v("Oauth canceled", "Call was canceled");
          } else {
            onLoginFailure();
          }
        }
      });
      // The trace is created after enqueue but before the response callback runs on the main
      // thread, so the callback's stop() finds it set. It is named by the request's URL path.
      customTrace =
          FirebasePerformance.getInstance().newTrace(oauth_call.request().url().encodedPath());
      customTrace.start();
    }
  }

  private void getCentralBlockedInfo() {
    Call<UserBlockedInfo> call =
            new ApiClient().getClient().create(ApiInterface.class).blockedInfo("hmx01");
    call.enqueue(new Callback<UserBlockedInfo>() {
      @Override
      public void onResponse(Call<UserBlockedInfo> call, Response<UserBlockedInfo> response) {
        customTrace.stop();
        view.setShowLoadingUi(false);
        if (response.body() != null && response.isSuccessful() && response.code() == 200) {
          // The server-supplied blocking details are shown as a popup. The flow ends here without
          // logging in.
          view.showCentralBlockedUserPopup(response.body());
        } else if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
          MaintenanceDialogUtils maintenanceDialogUtils = new MaintenanceDialogUtils();
          maintenanceDialogUtils.showDialog(view.getContext());
        } else {
          // Errors inside this lookup use code 1; code 0 is used throughout only when NetworkUtil
          // reports no connection.
          view.onError(1);
        }
      }

      @Override
      public void onFailure(Call<UserBlockedInfo> call, Throwable t) {
        view.setShowLoadingUi(false);
        customTrace.stop();
        if (!NetworkUtil.isOnline(view.getContext())) {
          view.onError(0);
        } else if (call.isCanceled()) {
          Log.v("Blacked Check canceled", "Call was canceled");
        } else {
          view.onError(1);
        }
      }
    });
    customTrace = FirebasePerformance.getInstance().newTrace(call.request().url().encodedPath());
    customTrace.start();
  }

  private void getWrongUserMsg() {
    Call<WrongCredModel> call =
        new ApiClient().getClient().create(ApiInterface.class).wrongcredential("hmx01");
    call.enqueue(new Callback<WrongCredModel>() {
      @Override public void onResponse(Call<WrongCredModel> call, Response<WrongCredModel> response) {
        customTrace.stop();
        view.setShowLoadingUi(false);
        if (response.body() != null && response.isSuccessful() && response.code() == 200) {
          // Reached from a 400 with an unmatched description, or from a 400 on the login-status
          // call.
          view.showWrongUserPopup(response.body());
        } else if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
          new MaintenanceDialogUtils().showDialog(view.getContext());
        } else {
          view.onError(1);
        }
      }

      @Override public void onFailure(Call<WrongCredModel> call, Throwable t) {
        view.setShowLoadingUi(false);
        customTrace.stop();
        if (!NetworkUtil.isOnline(view.getContext())) {
          view.onError(0);
        } else if (call.isCanceled()) {
          Log.v("Blacked Check canceled", "Call was canceled");
        } else {
          view.onError(1);
        }
      }
    });
    customTrace = FirebasePerformance.getInstance().newTrace(call.request().url().encodedPath());
    customTrace.start();
  }

  private void getBlockedlogin() {
    Call<UserBlockedInfo> call =
        new ApiClient().getClient().create(ApiInterface.class).blockedlogin("hmx01");
    call.enqueue(new Callback<UserBlockedInfo>() {
      @Override
      public void onResponse(Call<UserBlockedInfo> call, Response<UserBlockedInfo> response) {
        customTrace.stop();
        view.setShowLoadingUi(false);
        if (response.body() != null && response.isSuccessful() && response.code() == 200) {
          // Reached only from the "User is disabled" OAuth response.
          view.showBlockedUserPopup(response.body());
        } else if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
          MaintenanceDialogUtils maintenanceDialogUtils = new MaintenanceDialogUtils();
          maintenanceDialogUtils.showDialog(view.getContext());
        } else {
          view.onError(1);
        }
      }

      @Override public void onFailure(Call<UserBlockedInfo> call, Throwable t) {
        view.setShowLoadingUi(false);
        customTrace.stop();
        if (!NetworkUtil.isOnline(view.getContext())) {
          view.onError(0);
        } else if (call.isCanceled()) {
          Log.v("Blacked Check canceled", "Call was canceled");
        } else {
          view.onError(1);
        }
      }
    });
    customTrace = FirebasePerformance.getInstance().newTrace(call.request().url().encodedPath());
    customTrace.start();
  }

  private void checkIsResetPassword(final LoginCredentials loginCredentials) {
    ApiInterface apiService =
        new ApiClient().getClient().create(ApiInterface.class);

    // check for token
    if (preferences.getDeviceToken().equals("")) {
      // Requests a push token when none is stored yet. The reset check itself does not send it.
      InfoUtils.getFCMToken(preferences);
    }
    // Uses the token saved in preferences by checkLoginStatus, not a value passed in.
    resetPasswordCall =
        apiService.checkIsResetPasswordDone("Bearer " + preferences.getAuthToken(), "hmx01",
            "" + clearmasking(loginCredentials.getUserName()));
    resetPasswordCall.enqueue(new Callback<ResetPasswordCheckModel>() {
      @Override
      public void onResponse(Call<ResetPasswordCheckModel> call,
          Response<ResetPasswordCheckModel> response) {
        customTrace.stop();

        if (response.isSuccessful() && response.code() == 200) {
          // Only a 200 whose body says reset is required opens the reset page. A 200 without a
          // body counts as success.
          if (response.body() != null && response.body().getResetPassword()) {
            view.showResetPasswordPage();
          } else {
            view.onSuccess();
          }
        } else if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
          MaintenanceDialogUtils maintenanceDialogUtils = new MaintenanceDialogUtils();
          maintenanceDialogUtils.showDialog(view.getContext());
        } else {
          // Any other non-maintenance status, for example 500, still completes the login.
          view.onSuccess();
        }
      }

      @Override public void onFailure(Call<ResetPasswordCheckModel> call, Throwable t) {
        view.setShowLoadingUi(false);
        customTrace.stop();
        try {
          if (!NetworkUtil.isOnline(view.getContext())) {
            view.onError(0);
          } else if (call.isCanceled()) {
            Log.v("Reset check canceled", "Call was canceled");
          } else {
            onLoginFailure();
          }
        } catch (Exception e) {
          Log.e("Error", e.getMessage());
        }
      }
    });
    customTrace =
        FirebasePerformance.getInstance().newTrace(resetPasswordCall.request().url().encodedPath());
    customTrace.start();
  }

  private void checkLoginStatus(final OAuthResponse response, final LoginCredentials loginCredentials) {
    ApiInterface apiService =
        new ApiClient().getClient().create(ApiInterface.class);
    String authKey = response.getAccessToken();

    // Saved before the next calls because checkAcceptTAC and checkIsResetPassword read the bearer
    // token from preferences.
    preferences.preferencesAuth(authKey);

    // check for token
    if (preferences.getDeviceToken().equals("")) {
      InfoUtils.getFCMToken(preferences);
    }

    // Status registration body. Only the push token and "Active" carry values; the other device
    // fields are sent empty.
    HashMap input = new HashMap<>();
    input.put("fcmToken", preferences.getDeviceToken());
    input.put("udid", "");
    input.put("osVersion", "");
    input.put("user_id", "");
    input.put("brand", "");
    input.put("model", "");
    input.put("status", "Active");

    // This call uses the token from this response directly, since it is the first authorised
    // request.
    loginstatus_call = apiService.checkLoginStatus("Bearer " + authKey, "hmx01",
        "" + clearmasking(loginCredentials.getUserName()), input);
    loginstatus_call.enqueue(new Callback<Void>() {
      @Override public void onResponse(Call<Void> call, Response<Void> response) {
        customTrace.stop();
        if (response.isSuccessful() && response.code() == 200) {
          // Success moves on to the terms check, which reloads the stored user itself.
          checkAcceptTAC();
        } else if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
          MaintenanceDialogUtils maintenanceDialogUtils = new MaintenanceDialogUtils();
          maintenanceDialogUtils.showDialog(view.getContext());
        } else if (response.code() == 400) {
          try {
            // A 400 here always shows the wrong-credential message. No body is parsed.
            getWrongUserMsg();
          } catch (Exception e) {
            Log.v("Error", e.getMessage());
          }
        } else if (response.code() == 401) {
          //central blocked , navigate blocking info
          getCentralBlockedInfo();
        } else {
          onLoginFailure();
        }
      }

      @Override public void onFailure(Call<Void> call, Throwable t) {
        view.setShowLoadingUi(false);
        customTrace.stop();
        try {
          if (!NetworkUtil.isOnline(view.getContext())) {
            view.onError(0);
          } else if (call.isCanceled()) {
            Log.v("Login Status canceled", "Call was canceled");
          } else {
            onLoginFailure();
          }
        } catch (Exception e) {
          Log.e("Error", e.getMessage());
        }
      }
    });
    customTrace =
        FirebasePerformance.getInstance().newTrace(loginstatus_call.request().url().encodedPath());
    customTrace.start();
  }

  private void checkAcceptTAC() {
    view.setShowLoadingUi(true);
    ApiInterface apiService =
        new ApiClient().getClient().create(ApiInterface.class);

    // The user is decoded again from preferences. If it is now null, nothing is sent and the chain
    // stops.
    final LoginCredentials loginCredentials = getUser();
    if (loginCredentials != null) {
      tac_call = apiService.checkAcceptTAC("Bearer " + preferences.getAuthToken(), "hmx01",
          clearmasking(loginCredentials.getUserName()));
      tac_call.enqueue(new Callback<TACResponse>() {
        @Override public void onResponse(Call<TACResponse> call, Response<TACResponse> response) {
          customTrace.stop();
          if (response.body() != null && response.isSuccessful() && response.code() == 200) {
            // False means terms are not yet accepted, so the terms view replaces the
            // reset-password check.
            if (!response.body().getTermsAndConditions()) {
              view.showtacView();
            } else {
              checkIsResetPassword(loginCredentials);
            }
          } else if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
            MaintenanceDialogUtils maintenanceDialogUtils = new MaintenanceDialogUtils();
            maintenanceDialogUtils.showDialog(view.getContext());
          } else {
            // A failed terms check that is not a maintenance code does not block login; it
            // continues to the reset check.
            checkIsResetPassword(loginCredentials);
          }
        }

        @Override public void onFailure(Call<TACResponse> call, Throwable t) {
          view.setShowLoadingUi(false);
          customTrace.stop();
          if (!NetworkUtil.isOnline(view.getContext())) {
            view.onError(0);
          } else if (call.isCanceled()) {
            Log.v("TAV Check canceled", "Call was canceled");
          } else {
            onLoginFailure();
          }
        }
      });
      customTrace =
          FirebasePerformance.getInstance().newTrace(tac_call.request().url().encodedPath());
      customTrace.start();
    }
  }

  @Override
  public void initKeystore() {
    try {
      // Any failure to get the keystore, generator or cipher is rethrown unchecked, so setup has
      // no partial-success path.
      mKeyStore = KeyStore.getInstance("AndroidKeyStore");
    } catch (KeyStoreException e) {
      throw new RuntimeException("Failed to get an instance of KeyStore", e);
    }
    try {
      mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
    } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
      throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
    }
    Cipher cipher;
    try {
      // The transformation must match the block mode and padding given to the key in createKey, or
      // cipher.init would reject the key.
      cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
          + KeyProperties.BLOCK_MODE_CBC + "/"
          + KeyProperties.ENCRYPTION_PADDING_PKCS7);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
      throw new RuntimeException("Failed to get an instance of Cipher", e);
    }
    // Wraps the cipher before it is initialised. initCipher later initialises the same object, and
    // startListening hands it to the sensor.
    mCryptoObject = new FingerprintManager.CryptoObject(cipher);
    createKey();
    // Listening starts only when the key is still valid. On an invalidated key it is skipped
    // without telling the view.
    if (initCipher(cipher)) {
      startListening();
    }
  }

  @Override
  public void backAction() {
    // A call is cancelled only if it has been enqueued. Its onFailure then sees isCanceled and
    // only logs, unless the device is offline.
    if (fcm_call != null && fcm_call.isExecuted()) {
      fcm_call.cancel();
    }
    if (oauth_call != null && oauth_call.isExecuted()) {
      oauth_call.cancel();
    }
    if (loginstatus_call != null && loginstatus_call.isExecuted()) {
      loginstatus_call.cancel();
    }
    if (tac_call != null && tac_call.isExecuted()) {
      tac_call.cancel();
    }
    if (resetPasswordCall != null && resetPasswordCall.isExecuted()) {
      resetPasswordCall.cancel();
    }
  }

  /**
   * Initialize the {@link Cipher} instance with the created key in the {@link #createKey()}
   * method.
   *
   * @return {@code true} if initialization is successful, {@code false} if the lock screen has
   * been disabled or reset after the key was generated, or if a fingerprint got enrolled after
   * the key was generated.
   */
  private boolean initCipher(Cipher cipher) {
    try {
      mKeyStore.load(null);
      // Reads back the key that createKey generated under the same alias.
      SecretKey key = (SecretKey) mKeyStore.getKey("rsa_etrade", null);
      cipher.init(Cipher.ENCRYPT_MODE, key);
      return true;
    } catch (KeyPermanentlyInvalidatedException e) {
      // Thrown when the lock screen changed or, from Android N, a new fingerprint was enrolled
      // after the key was made.
      return false;
    } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
        | NoSuchAlgorithmException | InvalidKeyException e) {
      throw new RuntimeException("Failed to init Cipher", e);
    }
  }

  /**
   * Creates a symmetric key in the Android KeyStore which can only be used after the user has
   * authenticated with fingerprint.
   */
  private void createKey() {
    try {
      // Loading with null initialises the AndroidKeyStore, which has no file or password to read.
      mKeyStore.load(null);
      KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("rsa_etrade",
          KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
          .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
          .setUserAuthenticationRequired(true)
          .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

      // Enrollment invalidation is set only on API 24 and later, where the builder method exists.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        builder.setInvalidatedByBiometricEnrollment(true);
      }
      mKeyGenerator.init(builder.build());
      mKeyGenerator.generateKey();
    } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException
        | CertificateException | IOException e) {
      throw new RuntimeException(e);
    }
  }

  public int getAuthMethod() {
    return preferences.getUserAuthMethod();
  }

  private LoginCredentials getUser() {
    String encryptedValue = preferences.getUser();
    String decryptedValue = new EncryptData().decryptInput("user", encryptedValue);
    // Null if either the stored or decrypted value is null; otherwise the decrypted string is
    // mapped back to credentials.
    return encryptedValue != null && decryptedValue != null ? Mapping.unStringifyUser(decryptedValue) : null;
  }

  private void onLoginFailure() {
    // Shared end for unclassified failures: it hides the spinner and reports error 1.
    view.setShowLoadingUi(false);
    view.onError(1);
  }

  private String clearmasking(String username){
    return username;
  }


}
