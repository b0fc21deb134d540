/*
 * Carries one mutable pop_times count, with equality and hashing generated from that field.
 */
package com.talvovan.superocr.entity

import java.io.Serializable

data class NoticePopCount(var pop_times: Int) : Serializable {}
