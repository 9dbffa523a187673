/*
 * Lets the user edit the about text and six profile photo slots: the primary photo in slot 0 and
 * extra slots 1 to 5. onCreate parses the photo list passed in the launching intent and draws each
 * slot, and the bPhoto flags record which extra slots hold a photo. Tapping the primary photo or
 * an empty slot stores the slot in photoIndex and opens the gallery picker; onActivityResult
 * previews the picked file and uploads it for that slot, and the upload callback adds the returned
 * link to photos and sets the flag. Tapping a filled slot highlights it and shows the delete
 * button, which deletes the photoIndex slot on the server and redraws.
 */
package com.free.datingapp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.datingapp.MyApp;
import com.free.datingapp.R;
import com.free.datingapp.model.LoginModel;
import com.free.datingapp.model.ResponseModel;
import com.free.datingapp.until.GPSTracker;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Clicks are handled in onClick by view id; only the back, primary, plus and delete views get this
 * listener, so the img_photo views take no taps of their own.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "EditProfileActivity";
    ImageView img_back;
    ImageView img_primary_photo;
    ImageView img_photo1, img_photo2, img_photo3, img_photo4, img_photo5;
    ImageView img_plus1, img_plus2, img_plus3, img_plus4, img_plus5;
    RelativeLayout rl_layout1, rl_layout2, rl_layout3, rl_layout4, rl_layout5;
    EditText txt_about;
    TextView txt_count;
    ImageView img_delete;

    /**
     * Request code that ties the picker result in onActivityResult back to getProfileImage;
     * results with any other code are ignored.
     */
    private final int ACTIVITY_SELECT_IMAGE = 1234;
    /**
     * Slot that the next picked image or delete acts on: 0 is the primary photo and 1 to 5 are the
     * extra slots. It stays -1 until a photo or slot is tapped, and outlives a recreated screen.
     */
    int photoIndex = -1;
    /**
     * File path of the last picked image, taken from the MediaStore DATA column in
     * onActivityResult and read by CallUpdateProfilePhoto to build the upload part; it keeps the
     * previous pick until the next one replaces it.
     */
    String gallery_url = "";
    MyApp myApp;
    /**
     * Whether each extra slot 1 to 5 holds a photo; set by setPhoto and by a successful upload,
     * cleared by a successful delete, and read by onClick to choose between highlighting for
     * delete and opening the picker.
     */
    boolean bPhoto1 = false, bPhoto2 = false, bPhoto3 = false, bPhoto4 = false, bPhoto5 = false;
    /**
     * Location source whose latitude and longitude go with each about-text update.
     */
    GPSTracker gps;
    /**
     * Photo entries as maps with photo_index and link values; entry 0 is treated as the primary
     * photo, so the list must hold at least one entry for onCreate's get(0).
     */
    ArrayList<LinkedTreeMap> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        myApp = MyApp.instance;
        gps = new GPSTracker(EditProfileActivity.this);
        // A screen recreated while the picker was open keeps the slot that the picker is for.
        if (savedInstanceState != null) {
            photoIndex = savedInstanceState.getInt("photoIndex", -1);
        }

        Gson gson = new Gson();
        // With no element type given, Gson builds each JSON object as a LinkedTreeMap; setPhoto's
        // equals("1") tests match only when photo_index arrives as a JSON string.
        photos = gson.fromJson(getIntent().getStringExtra("photo"), ArrayList.class);
        txt_about = (EditText) findViewById(R.id.txt_about);
        // The saved about text is read from the app's key store under the same key that a
        // successful update rewrites.
        txt_about.setText(myApp.getKey("user_about"));
        // Keeps the keyboard closed when the screen opens, so it appears only once the about field
        // is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Together these let the field wrap over several lines while the keyboard offers a Done
        // action; setting the raw input type leaves the wrapping in place.
        txt_about.setHorizontallyScrolling(false);
        txt_about.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txt_about.setRawInputType(InputType.TYPE_CLASS_TEXT);
        txt_about.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a Done action from the soft keyboard, which arrives with a null event,
                // saves the text; returning true marks every action as handled.
                if (event == null && actionId == EditorInfo.IME_ACTION_DONE) {
                    // The update is only queued here, so clearing focus and hiding the keyboard
                    // happen at once without waiting for the reply.
                    CallUpdateProfile();
                    txt_about.clearFocus();
                    ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(txt_about.getWindowToken(), 0);
                }
                return true;
            }
        });

        txt_count = (TextView) findViewById(R.id.txt_count);

        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        img_primary_photo = (ImageView) findViewById(R.id.img_primary_photo);
        // The primary photo is entry 0, its link passed through confirmPhotoLink; fit and
        // centerCrop scale it to the view, and the user placeholder shows while loading and on
        // error.
        Picasso.with(this)
                .load(myApp.confirmPhotoLink(photos.get(0).get("link").toString()))
                .fit()
                .centerCrop()
                .placeholder(R.drawable.placeholder_user)
                .error(R.drawable.placeholder_user)
                .into(img_primary_photo);
        img_primary_photo.setOnClickListener(this);

        img_photo1 = (ImageView) findViewById(R.id.img_photo1);
        img_photo2 = (ImageView) findViewById(R.id.img_photo2);
        img_photo3 = (ImageView) findViewById(R.id.img_photo3);
        img_photo4 = (ImageView) findViewById(R.id.img_photo4);
        img_photo5 = (ImageView) findViewById(R.id.img_photo5);

        img_plus1 = (ImageView) findViewById(R.id.img_plus1);
        img_plus1.setOnClickListener(this);

        img_plus2 = (ImageView) findViewById(R.id.img_plus2);
        img_plus2.setOnClickListener(this);

        img_plus3 = (ImageView) findViewById(R.id.img_plus3);
        img_plus3.setOnClickListener(this);

        img_plus4 = (ImageView) findViewById(R.id.img_plus4);
        img_plus4.setOnClickListener(this);

        img_plus5 = (ImageView) findViewById(R.id.img_plus5);
        img_plus5.setOnClickListener(this);

        img_delete = (ImageView) findViewById(R.id.img_delete);
        img_delete.setOnClickListener(this);

        rl_layout1 = (RelativeLayout) findViewById(R.id.rl_layout1);
        rl_layout2 = (RelativeLayout) findViewById(R.id.rl_layout2);
        rl_layout3 = (RelativeLayout) findViewById(R.id.rl_layout3);
        rl_layout4 = (RelativeLayout) findViewById(R.id.rl_layout4);
        rl_layout5 = (RelativeLayout) findViewById(R.id.rl_layout5);

        // Extra slots are drawn only after all slot views are looked up, since setPhoto loads into
        // img_photo1 to img_photo5.
        setPhoto();
    }

    /**
     * Walks entries from index 1 on and routes each by its photo_index string, setting that slot's
     * flag and loading its link; other index values are passed over. Example: an entry with
     * photo_index "3" sets bPhoto3 and loads into img_photo3. Flags are only set here, never
     * cleared, so a slot with no entry keeps its previous flag.
     */
    private void setPhoto() {
        for(int i = 1; i < photos.size(); i++) {
            String photoLink = myApp.confirmPhotoLink(photos.get(i).get("link").toString());
            if(photos.get(i).get("photo_index").equals("1")) {
                bPhoto1 = true;
                Picasso.with(EditProfileActivity.this).load(photoLink).fit().centerCrop().placeholder(R.drawable.placeholder_user).error(R.drawable.placeholder_user).into(img_photo1);
            }
            else if(photos.get(i).get("photo_index").equals("2")) {
                bPhoto2 = true;
                Picasso.with(EditProfileActivity.this).load(photoLink).fit().centerCrop().placeholder(R.drawable.placeholder_user).error(R.drawable.placeholder_user).into(img_photo2);
            }
            else if(photos.get(i).get("photo_index").equals("3")) {
                bPhoto3 = true;
                Picasso.with(EditProfileActivity.this).load(photoLink).fit().centerCrop().placeholder(R.drawable.placeholder_user).error(R.drawable.placeholder_user).into(img_photo3);
            }
            else if(photos.get(i).get("photo_index").equals("4")) {
                bPhoto4 = true;
                Picasso.with(EditProfileActivity.this).load(photoLink).fit().centerCrop().placeholder(R.drawable.placeholder_user).error(R.drawable.placeholder_user).into(img_photo4);
            }
            else if(photos.get(i).get("photo_index").equals("5")) {
                bPhoto5 = true;
                Picasso.with(EditProfileActivity.this).load(photoLink).fit().centerCrop().placeholder(R.drawable.placeholder_user).error(R.drawable.placeholder_user).into(img_photo5);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each photo tap records its slot first, so a later pick or delete acts on it.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            // The primary photo has no delete option, so tapping it always opens the picker and
            // hides a delete button that an extra slot showed.
            case R.id.img_primary_photo:
                photoIndex = 0;
                img_delete.setVisibility(View.GONE);
                getProfileImage();
                setEmptyBackground();
                break;
            // A filled slot gets the border while the other four go white and delete appears; an
            // empty slot opens the picker and clears every highlight. Slots 2 to 5 below follow
            // the same pattern with their own flag and layout.
            case R.id.img_plus1:
                photoIndex = 1;
                if(bPhoto1) {
                    rl_layout1.setBackgroundResource(R.drawable.border_rectangle1);
                    rl_layout2.setBackgroundResource(R.color.white_color);
                    rl_layout3.setBackgroundResource(R.color.white_color);
                    rl_layout4.setBackgroundResource(R.color.white_color);
                    rl_layout5.setBackgroundResource(R.color.white_color);
                    img_delete.setVisibility(View.VISIBLE);
                } else {
                    img_delete.setVisibility(View.GONE);
                    getProfileImage();
                    setEmptyBackground();
                }
                break;
            case R.id.img_plus2:
                photoIndex = 2;
                if(bPhoto2) {
                    rl_layout1.setBackgroundResource(R.color.white_color);
                    rl_layout2.setBackgroundResource(R.drawable.border_rectangle1);
                    rl_layout3.setBackgroundResource(R.color.white_color);
                    rl_layout4.setBackgroundResource(R.color.white_color);
                    rl_layout5.setBackgroundResource(R.color.white_color);
                    img_delete.setVisibility(View.VISIBLE);
                } else {
                    img_delete.setVisibility(View.GONE);
                    getProfileImage();
                    setEmptyBackground();
                }
                break;
            case R.id.img_plus3:
                photoIndex = 3;
                if(bPhoto3) {
                    rl_layout1.setBackgroundResource(R.color.white_color);
                    rl_layout2.setBackgroundResource(R.color.white_color);
                    rl_layout3.setBackgroundResource(R.drawable.border_rectangle1);
                    rl_layout4.setBackgroundResource(R.color.white_color);
                    rl_layout5.setBackgroundResource(R.color.white_color);
                    img_delete.setVisibility(View.VISIBLE);
                } else {
                    img_delete.setVisibility(View.GONE);
                    getProfileImage();
                    setEmptyBackground();
                }
                break;
            case R.id.img_plus4:
                photoIndex = 4;
                if(bPhoto4) {
                    rl_layout1.setBackgroundResource(R.color.white_color);
                    rl_layout2.setBackgroundResource(R.color.white_color);
                    rl_layout3.setBackgroundResource(R.color.white_color);
                    rl_layout4.setBackgroundResource(R.drawable.border_rectangle1);
                    rl_layout5.setBackgroundResource(R.color.white_color);
                    img_delete.setVisibility(View.VISIBLE);
                } else {
                    img_delete.setVisibility(View.GONE);
                    getProfileImage();
                    setEmptyBackground();
                }
                break;
            case R.id.img_plus5:
                photoIndex = 5;
                if(bPhoto5) {
                    rl_layout1.setBackgroundResource(R.color.white_color);
                    rl_layout2.setBackgroundResource(R.color.white_color);
                    rl_layout3.setBackgroundResource(R.color.white_color);
                    rl_layout4.setBackgroundResource(R.color.white_color);
                    rl_layout5.setBackgroundResource(R.drawable.border_rectangle1);
                    img_delete.setVisibility(View.VISIBLE);
                } else {
                    img_delete.setVisibility(View.GONE);
                    getProfileImage();
                    setEmptyBackground();
                }
                break;
            // Deletes the slot photoIndex last held; delete is only made visible after a filled
            // extra slot is tapped, which sets the value to 1 to 5.
            case R.id.img_delete:
                CallDeleteProfilePhoto(photoIndex);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("photoIndex", photoIndex);
    }

    /**
     * Removes the highlight border from all five extra slots.
     */
    private void setEmptyBackground() {
        rl_layout1.setBackgroundResource(R.color.white_color);
        rl_layout2.setBackgroundResource(R.color.white_color);
        rl_layout3.setBackgroundResource(R.color.white_color);
        rl_layout4.setBackgroundResource(R.color.white_color);
        rl_layout5.setBackgroundResource(R.color.white_color);
    }

    // Opens the gallery picker to choose an image
    public void getProfileImage(){
        // Without storage permission nothing opens now; the check starts the permission request
        // instead and the slot has to be tapped again.
        if(isStoragePermissionGranted()){
            // Picks from the device's shared image store, where camera and gallery photos are.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, ACTIVITY_SELECT_IMAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // Only a successful pick continues; a cancelled picker leaves every slot and
            // photoIndex unchanged.
            case ACTIVITY_SELECT_IMAGE:
                if (resultCode == RESULT_OK) {
                    // content URI of the picked image
                    Uri contentUri = data.getData();

                    // projection holding only the file path column
                    String[] proj = {MediaStore.Images.Media.DATA};

                    // Query the MediaStore for the image using the content resolver
                    Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
                    // The picker returns one image, so its row is the first; the DATA column gives
                    // its file path, which the upload needs as a File.
                    cursor.moveToFirst(); // move it to the start of the data

                    int columnIndex = cursor.getColumnIndex(proj[0]); // get the index of that column

                    gallery_url = cursor.getString(columnIndex); // file path of the picked image
                    cursor.close();

                    // The picked file is decoded into the slot chosen by the tap; slots 1 to 5 are
                    // made visible first because a delete hides them. A photoIndex outside 0 to 5
                    // matches no case, and only the upload runs.
                    switch (photoIndex) {
                        case 0:
                            img_primary_photo.setImageBitmap(BitmapFactory.decodeFile(gallery_url));
                            break;
                        case 1:
                            img_photo1.setVisibility(View.VISIBLE);
                            img_photo1.setImageBitmap(BitmapFactory.decodeFile(gallery_url));
                            break;
                        case 2:
                            img_photo2.setVisibility(View.VISIBLE);
                            img_photo2.setImageBitmap(BitmapFactory.decodeFile(gallery_url));
                            break;
                        case 3:
                            img_photo3.setVisibility(View.VISIBLE);
                            img_photo3.setImageBitmap(BitmapFactory.decodeFile(gallery_url));
                            break;
                        case 4:
                            img_photo4.setVisibility(View.VISIBLE);
                            img_photo4.setImageBitmap(BitmapFactory.decodeFile(gallery_url));
                            break;
                        case 5:
                            img_photo5.setVisibility(View.VISIBLE);
                            img_photo5.setImageBitmap(BitmapFactory.decodeFile(gallery_url));
                            break;
                    }
                    // Every successful pick is uploaded after its preview, for the slot chosen
                    // before the picker opened.
                    CallUpdateProfilePhoto(photoIndex);
                }
        }
    }

    /**
     * Below API 23 it returns true at once, as permissions are granted at install. From 23 on it
     * returns true only if external storage write access is already held; otherwise it requests it
     * with request code 1 and returns false.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else {
            return true;
        }
    }

    /**
     * Only passes the permission result on to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sends the about text with the current GPS latitude and longitude, plus the access token and
     * device id from the key store. On 200 with a body the stored about text is replaced by the
     * server's copy; 401 and 404 show a connection alert, and other statuses show nothing.
     */
    private void CallUpdateProfile() {
        MyApp.instance.getRetrofitService().updateProfile(myApp.getKey("access_token"), myApp.getKey("device_id"), txt_about.getText().toString(), String.valueOf(gps.getLatitude()), String.valueOf(gps.getLongitude())).enqueue(new Callback<LoginModel>() {
            @Override public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                if (response.code() == 200 && response.body() != null) {
                    myApp.setKey("user_about", response.body().getUserInfo().getAbout());
                    Toast.makeText(EditProfileActivity.this, "Profile Updated", Toast.LENGTH_LONG).show();
                } else if(response.code() == 401 || response.code() == 404){
                    myApp.showAlert(EditProfileActivity.this, "Connection Error", "API connection fail");
                }
            }
            @Override public void onFailure(Call<LoginModel> call, Throwable t) {
                Toast.makeText(EditProfileActivity.this, "Can't find the service info." , Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the server to delete one slot's photo, sending the slot number as a string. On success
     * the matching entries leave the list, the slot view is hidden and its flag cleared, then
     * setPhoto redraws the remaining slots.
     */
    private void CallDeleteProfilePhoto(final int photo_index) {
        MyApp.instance.getRetrofitService().deleteProfilePhoto(myApp.getKey("access_token"), myApp.getKey("device_id"), String.valueOf(photo_index)).enqueue(new Callback<ResponseModel>() {
            @Override public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                if (response.code() == 200 && response.body() != null) {

                    // Entries match by photo_index string, so slot 2 matches "2".
                    for(int i = 0; i < photos.size(); i++) {
                        if(photos.get(i).get("photo_index").equals(String.valueOf(photo_index)))
                            photos.remove(i);
                    }
                    // The slot is hidden and marked empty, so the next tap on it opens the picker.
                    // Index 0 has no case, so the primary view is never hidden here.
                    switch (photo_index) {
                        case 1:
                            img_photo1.setVisibility(View.GONE);
                            bPhoto1 = false;
                            break;
                        case 2:
                            img_photo2.setVisibility(View.GONE);
                            bPhoto2 = false;
                            break;
                        case 3:
                            img_photo3.setVisibility(View.GONE);
                            bPhoto3 = false;
                            break;
                        case 4:
                            img_photo4.setVisibility(View.GONE);
                            bPhoto4 = false;
                            break;
                        case 5:
                            img_photo5.setVisibility(View.GONE);
                            bPhoto5 = false;
                            break;
                    }

                    // Reloads each remaining extra slot from the updated list.
                    setPhoto();
                    Toast.makeText(EditProfileActivity.this, "Photo Deleted", Toast.LENGTH_LONG).show();
                } else if(response.code() == 401 || response.code() == 404){
                    myApp.showAlert(EditProfileActivity.this, "Connection Error", "API connection fail");
                }
            }
            @Override public void onFailure(Call<ResponseModel> call, Throwable t) {
                Toast.makeText(EditProfileActivity.this, "Can't find the service info." , Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uploads the picked file for one slot as multipart: a photo_index part with the slot number
     * and an avatar part carrying the file under its own name. A progress dialog shows until a
     * callback closes it. On success slot 0 has the link in entry 0 replaced; any other slot gets
     * a new entry with its index and returned link, and its flag set.
     */
    private void CallUpdateProfilePhoto(final int photoIndex) {
        myApp.showProgress(EditProfileActivity.this);
        RequestBody photo_index = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(photoIndex));

        MultipartBody.Part photo = null;
        File imgFile = new File(gallery_url);
        // Only a file present on disk becomes the avatar part; otherwise photo stays null.
        if (imgFile.exists()) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);
            photo = MultipartBody.Part.createFormData("avatar", imgFile.getName(), requestFile);
        }

        MyApp.instance.getRetrofitService().updateProfilePhoto(myApp.getKey("access_token"), myApp.getKey("device_id"), photo_index, photo).enqueue(new Callback<ResponseModel>() {
            @Override public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                // Both callbacks close the progress dialog first, whatever the status.
                myApp.closeProgress();

                if (response.code() == 200 && response.body() != null) {

                    if(photoIndex == 0) {
                        photos.get(0).put("link",  response.body().getPhoto_link());
                    } else {
                        // The new map has the same photo_index and link string values as the
                        // parsed entries, so setPhoto and the delete loop can read it.
                        LinkedTreeMap<String, String> addPhoto = new LinkedTreeMap<String, String>();
                        addPhoto.put("photo_index", String.valueOf(photoIndex));
                        addPhoto.put("link",  response.body().getPhoto_link());
                        switch (photoIndex) {
                            case 1:
                                bPhoto1 = true;
                                break;
                            case 2:
                                bPhoto2 = true;
                                break;
                            case 3:
                                bPhoto3 = true;
                                break;
                            case 4:
                                bPhoto4 = true;
                                break;
                            case 5:
                                bPhoto5 = true;
                                break;
                        }
                        photos.add(addPhoto);
                    }

                    Toast.makeText(EditProfileActivity.this, "Photo Uploaded", Toast.LENGTH_LONG).show();
                } else if(response.code() == 401 || response.code() == 404){
                    myApp.showAlert(EditProfileActivity.this, "Connection Error", "API connection fail");
                }
            }
            @Override public void onFailure(Call<ResponseModel> call, Throwable t) {
                myApp.closeProgress();
                Toast.makeText(EditProfileActivity.this, "Can't find the service info." , Toast.LENGTH_SHORT).show();
            }
        });
    }
}
