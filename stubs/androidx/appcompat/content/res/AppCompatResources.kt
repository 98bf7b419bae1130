// Stand-in for appcompat's AppCompatResources, which no registry these builds reach serves: only the
// member that BumpedTopLayout calls, loading the drawable for real through the context.
package androidx.appcompat.content.res

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes

object AppCompatResources {

    /**
     * Loads a drawable resource, themed by the context.
     *
     * @param context context whose resources and theme are used
     * @param resId resource id of the drawable
     * @return the drawable; an id that names none throws Resources.NotFoundException
     */
    @JvmStatic
    fun getDrawable(context: Context, @DrawableRes resId: Int): Drawable? {
        return context.getDrawable(resId)
    }
}
