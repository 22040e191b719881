// Stand-in for the cloud-phone media SDK (com.cyjh.ddy.media), which streams remote devices and can't be had here: only the members this app calls.
package com.cyjh.ddy.media.media.listener;

public interface IHwySdkFuncProcess {
    void process(String json);
}
