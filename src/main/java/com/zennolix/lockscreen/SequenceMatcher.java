package com.zennolix.lockscreen;

/**
 * Tracks how far a run of input characters matches SEQUENCE. A mismatch resets progress to the
 * start.
 */
public class SequenceMatcher {
    private static final String SEQUENCE = "0109020803070405";

    private int position = -1;

    /**
     * True once all 16 characters have matched in order.
     */
    public boolean isComplete() {
        return position == SEQUENCE.length() - 1;
    }

    public void advance(char c) {
        // Once complete, the next character starts over instead of reading past the end.
        if (!isComplete() && c == SEQUENCE.charAt(position + 1)) {
            position++;
        } else {
            position = -1;
        }
    }
}
