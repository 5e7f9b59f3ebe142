package com.dratetro.application.model;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The marks of a clip in the player, which the clip selection writes back when it is closed.
 */
public class MarkSaveTest {

    @Test
    public void playingDoesNotTurnWritingBackOn() {
        // an EWC clip with no marks stored: its marks are set to the whole clip, but not to be written
        PositionModel marks = new PositionModel();
        marks.setMarkIn(0);
        marks.setMarkOut(99);
        marks.shouldBeWritten(false);
        // the position moves as during playback
        marks.setPosition(10);
        assertFalse(marks.shouldBeWritten());
    }
}
