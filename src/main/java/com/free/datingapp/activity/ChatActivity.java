/*
 * Shows a one-to-one chat with the partner named in the launching intent, and lets the user send
 * messages to that partner or block or report them. History comes from the server page by page.
 * Each resume clears the buffer and fetches the newest page, and a pull on the list fetches the
 * next older page while the last page was full. tempChatList buffers every message newest first.
 * After each page it is copied in reverse into historyChatList, which the adapter draws oldest to
 * newest. Sent messages and those arriving as local "GotMessage" broadcasts go into both lists at
 * once, so the next rebuild keeps them.
 */
package com.free.datingapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.datingapp.MyApp;
import com.free.datingapp.R;
import com.free.datingapp.model.ChatHistoryModel;
import com.free.datingapp.model.MessageModel;
import com.free.datingapp.model.ResponseModel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own swipe listener, and onRefresh is the only way an older page is
 * requested.
 */
public class ChatActivity extends AppCompatActivity implements SwipyRefreshLayout.OnRefreshListener {

    private static final String TAG = "ChatActivity";
    MyApp myApp;
    ImageView btnBack, imgMenu;
    ImageView imgSend;
    TextView txt_chat_user;
    EditText txt_message;
    RelativeLayout top_layout, ll_layout;
    SwipyRefreshLayout swipyRefreshLayout;

    ListView listmessage;
    ChatAdapter chatadapter;

    /**
     * Item ids for the context menu. They are built in onCreateContextMenu and matched in
     * onContextItemSelected, and both items share group 0 and order 0.
     */
    final int CONTEXT_MENU_BLOCK = 1;
    final int CONTEXT_MENU_REPORT = 2;

    /**
     * Server pages plus local messages, newest first: sends and broadcasts go in at index 0, and
     * later, older pages are appended at the end.
     */
    public ArrayList<MessageModel> tempChatList = new ArrayList<>();
    /**
     * The list the adapter draws, oldest first. It is rebuilt as the reverse of tempChatList after
     * each page and otherwise only appended to.
     */
    public ArrayList<MessageModel> historyChatList = new ArrayList<>();



    /**
     * Set from MyApp keys in onCreate. Own messages are recognised by comparing each sender id
     * with current_user_id.
     */
    String current_user_id, current_user_avatar ;
    /**
     * Partner data from the intent. receiver_id goes with the block, report, send and history
     * calls.
     */
    String receiver_id = "", receiver_user_avatar = "", receiver_name = "";

    /**
     * page_number is the offset last loaded and g_offset the next one to ask for, advanced only
     * after a full page. Example: offset 0 returns 10 messages, so page_number is 0 and g_offset
     * is 1, and a pull loads offset 1. If that returns 7, both are 1 and further pulls load
     * nothing.
     */
    int page_number = 0, g_offset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        myApp = MyApp.instance;
        current_user_id = myApp.getKey("user_id");
        current_user_avatar = myApp.getKey("user_avatar");

        Intent intent = getIntent();
        // getStringExtra returns null for an absent extra, so these fields can become null instead
        // of the empty defaults above.
        receiver_id = intent.getStringExtra("receiver_id");
        receiver_user_avatar = intent.getStringExtra("receiver_user_avatar");
        receiver_name = intent.getStringExtra("receiver_name");

        btnBack = (ImageView)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myApp.setKey("current_user", "");
                finish();
            }
        });

        imgMenu = (ImageView)findViewById(R.id.img_menu);
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain tap opens the context menu, so no long press is needed.
                openContextMenu(imgMenu);
            }
        });

        // Registration routes the menu's creation for img_menu to onCreateContextMenu.
        registerForContextMenu(findViewById(R.id.img_menu));

        imgSend = (ImageView)findViewById(R.id.imgSend);
        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is skipped; text made only of spaces is still sent.
                if (txt_message.getText().toString().length() > 0) {

                    // The encoded form is what gets stored and sent; getView decodes it for
                    // display.
                    String temp_message = myApp.encodeEmoji(txt_message.getText().toString());
                    MessageModel data = new MessageModel(current_user_id, temp_message, "0");

                    // The list has its adapter from onCreate on, so sending works before the
                    // history loads. tempChatList holds it too, newest first, so a reload keeps it.
                    historyChatList.add(data);
                    tempChatList.add(0, data);
                    // Scrolls to the newest row, which is last because historyChatList is ordered
                    // oldest first.
                    listmessage.setSelection(listmessage.getAdapter().getCount() - 1);
                    chatadapter.notifyDataSetChanged();

                    // The row is shown before the server answers; CallSendMessage removes this
                    // same object again if the server rejects it.
                    CallSendMessage(data);
                    txt_message.setText("");
                }
            }
        });

        txt_chat_user = (TextView)findViewById(R.id.txt_chat_user);
        txt_chat_user.setText(receiver_name);

        txt_message = (EditText)findViewById(R.id.txt_message);
        swipyRefreshLayout = (SwipyRefreshLayout)findViewById(R.id.swipe_refresh);
        swipyRefreshLayout.setOnRefreshListener(this);

        listmessage = (ListView)findViewById(R.id.listmessage);
        // The adapter is bound to historyChatList from the start, so rows can be added before any
        // page arrives. CallChatHistroy later swaps in a new adapter over the same list.
        chatadapter = new ChatAdapter(ChatActivity.this, historyChatList);
        listmessage.setAdapter(chatadapter);
        ll_layout = (RelativeLayout)findViewById(R.id.ll_layout);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("What do you want?");
        menu.add(0, CONTEXT_MENU_BLOCK, 0, "Cancel Match");//groupId, itemId, order, title

        menu.add(0, CONTEXT_MENU_REPORT, 0, "Report");
    }

    /**
     * Block asks for confirmation first, while report is sent at once without a dialog. The
     * superclass result is returned in every case.
     */
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case CONTEXT_MENU_BLOCK:
                showAlert(this);
                break;

            case CONTEXT_MENU_REPORT:

                CallReport();

                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Only Yes leads to CallBlock; No just cancels the dialog.
     */
    public void showAlert(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Confirm");

        builder.setMessage("Are you sure to block this user?");



        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                CallBlock();

            }

        });



        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

            }

        });



        builder.show();



    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {

        // The swipe spinner stops at once; the progress dialog opened by CallChatHistroy covers
        // the load instead.
        swipyRefreshLayout.setRefreshing(false);
        // Equal values mean the last page had fewer than 10 messages, so no older page is asked
        // for.
        if (page_number != g_offset) {
            CallChatHistroy(g_offset);
        }
    }

    /**
     * str_date must be decimal text, or Long.valueOf throws NumberFormatException. The formatted
     * instant lies str_date milliseconds before now: for "60000" it is one minute ago.
     */
    private String getChatDate(String str_date) {
        long time_difference = System.currentTimeMillis() - Long.valueOf(str_date);

        Date date = new Date();
        date.setTime(time_difference);

        // The pattern uses the 12-hour hh with an AM/PM marker, in the default locale and time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm:ss a");

        return sdf.format(date);
    }
    /**
     * Asks the server to block receiver_id and closes the chat once a 200 with a body comes back.
     */
    public void CallBlock () {
        MyApp.instance.getRetrofitService().accountBlock(
                myApp.getKey("access_token"),
                myApp.getKey("device_id"),
                receiver_id
        ).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                       finish();
                    }
                } else {
                    // Only 401 and 404 raise an alert; other error codes pass without any message.
                    if (response.code() == 401 || response.code() == 404) {
                        myApp.showAlert(ChatActivity.this, "Connection Error", "API connection fail");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                // A network or parsing failure only shows a toast, and the screen stays open.
                Toast.makeText(ChatActivity.this, "Can't find the service info.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reports the partner with the fixed type "user" and the partner's name. Success only shows a
     * thank-you toast.
     */
    public void CallReport () {
        MyApp.instance.getRetrofitService().accountReport(
                myApp.getKey("access_token"),
                myApp.getKey("device_id"),
                receiver_id,
                "user",
                receiver_name
        ).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        Toast.makeText(ChatActivity.this, "Thank you for your report. We will review and update you within 24 hours!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (response.code() == 401 || response.code() == 404) {
                        myApp.showAlert(ChatActivity.this, "Connection Error", "API connection fail");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Toast.makeText(ChatActivity.this, "Can't find the service info.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the already encoded text as type "text" to receiver_id.
     */
    public void CallSendMessage (final MessageModel data) {
        MyApp.instance.getRetrofitService().sendMessage(
                myApp.getKey("access_token"),
                myApp.getKey("device_id"),
                "text",
                receiver_id,
                data.getMessage()
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Here any code other than 200 counts as failure, unlike the other calls, which
                // alert only on 401 or 404.
                if (response.code() != 200) {
                    // The message was not delivered, so it leaves the list and the user is told.
                    historyChatList.remove(data);
                    tempChatList.remove(data);
                    chatadapter.notifyDataSetChanged();
                    myApp.showAlert(ChatActivity.this, "Connection Error", "API connection fail");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the message stays in both lists and only a toast is shown.
                Toast.makeText(ChatActivity.this, "Can't find the service info.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the chat_id of a message received by broadcast while this chat is open. Error codes
     * other than 401 and 404 are ignored.
     */
    public void CallCheckMessage (String chat_id) {
        MyApp.instance.getRetrofitService().checkMessage(
                myApp.getKey("access_token"),
                myApp.getKey("device_id"),
                chat_id
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() != 200) {
                    if (response.code() == 401 || response.code() == 404) {
                        myApp.showAlert(ChatActivity.this, "Connection Error", "API connection fail");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(ChatActivity.this, "Can't find the service info.", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * offset is sent as a string together with receiver_id. The progress dialog opened here is
     * closed first thing in both callbacks.
     */
    public void CallChatHistroy (final int offset) {
        myApp.showProgress(ChatActivity.this);
        MyApp.instance.getRetrofitService().getChatHistory(
                myApp.getKey("access_token"),
                myApp.getKey("device_id"),
                String.valueOf(offset),
                receiver_id
        ).enqueue(new Callback<ChatHistoryModel>() {
            @Override
            public void onResponse(Call<ChatHistoryModel> call, Response<ChatHistoryModel> response) {
                myApp.closeProgress();
                if (response.code() == 200) {
                    if (response.body() != null) {
                        ChatHistoryModel data = response.body();
                        // Any other success value is dropped silently, leaving both lists and the
                        // paging fields unchanged.
                        if (data.getSuccess().equals("1")) {
                            ArrayList<MessageModel> tempList = data.getHistory();
                            for (int i=0; i < tempList.size(); i++) {
                                // tempChatList accumulates every page in the order received,
                                // across all loads since the last resume.
                                tempChatList.add(data.getHistory().get(i));
                            }

                            // Records this offset as loaded, so that onRefresh can compare it with
                            // g_offset.
                            page_number = offset;
                            // a full page of 10 means older messages may remain
                            if (tempList.size() == 10) {
                                g_offset ++ ;
                            }

                            // The list is rebuilt from tempChatList, which also holds the messages
                            // added locally by sending or by broadcast.
                            historyChatList.clear();
                            // The reversal puts the newest message, held at index 0, at the
                            // bottom. Example: tempChatList [m3, m2, m1] becomes historyChatList
                            // [m1, m2, m3].
                            for (int i=tempChatList.size()-1; i >= 0; i--) {
                                historyChatList.add(tempChatList.get(i));
                            }

                            // A fresh adapter over the same list rebinds the ListView after the
                            // rebuild.
                            chatadapter = new ChatAdapter(ChatActivity.this, historyChatList);
                            listmessage.setAdapter(chatadapter);
                            chatadapter.notifyDataSetChanged();

                            // Jumps to the newest message after every page, including an older
                            // page loaded by a pull.
                            listmessage.setSelection(listmessage.getAdapter().getCount() - 1);
                        }

                    }
                } else {
                    if (response.code() == 401 || response.code() == 404) {
                        myApp.showAlert(ChatActivity.this, "Connection Error", "API connection fail");
                    }
                }
            }

            @Override
            public void onFailure(Call<ChatHistoryModel> call, Throwable t) {
                myApp.closeProgress();
                Toast.makeText(ChatActivity.this, "Can't find the service info.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this partner as the open conversation while this screen is in front; onPause
        // resets it to an empty string, however the chat is left.
        myApp.setKey("current_user", receiver_id);
        // Each resume loads the history anew from the newest page, so messages that arrived
        // meanwhile show and none twice.
        tempChatList.clear();
        // Both start at 0, so the call below asks for the newest page and onRefresh sees equal
        // values until a full page arrives.
        page_number = g_offset = 0;
        CallChatHistroy(g_offset);
        // The receiver is registered on each resume and removed in onPause, so broadcasts reach
        // this screen only while it is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(onNotice, new IntentFilter("GotMessage"));
    }

    @Override
    public void onPause() {
        super.onPause();
        myApp.setKey("current_user", "");
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onNotice);
    }

    /**
     * Turns a "GotMessage" broadcast, carrying the extras message, sender_id and chat_id, into a
     * chat row.
     */
    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("GotMessage")) {
                String message = intent.getStringExtra("message");
                String sender_id = intent.getStringExtra("sender_id");
                String chat_id = intent.getStringExtra("chat_id");

                // The text is stored as received, so getView passes it through decodeEmoji like
                // any other message.
                MessageModel data = new MessageModel(sender_id, message, "0");

                // The message is added the same way as a sent one: last in historyChatList and
                // first in tempChatList.
                historyChatList.add(data);
                tempChatList.add(0, data);
                listmessage.setSelection(listmessage.getAdapter().getCount() - 1);
                chatadapter.notifyDataSetChanged();

                // Reports the chat_id back to the server once the message is on screen.
                CallCheckMessage (chat_id);
            }
        }
    };


    /**
     * Each row layout holds both a sent block and a received block, and exactly one is made
     * visible per message.
     */
    class ChatAdapter extends ArrayAdapter<MessageModel> {
        private Context context;
        private ArrayList<MessageModel> itemList;

        public ChatAdapter(Context context, ArrayList<MessageModel> itemList) {
            super(context, android.R.layout.simple_list_item_1, itemList);
            this.itemList = itemList;
            this.context = context;
        }

        @Override
        public View getView(int position, View myView, ViewGroup parent) {
            View mView = myView;
            if (mView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated only when no recycled view is passed in; otherwise the given view is
                // reused.
                mView = inflater.inflate(R.layout.chat_item_model, null);
            }

            // Reads the outer historyChatList rather than itemList; every adapter in this activity
            // is built over that list.
            MessageModel model = historyChatList.get(position);

            RoundedImageView iv_receiver = (RoundedImageView)mView.findViewById(R.id.iv_receiver);
            TextView txt_receiver_message = (TextView)mView.findViewById(R.id.txt_receiver_message);
            TextView txt_receive_date = (TextView)mView.findViewById(R.id.txt_receive_date);
            LinearLayout ly_receive_message = (LinearLayout)mView.findViewById(R.id.ly_receive_message);

            RoundedImageView iv_sender = (RoundedImageView)mView.findViewById(R.id.iv_sender);
            TextView txt_sender_message = (TextView)mView.findViewById(R.id.txt_sender_message);
            TextView txt_send_date = (TextView)mView.findViewById(R.id.txt_send_date);
            RelativeLayout ly_send_message = (RelativeLayout)mView.findViewById(R.id.ly_send_message);

            // Both blocks are hidden first because a recycled view may still show the other side's
            // block.
            ly_receive_message.setVisibility(View.GONE);
            ly_send_message.setVisibility(View.GONE);
            // Messages from current_user_id go on the sending side; every other sender is shown as
            // received.
            if (model.getSender_id().equals(current_user_id)) {
                txt_sender_message.setText(myApp.decodeEmoji(model.getMessage()));
                // getCreated must be numeric text for getChatDate to parse it.
                txt_send_date.setText(getChatDate(model.getCreated()));
                ly_send_message.setVisibility(View.VISIBLE);

                // The avatar comes from the screen's own field, not from the message.
                // placeholder_user shows while the image loads and if the load fails.
                Picasso.with(ChatActivity.this).load(myApp.confirmPhotoLink(current_user_avatar)).fit().centerCrop()
                        .placeholder(R.drawable.placeholder_user)
                        .error(R.drawable.placeholder_user)
                        .into(iv_sender);
            } else {
                txt_receiver_message.setText(myApp.decodeEmoji(model.getMessage()));
                txt_receive_date.setText(getChatDate(model.getCreated()));
                ly_receive_message.setVisibility(View.VISIBLE);

                // The partner's avatar comes from the intent extra and is the same for every
                // received row.
                Picasso.with(ChatActivity.this).load(myApp.confirmPhotoLink(receiver_user_avatar)).fit().centerCrop()
                        .placeholder(R.drawable.placeholder_user)
                        .error(R.drawable.placeholder_user)
                        .into(iv_receiver);
            }
            return mView;
        }
    }
}
