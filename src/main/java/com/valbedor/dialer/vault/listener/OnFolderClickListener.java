/*
 * Callback that reports which Folder the user selected.
 */
package com.valbedor.dialer.vault.listener;

import com.valbedor.dialer.vault.gs.Folder;

public interface OnFolderClickListener {

    void onFolderClick(Folder folder);
}
