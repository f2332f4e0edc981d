package com.yy.pushsvc.repush;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The template messages shown and not yet acted on, kept to be shown again; a click or dismiss drops them. */
public class RepushManager {
    private static final RepushManager INSTANCE = new RepushManager();
    private final List<Intent> msgs = new CopyOnWriteArrayList<>();

    public static RepushManager getInstance() {
        return INSTANCE;
    }

    public void addMsg(Intent intent) {
        msgs.add(intent);
    }

    public void removeAll() {
        msgs.clear();
    }

    public List<Intent> getMsgs() {
        return msgs;
    }
}
