package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import trikita.log.Log;

/**
 * Stand-in for the Firebase Cloud Messaging SDK, which no registry here serves: there is no push
 * server, so a subscription is only kept here and its task completes on the main looper.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new HashSet<String>());

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Topic names go unchecked; FCM rejects names outside its pattern.
     */
    public Task<Void> subscribeToTopic(final String topic) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                topics.add(topic);
                Log.d("subscribed to topic", topic, topics);
                source.setResult(null);
            }
        });
        return source.getTask();
    }
}
