/*
 * Response type with no fields, bound to RegisterSettingRequest.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public class RegisterSettingReponse implements Response{

}
