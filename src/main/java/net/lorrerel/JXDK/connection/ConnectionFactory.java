/*
 * Abstracts the creation of server nodes, connections and request factories for one server type.
 * ConnectionManager picks the implementation by server type and forwards its static calls to it,
 * so each implementation needs a no-argument constructor that ConnectionManager can invoke
 * reflectively.
 */
package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.collections.ServerNodeGenerator;

public interface ConnectionFactory {

    ServerNodeGenerator createServerNodeGenerator(UserAuthentification authentication) throws CommandFailedException;

    ServerNode createServerNode(String serverName, String displayName, UserAuthentification auth)throws CommandFailedException;

    ServerConnection createServerConnection(ServerNode server, String lockToken)throws CommandFailedException;

    ProjectConnection createProjectConnection(Project project, UserAuthentification auth, String licenseClass)throws CommandFailedException;

    RequestFactory createRootRequestFactory(Project project, UserAuthentification auth, String licenseClass)throws CommandFailedException;
}
