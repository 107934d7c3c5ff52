/*
 * Hands out shared repositories and data sources, creating each one on first request and returning
 * that same object afterwards. The pet events and pets repositories are built with the context
 * passed on their first request; later calls only overwrite the stored mContext. Data sources are
 * created once through package-private getters, so every repository built here that needs one
 * reuses the same instance.
 */
package com.norrelio.di;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.norrelio.data.petEvents.PetEventsRepository;
import com.norrelio.data.petEvents.datasource.cloud.CloudPetEventsDataSource;
import com.norrelio.data.petEvents.datasource.memory.MemoryPetEventsDataSource;
import com.norrelio.data.users.PetsRepository;
import com.norrelio.data.users.UsersRepository;
import com.norrelio.data.users.datasource.cloud.CloudPetsDataSource;
import com.norrelio.data.users.datasource.cloud.CloudUsersDataSource;
import com.norrelio.data.users.datasource.memory.MemoryUserDataSource;
import com.norrelio.notifications.LocalNotificationsDataSource;
import com.norrelio.notifications.NotificationsRepository;

//Permite generar instancias de las clases que tienen dependencias.
public final class DependencyProvider {

    private DependencyProvider() {}

    /**
     * Overwritten by every provide call that gets a non-null context; it is only passed on when a
     * repository is first built.
     */
    private static Context mContext;
    private static PetEventsRepository mPetEventsRepository = null;
    private static NotificationsRepository mNotificationsRepository = null;
    private static MemoryPetEventsDataSource memorySource = null;
    private static CloudPetEventsDataSource cloudSource = null;
    private static CloudPetsDataSource cloudPetSource = null;
    private static PetsRepository mPetsRepository= null;
    private static LocalNotificationsDataSource localNotiSource = null;

    public static PetEventsRepository providePetEventsRepository(@NonNull Context context) {
        // checkNotNull throws NullPointerException for a null context before any repository is
        // built or returned.
        mContext = Preconditions.checkNotNull(context);
        if (mPetEventsRepository == null) {
            // The memory and cloud sources come from the getters below, so this repository shares
            // them with any other caller of those getters.
            mPetEventsRepository = new PetEventsRepository(getMemorySource(),getCloudSource(),mContext);
        }
        return mPetEventsRepository;
    }
    public static NotificationsRepository provideNotificationsRepository(@NonNull Context context) {
        mContext = Preconditions.checkNotNull(context);
        if (mNotificationsRepository == null) {
            // The context is stored but not handed to this repository; it only receives the local
            // notifications source.
            mNotificationsRepository = new NotificationsRepository(getLocalNotiSource());
        }
        return mNotificationsRepository;
    }
    public static PetsRepository providePetsRepository(@NonNull Context context) {
        mContext = Preconditions.checkNotNull(context);
        if (mPetsRepository == null) {
            mPetsRepository = new PetsRepository(getCloudPetsSource(),mContext);
        }
        return mPetsRepository;
    }

    public static UsersRepository provideUsersRepository(@NonNull Context context) {
        // Not cached here: each call delegates to UsersRepository.getInstance with the user data
        // source singletons and the given context.
        return UsersRepository.getInstance(CloudUsersDataSource.getInstance(), MemoryUserDataSource.getInstance(), context);
    }
    /**
     * Package-private lazy getter: the first call creates the source and every later call returns
     * that same object.
     */
    static MemoryPetEventsDataSource getMemorySource() {
        if (memorySource == null) {
            memorySource = new MemoryPetEventsDataSource();
        }
        return memorySource;
    }

    static CloudPetEventsDataSource getCloudSource() {
        if (cloudSource == null) {
            cloudSource = new CloudPetEventsDataSource();
        }
        return cloudSource;
    }
    static CloudPetsDataSource getCloudPetsSource() {
        if (cloudPetSource == null) {
            cloudPetSource = new CloudPetsDataSource();
        }
        return cloudPetSource;
    }
    static LocalNotificationsDataSource getLocalNotiSource() {
        if (localNotiSource == null) {
            localNotiSource = new LocalNotificationsDataSource();
        }
        return localNotiSource;
    }
}
