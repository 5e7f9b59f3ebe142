/*
 * Declares an empty public class with no members or behavior.
 */
package com.dratetro.workgroup.migration;

public class MigrationHandler {
}
