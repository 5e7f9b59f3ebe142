/*
 * Media selection shown on a timeline, supplying an annotation model, a player factory, media
 * properties and a position model.
 */
package com.dratetro.application.event;

import com.dratetro.application.model.MediaAnnotationModel;
import com.dratetro.application.model.PositionModel;

public interface TimelineMediaSelection extends MediaSelection
{

  MediaAnnotationModel createModel();

  PlayerFactory getPlayerFactory();

  MediaProperties properties();

  PositionModel getPositionModel();
}
