/*
 * Checks the stored-user round trip: credentials turned into JSON by Mapping, encrypted by
 * EncryptData, then decrypted and parsed back. Also checks how each step fails.
 */
package com.zennelio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.zennelio.data.net.model.LoginCredentials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stored user is LoginCredentials as JSON, AES-encrypted with the password "user"
 * (encryptInput("user", json)); the PIN and fingerprint unlock read it back the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class MappingTest {

    @Test
    public void storedUserSurvivesEncryptionAndJsonWithShopIdAndClientSecret() {
        LoginCredentials original = new LoginCredentials("ana@shop.example", "s3cret");
        EncryptData encryptData = new EncryptData();

        String stored = encryptData.encryptInput("user", Mapping.stringifyUser(original));
        // Successful encryption must yield some non-empty text.
        assertNotEquals("", stored);
        LoginCredentials restored = Mapping.unStringifyUser(encryptData.decryptInput("user", stored));

        assertEquals("ana@shop.example", restored.getUserName());
        assertEquals("s3cret", restored.getPassword());
        // shopId and clientSecret are not passed to the constructor, yet whatever values it sets
        // must survive the round trip.
        assertEquals(original.getShopId(), restored.getShopId());
        assertEquals(original.getClientSecret(), restored.getClientSecret());
    }

    @Test
    public void wrongPasswordOrBrokenInputGivesNothing() {
        EncryptData encryptData = new EncryptData();
        String stored = encryptData.encryptInput("user", "{\"username\":\"ana\"}");
        // Decrypting with a different password yields the empty string instead of throwing; only
        // the password differs from the encryption call.
        assertEquals("", encryptData.decryptInput("other", stored));
        // Text that is not JSON gives null instead of an exception.
        assertNull(Mapping.unStringifyUser("not json"));
    }
}
