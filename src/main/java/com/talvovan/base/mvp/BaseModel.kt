/*
 * Declares an empty model class with no fields or methods.
 */
package com.talvovan.base.mvp

class BaseModel {
}
