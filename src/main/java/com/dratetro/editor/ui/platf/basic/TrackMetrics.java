/*
 * Track geometry read by the painters: orientation, the upper, lower and base lines, outlines,
 * height and length.
 */
package com.dratetro.editor.ui.platf.basic;

import com.dratetro.editor.ui.Orientation;

public interface TrackMetrics {
    
    Orientation getOrientation();
    
    int getBaseLine();
    
    int getUpperLine();
    
    int getLowerLine();
    
    int getTrackHeight();
    
    int getTrackLength();
    
    int getUpperOutline();
    
    int getLowerOutline();
}
