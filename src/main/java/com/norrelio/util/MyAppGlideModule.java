package com.norrelio.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/* Registers the app's Glide module so the generated API is available:
 * use GlideApp.with() instead of Glide.with()
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
