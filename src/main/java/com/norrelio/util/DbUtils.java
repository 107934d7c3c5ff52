package com.norrelio.util;

import android.content.ContentValues;

import com.norrelio.application.NorreLioApplication;
import com.norrelio.notifications.Notifications;
import com.norrelio.users.FavDb;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * Here we use cupboard to put or get data into the database
 */

public class DbUtils {


    /**
     * Stores a favourite mark for the event, which isFav then finds.
     */
    public static void saveFav(int idEvent) {

        FavDb favDb = new FavDb(idEvent);
        cupboard().withDatabase(NorreLioApplication.db).put(favDb);
    }

    public static void clearFav() {

        // No selection and no arguments, so every favourite row is deleted.
        cupboard().withDatabase(NorreLioApplication.db)
                .delete(FavDb.class, null, new String[0]);

    }

    public static void delFav(int idEvent) {

        // Removes every row with this idEvent, duplicates included.
        cupboard().withDatabase(NorreLioApplication.db)
                .delete(FavDb.class, "idEvent=?", "" + idEvent);

    }

    public static boolean isFav(int idEvent) {

        // get() gives the first matching row or null.
        FavDb fav = cupboard().withDatabase(NorreLioApplication.db)
                .query(FavDb.class)
                .withSelection("idEvent=?", "" + idEvent)
                .get();

        return fav != null;
    }

    /**
     * Marks a notification as read
     *
     * @param id The id of the notification to be updated
     */
    public static void updNotiLeida(long id) {

        // New value for one column
        ContentValues values = new ContentValues(1);
        values.put("leida", 1);

        // Only the leida column changes; 1 means read.
        cupboard().withDatabase(NorreLioApplication.db)
                .update(Notifications.class, values, "_id=?", "" + id);


    }

}
