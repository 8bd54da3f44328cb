/*
 * Describes one change to a synced object for event listeners: the kind of change, the object and,
 * for updates, the attribute with its old and new value.
 */
package com.calroto.sdk.changes;

import com.calroto.sdk.messaging.LayerObject;

/** One change to a synced object: inserted, updated (one attribute) or deleted. */
public class LayerChange {
    public enum Type {
        INSERT,
        UPDATE,
        DELETE
    }

    private final Type changeType;
    private final LayerObject object;
    private final String attributeName;
    private final Object oldValue;
    private final Object newValue;

    public LayerChange(Type changeType, LayerObject object, String attributeName, Object oldValue, Object newValue) {
        this.changeType = changeType;
        this.object = object;
        this.attributeName = attributeName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Type getChangeType() {
        return changeType;
    }

    public LayerObject getObject() {
        return object;
    }

    /**
     * Reads the type from the object, so calling this on a change without an object throws a
     * NullPointerException.
     */
    public LayerObject.Type getObjectType() {
        return object.getType();
    }

    public String getAttributeName() {
        return attributeName;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
