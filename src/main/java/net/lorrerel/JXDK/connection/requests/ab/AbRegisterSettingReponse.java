/*
 * Empty response marking a completed setting registration; carries no data.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.RegisterSettingReponse;

public class AbRegisterSettingReponse extends RegisterSettingReponse {
}
