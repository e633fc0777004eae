package com.zennetia.android.host;

import android.graphics.YuvImage;

import org.robolectric.annotation.Implements;

/**
 * Host fix for Robolectric 4.18.1, which has no shadow for YuvImage and so writes nothing from
 * compressToJpeg: this one calls the real native JPEG encoder of android-all. Registered for every
 * run in robolectric.properties.
 */
@Implements(value = YuvImage.class, callNativeMethodsByDefault = true)
public class ShadowYuvImage {
}
