/*
 * Moves the requested node under newParent() by running the node's Move command with the parent
 * handle and the administrator override flag. The response carries no data.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.MoveRequest;
import net.lorrerel.JXDK.connection.requests.MoveResponse;

/**
 * <p>基本的将节点移动到新的父节点请求</p>。
 */
public class AbMoveRequest extends MoveRequest {
    private AbRequestFactory requests;

    public AbMoveRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    // 执行
    @Override
    public MoveResponse execute() throws CommandFailedException {

        ParamList inParams = new ParamList();

        inParams.add("ParentHandle", newParent().getHandle());
        inParams.add("AdministratorOverride", administratorOverride());

        // The command runs on the node cached by the factory, and the null response handler means
        // no replies are collected; the output params are not read.
        requests.cached(DbNode.class).runCommand(ResponseHandler.NULL_RESPONSE_HANDLER, "Move", inParams);

        return new AbMoveResponse();

    }

}
