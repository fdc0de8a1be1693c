/*
 * Hosts the Cocos2d-x game and keeps one platform-utils object for its whole life. onCreate sets
 * that object up against the Application, then every lifecycle, new-intent, activity-result and
 * configuration call is passed on to it. Notification params are read from the launch intent and
 * from each new intent. On the way up super runs first; on the way down the utils run before
 * super.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.plugins.XGPush;

/**
 * The game's activity: it sets up the platform utils that Lua reaches through
 * IPlatUtils.getInstance() and hands each lifecycle call on to them.
 */
public class AppActivity extends Cocos2dxActivity {
    private final PlatUtilsForLua platUtils = new PlatUtilsForLua();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Runs before platUtils.onCreate(this) so the utils are set up before the first
            // lifecycle call reaches them.
            platUtils.initAppliction(getApplication());
        } catch (Exception e) {
            // Without its manifest settings and plugins the game can't run.
            throw new RuntimeException(e);
        }
        platUtils.onCreate(this);
        // A cold start from a notification brings its params only in the launch intent, so the
        // launch intent is checked here as well as in onNewIntent.
        receiveNotification(getIntent());
    }

    /** A notification that opened the game carries its params for the Lua handler. */
    private void receiveNotification(Intent intent) {
        String params = intent.getStringExtra(XGPush.EXTRA_PARAMS);
        // Intents without the extra, such as an ordinary launcher start, pass nothing on.
        if (params != null)
            platUtils.receiveNotification(params);
    }

    public static View getContentView() {
        // Finds the framework's content root in whatever getContext() returns; the cast assumes
        // that context is an Activity.
        return ((Activity) getContext()).findViewById(android.R.id.content);
    }

    @Override
    protected void onStart() {
        super.onStart();
        platUtils.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        platUtils.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        platUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        // The utils hear of the pause before the activity itself pauses, the reverse of the
        // start-up order.
        platUtils.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        platUtils.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        platUtils.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps later getIntent() reads pointing at the newest intent rather than the
        // one the activity was first started with.
        setIntent(intent);
        platUtils.onNewIntent(this, intent);
        receiveNotification(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        platUtils.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        platUtils.onConfigurationChanged(newConfig);
    }
}
