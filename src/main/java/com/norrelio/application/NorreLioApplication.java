/*
 * Sets up process-wide state when the app starts. It picks debug or release server addresses by
 * comparing the package name with a resource, turns resource values into static ids and
 * id-to-label or id-to-color maps, opens the shared SQLite database and schedules the periodic pet
 * event notification job. Other code reads these static fields directly, so until onCreate has run
 * they hold their defaults: zero, null or empty maps. Inside onCreate, mContext must be set before
 * initResources, and userInfo must be opened before the notification interval is read from it.
 */
package com.norrelio.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.evernote.android.job.JobManager;
import com.norrelio.NorreLioDatabaseHelper;
import com.norrelio.R;
import com.norrelio.notifications.DemoJobCreator;
import com.norrelio.notifications.petevent.PetEventNotificationJob;
import com.norrelio.util.HPHRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds app-wide constants as static fields read from resources. onCreate fills the environment,
 * radius and preference values and runs initResources, which fills the rest, so a process the
 * notification job starts alone has them too.
 */
public class NorreLioApplication extends MultiDexApplication {
    /**
     * Taken from getContext() rather than the context passed to initResources, so it needs
     * mContext to be set.
     */
    public static String PACKAGE_NAME;
    public static int RATE_DAYS_UNTIL;
    public static int RATE_LAUNCHES_UNTIL;


    public static int ANIMAL_DOG;
    public static int ANIMAL_CAT;
    public static String BASE_URL;
    public static String BASE_URL_IMAGES;


    public static String TXTANIMAL_DOG;
    public static String TXTANIMAL_CAT;

    public static int TYPE_NOTYPE;
    public static int TYPE_LOST;
    public static int TYPE_FOUND;
    public static int TYPE_ADOPT;
    public static int STATUS_LOST;
    public static int STATUS_FOUND;
    public static int STATUS_ADOPT;
    public static int STATUS_WITHME;
    public static int STATUS_SEEN;
    public static int STATUS_ADOPTED;
    public static int STATUS_JOINED;
    public static int STATUS_STOLEN;
    public static int EVENTSTATUS_ACTIVE;
    public static int EVENTSTATUS_CANCELLED;
    public static int EVENTSTATUS_REPORTED;
    public static int EVENTSTATUS_BANNED;
    public static int EVENTSTATUS_CLOSED;
    public static int GENDER_MALE;
    public static int GENDER_FEMALE;
    public static int SIZE_SMALL;
    public static int SIZE_MEDIUM;
    public static int SIZE_BIG;
    public static int AGE_PUPPY;
    public static int AGE_YOUNG;
    public static int AGE_ADULT;

    public static int EARTH_RADIUS;
    public static int SEARCH_RADIUS;
    public static int RELATED_RADIUS;
    /**
     * Parsed with Double.parseDouble from string resources in onCreate, so a value that is not a
     * number there throws NumberFormatException at startup.
     */
    public static double DEFAULT_LAT;
    public static double DEFAULT_LNG;

    /**
     * The label maps below are filled once by initResources and shared by every caller; callers
     * that write to them change what all other code sees.
     */
    public static HashMap<Integer, String> hashEventType = new HashMap();
    public static HashMap<Integer, String> hashSize = new HashMap();
    public static HashMap<Integer, String> hashAge = new HashMap();
    /**
     * Maps each pet status id to an event type id by pairing two resource arrays position by
     * position.
     */
    public static HashMap<Integer, Integer> hashEventTypeByPetStatus = new HashMap();
    public static HashMap<Integer, Integer> hashColorByEventType = new HashMap();
    public static HashMap<Integer, String> hashPetStatus = new HashMap();
    /**
     * Keyed by array position 0, 1, 2 and so on, not by an id array, so a lookup by an event
     * status value finds the right label only where that value equals its position.
     */
    public static HashMap<Integer, String> hashPetEventStatus = new HashMap();
    public static HashMap<Integer, String> hashGender = new HashMap();
    /**
     * Holds colour id to colour value pairs built from two parallel resource arrays.
     */
    public static HashMap<Integer, Integer> hashColor = new HashMap();
    public static HashMap<Integer, String> hashBreedCat = new HashMap();
    public static HashMap<Integer, String> hashBreedDog = new HashMap();
    public static HashMap<Integer, String> hashPeculiarity = new HashMap();

    public static int[] COLOR_ID_ARRAY;
    /**
     * Filled with getIntArray, so it holds the integer values of that resource and not the
     * strings.
     */
    public static int[] COLOR_STR_ARRAY;
    public static int COLORID_NO_COLOR;
    public static int[] BREED_DOG_ID_ARRAY;
    public static int[] BREED_CAT_ID_ARRAY;
    public static int[] PECULIAR_ID_ARRAY;

    public static ArrayList<Integer> COLOR_ID_ARRAYLIST;

    /**
     * True when the running package name differs from the app_id string resource; it chooses the
     * premium pet limit and the debug server addresses.
     */
    public static boolean DEBUG;
    /**
     * Language code only, such as "en", while LOCALE below is the full default locale string, such
     * as "en_US".
     */
    public static String LANG;
    public static int MAX_PETS;
    public static int MAX_COLORS;
    public static int MAX_COLORS_SEARCH;
    public static String DATE_INPUT;
    public static String DATE_INPUTFB;
    public static String DATE_OUTPUT;
    public static String LOCALE;
    /**
     * Holds the Application object itself, so it lives as long as the process; it is null until
     * onCreate assigns it.
     */
    private static Context mContext;
    public static SharedPreferences userInfo;
    public static SharedPreferences cacheSharedPreferences;

    /**
     * Read from the "noti_freq" preference, which is stored as a string and parsed, defaulting to
     * 2 when unset.
     */
    public static int NOTIFICATIONS_INTERVAL_IN_HALF_HOURS;
    /**
     * Reset to 0 both at the end of initResources and in onCreate.
     */
    public static int mLastJobId = 0;


    //SQLite DATABASE
    public static NorreLioDatabaseHelper dbHelper;
    /**
     * Opened once in onCreate and kept open for the life of the process.
     */
    public static SQLiteDatabase db;


    /**
     * Fills the static fields from resources. The guard keys on TXTANIMAL_DOG, which is set
     * partway through, so a call after a completed run is a no-op and the maps are not filled
     * twice.
     */
    public static void initResources(Context context) {
        if (TXTANIMAL_DOG != null) {
            return;
        }

        // Requires getContext() to be non-null: it is set in onCreate just before this method is
        // called from there.
        PACKAGE_NAME = getContext().getPackageName();
        // Integer resources are fetched as text and parsed with Integer.valueOf, so a value that
        // is not a decimal integer throws NumberFormatException here.
        RATE_DAYS_UNTIL = Integer.valueOf(context.getResources().getString(R.integer.rate_days_until));
        RATE_LAUNCHES_UNTIL = Integer.valueOf(context.getResources().getString(R.integer.rate_launches_until));

        ANIMAL_DOG = Integer.valueOf(context.getResources().getString(R.integer.Animal_dog));
        ANIMAL_CAT = Integer.valueOf(context.getResources().getString(R.integer.Animal_cat));
        TXTANIMAL_DOG = context.getResources().getString(R.string.txtDog);
        TXTANIMAL_CAT = context.getResources().getString(R.string.txtCat);
        TYPE_NOTYPE = Integer.valueOf(context.getResources().getString(R.integer.Type_NoType));
        TYPE_LOST = Integer.valueOf(context.getResources().getString(R.integer.Type_Lost));
        TYPE_FOUND = Integer.valueOf(context.getResources().getString(R.integer.Type_Found));
        TYPE_ADOPT = Integer.valueOf(context.getResources().getString(R.integer.Type_Adopt));
        STATUS_LOST = Integer.valueOf(context.getResources().getString(R.integer.Status_Lost));
        STATUS_FOUND = Integer.valueOf(context.getResources().getString(R.integer.Status_Found));
        STATUS_ADOPT = Integer.valueOf(context.getResources().getString(R.integer.Status_Adopt));
        STATUS_WITHME = Integer.valueOf(context.getResources().getString(R.integer.Status_Withme));
        STATUS_SEEN = Integer.valueOf(context.getResources().getString(R.integer.Status_Seen));
        STATUS_ADOPTED = Integer.valueOf(context.getResources().getString(R.integer.Status_Adopted));
        STATUS_JOINED = Integer.valueOf(context.getResources().getString(R.integer.Status_Joined));
        STATUS_STOLEN = Integer.valueOf(context.getResources().getString(R.integer.Status_Stolen));
        EVENTSTATUS_ACTIVE = Integer.valueOf(context.getResources().getString(R.integer.EventStatus_Active));
        EVENTSTATUS_CANCELLED = Integer.valueOf(context.getResources().getString(R.integer.EventStatus_Cancelled));
        EVENTSTATUS_REPORTED = Integer.valueOf(context.getResources().getString(R.integer.EventStatus_Reported));
        EVENTSTATUS_BANNED = Integer.valueOf(context.getResources().getString(R.integer.EventStatus_Banned));
        EVENTSTATUS_CLOSED = Integer.valueOf(context.getResources().getString(R.integer.EventStatus_Closed));
        GENDER_MALE = Integer.valueOf(context.getResources().getString(R.integer.Gender_Male));
        GENDER_FEMALE = Integer.valueOf(context.getResources().getString(R.integer.Gender_Female));
        SIZE_SMALL = Integer.valueOf(context.getResources().getString(R.integer.Size_Small));
        SIZE_MEDIUM = Integer.valueOf(context.getResources().getString(R.integer.Size_Medium));
        SIZE_BIG = Integer.valueOf(context.getResources().getString(R.integer.Size_Big));
        AGE_PUPPY = Integer.valueOf(context.getResources().getString(R.integer.Age_Puppy));
        AGE_YOUNG = Integer.valueOf(context.getResources().getString(R.integer.Age_Young));
        AGE_ADULT = Integer.valueOf(context.getResources().getString(R.integer.Age_Adult));
        DATE_INPUT = context.getResources().getString(R.string.formatDateInput);
        DATE_INPUTFB = context.getResources().getString(R.string.formatDateInputFb);
        DATE_OUTPUT = context.getResources().getString(R.string.formatDateOutput);
        // These two use getInteger directly instead of parsing text.
        MAX_COLORS = context.getResources().getInteger(R.integer.maxPetColors);
        MAX_COLORS_SEARCH = context.getResources().getInteger(R.integer.maxPetColorsSearch);

        // Uses the device default locale at the time of the first call and does not follow later
        // locale changes.
        LOCALE = Locale.getDefault().toString();

        BREED_DOG_ID_ARRAY = context.getResources().getIntArray(R.array.filter_breed_dog_id);
        BREED_CAT_ID_ARRAY = context.getResources().getIntArray(R.array.filter_breed_cat_id);
        COLOR_ID_ARRAY = context.getResources().getIntArray(R.array.filter_color_id);
        COLOR_STR_ARRAY = context.getResources().getIntArray(R.array.petColorArrayStr);
        PECULIAR_ID_ARRAY = context.getResources().getIntArray(R.array.filter_peculiar_id);


        hashEventType.put(TYPE_LOST, context.getResources().getString(R.string.title_lost));
        hashEventType.put(TYPE_FOUND, context.getResources().getString(R.string.title_found));
        hashEventType.put(TYPE_ADOPT, context.getResources().getString(R.string.title_adoption));
        hashGender.put(GENDER_MALE, context.getResources().getString(R.string.title_male));
        hashGender.put(GENDER_FEMALE, context.getResources().getString(R.string.title_female));

        hashSize.put(SIZE_SMALL, context.getResources().getString(R.string.title_small));
        hashSize.put(SIZE_MEDIUM, context.getResources().getString(R.string.title_medium));
        hashSize.put(SIZE_BIG, context.getResources().getString(R.string.title_big));

        hashAge.put(AGE_PUPPY, context.getResources().getString(R.string.title_puppy));
        hashAge.put(AGE_YOUNG, context.getResources().getString(R.string.title_young));
        hashAge.put(AGE_ADULT, context.getResources().getString(R.string.title_adult));

        // The loop runs to the length of petColorArrayStr and indexes filter_color_id with the
        // same i, so filter_color_id must be at least as long. For example, i = 0 pairs the first
        // colour id with the first colour value. A repeated id keeps the last pair, because
        // HashMap.put overwrites it.
        for (int i = 0; i < context.getResources().getStringArray(R.array.petColorArrayStr).length; i++) {
            hashColor.put(context.getResources().getIntArray(R.array.filter_color_id)[i], context.getResources().getIntArray(R.array.petColorArrayStr)[i]);
        }

        // pet_status_id_array, pet_status_eventtype and, below, pet_status_array are parallel
        // arrays; each must have an entry at every index of pet_status_id_array.
        for (int i = 0; i < context.getResources().getStringArray(R.array.pet_status_id_array).length; i++) {
            hashEventTypeByPetStatus.put(context.getResources().getIntArray(R.array.pet_status_id_array)[i], context.getResources().getIntArray(R.array.pet_status_eventtype)[i]);
        }
        for (int i = 0; i < context.getResources().getStringArray(R.array.pet_status_id_array).length; i++) {
            hashPetStatus.put(context.getResources().getIntArray(R.array.pet_status_id_array)[i], context.getResources().getStringArray(R.array.pet_status_array)[i]);
        }

        for (int i = 0; i < context.getResources().getStringArray(R.array.pet_eventStatus_array).length; i++) {
            hashPetEventStatus.put(i, context.getResources().getStringArray(R.array.pet_eventStatus_array)[i]);
        }
        // The TYPE_* values are used as indexes into petEventTypeColorArrayStr. If TYPE_LOST were
        // 1, its colour would be element 1, so every type value must be a valid position in that
        // array.
        hashColorByEventType.put(TYPE_NOTYPE,
                context.getResources().getIntArray(R.array.petEventTypeColorArrayStr)[TYPE_NOTYPE]);
        hashColorByEventType.put(TYPE_LOST,
                context.getResources().getIntArray(R.array.petEventTypeColorArrayStr)[TYPE_LOST]);
        hashColorByEventType.put(TYPE_FOUND,
                context.getResources().getIntArray(R.array.petEventTypeColorArrayStr)[TYPE_FOUND]);
        hashColorByEventType.put(TYPE_ADOPT,
                context.getResources().getIntArray(R.array.petEventTypeColorArrayStr)[TYPE_ADOPT]);

        // Copies COLOR_STR_ARRAY in order. add(i, …) appends, because i always equals the current
        // size.
        COLOR_ID_ARRAYLIST = new ArrayList<Integer>();
        for (int i = 0; i < COLOR_STR_ARRAY.length; i++) {
            COLOR_ID_ARRAYLIST.add(i, COLOR_STR_ARRAY[i]);
        }

        COLORID_NO_COLOR = Integer.valueOf(context.getResources().getString(R.integer.idNoColor));

        // Starts at index 1, so entry 0 of each breed and peculiarity array never enters the maps.
        // The id array must be at least as long as the name array.
        for (int i = 1; i < context.getResources().getStringArray(R.array.filter_breed_dog).length; i++) {
            hashBreedDog.put(context.getResources().getIntArray(R.array.filter_breed_dog_id)[i],
                    context.getResources().getStringArray(R.array.filter_breed_dog)[i]);
        }

        for (int i = 1; i < context.getResources().getStringArray(R.array.filter_breed_cat).length; i++) {
            hashBreedCat.put(context.getResources().getIntArray(R.array.filter_breed_cat_id)[i],
                    context.getResources().getStringArray(R.array.filter_breed_cat)[i]);
        }

        for (int i = 1; i < context.getResources().getStringArray(R.array.filter_peculiar).length; i++) {
            hashPeculiarity.put(context.getResources().getIntArray(R.array.filter_peculiar_id)[i],
                    context.getResources().getStringArray(R.array.filter_peculiar)[i]);
        }

        // Reads index 1, so it throws unless the dog and cat breed id arrays each have at least
        // two entries.
        Log.d("Filters", "initResources:  BREED_DOG_ID_ARRAY=" + BREED_DOG_ID_ARRAY[1]);
        Log.d("Filters", "initResources:  filter_breed_cat_id=" + context.getResources().getIntArray(R.array.filter_breed_cat_id)[1]);
        // LANG is already set when onCreate calls this method, because onCreate assigns it first.
        Log.d("LOCALE", "initResources: LOCALE=" + LOCALE+ " LANG="+LANG);
        mLastJobId = 0;
    }

    @Override
    public void onCreate() {
        // Enables vector drawables loaded from resources on older platform versions; it is called
        // before super.onCreate so it applies before any UI is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate();
        mContext = this;
        // A build whose application id differs from the app_id resource counts as debug.
        DEBUG = !getPackageName().equals(getResources().getString( R.string.app_id));
        if (DEBUG) {
            MAX_PETS = getResources().getInteger(R.integer.maxPetsPremium);
            BASE_URL = getResources().getString(R.string.base_url_debug);
            BASE_URL_IMAGES = getResources().getString(R.string.base_url_image_path_debug);
        } else {
            MAX_PETS = getResources().getInteger(R.integer.maxPets);
            BASE_URL = getResources().getString(R.string.base_url_real_device);
            BASE_URL_IMAGES = getResources().getString(R.string.base_url_image_path);
        }
        userInfo = getSharedPreferences("UserInfo", MODE_PRIVATE);
        LANG = Locale.getDefault().getLanguage();
        // The language is handed to HPHRemoteConfig before any resource-based setup runs.
        HPHRemoteConfig.setLanguage(LANG);
        initResources(this);

        // The radius and default location values are set only here, after initResources, so a
        // caller of initResources alone does not get them.
        EARTH_RADIUS = Integer.valueOf(getResources().getString(R.integer.earthRadius));
        SEARCH_RADIUS = Integer.valueOf(getResources().getString(R.integer.searchRadius));
        RELATED_RADIUS = Integer.valueOf(getResources().getString(R.integer.relatedRadius));
        DEFAULT_LAT = Double.parseDouble(getResources().getString(R.string.defaultLat));
        DEFAULT_LNG = Double.parseDouble(getResources().getString(R.string.defaultLng));
        // A second private preference file, separate from userInfo.
        cacheSharedPreferences = getSharedPreferences("MainCache", MODE_PRIVATE);
        // The job creator is registered with the JobManager before the notification job is
        // scheduled at the end of onCreate.
        JobManager.create(this).addJobCreator(new DemoJobCreator());
        //NOTIFICATIONS
        NOTIFICATIONS_INTERVAL_IN_HALF_HOURS = Integer.parseInt(userInfo.getString("noti_freq", "2"));
        // Logs the parsed interval so the value taken from preferences can be checked.
        Log.d("NOTIFYHPH", "HOMEPETHOMEAPPLICATION onCreate: NOTIFICATIONS_INTERVAL="+ NOTIFICATIONS_INTERVAL_IN_HALF_HOURS);
        mLastJobId = 0;
        //SQLITE DATABASE helper
        dbHelper = new NorreLioDatabaseHelper(this);
        // Gets the data repository in write mode
        db = dbHelper.getWritableDatabase();

        // Runs last, after the job creator is registered and the database and preferences are
        // ready.
        PetEventNotificationJob.schedulePeriodic(this);

    }

    /**
     * Returns the Application stored by onCreate, or null before it runs.
     */
    public static Context getContext(){
        return mContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs right after the base context is attached, so classes outside the
        // main dex can load before onCreate.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
