/*
 * Wraps Glide's static entry points. Each with overload returns a RequestManager for the given
 * host; if Glide throws for that host, it prints the error and falls back to the application
 * context from BaseApplication. The other methods pass straight through to Glide's singleton setup
 * and its photo cache directory lookups.
 */
package com.talvovan.base.utils

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.RequestManager
import com.talvovan.base.BaseApplication
import java.io.File

object GlideWrapper {

    operator fun get(context: Context): Glide {
        return Glide.get(context)
    }

    fun init(context: Context, builder: GlideBuilder) {
        Glide.init(context, builder)
    }

    /**
     * All overloads fall back through here, since BaseApplication.context resolves to this Context
     * overload; a failed host therefore gets an application-scoped manager whose loads are not
     * paused or cleared with that host's lifecycle.
     */
    fun with(context: Context): RequestManager {
        return try {
            Glide.with(context)
        } catch (e: Exception) {
            e.printStackTrace()
            with(BaseApplication.context)
        }
    }

    fun with(activity: Activity): RequestManager {
        return try {
            Glide.with(activity)
        } catch (e: Exception) {
            e.printStackTrace()
            with(BaseApplication.context)
        }
    }

    fun with(activity: FragmentActivity): RequestManager {
        return try {
            Glide.with(activity)
        } catch (e: Exception) {
            e.printStackTrace()
            with(BaseApplication.context)
        }
    }

    fun with(fragment: Fragment): RequestManager {
        return try {
            Glide.with(fragment)
        } catch (e: Exception) {
            e.printStackTrace()
            with(BaseApplication.context)
        }
    }

    fun with(fragment: android.app.Fragment): RequestManager {
        return try {
            Glide.with(fragment)
        } catch (e: Exception) {
            e.printStackTrace()
            with(BaseApplication.context)
        }
    }

    /**
     * Glide resolves the View to its enclosing fragment or activity.
     */
    fun with(view: View): RequestManager {
        return try {
            Glide.with(view)
        } catch (e: Exception) {
            e.printStackTrace()
            with(BaseApplication.context)
        }
    }

    /**
     * May return null when Glide cannot obtain a cache directory; the overload below names the
     * subdirectory within it.
     */
    fun getPhotoCacheDir(context: Context): File? {
        return Glide.getPhotoCacheDir(context)
    }

    fun getPhotoCacheDir(context: Context, string: String): File? {
        return Glide.getPhotoCacheDir(context, string)
    }

}
