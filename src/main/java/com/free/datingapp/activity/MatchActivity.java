/*
 * Reads the matched person's id, photo and name from the starting intent, then shows the photo and
 * a sentence naming them. Send message opens ChatActivity with the same three values under
 * receiver_ keys and closes this screen. Keep swiping only closes it, which returns to whatever
 * screen started it.
 */
package com.free.datingapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.datingapp.MyApp;
import com.free.datingapp.R;
import com.squareup.picasso.Picasso;

/**
 * Shows who matched, given by the sender_id, sender_photo and sender_name extras, with a way into
 * the chat with them.
 */
public class MatchActivity extends AppCompatActivity implements View.OnClickListener {
    MyApp myApp;
    ImageView img_photo;
    TextView txt_name, txt_send_message, txt_keep_swiping;
    String sender_id, sender_photo, sender_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);

        myApp = MyApp.instance;

        Intent intent = getIntent();
        sender_id = intent.getStringExtra("sender_id");
        sender_photo = intent.getStringExtra("sender_photo");
        sender_name = intent.getStringExtra("sender_name");

        img_photo = (ImageView) findViewById(R.id.img_photo);
        // confirmPhotoLink turns a stored name into a full link. The placeholder shows while
        // loading and also when the load fails, for example when a null photo becomes the bare
        // folder address.
        Picasso.with(this).load(myApp.confirmPhotoLink(sender_photo)).fit().centerCrop().placeholder(R.drawable.placeholder_user).error(R.drawable.placeholder_user).into(img_photo);

        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_name.setText("You and " + sender_name + " like each other.");

        txt_send_message = (TextView) findViewById(R.id.txt_send_message);
        txt_send_message.setOnClickListener(this);
        txt_keep_swiping = (TextView) findViewById(R.id.txt_keep_swiping);
        txt_keep_swiping.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_send_message:
                Intent intent = new Intent(MatchActivity.this, ChatActivity.class);
                // The chat screen gets the sender's values under its own key names. Calling finish
                // afterwards keeps the match screen off the back stack, so Back from the chat does
                // not return here.
                intent.putExtra("receiver_id", sender_id);
                intent.putExtra("receiver_user_avatar", sender_photo);
                intent.putExtra("receiver_name", sender_name);
                startActivity(intent);
                finish();
                break;
            case R.id.txt_keep_swiping:
                finish();
                break;
        }
    }
}
