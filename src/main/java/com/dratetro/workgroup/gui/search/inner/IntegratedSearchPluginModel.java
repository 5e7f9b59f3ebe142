/*
 * Pairs the integrated search plugins known to the application with the remote hosts resolved for
 * the integrated plugin host class. create resolves the host model for a project and collects the
 * plugins, and the constructor indexes the plugins by runtime class. Callers then list plugin
 * classes, fetch a plugin instance, or get the hosts whose stored plugin class name equals a given
 * class's name.
 */
package com.dratetro.workgroup.gui.search.inner;

import com.dratetro.extensions.search.IntegratedSearchPlugin;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostClass;
import com.dratetro.workgroup.gui.model.remotehost.RemoteHostModel;
import com.dratetro.workgroup.gui.model.remotehost.ResolveRemoteHostModelCmd;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.GUI.Application;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Lists;

/**
 * Model class which holds the remote hosts of integrated plugins
 * and matches them with available integrated search plugins.
 */
class IntegratedSearchPluginModel {

  private RemoteHostModel model;
  /**
   * Keyed by each plugin's runtime class; two plugin instances of the same class collapse to the
   * one added last.
   */
  private Map<Class<? extends IntegratedSearchPlugin>, IntegratedSearchPlugin> map = new HashMap<Class<? extends IntegratedSearchPlugin>, IntegratedSearchPlugin>();

  public static IntegratedSearchPluginModel create (ProjectNode projectNode) throws CommandFailedException {
    try {
      ResolveRemoteHostModelCmd cmd = new ResolveRemoteHostModelCmd(RemoteHostClass.INTEGRATED_PLUGIN);
      RemoteHostModel model = cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, projectNode);
      List<IntegratedSearchPlugin> plugins = Application.getInstance().getPluginViewManager().getIntegratedSearchPlugins();
      return new IntegratedSearchPluginModel(model, plugins);
    }
    catch (OperationVetoException ex) {
      // A veto is treated as impossible for this resolve command and surfaces as an AssertionError
      // instead of a checked failure.
      throw new AssertionError(ex);
    }
  }

  IntegratedSearchPluginModel (RemoteHostModel model, List<IntegratedSearchPlugin> plugins) {
    if (model == null) {
      throw new NullPointerException("model");
    }
    for (IntegratedSearchPlugin plugin : plugins) {
      this.map.put(plugin.getClass(), plugin);
    }
    this.model = model;
  }

  Collection<Class<? extends IntegratedSearchPlugin>> getPlugins () {
    return Collections.unmodifiableCollection(map.keySet());
  }

  IntegratedSearchPlugin getPlugin (Class<? extends IntegratedSearchPlugin> pluginClass) {
    return map.get(pluginClass);
  }

  Collection<RemoteHost> getRemoteHosts (Class<? extends IntegratedSearchPlugin> pluginClass) {
    if (pluginClass == null) {
      throw new NullPointerException("pluginClass");
    }

    List<RemoteHost> hosts = Lists.newArrayList();
    for (RemoteHost host : model.getHostList()) {
      // Hosts with no plugin class are skipped; the match is on the fully qualified name string,
      // so a host storing a.b.Search matches only the class named exactly a.b.Search.
      if (host.getPluginClass() != null && host.getPluginClass().equals(pluginClass.getName())) {
        hosts.add(host);
      }
    }
    // Empty when no host matches the class.
    return Lists.unmodifiableCopy(hosts);
  }

}
