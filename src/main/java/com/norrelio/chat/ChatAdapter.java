/*
 * Turns the ordered message snapshots from FirestoreAdapter into chat rows. getItemViewType picks
 * one of six view types from two facts: who sent the message (the current user, the pet event's
 * user or anyone else) and whether the message starts a new day. onCreateViewHolder maps each
 * sender kind to one of three layouts. ViewHolder.bind uses the same type to show or hide the date
 * card, load the owner's image and set the sender name.
 */
package com.norrelio.chat;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.util.GlideApp;

import java.util.List;

class ChatAdapter extends FirestoreAdapter<ChatAdapter.ViewHolder> {

  /**
   * Each sender kind has a plain type and a _DATE type that adds a date header; these constants
   * are only compared with one another, so their values just need to be distinct.
   */
  private static final int CHAT_END = 1;
  private static final int CHAT_START = 2;
  private static final int CHAT_OWNER = 3;
  private static final int CHAT_END_DATE = 4;
  private static final int CHAT_START_DATE = 5;
  private static final int CHAT_OWNER_DATE = 6;
  private List<Chat> mDataSet;
  private OnChatSelectedListener mListener;
  private int mId;
  private PetEvent mPetEvent;

  ChatAdapter(Query query, int mId, PetEvent petEvent, OnChatSelectedListener mListener) {
    super(query);
    this.mId = mId;
    this.mPetEvent = petEvent;
    this.mListener = mListener;
  }

  @Override
  public ChatAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view;
    Log.d("CHAT", "onCreateViewHolder: viewType=" + viewType);
    // The date and plain variants share a layout; bind toggles the date card inside it.
    if (viewType == CHAT_END || viewType == CHAT_END_DATE) {
      view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.chat_list_item_chat_end, parent, false);
    } else if (viewType == CHAT_OWNER || viewType == CHAT_OWNER_DATE) {
      view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.chat_list_item_chat_owner, parent, false);
    } else {
      view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.chat_list_item_chat_start, parent, false);
    }
    return new ViewHolder(view);
  }

  @Override
  public int getItemViewType(int position) {
    int valueToReturn;
    Log.d("CHAT", "getItemViewType: position=" + position);
    // A row gets a date header when its local date string differs from the previous row's. For
    // example, a message at 23:50 followed by one at 00:10 the next day gives the second message a
    // _DATE type, and row 0 always gets one. onBindViewHolder calls this method again for every
    // bind.
    Chat chat = getSnapshot(position).toObject(Chat.class);
    // 1 when the message starts a new day and needs a date header
    valueToReturn = (position == 0 || !chat.getLocalDate().equals(getSnapshot(position - 1).toObject(Chat.class).getLocalDate())) ? 1 : 0;

    // The current user's id is checked first, so if the current user is also the event's user,
    // their messages still use the end layout.
    if (chat.getId() == this.mId) {
      return (valueToReturn != 0) ? CHAT_END_DATE : CHAT_END;
    } else if (getSnapshot(position).toObject(Chat.class).getId() == mPetEvent.getIdUser()) {
      return (valueToReturn != 0) ? CHAT_OWNER_DATE : CHAT_OWNER;
    } else {
      return (valueToReturn != 0) ? CHAT_START_DATE : CHAT_START;
    }
  }

  @Override
  public void onBindViewHolder(ChatAdapter.ViewHolder holder, int position) {
    // The type is recomputed for the position rather than read from the holder, so bind sees the
    // same type that getItemViewType gives.
    holder.bind(getSnapshot(position), mListener, getItemViewType(position));
  }

  @Override
  public int getItemCount() {
    return super.getItemCount();
  }

  public interface OnChatSelectedListener {

    void onChatSelected(DocumentSnapshot chat);

  }

  class ViewHolder extends RecyclerView.ViewHolder {

    TextView mTextView;
    TextView mNameView;
    ImageView mImageViewOwner;
    TextView mTimeView;
    TextView mChatDate;
    CardView mDateCardView;

    ViewHolder(View itemView) {
      super(itemView);
      mTextView = itemView.findViewById(R.id.tvMessage);
      mNameView = itemView.findViewById(R.id.nameChat);
      mImageViewOwner = itemView.findViewById(R.id.ownerImage);
      mTimeView = itemView.findViewById(R.id.chatTime);
      mDateCardView = itemView.findViewById(R.id.card_view_chat);
      mChatDate = itemView.findViewById(R.id.chatDate);
      Log.d("CHAT", "ViewHolder: dateCardView=" + mDateCardView);
    }

    public void bind(final DocumentSnapshot snapshot,
                     final OnChatSelectedListener listener, final int viewType) {

      Chat chat = snapshot.toObject(Chat.class);
      Log.d("CHAT", "bind: " + chat.getMessage());
      // Visibility is set in both branches because holders are recycled, and a view that showed a
      // date card may be rebound to a row without one.
      if (viewType == CHAT_END_DATE || viewType == CHAT_START_DATE || viewType == CHAT_OWNER_DATE) {
        mDateCardView.setVisibility(View.VISIBLE);
        mChatDate.setText(chat.getLocalDate());
        Log.d("CHAT", "bind: DATE VISIBLE");
      } else {
        mDateCardView.setVisibility(View.GONE);
        Log.d("CHAT", "bind: DATE GONE");
      }

      if (viewType == CHAT_OWNER || viewType == CHAT_OWNER_DATE) {
        // The circular crop comes from wrapping the loaded bitmap in a RoundedBitmapDrawable in
        // setResource; the image is the pet event's thumbnail, so it is the same for every owner
        // message.
        GlideApp.with(this.itemView.getContext())
            .asBitmap()
            .load(mPetEvent.getImagePathThumb())
            .centerCrop()
            .into(new BitmapImageViewTarget(this.mImageViewOwner) {
              @Override
              protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(NorreLioApplication.getContext().getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                mImageViewOwner.setImageDrawable(circularBitmapDrawable);
              }
            });
      }
      this.mTextView.setText(chat.getMessage());
      // Shows no time while the server timestamp is still null.
      this.mTimeView.setText(chat.getTime());
      // The current user's own rows skip the sender name.
      if (viewType != CHAT_END && viewType != CHAT_END_DATE) {
        this.mNameView.setText(chat.getName());
      }
    }
  }
}
