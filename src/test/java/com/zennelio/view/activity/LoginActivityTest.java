/*
 * Runs a full password login on the login screen against the backend. It checks that the login
 * button stays disabled until both username and password hold text. It then checks that a click
 * starts EtradeActivity.
 */
package com.zennelio.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.zennelio.R;
import com.zennelio.view.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // The login click talks to the backend, so the backend has to be running before the
        // activity is built.
        Screens.startBackend();
    }

    /** Login stays off until both fields are filled; right credentials open the storefront. */
    @Test
    public void passwordLoginOpensTheStorefront() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button login = activity.findViewById(R.id.btn_login);

        ((EditText) activity.findViewById(R.id.et_username)).setText("tienda.norte@example.com");
        // Only the username is filled in at this point, so the button must still be disabled.
        assertFalse(login.isEnabled());
        ((EditText) activity.findViewById(R.id.et_password)).setText("Cerveza#2024");
        assertTrue(login.isEnabled());
        Screens.click(login);

        // Waits for the activity the login starts and compares its component class, so any other
        // screen started after a successful login fails the test.
        assertEquals(EtradeActivity.class.getName(), Screens.awaitStarted(activity).getComponent().getClassName());
    }
}
