/*
 * Tests local notifications and shares on Robolectric. The paused main looper's clock is advanced
 * to bring due notifications up, and the shadow NotificationManager counts what is shown. Tapping
 * a notification is replayed as a new intent to the activity, whose Lua handler gets the
 * notification's payload. Both shares answer failed here.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

public class PushShareTest extends AppTestBase {

    private static ShadowNotificationManager notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    private static void waitSeconds(int seconds) {
        // idleFor runs the tasks that fall due within the given time on the paused main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aLocalNotificationIsShownInTimeAndOpeningItReachesTheLuaHandler() throws Exception {
        lua.registerNotificationHandler(10);
        lua.localNotification(60, "the table is open", 0, "", "{room = 8}");
        // 59 seconds is just short of the 60-second delay, so nothing may be shown yet.
        waitSeconds(59);
        assertEquals(0, notifications().size());
        waitSeconds(1);
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals("the table is open", shadowOf(shown).getContentText());

        // Delivering the PendingIntent's saved intent as a new intent stands in for the user
        // tapping the notification.
        controller.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals("{room = 8}", result(10));
    }

    @Test
    public void clearAllNotificationRemovesShownAndPendingOnes() {
        lua.localNotification(0, "shown", 0, "", "1");
        // Even a zero delay is posted, so the looper must idle once to show it.
        waitSeconds(0);
        lua.localNotification(30, "pending", 0, "", "2");
        assertEquals(1, notifications().size());
        lua.clearAllNotification();
        // Idling past the 30-second delay proves the pending notification was cancelled, not just
        // hidden.
        waitSeconds(60);
        assertEquals(0, notifications().size());
    }

    @Test
    public void eachShareReportsWhatItsSdkAnswered() throws Exception {
        lua.shareToWeiXin(0, "", "http://127.0.0.1/invite", "title", "desc", 11);
        assertEquals("failed", result(11));
        lua.shareToQQ(1, "title", "content", "", "http://127.0.0.1/invite", 12);
        assertEquals("failed", result(12));
    }
}
