/*
 * Empty abstract Job base type for player jobs in this package.
 */
package net.lorrerel.GUI.viewer;

import net.lorrerel.common.job.Job;

abstract class PlayerJob extends Job
{
    public PlayerJob()
    {
    }
}
