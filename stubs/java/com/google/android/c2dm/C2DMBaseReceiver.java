// Stand-in for the C2DM client library's C2DMBaseReceiver (never published): an IntentService that
// hands REGISTRATION intents (registration_id / unregistered / error) and RECEIVE intents (a push
// message) to the app's callbacks.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {
    public C2DMBaseReceiver(String senderId) {
        super(senderId);
    }

    public abstract void onError(Context context, String errorId);

    public abstract void onMessage(Context context, Intent intent);

    public void onRegistered(Context context, String registrationId) throws IOException {
    }

    public void onUnregistered(Context context) {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            onMessage(this, intent);
        } else if (C2DMessaging.REGISTRATION.equals(intent.getAction())) {
            String id = intent.getStringExtra("registration_id");
            if (intent.getStringExtra("error") != null) {
                onError(this, intent.getStringExtra("error"));
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(this);
            } else if (id != null) {
                try {
                    onRegistered(this, id);
                } catch (IOException e) {
                    onError(this, e.toString());
                }
            }
        }
    }
}
