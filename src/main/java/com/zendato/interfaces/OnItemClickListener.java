/*
 * Callback for a tapped item, given its view and position.
 */
package com.zendato.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view,int position);
}
