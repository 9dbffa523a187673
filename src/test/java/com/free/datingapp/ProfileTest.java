/*
 * Tests the profile page and the edit-profile screen, signed in as Max, and checks the about text
 * and photos on the server through api(). @Before opens the profile page and waits for its photo
 * pager to get an adapter. openEdit builds EditProfileActivity from the intent the page starts and
 * keeps its controller, so a test can recreate it. pick() plays the whole gallery round trip:
 * Gallery, a small ContentProvider, resolves the picked Uri to a real file, and served() downloads
 * the stored photo so its bytes can be compared with what was written.
 */
package com.free.datingapp;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.free.datingapp.activity.EditProfileActivity;
import com.free.datingapp.activity.MainActivity;
import com.free.datingapp.model.PhotosModel;
import com.free.datingapp.model.UserInfoModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {
    private MainActivity main;
    /**
     * Kept so pick can recreate the edit screen; edit must be read from it again afterwards,
     * because recreate makes a new activity instance.
     */
    private ActivityController<EditProfileActivity> editScreen;
    private EditProfileActivity edit;

    @Before
    public void openProfile() throws Exception {
        register("Max", "max@example.com", "0", "1990-01-01");
        main = signInAsMax();
        main.findViewById(R.id.ll_profile).performClick();
        waitFor(() -> ((ViewPager) main.findViewById(R.id.pager)).getAdapter() != null);
    }

    private UserInfoModel serverProfile() throws Exception {
        // Reads Max's own profile with the token, device id and user id the app stored at sign-in.
        return api().getUserInfo(app.getKey("access_token"), app.getKey("device_id"), app.getKey("user_id")).execute().body().getInfo();
    }

    private void openEdit() {
        main.findViewById(R.id.btnEditProfile).performClick();
        editScreen = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        edit = editScreen.get();
    }

    /**
     * Taps a photo view; the gallery (played here) returns a picked image file, to the screen
     * recreated meanwhile (a rotation) when asked.
     */
    private byte[] pick(int id, String name, boolean recreate) throws Exception {
        // The permission is granted first so the tap goes straight to the picker.
        // ShadowToast.reset clears the last toast, so the wait below cannot match an earlier
        // "Photo Uploaded".
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowToast.reset();
        edit.findViewById(id).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());
        // The result then reaches the new instance, so the recreated screen must still know which
        // slot asked for a photo.
        if (recreate) {
            editScreen.recreate();
            edit = editScreen.get();
        }

        File image = new File(app.getCacheDir(), name);
        // The content differs per name, for example "image a.jpg", so the bytes served back show
        // which upload landed in which slot.
        byte[] bytes = ("image " + name).getBytes();
        Files.write(image.toPath(), bytes);
        // Its authority "media" matches the one Gallery is registered under below, so resolving
        // the Uri reaches Gallery.
        Uri picked = Uri.parse("content://media/external/images/media/" + name);
        // Set before registration because Robolectric creates the provider instance itself; every
        // query reads it.
        Gallery.path = image.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> "Photo Uploaded".equals(ShadowToast.getTextOfLatestToast()));
        return bytes;
    }

    /** The device's gallery: every image it is asked for is the file last picked. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set the path without a reference to the provider instance.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row holds one value, so the query must project exactly one column;
            // MatrixCursor.addRow needs one value per column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Gallery is only read: insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private byte[] served(String link) throws Exception {
        // Builds the URL the same way the app does with confirmPhotoLink, then fetches it with a
        // plain OkHttp client and returns the body bytes.
        return new OkHttpClient().newCall(new Request.Builder().url(app.confirmPhotoLink(link)).build()).execute().body().bytes();
    }

    @Test
    public void profileShowsNameWithAgeAboutAndPhotos() {
        assertEquals("Max, " + app.getAge("1990-01-01"), ((TextView) main.findViewById(R.id.txt_name_age)).getText());
        assertEquals("About Max", ((TextView) main.findViewById(R.id.txt_about_name)).getText());
        // Max has uploaded no photo in this test, yet the pager reports one page.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void thePageSurvivesBeingRecreatedOrLeftBeforeItsAnswer() {
        // The host recreates the screen (a rotation): the photo pages come back.
        mainScreen.recreate();
        main = mainScreen.get();

        // The profile is opened and left before its answer comes, then again with the server gone.
        for (int round = 0; round < 2; round++) {
            // Profile and then Home are tapped together, so the profile page is left before its
            // request answers. Round 0 runs with the server up; round 1 runs after server.stop(),
            // so the late answer is a failure. With no assertions, the test passes if settle()
            // raises nothing.
            tapMenu(main, R.id.ll_profile, R.id.ll_home);
            settle();
            server.stop();
        }
    }

    @Test
    public void aboutIsSavedOnDoneAndComesBackInTheProfile() throws Exception {
        openEdit();
        EditText about = edit.findViewById(R.id.txt_about);
        about.setText("I like hiking");
        // Only the Done action saves; setText alone sends nothing.
        about.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "Profile Updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("I like hiking", serverProfile().getAbout());

        // The edit screen covered the profile page; going back shows that same page again.
        mainScreen.pause().stop();
        mainScreen.restart().start().resume();
        waitFor(() -> true);
        // This is txt_about on the main screen's profile page, not the edit field with the same
        // id.
        assertEquals("I like hiking", ((TextView) main.findViewById(R.id.txt_about)).getText());
    }

    @Test
    public void pickedImagesUploadAndAFilledSlotCanBeDeleted() throws Exception {
        openEdit();
        // Without the right to read photos the tap asks for it; the dialog is dismissed unanswered.
        edit.findViewById(R.id.img_primary_photo).performClick();
        // Empty arrays are what a dismissed permission dialog delivers; the pick below then grants
        // the permission and proceeds.
        edit.onRequestPermissionsResult(1, new String[0], new int[0]);
        byte[] primary = pick(R.id.img_primary_photo, "a.jpg", false);
        // The second pick recreates the edit screen while the gallery is open.
        byte[] slot = pick(R.id.img_plus1, "b.jpg", true);
        List<PhotosModel> photos = serverProfile().getPhotos();
        assertEquals(2, photos.size());
        // The photos come back in upload order: index 0 is the primary photo, index 1 the slot.
        assertArrayEquals(primary, served(photos.get(0).getLink()));
        assertArrayEquals(slot, served(photos.get(1).getLink()));

        // A filled slot offers delete; the primary photo, tapped next, does not.
        edit.findViewById(R.id.img_plus1).performClick();
        View delete = edit.findViewById(R.id.img_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        edit.findViewById(R.id.img_primary_photo).performClick();
        // Tapping the primary photo starts the picker again. That intent is taken off the queue so
        // the later pick does not answer this stale request.
        shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(View.GONE, delete.getVisibility());
        // img_plus1 is tapped again to bring delete back before pressing it.
        edit.findViewById(R.id.img_plus1).performClick();
        delete.performClick();
        waitFor(() -> "Photo Deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, serverProfile().getPhotos().size());

        // The emptied slot offers the picker again.
        pick(R.id.img_plus1, "c.jpg", false);
        assertEquals(2, serverProfile().getPhotos().size());
    }
}
