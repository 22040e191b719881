// Stand-in for the cloud-phone device SDK (com.cyjh.ddysdk), which commands remote devices and can't be had here: only the members this app calls.
package com.cyjh.ddysdk.order.base.bean;

public class NoticeSyncInfo {
}
