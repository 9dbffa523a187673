/*
 * Main screen built on a slide menu with three panes: a content area that swaps the profile, home
 * and settings fragments, a left navigation menu, and a searchable list of matches. CallMatchUser
 * fetches matches asynchronously on resume and on every slide state change. The response fills
 * three parallel lists (users, last messages, unread counts) that share one index per match.
 * Typing in the search box copies the matching entries into the temp_ lists and rebinds the list,
 * and tapping a row opens ChatActivity for that user. A local "GotMatch" broadcast opens
 * MatchActivity.
 */
package com.free.datingapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.free.datingapp.MyApp;
import com.free.datingapp.R;
import com.free.datingapp.fragment.HomeFragment;
import com.free.datingapp.fragment.ProfileFragment;
import com.free.datingapp.fragment.SettingsFragment;
import com.free.datingapp.model.LastMessageModel;
import com.free.datingapp.model.SearchModel;
import com.free.datingapp.model.UserInfoModel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.tangke.slidemenu.SlideMenu;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseSlideMenuActivity implements View.OnClickListener{

    /**
     * Adapter currently bound to match_listView, over either the full lists or the filtered temp_
     * lists. Item clicks resolve positions through it, so it must stay the adapter that was last
     * set on the list.
     */
    private SearchAdapter adapter;

    private SlideMenu mSlideMenu;

    private RoundedImageView user_picture;
    private LinearLayout ll_profile, ll_home, ll_message, ll_settings, ll_invite;
    private ImageView img_home, img_message, img_settings, img_invite, img_search;
    private TextView txt_profile, txt_home, txt_message, txt_settings, txt_invite, txt_all;
    private EditText txt_search;
    private ListView match_listView;

    MyApp myApp;

    /**
     * Parallel lists from the latest successful match response, where entry i of each list belongs
     * to the same match. A response replaces these references rather than filling the existing
     * lists.
     */
    public ArrayList<LastMessageModel> message_data = new ArrayList<>();
    public ArrayList<UserInfoModel> user_data = new ArrayList<>();
    public ArrayList<String> missing_data = new ArrayList<>();
    
    /**
     * Filtered subset for the search box, index-aligned in the same way; cleared and refilled on
     * each text change.
     */
    public ArrayList<LastMessageModel> temp_message_data = new ArrayList<>();
    public ArrayList<UserInfoModel> temp_user_data = new ArrayList<>();
    public ArrayList<String> temp_missing_data = new ArrayList<>();

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Registers each of the three layouts with the slide menu base class, which decides the
        // role each one plays.
        setSlideRole(R.layout.activity_main);

        setSlideRole(R.layout.left_menu);

        setSlideRole(R.layout.match_list);

        mSlideMenu = getSlideMenu();

        mSlideMenu.setSlideMode(1);

        myApp = MyApp.instance;

        // Home is the first page shown. setPage later replaces it in the same container.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        HomeFragment fragment = new HomeFragment();
        transaction.replace(R.id.fragment_layout, fragment);
        transaction.commit();

        // Every change of slide state, opening or closing, triggers a new match request, so the
        // list is refreshed whenever the menu moves.
        mSlideMenu.setOnSlideStateChangeListener(new SlideMenu.OnSlideStateChangeListener() {
            @Override
            public void onSlideStateChange(int i) {
                CallMatchUser();
            }

            @Override
            public void onSlideOffsetChange(float v) {

            }
        });

        // View lookups run here, after the three layouts have been registered above.
        setupUI();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes matches each time the activity returns to the foreground, such as after
        // leaving ChatActivity, so last messages and counts are current.
        CallMatchUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of setupUI.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onMatchNotice);
    }

    private void setupUI(){
        user_picture = (RoundedImageView) findViewById(R.id.user_picture);
        ll_profile = (LinearLayout) findViewById(R.id.ll_profile);
        ll_profile.setOnClickListener(this);

        ll_home = (LinearLayout) findViewById(R.id.ll_home);
        ll_home.setOnClickListener(this);

        ll_message = (LinearLayout) findViewById(R.id.ll_message);
        ll_message.setOnClickListener(this);

        ll_settings = (LinearLayout) findViewById(R.id.ll_settings);
        ll_settings.setOnClickListener(this);

        ll_invite = (LinearLayout) findViewById(R.id.ll_invite);
        ll_invite.setOnClickListener(this);

        // Current user's avatar from the stored "user_avatar" key, passed through
        // confirmPhotoLink. The placeholder covers both loading and failed loads.
        Picasso
                .with(this)
                .load(myApp.confirmPhotoLink(myApp.getKey("user_avatar")))
                .fit()
                .centerCrop()
                .placeholder(R.drawable.placeholder_user)
                .error(R.drawable.placeholder_user)
                .into(user_picture);

        img_home = (ImageView) findViewById(R.id.img_home);
        img_message = (ImageView) findViewById(R.id.img_message);
        img_settings = (ImageView) findViewById(R.id.img_settings);
        img_invite = (ImageView) findViewById(R.id.img_invite);

        // All four nav icons start in their normal state, so no item is highlighted until one is
        // tapped.
        img_home.setBackgroundResource(R.drawable.btn_nav_myfeed_normal);
        img_message.setBackgroundResource(R.drawable.btn_nav_messages_normal);
        img_settings.setBackgroundResource(R.drawable.btn_nav_settings_normal);
        img_invite.setBackgroundResource(R.drawable.btn_nav_invite_normal);

        txt_profile = (TextView) findViewById(R.id.txt_profile);
        txt_home = (TextView) findViewById(R.id.txt_home);
        txt_message = (TextView) findViewById(R.id.txt_message);
        txt_settings = (TextView) findViewById(R.id.txt_settings);
        txt_invite = (TextView) findViewById(R.id.txt_invite);
        txt_all = (TextView) findViewById(R.id.txt_all);

        txt_search = (EditText) findViewById(R.id.txt_search);
        txt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The filter runs against the full lists on every keystroke. contains is
                // case-sensitive, and an empty string matches every name, so clearing the box
                // shows all matches again. Example: with names "Anna" and "Ben" and filter "nn",
                // only Anna is kept, together with her message and count from index 0, so the
                // three temp lists stay aligned.
                String mFilterText = String.valueOf(charSequence);
                temp_user_data.clear();
                temp_message_data.clear();
                temp_missing_data.clear();
                // Reads message_data and missing_data at the same index as user_data, relying on
                // the three lists having equal length.
                for(int i=0; i<user_data.size(); i++){
                    UserInfoModel user = user_data.get(i);
                    LastMessageModel message = message_data.get(i);

                    if(user.getFullname().contains(mFilterText)){
                        temp_user_data.add(user);
                        temp_message_data.add(message);
                        temp_missing_data.add(missing_data.get(i));
                    }
                }

                // A new adapter is built and stored in the field so that item clicks resolve
                // positions against the filtered rows.
                adapter = new SearchAdapter(temp_user_data, temp_message_data, temp_missing_data, MainActivity.this);
                match_listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        match_listView = (ListView) findViewById(R.id.match_listView);
        match_listView.setDividerHeight(0);
        match_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // the shown list may be filtered, so take the user from the current adapter
                UserInfoModel userInfoModel = adapter.getItem(position);
                Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                intent.putExtra("receiver_id", userInfoModel.getId());
                intent.putExtra("receiver_user_avatar", userInfoModel.getAvatar());
                intent.putExtra("receiver_name", userInfoModel.getFullname());
                startActivity(intent);
            }
        });
        // Touching the list collapses the search box back to the "all" label and icon and hides
        // the keyboard. Returning false lets the list still scroll and receive item clicks.
        match_listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                txt_all.setVisibility(View.VISIBLE);
                img_search.setVisibility(View.VISIBLE);
                txt_search.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focus = MainActivity.this.getCurrentFocus();
                // getCurrentFocus is null when no view holds focus, and then there is no keyboard
                // window to hide.
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
                return false;
            }
        });

        img_search = (ImageView) findViewById(R.id.img_search);
        img_search.setOnClickListener(this);

        // Local broadcasts are delivered only within this app process. The receiver is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("GotMatch");
        LocalBroadcastManager.getInstance(this).registerReceiver(onMatchNotice, filter);
    }
    /**
     * Copies the four extras of a "GotMatch" broadcast unchanged into an intent and starts
     * MatchActivity with it.
     */
    private BroadcastReceiver onMatchNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("message");
            String sender_id = intent.getStringExtra("sender_id");
            String sender_photo = intent.getStringExtra("sender_photo");
            String sender_name = intent.getStringExtra("sender_name");
            Intent temp = new Intent(context, MatchActivity.class);
            temp.putExtra("message", message);
            temp.putExtra("sender_id", sender_id);
            temp.putExtra("sender_photo", sender_photo);
            temp.putExtra("sender_name", sender_name);

            startActivity(temp);
        }
    };

    /**
     * Public alias for CallMatchUser, so other classes can request a refresh.
     */
    public void getMatchUser(){
        CallMatchUser();
    }
    @Override
    public void onClick(View view) {
        // The menu index passed to setMenuTextColor (0 to 4) differs from the page index passed to
        // setPage (0 to 2). Settings is 3 for highlighting but 2 for the page.
        switch (view.getId()){
            case R.id.ll_profile:
                setMenuTextColor(0);
                setPage(0);
                break;
            case R.id.ll_home:
                setMenuTextColor(1);
                setPage(1);
                break;
            // Messages swaps no fragment. It closes and reopens the slide menu so that the match
            // list pane is shown.
            case R.id.ll_message:
                setMenuTextColor(2);
                mSlideMenu.close(true);
                mSlideMenu.open(true,true);
                break;
            case R.id.ll_settings:
                setMenuTextColor(3);
                setPage(2);
                break;
            // Invite only calls setMenuTextColor, whose case 4 opens the share chooser instead of
            // changing colours.
            case R.id.ll_invite:
                setMenuTextColor(4);
                break;
            // Swaps the "all" label and search icon for the search field; the list's touch
            // listener swaps them back.
            case R.id.img_search:
                txt_all.setVisibility(View.GONE);
                img_search.setVisibility(View.GONE);
                txt_search.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds a fresh fragment on each call, closes the menu, and replaces whatever fragment_layout
     * holds with the new fragment.
     */
    private void setPage(int page){
        Fragment fragment;
        switch (page){
            case 0:
                fragment = new ProfileFragment();
                break;
            case 1:
                fragment = new HomeFragment();
                break;
            case 2:
                fragment = new SettingsFragment();
                break;
            default:
                fragment = null;
                break;
        }
        mSlideMenu.close(true);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_layout, fragment);
        transaction.commit();
    }

    /**
     * Highlights the selected item's label with the find colour and its icon with the pressed
     * drawable, and resets the others. Profile has no icon, so case 0 sets all four icons to
     * normal.
     */
    private void setMenuTextColor(int selected){
        switch (selected){
            case 0:
                txt_profile.setTextColor(getResources().getColor(R.color.find));
                txt_home.setTextColor(getResources().getColor(R.color.white_color));
                txt_message.setTextColor(getResources().getColor(R.color.white_color));
                txt_settings.setTextColor(getResources().getColor(R.color.white_color));
                txt_invite.setTextColor(getResources().getColor(R.color.white_color));

                img_home.setBackgroundResource(R.drawable.btn_nav_myfeed_normal);
                img_message.setBackgroundResource(R.drawable.btn_nav_messages_normal);
                img_settings.setBackgroundResource(R.drawable.btn_nav_settings_normal);
                img_invite.setBackgroundResource(R.drawable.btn_nav_invite_normal);
                break;
            case 1:
                txt_profile.setTextColor(getResources().getColor(R.color.white_color));
                txt_home.setTextColor(getResources().getColor(R.color.find));
                txt_message.setTextColor(getResources().getColor(R.color.white_color));
                txt_settings.setTextColor(getResources().getColor(R.color.white_color));
                txt_invite.setTextColor(getResources().getColor(R.color.white_color));

                img_home.setBackgroundResource(R.drawable.btn_nav_myfeed_pressed);
                img_message.setBackgroundResource(R.drawable.btn_nav_messages_normal);
                img_settings.setBackgroundResource(R.drawable.btn_nav_settings_normal);
                img_invite.setBackgroundResource(R.drawable.btn_nav_invite_normal);
                break;
            case 2:
                txt_profile.setTextColor(getResources().getColor(R.color.white_color));
                txt_home.setTextColor(getResources().getColor(R.color.white_color));
                txt_message.setTextColor(getResources().getColor(R.color.find));
                txt_settings.setTextColor(getResources().getColor(R.color.white_color));
                txt_invite.setTextColor(getResources().getColor(R.color.white_color));

                img_home.setBackgroundResource(R.drawable.btn_nav_myfeed_normal);
                img_message.setBackgroundResource(R.drawable.btn_nav_messages_pressed);
                img_settings.setBackgroundResource(R.drawable.btn_nav_settings_normal);
                img_invite.setBackgroundResource(R.drawable.btn_nav_invite_normal);
                break;
            case 3:
                txt_profile.setTextColor(getResources().getColor(R.color.white_color));
                txt_home.setTextColor(getResources().getColor(R.color.white_color));
                txt_message.setTextColor(getResources().getColor(R.color.white_color));
                txt_settings.setTextColor(getResources().getColor(R.color.find));
                txt_invite.setTextColor(getResources().getColor(R.color.white_color));

                img_home.setBackgroundResource(R.drawable.btn_nav_myfeed_normal);
                img_message.setBackgroundResource(R.drawable.btn_nav_messages_normal);
                img_settings.setBackgroundResource(R.drawable.btn_nav_settings_pressed);
                img_invite.setBackgroundResource(R.drawable.btn_nav_invite_normal);
                break;
            case 4:

                // Case 4 changes no colours. It offers a plain-text share through the system
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "http://www.sample-site.example"); //Add the link
                startActivity(Intent.createChooser(sendIntent, "Share link!"));

                break;
        }
    }
    /**
     * Asynchronous request for the current user's matches, using the stored access token and
     * device id, with the last two arguments empty. Retrofit delivers the callback on the main
     * thread on Android, so views are updated directly inside it.
     */
    public void CallMatchUser(){
        MyApp.instance.getRetrofitService().getMatches(
                myApp.getKey("access_token"),
                myApp.getKey("device_id"),
                "",
                ""
        ).enqueue(new retrofit2.Callback<SearchModel>() {
            @Override
            public void onResponse(Call<SearchModel> call, Response<SearchModel> response) {
                // Lists are replaced only on HTTP 200 with a body whose success field is "1". Any
                // other outcome leaves the previous lists and adapter in place. 401 and 404 show
                // an alert; other status codes are silent.
                if(response.code() == 200){
                    if(response.body() != null){
                        SearchModel data =  response.body();
                        if(data.getSuccess().equals("1")){
                            user_data = data.getUserInfo();
                            message_data = data.getLastMessages();
                            missing_data = data.getMissingAmounts();

                            // The hint shows the full count of matches, for example "Search 12
                            // matches".
                            txt_search.setHint("Search " + user_data.size() + " matches");
                            adapter = new SearchAdapter(user_data, message_data, missing_data, MainActivity.this);
                            match_listView.setAdapter(adapter);
                        }
                    }
                } else if (response.code()==401 || response.code()==404){
                    myApp.showAlert(MainActivity.this, "Connection Error", "API connection fail");
                }
            }

            @Override
            public void onFailure(Call<SearchModel> call, Throwable t) {
                // Network and conversion failures end here, and the list keeps its previous
                // content.
                Toast.makeText(MainActivity.this, "Can't find the service info.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Row adapter over three parallel lists. The base ArrayAdapter receives only itemList, so the
     * count and getItem come from the users. The other two lists are read at the same position and
     * must be at least as long.
     */
    class SearchAdapter extends ArrayAdapter<UserInfoModel> {
        private ArrayList<UserInfoModel> itemList;
        private Context context;
        private ArrayList<LastMessageModel> messageList;
        private ArrayList<String> missingString;
        public SearchAdapter(ArrayList<UserInfoModel> itemList, ArrayList<LastMessageModel> messageList, ArrayList<String> missingString, Context ctx) {
            super(ctx, android.R.layout.simple_list_item_1, itemList);
            this.itemList = itemList;
            this.messageList = messageList;
            this.missingString = missingString;
            this.context = ctx;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused when one is offered. Every field below is set on each call,
            // including the badge visibility in both branches, so a reused row shows no leftover
            // data.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.match_list_item , null);
            }

            UserInfoModel user = itemList.get(position);

            RoundedImageView user_picture = (RoundedImageView) view.findViewById(R.id.user_picture);
            String userPhotoUrl = myApp.confirmPhotoLink(user.getAvatar());
            Picasso
                    .with(MainActivity.this)
                    .load(userPhotoUrl)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_user)
                    .error(R.drawable.placeholder_user)
                    .into(user_picture);

            TextView txt_name = (TextView) view.findViewById(R.id.txt_username);
            txt_name.setText(user.getFullname());

            TextView txt_message = (TextView) view.findViewById(R.id.txt_message);
            LastMessageModel message = messageList.get(position);
            // Message text passes through decodeEmoji before display.
            txt_message.setText(myApp.decodeEmoji(message.getMessage()));

            LinearLayout ll_missing = (LinearLayout) view.findViewById(R.id.ll_missing);
            TextView txt_count = (TextView) view.findViewById(R.id.txt_cnt);
            // The unread count is a string. Exactly "0" hides the badge, and any other value is
            // shown as given.
            if(missingString.get(position).equals("0")){
                ll_missing.setVisibility(View.GONE);
            } else {
                ll_missing.setVisibility(View.VISIBLE);
                txt_count.setText(missingString.get(position));
            }

            return view;
        }
    }
}
