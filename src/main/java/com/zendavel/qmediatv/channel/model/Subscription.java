package com.zendavel.qmediatv.channel.model;

import com.lanmetro.common.library.datastruct.QCL_Session;

/**
 * One home-screen channel the app keeps: its name, description and logo, the station it shows (0
 * video, 1 photo, 2 music), that station's session, and the channel's row id once it exists.
 */
public class Subscription {
    private String mName;
    private String mDescription;
    private int mLogoResId;
    private int mStationIndex;
    private QCL_Session mSession;
    private long mChannelId = -1;

    public static Subscription createSubscription(String name, String description, int logoResId, int stationIndex,
            QCL_Session session) {
        Subscription subscription = new Subscription();
        subscription.mName = name;
        subscription.mDescription = description;
        subscription.mLogoResId = logoResId;
        subscription.mStationIndex = stationIndex;
        subscription.mSession = session;
        return subscription;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getLogoResId() {
        return mLogoResId;
    }

    public int getStationIndex() {
        return mStationIndex;
    }

    public QCL_Session getSession() {
        return mSession;
    }

    public long getChannelId() {
        return mChannelId;
    }

    public void setChannelId(long channelId) {
        mChannelId = channelId;
    }
}
