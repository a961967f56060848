// Stand-in for the Umeng update SDK, which can't be had here.
package com.umeng.update;

public interface UmengUpdateListener {
    /** status 0: an update, 1: none, 2: no Wi-Fi, 3: timed out. */
    void onUpdateReturned(int status, UpdateResponse response);
}
