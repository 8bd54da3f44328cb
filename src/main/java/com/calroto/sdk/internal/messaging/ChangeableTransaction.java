/*
 * Collects LayerChange records into a synchronized list that ChangeableCache reads once the
 * transaction ends.
 */
package com.calroto.sdk.internal.messaging;

import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.messaging.LayerObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The changes made to cached objects by one piece of work, told to listeners together when it commits. */
public class ChangeableTransaction {
    public enum Type {
        SYNC_RECON,
        /** Changes the app made through the client. */
        LOCAL
    }

    private final Type type;
    /**
     * Each add locks the list itself. Copying it needs that same lock held for the whole copy,
     * which getChanges takes.
     */
    private final List<LayerChange> changes = Collections.synchronizedList(new ArrayList<LayerChange>());

    public ChangeableTransaction(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void inserted(LayerObject object) {
        // An insert has no attribute and no old value, and the object itself is the new value. A
        // delete mirrors this, with the object as the old value.
        changes.add(new LayerChange(LayerChange.Type.INSERT, object, null, null, object));
    }

    public void updated(LayerObject object, String attributeName, Object oldValue, Object newValue) {
        changes.add(new LayerChange(LayerChange.Type.UPDATE, object, attributeName, oldValue, newValue));
    }

    public void deleted(LayerObject object) {
        changes.add(new LayerChange(LayerChange.Type.DELETE, object, null, object, null));
    }

    public List<LayerChange> getChanges() {
        synchronized (changes) {
            return new ArrayList<LayerChange>(changes);
        }
    }
}
