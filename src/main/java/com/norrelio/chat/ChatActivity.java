/*
 * Shows and sends the chat messages of one pet event. When the network is up, onCreate reads the
 * event from the intent, points a Firestore collection at chat/<event id>/messages and builds a
 * ChatAdapter over it ordered by timestamp. It then wires the text box and send button. Otherwise
 * it shows an error view with a retry button and never creates the adapter. onStart and onStop
 * start and stop the adapter's snapshot listener. Sending adds a Chat document, then subscribes
 * the device to a messaging topic named after the event id and logs an analytics event.
 */
package com.norrelio.chat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norrelio.R;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.users.domain.User;
import com.norrelio.util.NetWorkUtils;
import com.norrelio.util.PrefUtil;
import com.norrelio.util.UserUtils;

public class ChatActivity extends AppCompatActivity implements
    ChatAdapter.OnChatSelectedListener {

  private static final String TAG = "com.norrelio.chat.ChatActivity";
  Dialog dialog;
  private User mUser;
  private int mId;
  private String mName;
  private int idPetEvent;
  private PetEvent mPetEvent;
  private CollectionReference mFirebaseRef;
  private ChatAdapter mAdapter;
  private EditText metText;
  private ImageButton mbtSent;
  private RecyclerView mRecyclerView;
  private NestedScrollView chat_scrollView;
  private ConstraintLayout mConnectError;
  private ConstraintLayout mEmptyView;
  private FirebaseAnalytics mFirebaseAnalytics;

  @SuppressLint("HardwareIds")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chat);

    Toolbar toolbar = findViewById(R.id.toolbarChat);
    setSupportActionBar(toolbar);

    // getSupportActionBar is non-null here because the toolbar was just installed as the action
    // bar.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    mConnectError = findViewById(R.id.errorPetEvents);
    mRecyclerView = findViewById(R.id.rvChat);
    mEmptyView = findViewById(R.id.noMessages);
    chat_scrollView = findViewById(R.id.chat_scrollview);
    // Initialize Firebase Analytics
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
    //Check active internet connection
    if (NetWorkUtils.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
      mConnectError.setVisibility(View.GONE);
      mRecyclerView.setVisibility(View.VISIBLE);
      //Check user logged in
      UserUtils.checkLogin(this, true);

      // Requires the launching intent to carry a bundle extra named bundle holding a parcelable
      // petEvent; if either is missing, this line or the next throws.
      mPetEvent = getIntent().getBundleExtra("bundle").getParcelable("petEvent");
      Log.d("CHAT", "onCreate: petEvent=" + mPetEvent.getIdEvent());
      setTitle(getString(R.string.titleChat, mPetEvent.getNamePet(), mPetEvent.getBreedName(), mPetEvent.getPetEventTypeName()));

      metText = findViewById(R.id.etText);
      mbtSent = findViewById(R.id.btSent);
      // Starts disabled and dimmed to 0.6 alpha; the text watcher below switches it between this
      // state and fully opaque.
      mbtSent.setEnabled(false);
      mbtSent.setAlpha((float) 0.6);
      mbtSent.setBackgroundResource(R.drawable.ic_baseline_send_24px);
      metText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

          // Routes the keyboard's send action to the button's click listener; returning false
          // leaves the event unconsumed, so the editor's default handling still runs.
          if (i == EditorInfo.IME_ACTION_SEND) {
            mbtSent.callOnClick();
          }
          return false;
        }
      });

      // Enable Firebase logging
      FirebaseFirestore.setLoggingEnabled(true);

      // Firestore
      mFirebaseRef = FirebaseFirestore.getInstance()
          .collection("chat")
          .document("" + mPetEvent.getIdEvent())
          .collection("messages");
      mUser = PrefUtil.get().getUser();
      // mId decides which messages the adapter draws as the current user's, and mId and mName are
      // written into every message sent from this screen.
      mId = mUser.getIdUser();
      mName = mUser.getNameUser();
      // Needs mPetEvent and mId set first, because the logged bundle carries both.
      logAnalyticsViewChat();

      mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

      // Ordering by the server timestamp gives the adapter messages oldest first, which its
      // day-header logic relies on when it compares each message with the one before it.
      mAdapter = new ChatAdapter(mFirebaseRef.orderBy("timestamp"), mId, mPetEvent, this) {
        @Override
        protected void onDataChanged() {
          // Show/hide content if the query returns empty.
          if (getItemCount() == 0) {
            // Runs after every applied snapshot batch, so the empty view follows deletions as well
            // as the first load.
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
          } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            // Posted so the scroll runs after the new rows are laid out; scrolling at once would
            // use the old content height.
            chat_scrollView.post(new Runnable() {
              public void run() {
                chat_scrollView.fullScroll(View.FOCUS_DOWN);
              }
            });
          }
        }

        @Override
        protected void onError(FirebaseFirestoreException e) {
          // Show a snackbar on errors
          Snackbar.make(findViewById(android.R.id.content),
              "Error: check logs for info.", Snackbar.LENGTH_LONG).show();
        }
      };

      mRecyclerView.setAdapter(mAdapter);

      metText.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
          // Whitespace-only text counts as empty, matching the check in the click listener.
          if (s.toString().trim().length() > 0) {
            mbtSent.setEnabled(true);
            mbtSent.setAlpha((float) 1.0);
            mbtSent.setBackgroundResource(R.drawable.ic_baseline_send_24px);
          } else {
            mbtSent.setEnabled(false);
            mbtSent.setAlpha((float) 0.6);
          }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
      });

      mbtSent.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          String et = metText.getText().toString();
          Log.d("CHATHPH", "onClick: Antes de Firebase Add");
          // Trimmed as the text watcher does: the keyboard's send calls this even while the
          // button is disabled, and a blank message is not sent.
          if (!et.trim().isEmpty()) {
            // The image path stored with each message comes from the pet event, not from the
            // sender, and the timestamp is left null so that Firestore sets it.
            mFirebaseRef.add(new Chat(et, mId, mName, mPetEvent.getImagePathThumb())).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
              @Override
              public void onComplete(@NonNull Task<DocumentReference> task) {
                // This runs when the add finishes, whether it succeeded or failed, since
                // onComplete fires in both cases; the topic name is the event id as a string.
                FirebaseMessaging.getInstance().subscribeToTopic("" + mPetEvent.getIdEvent())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                      @Override
                      public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                          // The new-message analytics event is logged only once the topic
                          // subscription succeeds, not when the add itself completes.
                          logAnalyticsNewMessage();
                          Log.d("CHATHPH", "onComplete: topic:" + mPetEvent.getIdEvent());
                        } else {
                          Log.d("CHATHPH", "onComplete: ERROR topic:" + mPetEvent.getIdEvent());
                        }
                      }
                    });
              }
            });
          }
          Log.d("CHATHPH", "onClick: Después de Firebase Add");
          // Clears the box right away, before the add completes, which also disables the button
          // through the text watcher.
          metText.setText("");
        }
      });

    } else {
      Button mbtnRetry = findViewById(R.id.btnRetry);
      mbtnRetry.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Restarting with the same intent runs onCreate and the network check again, and
          // finishing first keeps the failed screen out of the back stack.
          Intent retry = getIntent();
          finish();
          startActivity(retry);
        }
      });
      mConnectError.setVisibility(View.VISIBLE);
      mRecyclerView.setVisibility(View.GONE);
      Toast.makeText(this, "Offline", Toast.LENGTH_SHORT).show();
    }
  }

  private void logAnalyticsViewChat() {
    Bundle bundle = new Bundle();
    bundle.putInt("id_petEvent", this.mPetEvent.getIdEvent());
    bundle.putInt("id_user", this.mId);
    mFirebaseAnalytics.logEvent("view_chat", bundle);
  }

  private void logAnalyticsNewMessage() {
    Bundle bundle = new Bundle();
    bundle.putInt("id_petEvent", this.mPetEvent.getIdEvent());
    bundle.putInt("id_user", this.mId);
    mFirebaseAnalytics.logEvent("new_chat_message", bundle);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_empty, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here. The action bar will
    // automatically handle clicks on the Home/Up button, so long
    // as you specify a parent activity in AndroidManifest.xml.
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == android.R.id.home) {
      // The Up button behaves like the back key.
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  /**
   * Start listening to Firestore updates.
   */
  @Override
  public void onStart() {
    super.onStart();

    // mAdapter is null when onCreate took the offline branch, so listening is skipped until a
    // retry recreates the activity.
    if (mAdapter != null) {
      Log.d("CHAT", "onStart: ");
      mAdapter.startListening();
    }
  }

  /**
   * Stop listening to Firestore updates.
   */
  @Override
  public void onStop() {
    super.onStop();

    if (mAdapter != null) {
      // Stopping also empties the adapter's rows; the next onStart reloads them through a new
      // listener.
      mAdapter.stopListening();
    }
  }

  /**
   * Required by ChatAdapter.OnChatSelectedListener; selecting a message has no action on this
   * screen.
   */
  @Override
  public void onChatSelected(DocumentSnapshot chat) {

  }
}
