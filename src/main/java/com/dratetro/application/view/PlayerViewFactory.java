/*
 * Registers the player view under the fixed, unlocalized name "Player" and builds a new PlayerView
 * for each request without using the given context.
 */
package com.dratetro.application.view;

import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewFactory;
import net.lorrerel.GUI.vcf.ViewInfo;

public class PlayerViewFactory implements ViewFactory{

    private final ViewInfo info;

    public PlayerViewFactory(){
        info = new ViewInfo("Player");
    }

    @Override
    public ViewInfo getViewInfo(){
        return info;
    }

    @Override
    public View createView(ViewContext context){
        return new PlayerView();
    }
}
