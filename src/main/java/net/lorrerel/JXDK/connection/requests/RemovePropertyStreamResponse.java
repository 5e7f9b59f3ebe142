/*
 * Carries no data; its protected constructor limits creation to this package and subclasses.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public class RemovePropertyStreamResponse implements Response {
    protected RemovePropertyStreamResponse() {

    }
}
