package com.meltavex.filter;

/**
 * A task for BaseCameraRenderer's draw queue that survives clearZeroLevelTasks (value 1).
 */
public abstract class GlTask extends OneShotTask {
}
