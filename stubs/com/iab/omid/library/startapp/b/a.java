package com.iab.omid.library.startapp.b;

import com.iab.omid.library.startapp.adsession.b;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the StartApp SDK's registry of active ad sessions (the measurement service is not
 * rebuilt here): a session is in it from start() until finish().
 */
public final class a {

    private static final a instance = new a();

    private final ArrayList<b> sessions = new ArrayList<b>();

    public static a a() {
        return instance;
    }

    public Collection<b> b() {
        return new ArrayList<b>(sessions);
    }

    public void start(b session) {
        sessions.add(session);
    }

    public void finish(b session) {
        sessions.remove(session);
    }
}
