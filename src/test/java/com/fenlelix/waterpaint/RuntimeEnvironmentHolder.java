package com.fenlelix.waterpaint;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

/** The launcher's intent: what the manifest names as MAIN/LAUNCHER. */
final class RuntimeEnvironmentHolder {
    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }
}
