/*
 * Callback that receives the clicked view and its list position, so one listener can serve every
 * row.
 */
package com.valbedor.dialer.vault.listener;

import android.view.View;

public interface OnImageClickListener {

    void onClick(View v, int position);
}
