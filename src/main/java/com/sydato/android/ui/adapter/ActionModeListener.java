/*
 * The single question a CheckableAdapter asks to decide whether its rows act as checkable.
 */
package com.sydato.android.ui.adapter;

/**
 * Tells a checkable adapter whether its list is in action (multi-select) mode.
 */
public interface ActionModeListener {
    boolean isActionModeShown();
}
