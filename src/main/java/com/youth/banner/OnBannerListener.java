/*
 * Callback for a banner item click, receiving that item's data and position.
 */
package com.youth.banner;

public interface OnBannerListener<T> {
    void OnBannerClick(T data, int position);
}
