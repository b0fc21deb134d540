package com.quatatec.statistic;

/**
 * Mode kept by Configuration: DEBUG until debugOff is called.
 */
public enum DebugMode {
    DEBUG,
    RELEASE
}
