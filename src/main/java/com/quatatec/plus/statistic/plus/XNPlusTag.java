package com.quatatec.plus.statistic.plus;

/**
 * Which reporting line an XNPlusApi belongs to; sent with each of its events as "tag".
 */
public enum XNPlusTag {
    TAG_BIG_DATA
}
