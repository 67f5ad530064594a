/*
 * Drives the Facebook calls through InvokeHelper and NewDeuceswild3Facebook. Host.answerLogin
 * plays the login screen and returns a user's JSON, or null to cancel. Answers are then read with
 * Host.awaitJs. A call that needs a permission the user has not yet granted opens the login screen
 * again first, so each such test answers that screen before awaiting. ANN's friends are 1002 and
 * 1003. Logging in BO (1002) earlier makes Bo an app user, which is how the game friends and
 * invitable friends lists split.
 */
package com.norlatra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.norlatra.Host;
import com.norlatra.InvokeHelper;
import com.norlatra.NewDeuceswild3AppActivity;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewDeuceswild3FacebookTest {

    private static final String ANN = "{\"id\":\"1001\",\"name\":\"Ann Lee\",\"first_name\":\"Ann\",\"last_name\":\"Lee\","
            + "\"email\":\"ann@example.com\",\"friends\":[{\"id\":\"1002\",\"name\":\"Bo Park\"},{\"id\":\"1003\",\"name\":\"Cy Diaz\"}]}";
    private static final String BO = "{\"id\":\"1002\",\"name\":\"Bo Park\",\"first_name\":\"Bo\",\"last_name\":\"Park\"}";

    /**
     * This helper logs a user in on the current activity using callback id 80, which the tests
     * keep for this helper only.
     */
    private static NewDeuceswild3AppActivity logIn(String user) throws Exception {
        NewDeuceswild3AppActivity activity = (NewDeuceswild3AppActivity) NewDeuceswild3AppActivity.getContext();
        InvokeHelper.bindFacebook(80);
        Host.answerLogin(activity, user);
        Host.awaitJs(80);
        return activity;
    }

    @Test
    public void bindFacebookAnswersTheProfile() throws Exception {
        NewDeuceswild3AppActivity activity = Host.start().get();
        InvokeHelper.bindFacebook(8);
        Host.answerLogin(activity, ANN);
        JSONObject me = new JSONObject(Host.awaitJs(8));
        assertEquals("1001", me.getString("id"));
        assertEquals("Ann", me.getString("first_name"));
        assertEquals("ann@example.com", me.getString("email"));
        // The friends field in the user JSON is not part of the profile that is answered.
        assertFalse(me.has("friends"));
    }

    @Test
    public void stateCallsAnswerForTheLoggedInUser() throws Exception {
        Host.start();
        NewDeuceswild3AppActivity activity = logIn(ANN);
        NewDeuceswild3Facebook.newDeuceswild3GetCurrentData(9);
        assertEquals("Ann Lee", new JSONObject(Host.awaitJs(9)).getString("name"));
        assertTrue(NewDeuceswild3Facebook.newDeuceswild3IsLogin());
        // The URI is built from the user's id alone; the 50 by 50 size does not appear in it.
        assertEquals("/1001/picture", NewDeuceswild3Facebook.newDeuceswild3GetProfilePicURI(50, 50));
        byte[] signature = activity.getPackageManager().getPackageInfo("com.norlatra", PackageManager.GET_SIGNATURES)
                .signatures[0].toByteArray();
        // The expected value is the Base64 of the SHA-1 of the first package signature.
        // java.util.Base64 adds no line end, so a newline is appended to match the app's answer.
        String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(signature)) + "\n";
        assertEquals(hash, NewDeuceswild3Facebook.newDeuceswild3FacebookHash());
        NewDeuceswild3Facebook.newDeuceswild3Logout(10);
        assertFalse(NewDeuceswild3Facebook.newDeuceswild3IsLogin());
    }

    @Test
    public void friendListsAskForUserFriendsFirstAndSplitAppUsersFromInvitable() throws Exception {
        Host.start();
        logIn(BO);
        NewDeuceswild3AppActivity activity = logIn(ANN);
        NewDeuceswild3Facebook.newDeuceswild3GetGameFriendsList(100, 11);
        // The friend list first asks for user_friends, which opens the login screen again.
        Host.answerLogin(activity, ANN);
        JSONArray friends = new JSONObject(Host.awaitJs(11)).getJSONArray("data");
        assertEquals(1, friends.length());
        assertEquals("Bo Park", friends.getJSONObject(0).getString("name"));
        // The size argument of 100 sets both the width and the height in the picture URL.
        assertEquals("https://graph.facebook.com/1002/picture?width=100&height=100",
                friends.getJSONObject(0).getJSONObject("picture").getJSONObject("data").getString("url"));
        NewDeuceswild3Facebook.newDeuceswild3GetInvitableFriendsList(100, 12);
        JSONArray invitable = new JSONObject(Host.awaitJs(12)).getJSONArray("data");
        assertEquals(1, invitable.length());
        assertEquals("Cy Diaz", invitable.getJSONObject(0).getString("name"));
    }

    @Test
    public void postAsksForPublishActionsFirstAndAnswers1() throws Exception {
        Host.start();
        NewDeuceswild3AppActivity activity = logIn(ANN);
        NewDeuceswild3Facebook.newDeuceswild3Post("{\"link\":\"l\",\"message\":\"Royal flush!\"}", 13);
        // Posting first asks for publish_actions through the login screen. A successful post
        // answers "1".
        Host.answerLogin(activity, ANN);
        assertEquals("1", Host.awaitJs(13));
    }

    @Test
    public void canceledLoginsAnswerEmptyFailedOrZero() throws Exception {
        NewDeuceswild3AppActivity activity = Host.start().get();
        InvokeHelper.bindFacebook(14);
        // A null user cancels the login. Both the bind and the later current-data call then answer
        // "{}".
        Host.answerLogin(activity, null);
        assertEquals("{}", Host.awaitJs(14));
        NewDeuceswild3Facebook.newDeuceswild3GetCurrentData(15);
        assertEquals("{}", Host.awaitJs(15));

        logIn(ANN);
        NewDeuceswild3Facebook.newDeuceswild3GetGameFriendsList(100, 16);
        // Canceling the permission screen makes the friend list answer "failed" and the post
        // answer "0".
        Host.answerLogin(activity, null);
        assertEquals("failed", Host.awaitJs(16));
        NewDeuceswild3Facebook.newDeuceswild3Post("{}", 17);
        Host.answerLogin(activity, null);
        assertEquals("0", Host.awaitJs(17));
    }

    /** The login screen answers OK for Ann, with every asked permission declined. */
    private static void declinePermissions(Activity activity) {
        // The screen that the app started for a result is answered with an empty
        // granted-permissions list.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK,
                new Intent().putExtra("user", ANN).putStringArrayListExtra("permissions", new ArrayList<String>()));
    }

    @Test
    public void friendListsAnswerFailedWhenTheUserDeclinesUserFriends() throws Exception {
        NewDeuceswild3AppActivity activity = Host.start().get();
        logIn(ANN);
        NewDeuceswild3Facebook.newDeuceswild3GetGameFriendsList(100, 18);
        declinePermissions(activity);
        assertEquals("failed", Host.awaitJs(18));
        NewDeuceswild3Facebook.newDeuceswild3GetInvitableFriendsList(100, 19);
        declinePermissions(activity);
        assertEquals("failed", Host.awaitJs(19));
        // After a decline, no further login screen was started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
