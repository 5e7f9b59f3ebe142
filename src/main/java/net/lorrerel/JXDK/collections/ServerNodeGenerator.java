/*
 * Node generator type for server nodes; it adds no members.
 */
package net.lorrerel.JXDK.collections;

public interface ServerNodeGenerator extends NodeGenerator {
}
