package com.meltavex.filter;

/**
 * A task for CameraRenderer2's draw queue that survives clearZeroLevelTasks (value 1).
 */
public abstract class GlTask extends OneShotTask {
}
