/*
 * Public-field holder for a title, an icon and the intent to start.
 */
package com.norrelio.util;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
