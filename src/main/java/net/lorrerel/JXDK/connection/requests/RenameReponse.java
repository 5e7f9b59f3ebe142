/*
 * Empty result type named in RenameRequest's Request type parameter; holds no data.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public class RenameReponse implements Response {
}
