/*
 * Pairs an integer code with an optional payload of any type.
 */
package com.talvovan.base.entity

/**
 * eventBus消息封装
 */
class EventMessage<T> (var code:Int, var data:T?) {

    /**
     * Builds a code-only message whose data is null.
     */
    constructor(code:Int) : this(code,null)

}
