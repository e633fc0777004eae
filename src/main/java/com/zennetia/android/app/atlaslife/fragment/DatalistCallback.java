/*
 * Callback reporting success or failure for a given list position.
 */
package com.zennetia.android.app.atlaslife.fragment;

public interface DatalistCallback {

    void onSuccess(int position);

    void onFailure(int position);
}
