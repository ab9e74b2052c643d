/*
 * Builds the app's single database definition and hands it this holder; the created object is not
 * kept in this class.
 */
package com.raizlabs.android.dbflow.config;

/**
 * The databases that FlowManager.init opens: the app has one.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        new DatabaseInfoDatabaseInfo_Database(this);
    }
}
