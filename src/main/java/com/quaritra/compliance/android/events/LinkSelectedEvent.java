package com.quaritra.compliance.android.events;

/**
 * A hyperlink was entered: its title and address.
 */
public class LinkSelectedEvent {
    private final String title;
    private final String link;

    public LinkSelectedEvent(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
