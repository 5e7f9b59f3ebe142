package com.dratetro.editor.ui.model.service;

/**
 * The base interface which all services should extend. Each sub class of this interface has to be used as key in the service to register capability.
 * All custom requests should be a sub interface of this class.
 */
public interface ModelService {

}
