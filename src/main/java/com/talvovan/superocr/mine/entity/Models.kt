/*
 * Serializable holder for a read-only List of result strings, which ModelBean uses as its data.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

class Models(val result: List<String>) : Serializable
