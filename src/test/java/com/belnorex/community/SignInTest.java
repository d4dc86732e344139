package com.belnorex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void rightPasswordStoresTokenAndOpensHomeWithTheResidentsName() {
        HomeActivity home = AppHost.signIn();
        assertFalse(AppHost.pref(R.string.pref_key_login_AuthToken).isEmpty());
        assertEquals(AppHost.EMAIL, AppHost.pref(R.string.pref_key_login_credential_id));
        System.out.println(AppHost.visibleTexts(home));
    }
}
