/*
 * Contract a tree component uses to start an animation, test which path it animates, and hand that
 * row's painting to it.
 */
package com.dratetro.editor.ui.platf.basic.animation;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.tree.TreePath;

public interface TreePathAnnimation {

    void start();

    void paintPostPaintImage(Graphics graphics);

    boolean isRunning();

    boolean isAnnimated(TreePath treePath);

    void paintTreePath(Graphics orginal, InternalPainter painter, Rectangle bounds);

}
