/*
 * Single no-argument callback that implementers handle when onSingleTapUp is invoked.
 */
package com.belrimex.ui;

/**
 * listivew ontouch事件回调
 */
public interface ListViewonSingleTapUpListenner {
    public void onSingleTapUp();
}
