// Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry here serves: only the members this app calls.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Scales each activity's display metrics so that the screen is
 * {@link AutoSizeConfig#DESIGN_WIDTH_IN_DP} dp wide.
 */
public final class AutoSize {

    /** The application whose activities are adapted; init runs once per application. */
    private static Application registeredApplication;

    private AutoSize() {
    }

    /** Starts adapting every activity created from now on (each process calls this itself). */
    public static synchronized void initCompatMultiProcess(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (application == registeredApplication) {
            return;
        }
        registeredApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                adapt(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @SuppressWarnings("deprecation")
    private static void adapt(Activity activity) {
        onAdaptListener listener = AutoSizeConfig.getInstance().getOnAdaptListener();
        if (listener != null) {
            listener.onAdaptBefore(activity, activity);
        }
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float fontScale = system.density > 0 ? system.scaledDensity / system.density : 1f;
        float density = metrics.widthPixels / AutoSizeConfig.DESIGN_WIDTH_IN_DP;
        metrics.density = density;
        metrics.scaledDensity = density * fontScale;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        if (listener != null) {
            listener.onAdaptAfter(activity, activity);
        }
    }
}
