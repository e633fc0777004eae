/*
 * Declares a click callback that receives the clicked view and its position in the list.
 */
package com.zennetia.android.app.atlaslife.callbacks;

import android.view.View;

public interface RecyclerViewListener {
    void onClick(View view, int position);
}
