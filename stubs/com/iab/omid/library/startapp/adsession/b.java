package com.iab.omid.library.startapp.adsession;

/**
 * Stand-in for a StartApp ad session (the measurement service is not rebuilt here): it keeps
 * whether the screen was last reported active to it.
 */
public class b {

    private final Publisher publisher = new Publisher();

    public Publisher f() {
        return publisher;
    }

    public static class Publisher {
        private Boolean active;

        public void a(boolean screenActive) {
            active = screenActive;
        }

        /** The last state reported, or null before any report. */
        public Boolean isActive() {
            return active;
        }
    }
}
