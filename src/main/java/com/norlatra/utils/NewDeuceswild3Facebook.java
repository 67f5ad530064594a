/*
 * Bridges the game's JavaScript layer to the Facebook Android SDK for login, logout, profile and
 * friend queries, feed posting and the signing-key hash. The activity-create hook stores the
 * context and activity and builds the shared CallbackManager, so it must run before the methods
 * that read those static fields. Results go back asynchronously through Functions.callJsCallback
 * with the integer callback id the caller passed in, as JSON text or short strings such as
 * "failed", "0" or "1". Methods needing a permission first check the current access token. When it
 * lacks that permission, they register a login callback on the shared manager, start a login on
 * the UI thread, and on success re-enter the original request.
 */
package com.norlatra.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.ShareDialog;
import com.norlatra.NewDeuceswild3AppActivity;
import com.norlatra.tools.Functions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so one activity is served at a time, and calling the create hook again
 * replaces the context, activity and callback manager.
 */
public class NewDeuceswild3Facebook {
	private static Context context;
	private static NewDeuceswild3AppActivity mainActivity;
	private static ShareDialog shareDialog; 
	/**
	 * Login results reach the registered FacebookCallback objects only when
	 * newDeuceswild3OnActivityResult forwards the activity result to this manager.
	 */
	private static CallbackManager callbackManager;

	/*            Activity         */
	public static void newDeuceswild3OnActivityCreate(Context newDeuceswild3Context, final NewDeuceswild3AppActivity newDeuceswild3Activity) {
		context = newDeuceswild3Context;
		mainActivity = newDeuceswild3Activity;
		// A new manager is made on each activity creation, so callbacks registered on an earlier
		// manager are no longer reached.
		callbackManager = CallbackManager.Factory.create();
	}

	public static void newDeuceswild3OnActivityResult(int requestCode, int resultCode, Intent data) {
		// Must be called from the activity's onActivityResult; without it, none of the login flows
		// below would answer their JS callback.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/*			Game Friends 		*/
	public static void newDeuceswild3GetGameFriendsList(final int picSize, final int callback)
	{
		// Without user_friends, this logs in asking for it and, when the login grants it, re-enters
		// this method. Cancel, error or a declined permission replies "failed".
		if (!newDeuceswild3IsPermissionGranted("user_friends")) {
			Log.d("Deuces Wild", "no user_friends permission");
			newDeuceswild3LoginWithFriendsPermissionGame(picSize, callback);
			return;
		}
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken == null)
		{
			Functions.callJsCallback(mainActivity, callback,"failed");
			return;
		}
		GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
					@Override
					public void onCompleted(JSONArray jsonArray, GraphResponse response) {
						// The whole response JSON, with its "data" array, is passed on rather than
						// the parsed array. A response without a JSON body reports an empty data
						// list, so JS always receives the same shape.
						JSONObject jsonObject = response.getJSONObject();
						if(jsonObject != null)
						{
							Functions.callJsCallback(mainActivity,callback, jsonObject.toString());
						}
						else
						{
							Functions.callJsCallback(mainActivity,callback, "{\"data\": []}");
						}
					}
				});
		Bundle parameters = new Bundle();
		// For example, picSize 50 gives "picture.width(50).height(50),name", asking for a 50x50
		// picture and the name of each friend.
		parameters.putString("fields", "picture.width("+Integer.toString(picSize)+").height("+ Integer.toString(picSize)+"),name");
		request.setParameters(parameters);
		request.executeAsync();
	}
	/**
	 * Same flow as the game-friends list but against the /me/invitable_friends graph path. A login
	 * started here re-enters this method instead.
	 */
	public static void newDeuceswild3GetInvitableFriendsList(final int picSize, final int callback)
	{
		if (!newDeuceswild3IsPermissionGranted("user_friends")) {
			Log.d("Deuces Wild", "no user_friends permission");
			newDeuceswild3LoginWithFriendsPermissionInvitable(picSize, callback);
			return;
		}
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken == null)
		{
			Functions.callJsCallback(mainActivity, callback,"failed");
			return;
		}
		GraphRequest request = GraphRequest.newGraphPathRequest(
				accessToken,
				"/me/invitable_friends",
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						JSONObject jsonObject = response.getJSONObject();
						if(jsonObject != null)
						{
							Functions.callJsCallback(mainActivity,callback, jsonObject.toString());
						}
						else
						{
							Functions.callJsCallback(mainActivity,callback, "{\"data\": []}");
						}
					}
				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "picture.width("+Integer.toString(picSize)+").height("+ Integer.toString(picSize)+"),name");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Runs on the UI thread because the login screen is launched from the activity. onSuccess
	 * rechecks the permission because the user can finish the login while declining user_friends;
	 * only a granted permission re-enters the list request, so a decline ends with "failed"
	 * instead of another login.
	 */
	private static void newDeuceswild3LoginWithFriendsPermissionGame(final int picSize, final int callback) {
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				LoginManager.getInstance().registerCallback(callbackManager,
						new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(LoginResult loginResult) {
								if (newDeuceswild3IsPermissionGranted("user_friends")) {
									newDeuceswild3GetGameFriendsList(picSize, callback);
								} else {
									Functions.callJsCallback(mainActivity,callback, "failed");
								}
							}

							@Override
							public void onCancel() {
								Functions.callJsCallback(mainActivity,callback, "failed");
							}

							@Override
							public void onError(FacebookException exception) {
								Functions.callJsCallback(mainActivity,callback, "failed");
							}
						});

				// The callback is registered before the login starts, so the login result has a
				// handler to reach.
				LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("user_friends"));
			}});
	}

	/**
	 * Mirror of the game-friends login, but a successful grant re-enters the invitable-friends
	 * request.
	 */
	private static void newDeuceswild3LoginWithFriendsPermissionInvitable(final int picSize, final int callback) {
		mainActivity.runOnUiThread(new Runnable() {
								   public void run() {
									   LoginManager.getInstance().registerCallback(callbackManager,
											   new FacebookCallback<LoginResult>() {
												   @Override
												   public void onSuccess(LoginResult loginResult) {
													   if (newDeuceswild3IsPermissionGranted("user_friends")) {
														   newDeuceswild3GetInvitableFriendsList(picSize, callback);
													   } else {
														   Functions.callJsCallback(mainActivity,callback, "failed");
													   }
												   }

												   @Override
												   public void onCancel() {
													   Functions.callJsCallback(mainActivity,callback, "failed");
												   }

												   @Override
												   public void onError(FacebookException exception) {
													   Functions.callJsCallback(mainActivity,callback, "failed");
												   }
											   });

									   LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("user_friends"));
								   }});
	}

	/**
	 * Computes a Base64 SHA-1 digest of each signing certificate and logs each one, but returns
	 * only the last. If the package lookup or the digest algorithm fails, the empty string is
	 * returned. Base64.DEFAULT ends the text with a newline, which stays in the returned value.
	 */
	public static String newDeuceswild3FacebookHash() {
		String keyHash = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("NewDeuceswild3Facebook KeyHash:", keyHash);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		return keyHash;
	}

	/**
	 * Runs the profile request on the UI thread. Without a token, the callback gets "{}". An
	 * exception is only printed, in which case the callback may never be answered.
	 */
	public static void newDeuceswild3GetCurrentData(final int callback) {
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					newDeuceswild3GetProfile(callback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
	}

	/**
	 * Logging out first makes each call show a fresh login instead of reusing the current token.
	 * Cancel and error both answer "{}", the same shape newDeuceswild3GetProfile sends when there
	 * is no token.
	 */
	public static void newDeuceswild3Login(final int callback) {
		Log.i("Deuces Wild", "Enter facebookLogin  "+mainActivity);
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					LoginManager.getInstance().logOut();
					LoginManager.getInstance().registerCallback(callbackManager,
							new FacebookCallback<LoginResult>() {
								@Override
								public void onSuccess(LoginResult loginResult) {
									Log.i("Deuces Wild", "NewDeuceswild3Facebook newDeuceswild3Login success");
									newDeuceswild3GetProfile(callback);
								}

								@Override
								public void onCancel() {
									Log.i("Deuces Wild", "NewDeuceswild3Facebook newDeuceswild3Login cancel");
									JSONObject object = new JSONObject();
									Functions.callJsCallback(mainActivity, callback,object.toString());
								}

								@Override
								public void onError(FacebookException exception) {
									Log.i("Deuces Wild", "NewDeuceswild3Facebook newDeuceswild3Login error");
									JSONObject object = new JSONObject();
									Functions.callJsCallback(mainActivity, callback,object.toString());
								}
							});
				} catch (Exception e){
					e.printStackTrace();
				}
				// This line sits outside the try, so the login still starts if registering the
				// callback threw, and its result then has no handler here.
				LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("public_profile", "email"));

			}});
	}

	/**
	 * org.json drops a key whose put value is null, so a profile without a middle name gives JSON
	 * with no middleName key at all.
	 */
	private static String newDeuceswild3GetUserInfo(Profile profile) {
		JSONObject data = new JSONObject();

		try {
			data.put("id", profile.getId());
			data.put("name", profile.getName());
			data.put("firstName", profile.getFirstName());
			data.put("lastName", profile.getLastName());
			data.put("middleName", profile.getMiddleName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.toString();
	}

	private static void newDeuceswild3GetProfile(final int callback) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// With no token, the callback is answered at once with "{}" and no request is made.
		if (accessToken == null) {
			JSONObject data = new JSONObject();
			Functions.callJsCallback(mainActivity, callback,data.toString());
			return;
		}
		GraphRequest request = GraphRequest.newMeRequest(
				accessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(
							JSONObject object,
							GraphResponse response) {
						Log.i("Deuces Wild", response.toString());
						// A failed request has no object; report an empty one
						if (object == null) {
							object = new JSONObject();
						}
						Functions.callJsCallback(mainActivity, callback,object.toString());
					}
				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id, name, first_name, last_name, email, gender, birthday");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Only the path part of the URI is returned, without its scheme, host or query.
	 */
	public static String newDeuceswild3GetProfilePicURI(int width, int height) {
		return Profile.getCurrentProfile().getProfilePictureUri(width, height).getPath();
	}

	/**
	 * Any current token counts as logged in, expired or not; unlike
	 * newDeuceswild3IsPermissionGranted, expiry is not tested here.
	 */
	public static boolean newDeuceswild3IsLogin() {
		return AccessToken.getCurrentAccessToken() != null;
	}

	/**
	 * An expired or missing token counts as lacking every permission. Only granted permissions
	 * appear in getPermissions, so a declined one fails this check.
	 */
	private static boolean newDeuceswild3IsPermissionGranted(String permissionName) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && !accessToken.isExpired()
				&& accessToken.getPermissions().contains(permissionName);
	}

	/**
	 * Every login outcome, including cancel and error, continues into newDeuceswild3Share. That
	 * method rechecks publish_actions and answers "0" when it is still missing, so the JS callback
	 * is answered on each outcome.
	 */
	private static void newDeuceswild3LoginWithPublishPermission(final Bundle params, final int callback) {
		mainActivity.runOnUiThread(new Runnable() {
									   public void run() {
										   LoginManager.getInstance().registerCallback(callbackManager,
												   new FacebookCallback<LoginResult>() {
													   @Override
													   public void onSuccess(LoginResult loginResult) {
														   Log.i("Deuces Wild", "NewDeuceswild3Facebook newDeuceswild3Login with public_actions success");
														   newDeuceswild3Share(params, callback);
													   }

													   @Override
													   public void onCancel() {
														   Log.i("Deuces Wild", "NewDeuceswild3Facebook newDeuceswild3Login with public_actions cancel");
														   newDeuceswild3Share(params, callback);
													   }

													   @Override
													   public void onError(FacebookException exception) {
														   Log.i("Deuces Wild", "NewDeuceswild3Facebook newDeuceswild3Login with public_actions error");
														   newDeuceswild3Share(params, callback);
													   }
												   });
										   LoginManager.getInstance().logInWithPublishPermissions(mainActivity, Arrays.asList("publish_actions"));
									   }});
	}

	/**
	 * Posts the bundle to /me/feed with the current token. The callback gets "1" when the response
	 * has no error, and "0" when the permission is missing or the Graph call reports an error.
	 */
	private static void newDeuceswild3Share(Bundle params, final int callback)
	{
		if(!newDeuceswild3IsPermissionGranted("publish_actions"))
		{
			Functions.callJsCallback(mainActivity,callback,"0");
			return;
		}
		Log.d("Deuces Wild", "call newDeuceswild3Share");
		Log.d("Deuces Wild", params.toString());
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// The token is non-null here because the permission check above requires one.
		Log.d("Deuces Wild", accessToken.getPermissions().toString());
		GraphRequest request = new GraphRequest(
				accessToken,
				"/me/feed",
				params,
				HttpMethod.POST,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
			            /* handle the result */
						Log.d("Deuces Wild", response.toString());
						String success = "1";
						if (response.getError() != null) {
							success = "0";
						}
						Functions.callJsCallback(mainActivity, callback, success);
					}
				});
		request.executeAsync();
	}

	/**
	 * params must be JSON text. getString throws on the first missing key, which the empty catch
	 * swallows, so keys before it stay in the Bundle and later ones are skipped. For example, JSON
	 * with link and message but no title posts only link and message, and invalid JSON posts an
	 * empty Bundle.
	 */
	public static void newDeuceswild3Post(String params,final int callback) {
		Log.d("Deuces Wild","call newDeuceswild3Post");
		Bundle param = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(params);
			param.putString("link", jsonObject.getString("link"));
			param.putString("message", jsonObject.getString("message"));
			param.putString("title", jsonObject.getString("title"));
			param.putString("description", jsonObject.getString("description"));
			param.putString("caption", jsonObject.getString("caption"));
			param.putString("picture", jsonObject.getString("picture"));
		} catch (Exception e) { }

		if (!newDeuceswild3IsPermissionGranted("publish_actions")) {
			Log.d("Deuces Wild", "no permission");
			newDeuceswild3LoginWithPublishPermission(param,callback);
		} else {
			Log.d("Deuces Wild", "newDeuceswild3Post");
			newDeuceswild3Share(param,callback);
		}
	}

	/**
	 * The login is cleared on the UI thread; the callback id is never answered.
	 */
	public static void newDeuceswild3Logout(final int callback) {
		mainActivity.runOnUiThread(new Runnable() {
									   public void run() {
										   LoginManager.getInstance().logOut();
										   Log.i("Deuces Wild", "NewDeuceswild3Facebook Logout");
									   }});

	}
}
