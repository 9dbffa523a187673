/*
 * Gson target for one photo entry; only link has a getter.
 */
package com.free.datingapp.model;

public class PhotosModel {
    String link;
    String photo_index;

    public String getLink() {
        return link;
    }
}
