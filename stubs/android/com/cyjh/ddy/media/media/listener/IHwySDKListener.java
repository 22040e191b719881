// Stand-in for the cloud-phone media SDK (com.cyjh.ddy.media), which streams remote devices and can't be had here: only the members this app calls.
package com.cyjh.ddy.media.media.listener;

import com.cyjh.ddysdk.order.base.bean.NoticeSyncInfo;

public interface IHwySDKListener {
    void actionCodeCallback(int code, String value);

    void upFps(String fps);

    void upPing(String pingRtt);

    void autoRotateScreen(int rotate);

    void upClipboard(String text);

    void upTraffic(long up, long down);

    void upNoticeSyncInfo(NoticeSyncInfo noticeSyncInfo);

    void upFrameTime(long frameTime);
}
