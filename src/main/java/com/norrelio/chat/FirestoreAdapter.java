/*
 * Keeps a RecyclerView adapter in step with a Firestore query. startListening registers this
 * object as the query's snapshot listener. Each onEvent applies the batch's document changes to
 * mSnapshots by index, sends the matching insert, change, move or remove notification, and then
 * calls the onDataChanged hook. stopListening removes the registration and empties the list, so
 * startListening must run again to reload.
 */
package com.norrelio.chat;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public abstract class FirestoreAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements EventListener<QuerySnapshot> {

  private Query mQuery;
  private ListenerRegistration mRegistration;
  private ArrayList<DocumentSnapshot> mSnapshots = new ArrayList<>();

  public FirestoreAdapter(Query query) {
    mQuery = query;
  }

  public void startListening() {
    Log.d("CHAT", "startListening: mQuery=" + mQuery);
    Log.d("CHAT", "startListening: mRegistration=" + mRegistration);
    // The registration check stops repeated calls from adding a second listener, which would apply
    // each change twice.
    if (mQuery != null && mRegistration == null) {
      mRegistration = mQuery.addSnapshotListener(this);
    }
  }

  public void stopListening() {
    if (mRegistration != null) {
      mRegistration.remove();
      mRegistration = null;
    }

    // Clearing here lets a later startListening begin from an empty list, which matches the first
    // snapshot, since that snapshot reports every matching document as ADDED.
    mSnapshots.clear();
    notifyDataSetChanged();
  }

  public void setQuery(Query query) {
    // Stop listening
    stopListening();

    // Clear existing data
    mSnapshots.clear();
    notifyDataSetChanged();

    // Listen to new query
    mQuery = query;
    startListening();
  }

  @Override
  public int getItemCount() {
    return mSnapshots.size();
  }

  protected DocumentSnapshot getSnapshot(int index) {
    return mSnapshots.get(index);
  }

  protected void onError(FirebaseFirestoreException e) {
    Log.d("CHAT", "onError: "+e.getMessage());
  }

  protected void onDataChanged() {
  }

  @Override
  public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
    // Handle errors
    if (e != null) {
      Log.w("CHAT", "onEvent:error", e);
      // On error the list stays as it was and onDataChanged is not called.
      onError(e);
      return;
    }
    Log.d("CHAT", "onEvent: Entró a event");

    // Dispatch the event
    for (DocumentChange change : documentSnapshots.getDocumentChanges()) {
      // Snapshot of the changed document
      DocumentSnapshot snapshot = change.getDocument();
      switch (change.getType()) {
        case ADDED:
          onDocumentAdded(change);
          break;
        case MODIFIED:
          onDocumentModified(change);
          break;
        case REMOVED:
          onDocumentRemoved(change);
          break;
        default:
          break;
      }
    }
    onDataChanged();
  }

  protected void onDocumentAdded(DocumentChange change) {
    mSnapshots.add(change.getNewIndex(), change.getDocument());
    notifyItemInserted(change.getNewIndex());
  }

  protected void onDocumentModified(DocumentChange change) {
    // The same index means an in-place update. Otherwise the old entry is removed first so that
    // newIndex refers to the list without it: moving A from 0 to 2 in [A,B,C] gives [B,C] and then
    // [B,C,A].
    if (change.getOldIndex() == change.getNewIndex()) {
      // Item changed but remained in same position
      mSnapshots.set(change.getOldIndex(), change.getDocument());
      notifyItemChanged(change.getOldIndex());
    } else {
      // Item changed and changed position
      mSnapshots.remove(change.getOldIndex());
      mSnapshots.add(change.getNewIndex(), change.getDocument());
      notifyItemMoved(change.getOldIndex(), change.getNewIndex());
      // The move alone would keep the old content on screen, so the row is also marked changed.
      notifyItemChanged(change.getNewIndex());
    }
  }

  protected void onDocumentRemoved(DocumentChange change) {
    mSnapshots.remove(change.getOldIndex());
    notifyItemRemoved(change.getOldIndex());
  }
}
