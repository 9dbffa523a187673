/*
 * Shows nearby candidates as a stack of swipeable cards, sends a like or dislike to the server for
 * each card that leaves, and keeps a badge with the number of new chats. onCreateView loads two
 * banner ads, asks the server for users near the GPS position, and then binds the views. The
 * search reply fills candidate_data, which CandidateAdapter draws as cards and the fling listener
 * shrinks from the front. Buttons and the result from ProfileActivity move the top card the same
 * way a swipe does. When no cards remain, an empty panel with a ripple around the user's avatar is
 * shown instead. Static fields let CallNewNotification update the badge without an instance.
 */
package com.free.datingapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.datingapp.MyApp;
import com.free.datingapp.R;
import com.free.datingapp.activity.MainActivity;
import com.free.datingapp.activity.MatchActivity;
import com.free.datingapp.activity.ProfileActivity;
import com.free.datingapp.model.ResponseModel;
import com.free.datingapp.model.ResponseNewNotificationModel;
import com.free.datingapp.model.SearchModel;
import com.free.datingapp.model.UserInfoModel;
import com.free.datingapp.until.GPSTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.tangke.slidemenu.SlideMenu;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment implements View.OnClickListener{
    /**
     * Request code for opening ProfileActivity. onActivityResult matches it to swipe the top card
     * the way the user chose there.
     */
    private final int LIKE_DISLIKE_REQUEST = 9;

    /**
     * Static so that the static CallNewNotification can reach the activity for its alert and
     * toast. It is reset on every onCreateView.
     */
    private static MainActivity mParent;
    private SlideMenu mSlideMenu;
    private AdView adView;
    private AdView adView1;
    private ImageView btnDetails;
    private ImageView btnDisLike;
    private ImageView btnLike;
    private ImageView btnMenu;
    private ImageView btnMatch;
    CandidateAdapter candidateAdapter;
    GPSTracker gps;
    private SwipeFlingAdapterView flingContainer;
    RippleBackground rippleBackground;
    RelativeLayout rl_content;
    LinearLayout ll_invite_view;
    /**
     * Static for the same reason as mParent. It is set in onCreateView, which must run before
     * CallNewNotification is called.
     */
    static MyApp myApp;
    ImageView foundDevice;
    /**
     * The cards in order, with the top card at index 0. The search reply replaces this list
     * object, and the adapter is built on that same object, so removals here also change what the
     * adapter shows.
     */
    public ArrayList<UserInfoModel> candidate_data = new ArrayList<>();
    /**
     * Static and set in setupUI. CallNewNotification writes to it, so it has to be bound before
     * that call's reply arrives.
     */
    static TextView txt_new_badge;
    TextView txt_alert_message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        mParent = (MainActivity) getActivity();
        myApp = MyApp.instance;

        // Initializes the ads SDK with the app id resource before either banner loads.
        MobileAds.initialize(getActivity(), getString(R.string.app_id));
        // Look up the AdView as a resource and load a request.
        adView = (AdView) v.findViewById(R.id.ad_view);
        adView1 = (AdView) v.findViewById(R.id.ad_view1);
        // One request is built and loaded into both banners.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        adView.loadAd(adRequest);
        adView1.loadAd(adRequest);

        // Created before the search, which reads its latitude and longitude.
        gps = new GPSTracker(getActivity());

        // The slide menu belongs to the activity. setupUI hangs a state listener on it, and the
        // menu buttons open it.
        mSlideMenu = mParent.getSlideMenu();

        // The search is sent before setupUI, but its callback runs on the main thread only after
        // this method returns. By then setupUI has bound rl_content, rippleBackground and
        // flingContainer, which the callback uses.
        CallSearchUserApi();
        setupUI(v);

        return v;
    }

    private void setupUI(View v) {
        btnMenu = (ImageView) v.findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(this);
        btnMatch = (ImageView) v.findViewById(R.id.btnMatch);
        btnMatch.setOnClickListener(this);
        btnDisLike = (ImageView) v.findViewById(R.id.btnDisLike);
        btnDisLike.setOnClickListener(this);
        btnDetails = (ImageView) v.findViewById(R.id.btnDetails);
        btnDetails.setOnClickListener(this);
        btnLike = (ImageView) v.findViewById(R.id.btnLike);
        btnLike.setOnClickListener(this);

        flingContainer = (SwipeFlingAdapterView) v.findViewById(R.id.frame);
        // A left exit is a dislike and a right exit a like, of the candidate on the card. The card
        // leaves candidate_data as it leaves the stack, whatever the server answers.
        flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void removeFirstObjectInAdapter() {
                // The next card becomes index 0.
                candidate_data.remove(0);
                candidateAdapter.notifyDataSetChanged();
                // When the last card has gone, the empty panel and ripple come back, as they were
                // before the search filled the stack.
                if(candidate_data.size() == 0) {
                    rl_content.setVisibility(View.VISIBLE);
                    rippleBackground.startRippleAnimation();
                }
            }

            @Override
            public void onLeftCardExit(Object dataObject) {
                set_like_dislike((UserInfoModel) dataObject, false);
            }

            @Override
            public void onRightCardExit(Object dataObject) {
                set_like_dislike((UserInfoModel) dataObject, true);
            }

            // Nothing is loaded here. The stack is only filled by the search made in onCreateView.
            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
            }

            // The sign of the progress picks which mark fades in, with alpha equal to its size.
            // For example, -0.4 sets the no-interest mark to 0.4 and the interest mark to 0, and
            // 0.7 sets them to 0 and 0.7.
            @Override
            public void onScroll(float scrollProgressPercent) {
                // Uses the views of the card currently on top of the stack.
                RelativeLayout subLayout = (RelativeLayout) flingContainer.getSelectedView().findViewById(R.id.sub);
                View img_no_interest = subLayout.findViewById(R.id.img_no_interest);
                img_no_interest.setAlpha ( scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
                View img_interest = subLayout.findViewById(R.id.img_interest);
                img_interest.setAlpha ( scrollProgressPercent > 0 ? scrollProgressPercent : 0);
            }
        });

        // Optionally add an OnItemClickListener
        flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            // Tapping a card does nothing. Details open only through btnDetails.
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
            }
        });

        // The empty-state panel, shown until the search returns at least one candidate.
        rl_content = (RelativeLayout) v.findViewById(R.id.rl_content);
        ll_invite_view = (LinearLayout) v.findViewById(R.id.ll_invite_view);
        ll_invite_view.setOnClickListener(this);
        txt_alert_message = (TextView) v.findViewById(R.id.txt_alert_message);
        txt_alert_message.setText("There's no one new around you.");

        txt_new_badge = (TextView) v.findViewById(R.id.txt_new_badge);
        rippleBackground = (RippleBackground) v.findViewById(R.id.content);
        CircularImageView imageView = (CircularImageView) v.findViewById(R.id.centerImage);
        // The avatar link comes from the stored key and is passed through confirmPhotoLink. The
        // placeholder shows while loading and also on error.
        String url = myApp.confirmPhotoLink(myApp.getKey("user_avatar"));
        Picasso.with(getActivity()).load(url).fit().centerCrop().placeholder(R.drawable.placeholder_user).error(R.drawable.placeholder_user).into(imageView);
        // The ripple runs from the start. A search reply with candidates stops it and hides the
        // panel.
        rippleBackground.startRippleAnimation();

        // Every change of slide state refreshes the chat badge and asks the activity for matches.
        mSlideMenu.setOnSlideStateChangeListener(new SlideMenu.OnSlideStateChangeListener() {
            @Override
            public void onSlideOffsetChange(float ratio) {}

            @Override
            public void onSlideStateChange(int state)
            {
                // This runs for any state, so both opening and closing the menu send these
                // requests.
                CallNewNotification();
                mParent.getMatchUser();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banners that onCreateView loaded.
        if (adView != null) {
            adView.resume();
        }
        if (adView1 != null) {
            adView1.resume();
        }

        // Call New Notification
        CallNewNotification();
    }

    @Override
    public void onDestroy() {
        // Both banners are destroyed before the fragment itself.
        if (adView != null) {
            adView.destroy();
        }
        if (adView1 != null) {
            adView1.destroy();
        }
        super.onDestroy();
    }

    /**
     * Fetches the new-chat count and shows it on the badge, hiding the badge when the count is
     * "0". A reply other than 200 raises an alert only for 401 or 404; other codes change nothing.
     * A failed call shows a toast on the activity.
     */
    public static void CallNewNotification(){
        Call<ResponseNewNotificationModel> call = MyApp.instance.getRetrofitService().getCurrentNewNotifications(myApp.getKey("access_token"), myApp.getKey("device_id"), "0");
        call.enqueue(new Callback<ResponseNewNotificationModel>() {
            @Override
            public void onResponse(Call<ResponseNewNotificationModel> call, Response<ResponseNewNotificationModel> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        ResponseNewNotificationModel rm = response.body();
                        if (rm.getSuccess().equals("1")) {
                            // The count is compared as a string. For example, "3" shows the badge
                            // with 3, and "0" hides it.
                            if(!rm.getNew_chats().equals("0")){
                                txt_new_badge.setVisibility(View.VISIBLE);
                                txt_new_badge.setText(rm.getNew_chats());
                            }
                            else {
                                txt_new_badge.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    if (response.code() == 401 || response.code() == 404) {
                        myApp.showAlert(mParent, "Connection Error", "API connection fail");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseNewNotificationModel> call, Throwable t) {
                Toast.makeText(mParent, "Can't find the service info.", Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Details, like and dislike do nothing on an empty stack. Like and dislike push the top
        // card out through the fling container, so its listener above sends the choice and removes
        // the card, just as for a swipe.
        switch (v.getId()) {
            case R.id.btnDetails:
                if (candidate_data.size() > 0) {
                    Gson gson = new Gson();
                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    // Sends the top card's user as JSON under "user_infor". The choice made there
                    // comes back through onActivityResult.
                    intent.putExtra("user_infor", gson.toJson(candidate_data.get(0)));
                    startActivityForResult(intent, LIKE_DISLIKE_REQUEST);
                }
                break;
            case R.id.btnDisLike:
                if (candidate_data.size() > 0) {
                    flingContainer.getTopCardListener().selectLeft();
                }

                break;
            case R.id.btnLike:
                if (candidate_data.size() > 0) {
                    flingContainer.getTopCardListener().selectRight();
                }

                break;
            case R.id.btnMenu:
                mSlideMenu.open(false, true);
                break;
            case R.id.btnMatch:
                mSlideMenu.open(true, true);
                break;
            // Shares a fixed invite text through the system chooser.
            case R.id.ll_invite_view:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "http://www.invite-link.example");
                startActivity(Intent.createChooser(sendIntent, "Share link!"));

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK, the "like" extra picks the direction, and a missing extra counts as a
        // dislike. Any other result code leaves the card in place.
        switch (requestCode) {
            case LIKE_DISLIKE_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    boolean bLike = data.getBooleanExtra("like", false);
                    if(bLike) {
                        flingContainer.getTopCardListener().selectRight();
                    }
                    else {
                        flingContainer.getTopCardListener().selectLeft();
                    }
                }
                break;
        }
    }

    /**
     * Draws one card per candidate over the list it is built on, which is candidate_data after a
     * search.
     */
    class CandidateAdapter extends ArrayAdapter<UserInfoModel> {
        ArrayList<UserInfoModel> itemList = new ArrayList<>();
        Context context;
        public CandidateAdapter(ArrayList<UserInfoModel> itemList, Context context) {
            super(context, 0, itemList);
            this.context = context;
            this.itemList = itemList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled card view when one is given and inflates a new one only when none
            // is.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.home_candidate_item, parent, false);
            }

            RelativeLayout subLayout = (RelativeLayout) convertView.findViewById(R.id.sub);
            // Reads candidate_data directly rather than itemList. The two are the same list object
            // once the search has built this adapter.
            UserInfoModel userInfoModel = candidate_data.get(position);
            ImageView photo = (ImageView) convertView.findViewById(R.id.img_photo);
            TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            TextView txt_photo_count = (TextView) convertView.findViewById(R.id.txt_photo_count);
            txt_name.setText(userInfoModel.getFullname());

            // The first photo becomes the card image and the count shows the number of photos, for
            // example "3" for three. A user with no photos gets neither step.
            if(userInfoModel.getPhotos().size() != 0) {
                String url = userInfoModel.getPhotos().get(0).getLink();
                url = myApp.confirmPhotoLink(url);
                // A link that comes back empty from confirmPhotoLink loads nothing.
                if (!url.equals("")) {
                    Picasso.with(getActivity()).load(url).fit().centerCrop().placeholder(R.drawable.placeholder_user).error(R.drawable.placeholder_user).into(photo);
                }

                txt_photo_count.setText(String.valueOf(userInfoModel.getPhotos().size()));

            }

            // Returns the inner sub layout instead of the inflated root. onScroll's lookup of
            // R.id.sub on the selected view then matches that view itself.
            return subLayout;
        }
    }

    /**
     * Acts on the candidate of the card that left, which is no longer in candidate_data.
     */
    private void set_like_dislike(final UserInfoModel userInfoModel, final boolean bLike){
        // The direction picks postLike or postDisLike. Either one is sent with the candidate's id.
        Call<ResponseModel> call;
        if(bLike) {
            call = MyApp.instance.getRetrofitService().postLike(myApp.getKey("access_token"), myApp.getKey("device_id"), userInfoModel.getId());
        }
        else {
            call = MyApp.instance.getRetrofitService().postDisLike(myApp.getKey("access_token"), myApp.getKey("device_id"), userInfoModel.getId());

        }

        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                // A page the user has left shows nothing more.
                if (!isAdded()) {
                    return;
                }
                if (response.code() == 200) {
                    if (response.body() != null) {
                        ResponseModel rm = response.body();
                        if(bLike) {
                            Log.d("Test", "Like");
                            // A like that the server marks as matched with "1" opens
                            // MatchActivity. The liked user is passed as the sender, with
                            // like_action 1 and an empty message.
                            if(rm.getMatched().equals("1")) {
                                Intent intent = new Intent(getActivity(), MatchActivity.class);
                                intent.putExtra("message", "");
                                intent.putExtra("like_action", 1);
                                intent.putExtra("sender_id", userInfoModel.getId());
                                intent.putExtra("sender_photo", userInfoModel.getAvatar());
                                intent.putExtra("sender_name", userInfoModel.getFullname());
                                startActivity(intent);
                            }
                        }
                        else {
                            Log.d("Test", "DisLike");
                        }
                    }
                }
                else {
                    // Like the other calls, only 401 and 404 raise an alert.
                    if (response.code() == 401 || response.code() == 404) {
                        myApp.showAlert(getActivity(), "Connection Error", "API connection fail");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), "Can't find the service info.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Searches for users near the current GPS position. A successful reply with at least one user
     * hides the empty panel, stops the ripple and gives the card stack a new adapter. An empty
     * list leaves the panel and ripple showing.
     */
    public void CallSearchUserApi(){
        Call<SearchModel> call = MyApp.instance.getRetrofitService().getSearchUser(myApp.getKey("access_token"), myApp.getKey("device_id"), "0", String.valueOf(gps.getLatitude()), String.valueOf(gps.getLongitude()));
        call.enqueue(new Callback<SearchModel>() {
            @Override
            public void onResponse(Call<SearchModel> call, Response<SearchModel> response) {
                // A page the user has left shows nothing more.
                if (!isAdded()) {
                    return;
                }
                if (response.code() == 200) {
                    if (response.body() != null) {
                        SearchModel rm = response.body();
                        if (rm.getSuccess().equals("1")) {
                            // Replaces the list object, so the adapter built next holds the same
                            // list that removeFirstObjectInAdapter shrinks.
                            candidate_data = rm.getUserInfo();

                            if(candidate_data.size() > 0) {
                                rl_content.setVisibility(View.GONE);
                                rippleBackground.stopRippleAnimation();

                                // A new adapter is built for each successful search, with this
                                // fragment's activity as its context.
                                candidateAdapter = new CandidateAdapter(candidate_data, getActivity());
                                flingContainer.setAdapter(candidateAdapter);
                                candidateAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                else {
                    if (response.code() == 401 || response.code() == 404) {
                        myApp.showAlert(getActivity(), "Connection Error", "API connection fail");
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchModel> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), "Can't find the service info.", Toast.LENGTH_SHORT).show();
             }
        });
    }
}
