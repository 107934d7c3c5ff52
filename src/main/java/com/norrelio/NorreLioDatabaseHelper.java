package com.norrelio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norrelio.notifications.NotificationEvents;
import com.norrelio.notifications.Notifications;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.users.FavDb;

import nl.qbusict.cupboard.CupboardFactory;

/**
 * This class creates the tables of the database for the models registered with cupboard.
 */
public class NorreLioDatabaseHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 3;
    /**
     * Renaming the file makes SQLite open a new, empty database rather than the existing one.
     */
    private static final String DATABASE_NAME = "NorreLio.db";

    static {
        Log.d("NOTIFYHPH", "static initializer: Registra tablas el dbhelper");
        CupboardFactory.cupboard().register(PetEvent.class);
        CupboardFactory.cupboard().register(Notifications.class);
        CupboardFactory.cupboard().register(NotificationEvents.class);
        CupboardFactory.cupboard().register(FavDb.class);
    }

    /**
     * Creates a new database helper for NorreLio.
     *
     * @param context The context of the activity that created it.
     */
    public NorreLioDatabaseHelper(Context context) {
        // calls the super constructor, passing the db name
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("onCreateDb", "onCreate: " + db.toString());

        // this will ensure that all tables are created
        CupboardFactory.cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // this will upgrade tables, adding columns and new tables.
        // Note that existing columns will not be converted
        CupboardFactory.cupboard().withDatabase(db).upgradeTables();
        // do migration work
        if (newVersion == 3) {
            // A null selection deletes every Notifications row. The check is on newVersion, so it
            // runs after upgradeTables for any upgrade that ends at version 3.
            CupboardFactory.cupboard().withDatabase(db).delete(Notifications.class, null);
        }
    }
}
