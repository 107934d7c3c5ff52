/*
 * Holds one chat message as stored in Firestore: text, sender id, sender name, an image path and a
 * timestamp that the server fills in. The no-argument constructor and the getters and setters let
 * Firestore map documents to and from this object. Two helpers format the timestamp as a time of
 * day and as a calendar date for display.
 */
package com.norrelio.chat;

import android.util.Log;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.ServerTimestamp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Chat {

  private String message;
  private int id;
  private String name;
  private String imageThumb;
  /**
   * Left null when a message is written, so Firestore stores the server's time instead; until then
   * a locally read message can have a null timestamp.
   */
  @ServerTimestamp
  private Timestamp timestamp;

  public Chat() {

  }

  public Chat(String message, int id, String name, String imageThumb) {
    this.message = message;
    this.id = id;
    this.name = name;
    this.imageThumb = imageThumb;
  }

  public String getImageThumb() {
    return imageThumb;
  }

  public void setImageThumb(String imageThumb) {
    this.imageThumb = imageThumb;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public Timestamp getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(Timestamp timestamp) {
    this.timestamp = timestamp;
  }

  String getTime() {
    // Returns null while the timestamp is unset, unlike getLocalDate, which falls back to the
    // current time.
    if (this.timestamp != null) {
      SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
      return df.format(this.getDate());
    }
    return null;
  }

  private Date getDate() {
    if (this.timestamp != null) {
      Log.d("CHAT", "getDate: " + this.timestamp.toDate());
      return this.timestamp.toDate();
    } else {
      return new Date(System.currentTimeMillis());
    }
  }

  public String getLocalDate() {
    SimpleDateFormat df = new SimpleDateFormat("d-MMMM-yyyy", Locale.getDefault());
    return df.format(this.getDate());
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
