/*
 * Contract for favourites: a View that can log in, set a favourite and show one, and a Presenter
 * that loads favourites with query params and toggles one favourite, updating a floating button
 * and a menu item.
 */
package com.norrelio.users;

import android.view.MenuItem;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Map;

import retrofit2.http.QueryMap;

public interface FavMvp {

    interface View {

        void login(String email, String password);

        void setFav(String token, int idUser, int idEvent, Boolean isFav);

        void showFav(int idEvent);
    }

    interface Presenter {

        void loadFavs(@QueryMap Map<String, String> params);

        void clickFav(final String token ,final int idUser, final int idEvent, boolean isFav,final FloatingActionButton fab ,final MenuItem fav);
    }
}
