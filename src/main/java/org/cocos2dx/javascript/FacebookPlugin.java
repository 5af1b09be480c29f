/*
 * Bridges Facebook login between native game code and the Android SDK through one shared instance.
 * init must run first to store the activity and GL view and to register the login callback. Each
 * outcome goes back through nativeOnLoginFinished on the GL thread: 0 for success, 1 for cancel
 * and 2 for error.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class  FacebookPlugin {
    /**
     * Created eagerly, so getInstance never returns null, but its fields stay null until init
     * runs.
     */
    private static FacebookPlugin instance = new FacebookPlugin();
    private CallbackManager callbackManager;
    private Activity activity = null;
    private GLSurfaceView gameSurfaceView = null;
    public static FacebookPlugin getInstance(){
        return instance;
    }
    public void init(Activity a, GLSurfaceView glView){
        activity = a;
        gameSurfaceView = glView;
        // The callback manager only receives SDK results if the activity forwards them through
        // onActivityResult below.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult ) {
                Log.d("tagSuccess", "ThanhCong");
                onLoginFinished(0, loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken());

            }

            @Override
            public void onCancel() {
                Log.d("tagCancel", "CancelRoi");
                onLoginFinished(1, null, null);
            }

            @Override
            public void onError(FacebookException error) {
               Log. d("tagError",error.toString());
                onLoginFinished(2, null, null);
            }
        });
    }

    /**
     * Does nothing before init. It runs on the UI thread because the SDK login flow starts an
     * activity, and an existing current token is reported as success at once with no dialog.
     */
    public void login(){
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if (accessToken != null) {
                        onLoginFinished(0, accessToken.getUserId(), accessToken.getToken());
                    }
                    else {
                        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));

                    }
                }
            });
        }
    }
    /**
     * Queues the result onto the GL thread so native code is called from the renderer thread;
     * results are dropped if init got no view.
     */
    private void onLoginFinished(final int returnCode, final String userId, final String accessToken){
        if(gameSurfaceView != null){
            gameSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnLoginFinished(returnCode, userId, accessToken);
                }
            });
        }
    }
    public void logout(){
        Log.d("deptrai", "LogoutDaynhe");
        // Clearing the current token as well makes the next login start the SDK flow instead of
        // reusing a stored token.
        LoginManager.getInstance().logOut();
         AccessToken.setCurrentAccessToken( null );
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            Log.d("Tag ", requestCode + " + " + resultCode + " + " + data);
        }
    }
    /**
     * Static entry points for native code, which reach the shared instance.
     */
    public static void jniLogin(){
        FacebookPlugin.getInstance().login();
    }
    public static void jniLogout(){
        FacebookPlugin.getInstance().logout();
    }
    private native void nativeOnLoginFinished(int returnCode, String userId, String accessToken);
}
