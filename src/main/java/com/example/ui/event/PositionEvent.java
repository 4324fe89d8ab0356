/*
 * Immutable carrier of one list position, set in the constructor and read through getPosition.
 */
package com.example.ui.event;

/**
 * 列表选中位置变化事件
 */
public class PositionEvent {
    private final int position;

    public PositionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
