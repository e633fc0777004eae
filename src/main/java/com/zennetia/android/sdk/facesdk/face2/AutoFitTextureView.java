/*
 * A TextureView that adds only a constructor taking a context.
 */
package com.zennetia.android.sdk.facesdk.face2;

import android.content.Context;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {

    public AutoFitTextureView(Context context) {
        super(context);
    }
}
