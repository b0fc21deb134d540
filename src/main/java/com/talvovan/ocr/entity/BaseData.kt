/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.talvovan.ocr.entity

class BaseData {
}
