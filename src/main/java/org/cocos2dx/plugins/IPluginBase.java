package org.cocos2dx.plugins;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Base of every plugin. The lifecycle calls do nothing unless a plugin overrides them; the id is
 * the simple class name, and callMethod reaches any public method of the plugin by name.
 */
public abstract class IPluginBase {

    public interface IClassLoader {
        IPluginBase newInstance();
    }

    public interface IClassLoaderEx {
        IPluginBase newInstance(Application app);
    }

    /**
     * A method call prepared once and made on several plugins. Arguments are typed as
     * BasePlatUtils.checkValidate types them: Integer, Float and Boolean as primitives, any
     * CompleteCallback as CompleteCallback.
     */
    public static class CallMethod {
        private final String name;
        private final Object[] args;
        private final Class<?>[] types;

        CallMethod(String name, Object[] args) {
            this.name = name;
            this.args = args;
            types = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                types[i] = args[i].getClass();
                if (types[i].equals(Integer.class)) types[i] = int.class;
                else if (types[i].equals(Float.class)) types[i] = float.class;
                else if (types[i].equals(Boolean.class)) types[i] = boolean.class;
                else if (CompleteCallback.class.isAssignableFrom(types[i])) types[i] = CompleteCallback.class;
            }
        }

        public Object call(IPluginBase obj) throws Exception {
            return obj.getClass().getMethod(name, types).invoke(obj, args);
        }

        /** A plugin without the method is skipped and gives null. */
        public Object callWithIgnoreNoSuchMethodException(IPluginBase obj) throws Exception {
            try {
                return call(obj);
            } catch (NoSuchMethodException e) {
                return null;
            }
        }
    }

    public static CallMethod prepareCallMethod(String name, Object... args) {
        return new CallMethod(name, args);
    }

    public Object callMethod(String name, Object... args) throws Exception {
        return prepareCallMethod(name, args).call(this);
    }

    public String getPluginId() {
        return getClass().getSimpleName();
    }

    public void initAppliction(Application application) {
    }

    /** Platform plugins whose pay needs its own sign-in override this; the base does nothing. */
    public void loginUseSdkEX(CompleteCallback cbLogin, CompleteCallback cbLogout) {
    }

    public void onCreate(Activity act) {
    }

    public void onStart(Activity act) {
    }

    public void onRestart(Activity act) {
    }

    public void onResume(Activity act) {
    }

    public void onPause(Activity act) {
    }

    public void onStop(Activity act) {
    }

    public void onDestroy(Activity act) {
    }

    public void onNewIntent(Activity act, Intent newIntent) {
    }

    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration cfg) {
    }
}
