// Stand-in for the cloud-phone device SDK (com.cyjh.ddysdk), which commands remote devices and can't be had here: only the members this app calls.
package com.cyjh.ddysdk.device.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyjh.ddy.media.bean.DdyUserInfo;
import com.cyjh.ddy.media.media.listener.IHwySDKListener;
import com.cyjh.ddy.media.media.listener.IHwySdkFuncProcess;
import com.cyjh.ddysdk.device.base.constants.DdyDeviceErrorConstants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** No real streaming: a plain dark view stands for the video surface. */
public class DdyDeviceMediaHelper {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, IHwySdkFuncProcess> processes = new HashMap<>();

    private DdyUserInfo userInfo;
    private IHwySDKListener listener;
    private ViewGroup container;
    private View surface;
    private boolean playing;
    private String pullStreamRate;
    private int lastKeyCode = KeyEvent.KEYCODE_UNKNOWN;

    public DdyDeviceMediaHelper(Context context) {
        this.context = context;
    }

    public void switchVoice(boolean on) {
    }

    public void setReConnect(boolean reConnect) {
    }

    /**
     * In this stub, init only checks its arguments and puts a plain dark view in container,
     * ignoring deviceToken, other and flag, where the media SDK sets up the remote device's video.
     */
    public boolean init(DdyUserInfo userInfo, String deviceToken, String other, IHwySDKListener listener,
            ViewGroup container, boolean flag) {
        if (userInfo == null || userInfo.UCID == null || userInfo.UCID.isEmpty() || container == null) {
            return false;
        }
        removeSurface();
        surface = new View(context);
        surface.setBackgroundColor(Color.rgb(16, 16, 16));
        container.addView(surface, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.container = container;
        this.userInfo = userInfo;
        this.listener = listener;
        return true;
    }

    public void setPullStreamRate(String rate, String other) {
        pullStreamRate = rate;
    }

    public String getPullStreamRate() {
        return pullStreamRate;
    }

    /**
     * In this stub, playing starts no stream: it succeeds only when ucid equals the UCID given to
     * init, and the ping it reports is just the local delay until the posted answer runs.
     */
    public void playMedia(long orderId, String ucid, String other, final DdyDeviceMediaContract.Callback callback) {
        final long start = SystemClock.elapsedRealtimeNanos();
        final DdyUserInfo info = userInfo;
        final boolean ok = info != null && info.UCID.equals(ucid);
        playing = ok;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ok) {
                    callback.failuer(DdyDeviceErrorConstants.NOT_INITIALIZED,
                            info == null ? "media not initialised" : "ucid does not match");
                    return;
                }
                callback.success(info.OrderId);
                if (playing && listener != null) {
                    // "min/avg/max/mdev", all from the one measured round trip.
                    String rtt = String.format(Locale.US, "%.3f",
                            (SystemClock.elapsedRealtimeNanos() - start) / 1e6);
                    listener.upPing(rtt + "/" + rtt + "/" + rtt + "/0.000");
                    listener.upFps("30");
                }
            }
        });
    }

    /** Only sent while playing; the last one is kept. */
    public void doKeyEvent(long orderId, int keyCode) {
        if (playing) {
            lastKeyCode = keyCode;
        }
    }

    public int getLastKeyCode() {
        return lastKeyCode;
    }

    public void addProcessRequest(String name, IHwySdkFuncProcess process) {
        processes.put(name, process);
    }

    /** Stands for the remote toolbox sending a request; returns false when no handler is registered. */
    public boolean dispatchProcessRequest(String name, String json) {
        IHwySdkFuncProcess process = processes.get(name);
        if (process == null) {
            return false;
        }
        process.process(json);
        return true;
    }

    public void uninit() {
        playing = false;
        removeSurface();
        listener = null;
        userInfo = null;
    }

    private void removeSurface() {
        if (container != null && surface != null) {
            container.removeView(surface);
        }
        container = null;
        surface = null;
    }
}
