package io.dravilia.repost;

import android.app.Application;

import io.dravilia.repost.DataBase.DatabaseHandler;

/**
 * The application: gives every part the one running instance and its one database handler.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private DatabaseHandler dataBase;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        dataBase = new DatabaseHandler(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public DatabaseHandler getDataBase() {
        return dataBase;
    }
}
