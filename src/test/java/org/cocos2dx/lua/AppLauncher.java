package org.cocos2dx.lua;

import org.cocos2dx.plugins.IPluginBase;
import org.junit.Test;

/**
 * The start: AppActivity under Robolectric as its host, with the server stand-in up. The Lua
 * game's first call, setSdkInitCallback, is made and what reaches it is printed.
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        StringBuilder plugins = new StringBuilder();
        for (IPluginBase plugin : lua.modules)
            plugins.append(' ').append(plugin.getPluginId());
        System.out.println("platform: " + lua.getPlatInstance().getPluginId() + ", plugins:" + plugins);
        System.out.println("device id: " + lua.getDeviceId());
        System.out.println("SDK init result reaching Lua: " + initResult());
    }
}
