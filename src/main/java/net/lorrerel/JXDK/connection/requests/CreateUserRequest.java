/*
 * Abstract request for CreateUserResponse whose authentication, comment and response handler
 * accessors are generated by Lombok, with chained setters that each return this.
 */
package net.lorrerel.JXDK.connection.requests;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.connection.Request;

@Getter
@Setter
@Accessors(chain = true)
public abstract class CreateUserRequest
    implements Request<CreateUserResponse>
{
    private UserAuthentification authentication;
    private String comment;
    private ResponseHandler responseHandler;
}
