/*
 * Profile of one user, filled by Gson from keys of the same names. Every value is a string, so
 * birth stays yyyy-MM-dd text for MyApp.getAge and avatar stays a stored name for
 * confirmPhotoLink. photos is null when the answer has no photos key.
 */
package com.free.datingapp.model;

import java.util.ArrayList;

public class UserInfoModel {
    String id;
    String fullname;
    String birth;
    String gender;
    String about;
    String avatar;
    String distance;
    ArrayList<PhotosModel> photos;

    public String getId() {
        return id;
    }

    public String getFullname() {
        return fullname;
    }

    public String getBirth() {
        return birth;
    }

    public String getGender() {
        return gender;
    }

    public String getAbout() {
        return about;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDistance() {
        return distance;
    }

    public ArrayList<PhotosModel> getPhotos() {
        return photos;
    }
}
