/*
 * Runs WSRequest tasks directly, with no screen, and checks their return codes for sign-up,
 * tokens, Facebook sign-in and paged lists. Each task goes through call(), which registers a
 * listener, executes the task and idles the looper until the reply lands in an array. Credentials
 * are sent as a SHA-1 hash of email plus password, built by hash(), so a one-letter change in the
 * password gives a different hash and a refused sign-in.
 */
package com.belnorex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.DataEncription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vcservice.VCService;

/** The request layer without a screen: its tasks, through the one static listener, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    static {
        // Started once, in the class's static initialiser, before any test runs.
        VCService.start();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private static WSOutput call(AsyncTask<Object, Object, WSOutput> task) {
        // A one-element array lets the lambda hand the reply back.
        WSOutput[] reply = new WSOutput[1];
        // The listener is set before execute so the reply cannot arrive unheard; each call
        // replaces the previous listener.
        new WSRequest().setOnCallbackListener(output -> reply[0] = output);
        task.execute();
        // Fails the test if no reply comes in time.
        assertTrue(AppHost.idleUntil(() -> reply[0] != null));
        return reply[0];
    }

    private static String hash(String email, String password) throws Exception {
        return DataEncription.GenerateSHA1Hash(email + password);
    }

    @Test
    public void signUpThenSignInAndAWrongPasswordIsRefused() throws Exception {
        String email = "newcomer@example.com";
        WSOutput signUp = call(new WSRequest.UserSignUp(context, email, "Nadia", "Yusof", "Welcome#1", true, 2));
        assertEquals("UserSignUp", signUp.MethodName);
        assertEquals(WSOutput.Code.Success.getCode(), signUp.ReturnCode);
        // Signing up a second time with the same email is refused.
        assertNotEquals(WSOutput.Code.Success.getCode(), call(new WSRequest.UserSignUp(context, email, "Nadia", "Yusof", "Welcome#1", true, 2)).ReturnCode);

        WSOutput token = call(new WSRequest.GetToken(context, email, hash(email, "Welcome#1")));
        assertEquals(WSOutput.Code.Success.getCode(), token.ReturnCode);
        // A successful GetToken carries the token string in ReturnData, and CheckToken accepts it.
        assertEquals(WSOutput.Code.Success.getCode(), call(new WSRequest.CheckToken(context, token.ReturnData.toString())).ReturnCode);

        WSOutput wrong = call(new WSRequest.GetToken(context, email, hash(email, "welcome#1")));
        assertNotEquals(WSOutput.Code.Success.getCode(), wrong.ReturnCode);
        // A refused sign-in comes with a non-empty error message.
        assertTrue(wrong.ErrorMessage.length() > 0);
    }

    @Test
    public void unknownTokenHasExpiredAndRefreshTokenGivesAWorkingOne() throws Exception {
        // An unknown token reports AuthTokenExpired, both from CheckToken and from a list request
        // that needs a token.
        assertEquals(WSOutput.Code.AuthTokenExpired.getCode(), call(new WSRequest.CheckToken(context, "not-a-token")).ReturnCode);
        assertEquals(WSOutput.Code.AuthTokenExpired.getCode(), call(new WSRequest.GetNotificationList(context, "not-a-token", 1)).ReturnCode);

        WSOutput refreshed = call(new WSRequest.RefreshToken(context, AppHost.EMAIL, hash(AppHost.EMAIL, AppHost.PASSWORD), ""));
        assertEquals(WSOutput.Code.Success.getCode(), refreshed.ReturnCode);
        assertEquals(WSOutput.Code.Success.getCode(), call(new WSRequest.CheckToken(context, refreshed.ReturnData.toString())).ReturnCode);
        // RefreshToken with a wrong password hash is refused.
        assertNotEquals(WSOutput.Code.Success.getCode(), call(new WSRequest.RefreshToken(context, AppHost.EMAIL, hash(AppHost.EMAIL, "nope"), "")).ReturnCode);
    }

    @Test
    public void facebookSignInGivesATokenForAHeldUser() {
        WSOutput facebook = call(new WSRequest.GetFacebookToken(context, "fb-access", "", "Aina", "Rahman", AppHost.EMAIL, "female", ""));
        assertEquals("GetFacebookLoginToken", facebook.MethodName);
        assertEquals(WSOutput.Code.Success.getCode(), facebook.ReturnCode);
        // The reply's JSON includes the signed-in user's email.
        assertTrue(facebook.ReturnJsonData.contains(AppHost.EMAIL));
        assertEquals(WSOutput.Code.Success.getCode(), call(new WSRequest.CheckToken(context, facebook.ReturnData.toString())).ReturnCode);
    }

    @Test
    public void pagedListEndsWithNoRecordFound() throws Exception {
        String token = call(new WSRequest.GetToken(context, AppHost.EMAIL, hash(AppHost.EMAIL, AppHost.PASSWORD))).ReturnData.toString();
        WSOutput first = call(new WSRequest.GetNotificationList(context, token, 1));
        assertEquals(WSOutput.Code.Success.getCode(), first.ReturnCode);
        // A full page holds 10 notifications.
        assertEquals(10, first.NotificationList.size());
        int page = 2;
        WSOutput next;
        // Fetches later pages until one fails; each successful page must be non-empty.
        while ((next = call(new WSRequest.GetNotificationList(context, token, page))).ReturnCode == WSOutput.Code.Success.getCode()) {
            assertTrue(next.NotificationList.size() > 0);
            page++;
        }
        // Running off the end is reported as NoRecordFound, and at least page 2 succeeded first.
        assertEquals(WSOutput.Code.NoRecordFound.getCode(), next.ReturnCode);
        assertTrue(page > 2);
    }
}
