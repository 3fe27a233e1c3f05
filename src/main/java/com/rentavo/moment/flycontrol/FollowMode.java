package com.rentavo.moment.flycontrol;

/**
 * Declaration order sets ordinal(), so reordering changes each constant's ordinal.
 */
public enum FollowMode
{
    FULL_BODY,  // 全身跟随模式
    UPPER_BODY, // 上半身跟随模式
    CUSTOM      // 自定义目标跟随模式
}
