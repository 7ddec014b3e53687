/*
 * Serializable channel description whose toString prints each field on its own "name - value"
 * line.
 */
package ru.synovia.model;

import java.io.Serializable;

public class InfoChannel implements Serializable {
    public String title;
    public String urlIcon;
    public int liveId;
    /**
     * Defaults to 2; other fields keep Java defaults.
     */
    public int live_stream_type = 2;
    public int request_period;
    public String direct_stream;

    @Override
    public String toString() {
        // The last line has no trailing newline, and null strings print as "null".
        return "title - "+title+"\n" +
               "urlIcon - "+urlIcon+"\n" +
               "liveId - "+liveId+"\n" +
               "live_stream_type - "+live_stream_type+"\n" +
               "request_period - "+request_period+"\n" +
               "direct_stream - "+direct_stream;
    }


}
