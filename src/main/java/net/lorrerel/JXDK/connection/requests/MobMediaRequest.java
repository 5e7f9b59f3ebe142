package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

/**
 * the mob media request
 */
public abstract class MobMediaRequest implements Request<MobMediaResponse> {

}
