/*
 * Exception carrying a numeric code with a replaceable message.
 */
package com.talvovan.network.exception

class ServerException(var code: Int, override var message: String): RuntimeException()
