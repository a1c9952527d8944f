/*
 * Tests the unlock dialogs that guard the storefront. With no PIN stored, the PIN is typed twice
 * and stored signed by EtradeKeystore, and fingerprint is offered when a finger is enrolled. With
 * a PIN stored, the wrong PIN is refused, and the right PIN or a matching finger signs in again
 * for a new token. After any unlock, the intro slider follows.
 */
package com.zennelio.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;


import com.zennelio.R;
import com.zennelio.utils.EtradeKeystore;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.Screens;
import com.zennelio.view.activity.EtradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class LockDialogFragmentTest {

    /**
     * Enters the whole PIN by setting the text at once, so the dialog has to react to the text
     * change rather than to key presses.
     */
    private static void type(LockDialogFragment dialog, String pin) {
        ((EditText) dialog.requireView().findViewById(R.id.pinView)).setText(pin);
        // The condition is true from the start, so this wait ends at its first check; it is called
        // only for the work Screens.await does before that check.
        Screens.await("idle", () -> true);
    }

    /** With no PIN yet the PIN is typed twice and stored signed by the keystore; with a finger enrolled, the fingerprint is offered. */
    @Test
    public void pinSetUpStoresTheSignedPinAndOffersTheFingerprint() throws Exception {
        SharedPrefsUtils prefs = Storefront.signIn();
        // Storefront.sensor detects the hardware and enrolls one finger before the activity opens,
        // so the fingerprint offer can appear after the PIN is created.
        Storefront.sensor();
        EtradeActivity activity = Storefront.open(new Intent());
        CreatePinFragment create = Storefront.awaitDialog(activity, CreatePinFragment.class);
        // The first entry is 1357 and the confirmation is 2468, so the dialog must show the
        // mismatch text and start over.
        type(create, "1357");
        type(create, "2468");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pin_mismatch),
                ((TextView) create.requireView().findViewById(R.id.pin_subtitle)).getText().toString());
        // The same PIN typed twice completes the setup.
        type(create, "1357");
        type(create, "1357");

        assertTrue(prefs.userHasPin());
        // A new EtradeKeystore still verifies the stored value, so the signing key must live in
        // the device keystore rather than in the dialog's own instance.
        EtradeKeystore keystore = new EtradeKeystore(RuntimeEnvironment.getApplication(), new LogUtil());
        // The stored value is a signature over the PIN, not the PIN itself; it verifies 1357 and
        // rejects 2468.
        assertNotEquals("1357", prefs.getUserPin());
        assertTrue(keystore.verifyData("1357", prefs.getUserPin()));
        assertFalse(keystore.verifyData("2468", prefs.getUserPin()));

        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the fingerprint offer stores auth method 2.
        Screens.click(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(2, prefs.getUserAuthMethod());
        Storefront.awaitDialog(activity, IntroSliderFragment.class);
    }

    /** The next start asks for the PIN: a wrong one is refused, the right one signs in again without the password. */
    @Test
    public void pinUnlockRefusesAWrongPinAndSignsInSilentlyWithTheRightOne() throws Exception {
        SharedPrefsUtils prefs = Storefront.signIn();
        // Storefront.storePin leaves the PIN as the create-PIN dialog would, so the next start
        // opens the PIN unlock.
        Storefront.storePin(prefs, "1357");
        String token = prefs.getAuthToken();
        EtradeActivity activity = Storefront.open(new Intent());
        LoginPinFragment unlock = Storefront.awaitDialog(activity, LoginPinFragment.class);

        type(unlock, "0000");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wrong_pin),
                ((TextView) unlock.requireView().findViewById(R.id.pin_subtitle)).getText().toString());
        // A wrong PIN must not sign in, so the token from the first sign-in is unchanged.
        assertEquals(token, prefs.getAuthToken());

        type(unlock, "1357");
        Storefront.awaitDialog(activity, IntroSliderFragment.class);
        // The right PIN signs in again without the password, which issues a new token.
        assertNotEquals(token, prefs.getAuthToken());
        assertFalse(unlock.isAdded());
    }

    /** With fingerprint chosen, a failing touch shows the error, a matching one signs in; "use PIN" switches for good. */
    @Test
    public void fingerprintUnlockSignsInOnAMatchAndCanSwitchToThePin() throws Exception {
        SharedPrefsUtils prefs = Storefront.signIn();
        Storefront.storePin(prefs, "1357");
        // Method 2 makes the next start open the fingerprint dialog instead of the PIN.
        prefs.preferencesPreferredAuth(2);
        ShadowFingerprintManager sensor = Storefront.sensor();
        EtradeActivity activity = Storefront.open(new Intent());
        FingerprintFragment finger = Storefront.awaitDialog(activity, FingerprintFragment.class);

        // A failed touch keeps the dialog open and shows the not-recognized text; the following
        // success unlocks.
        sensor.authenticationFails();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fingerprint_not_recognized),
                ((TextView) finger.requireView().findViewById(R.id.fingerprint_description)).getText().toString());
        sensor.authenticationSucceeds();
        Storefront.awaitDialog(activity, IntroSliderFragment.class);
        assertFalse(finger.isAdded());

        // Next start: "use PIN" instead.
        activity = Storefront.open(new Intent());
        finger = Storefront.awaitDialog(activity, FingerprintFragment.class);
        Screens.click(finger.requireView().findViewById(R.id.cancel_btn));
        Storefront.awaitDialog(activity, LoginPinFragment.class);
        // Cancel stores method 1, so later starts ask for the PIN until it is changed again.
        assertEquals(1, prefs.getUserAuthMethod());
    }
}
