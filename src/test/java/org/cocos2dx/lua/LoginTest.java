package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vivo.unionsdk.open.VivoUnionSDK;

import org.cocos2dx.plugins.IPluginBase;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginTest extends AppTestBase {
    /**
     * Function ids for guestLogin start at 100, clear of the ids 10 to 19 that the tests pick by
     * hand. Each call takes a fresh one, so two guest logins in one test never share an answer
     * list.
     */
    private int nextFunction = 100;

    @Before
    public void init() throws Exception {
        // Every later request in these tests relies on this init having succeeded.
        assertEquals("ok", initResult());
    }

    /** The Lua result of a login, checked as a success of userType; answers its userId. */
    private static String userId(String result, int userType) {
        // The whole string must match, so an extra or reordered field fails. platformId must be
        // 112 and userType the number asked for: in the tests below, a fresh account registration
        // gives 4 and a later password login of it gives 3.
        Matcher m = Pattern.compile("\\{userId = '(\\d+)', platformId = '112', token = '[^']+', xgtoken = '\\w+', userType = " + userType + "\\}").matcher(result);
        assertTrue(result, m.matches());
        return m.group(1);
    }

    private String guestLogin() throws Exception {
        int id = nextFunction++;
        // Login type 1 is the guest login, answered with userType 1.
        lua.login(1, id, 0);
        return userId(result(id), 1);
    }

    @Test
    public void guestLoginAndQuickLoginById() throws Exception {
        String guest = guestLogin();
        // A guest login makes that user the current game id, which login_Quick then logs back in
        // by number.
        assertEquals(guest, lua.GetGameID());
        lua.login_Quick(Integer.parseInt(guest), 10);
        assertEquals(guest, userId(result(10), 1));
        // 999 is no user of this device, so the server's error text comes back inside err.
        lua.login_Quick(999, 11);
        assertEquals("{err=[[no such user on this device]]}", result(11));
    }

    @Test
    public void vivoLoginSignsInThroughTheSdkAndCancelReachesLua() throws Exception {
        lua.login(2, 10, 11);
        String user = userId(result(10), 1);
        assertFalse(lua.getExtendData("platArgv").isEmpty());
        lua.login(2, 12, 13);
        assertEquals(user, userId(result(12), 1));

        // With cancelLogin set, the SDK takes its cancel callback, and Lua gets err cancel instead
        // of a user.
        VivoUnionSDK.cancelLogin = true;
        lua.login(2, 14, 15);
        assertEquals("{err=[[cancel]]}", result(14));
    }

    @Test
    public void accountAndPhoneRegistrationThenLoginAndChangePassword() throws Exception {
        lua.createAccount("alice", "pw1", 10, 0);
        String alice = userId(result(10), 4);
        // Registering the same name twice is refused even with a different password.
        lua.createAccount("alice", "pw2", 11, 0);
        assertEquals("{err=[[account already taken]]}", result(11));
        lua.bindAccountLogin("alice", "wrong", 12, 0);
        assertEquals("{err=[[wrong account or password]]}", result(12));

        // The arguments are the account, the new password and a code. The login with pw3 below
        // shows the change took effect.
        lua.changePassword("alice", "pw3", "1234", 13);
        assertEquals("{ret = 'ok'}", result(13));
        lua.bindAccountLogin("alice", "pw3", 14, 0);
        assertEquals(alice, userId(result(14), 3));

        // A phone registration answers userType 6, and a later phone login of the same user
        // answers userType 5.
        lua.createPhoneLogin("13800000000", "ppw", "5678", 15, 0);
        String phoneUser = userId(result(15), 6);
        lua.bindPhoneLogin("13800000000", "ppw", 16, 0);
        assertEquals(phoneUser, userId(result(16), 5));
    }

    @Test
    public void bindingsNeedALoggedInUser() throws Exception {
        // Before any login, each of the three binds answers the same not-logged-in errinfo.
        lua.bindPhone("13900000000", "1234", 10);
        lua.bindPhoneAcc("13900000000", "1234", "pw", 11);
        lua.bindPlatAcc(12, 0);
        for (int id = 10; id <= 12; id++)
            assertEquals("{errinfo=[[你还没有登陆！！！]]}", result(id));

        // After a guest login the same binds succeed and attach to the guest. Account, phone and
        // Vivo logins afterwards all give the guest's id, each with its own userType.
        String guest = guestLogin();
        lua.bindAccount("bob", "pw", 13);
        assertEquals("ok", result(13));
        // History entries are gameid#bindacc, so binding bob shows up in the guest's entry.
        assertEquals(guest + "#bob", lua.getAccountHistory());
        lua.bindPhone("13900000000", "1234", 14);
        assertEquals("{ret = 'ok'}", result(14));
        lua.bindPhoneAcc("13900000000", "1234", "pw", 15);
        assertEquals("{ret = 'ok'}", result(15));
        lua.bindPlatAcc(16, 0);
        assertEquals("{ret = 'ok'}", result(16));

        lua.bindAccountLogin("bob", "pw", 17, 0);
        lua.bindPhoneLogin("13900000000", "pw", 18, 0);
        lua.login(2, 19, 0);
        assertEquals(guest, userId(result(17), 3));
        assertEquals(guest, userId(result(18), 5));
        assertEquals(guest, userId(result(19), 1));
    }

    @Test
    public void accountHistoryListsRemovesAndComesBackWithTheNextInit() throws Exception {
        String first = guestLogin();
        String second = guestLogin();
        // Entries are joined by @ with the latest login first. A guest has no account, so its
        // bindacc is the text null.
        assertEquals(second + "#null@" + first + "#null", lua.getAccountHistory());
        lua.GetAccList(10);
        assertEquals("[{\"gameid\":\"" + second + "\",\"bindacc\":\"null\"},{\"gameid\":\"" + first + "\",\"bindacc\":\"null\"}]", result(10));

        // Removing the current user drops its entry and makes the remaining entry the game id. A
        // second removal fails because the id is gone.
        lua.removeAccHistory(second, 11);
        assertEquals("ok", result(11));
        assertEquals(first + "#null", lua.getAccountHistory());
        assertEquals(first, lua.GetGameID());
        lua.removeAccHistory(second, 12);
        assertEquals("{err=[[not in this device's accounts]]}", result(12));

        // With the game id cleared, a new init brings back the first history entry and the same
        // history.
        lua.SetGameID("");
        lua.ReSdkInitCallback(13);
        assertEquals("ok", result(13));
        assertEquals(first, lua.GetGameID());
        assertEquals(first + "#null", lua.getAccountHistory());
    }

    @Test
    public void historyKeepsEachAccountOnceAndBringsTheLastGuestPastTheFifthToTheFifthPlace() {
        // Ids 1 to 7 are added in order, and only 3 gets the account carol.
        for (int id = 1; id <= 7; id++)
            lua.SortAccList(String.valueOf(id), id == 3 ? "carol" : "null");
        // The bound account ends up last, and 2 comes before 1.
        assertEquals("7#null@6#null@5#null@4#null@2#null@1#null@3#carol", lua.getAccountHistory());
        // Re-adding 5 puts it first with no second 5 entry. In the expected order, 1 and 2 have
        // also swapped from the step before.
        lua.SortAccList("5", "null");
        assertEquals("5#null@7#null@6#null@4#null@1#null@2#null@3#carol", lua.getAccountHistory());
    }

    /**
     * As a module, it records each log event as event_type followed by user_type, or by login_type
     * when user_type is absent.
     */
    public static class EventProbe extends IPluginBase {
        final List<String> events = new ArrayList<>();

        public void onLogEvent(JSONObject event) {
            events.add(event.optString("event_type") + " " + event.optString("user_type", event.optString("login_type")));
        }
    }

    @Test
    public void eachLoginLogsTheEndOfTheOneBefore() throws Exception {
        EventProbe probe = new EventProbe();
        lua.modules.add(probe);
        guestLogin();
        lua.createAccount("dave", "pw", 10, 0);
        result(10);
        // Creating an account while the guest is signed in logs prepare, then the guest's logout,
        // then the new account's login.
        assertEquals(List.of("userid_prepare guest", "userid_login 游客账号",
                "userid_prepare createacc", "userid_logout 游客账号", "userid_login 果冻账号"), probe.events);
    }
}
