package com.valbedor.dialer.vault.gs;

import java.util.ArrayList;

/**
 * A media store folder (bucket) and the pictures or videos in it, as shown by FolderPickerAdapter.
 */
public class Folder {

    private String folderName;
    private ArrayList<Image> images = new ArrayList<>();

    public Folder(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public ArrayList<Image> getImages() {
        return images;
    }
}
