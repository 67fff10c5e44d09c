/*
 * Resolves a color resource id to a ColorStateList and a drawable id to a Drawable. On API 23 and
 * above the color lookup is handed to Context.getColorStateList. Below that, results are kept in a
 * per-Context cache keyed by resource id, with each entry tagged by the configuration it was built
 * under. On a cache miss the resource is inflated from XML against the context's theme. When
 * inflation yields nothing, Resources.getColorStateList supplies the list instead.
 */
package android.support.v7.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class AppCompatResources
{
  /**
   * Guards every read and write of colorStateCaches, because neither WeakHashMap nor SparseArray
   * is synchronized and both cache methods may run on any thread.
   */
  private static final Object cacheLock = new Object();
  /**
   * Keys are held weakly, so a Context that nothing else references can be collected together with
   * its cache. The initial capacity of 0 keeps an unused map small.
   */
  private static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>> colorStateCaches = new WeakHashMap<>(0);
  /**
   * One TypedValue per thread, reused by every call to isColorInt, so lookups allocate nothing
   * after the first.
   */
  private static final ThreadLocal<TypedValue> typedValues = new ThreadLocal<>();
  
  private static void addToCache(Context context, int resId, ColorStateList colorStateList)
  {
    synchronized (cacheLock)
    {
      SparseArray<ColorStateListCacheEntry> cache = colorStateCaches.get(context);
      if (cache == null)
      {
        cache = new SparseArray<>();
        colorStateCaches.put(context, cache);
      }
      // The current configuration is stored with the list so that getCachedColorStateList can drop
      // it once the configuration changes.
      cache.append(resId, new ColorStateListCacheEntry(colorStateList, context.getResources().getConfiguration()));
    }
  }
  
  /**
   * Returns null when the context has no cache, the id is missing, or the entry is stale. A stale
   * entry is removed, so the next lookup inflates again and addToCache stores a fresh one.
   */
  private static ColorStateList getCachedColorStateList(Context context, int resId)
  {
    synchronized (cacheLock)
    {
      SparseArray<ColorStateListCacheEntry> cache = colorStateCaches.get(context);
      if ((cache != null) && (cache.size() > 0))
      {
        ColorStateListCacheEntry entry = cache.get(resId);
        if (entry != null)
        {
          // A cached entry is only valid for the configuration it was created with
          if (entry.configuration.equals(context.getResources().getConfiguration())) {
            return entry.value;
          }
          cache.remove(resId);
        }
      }
      return null;
    }
  }
  
  /**
   * Below API 23 the steps are: a cache hit is returned as is; otherwise the list is inflated and
   * cached. If inflation returns null, which happens for a plain color or a failed parse, the
   * Resources result is returned without caching, so every such call goes back to Resources.
   */
  public static ColorStateList getColorStateList(Context context, int resId)
  {
    ColorStateList colorStateList;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      colorStateList = context.getColorStateList(resId);
    }
    else
    {
      colorStateList = getCachedColorStateList(context, resId);
      if (colorStateList == null)
      {
        colorStateList = inflateColorStateList(context, resId);
        if (colorStateList != null) {
          addToCache(context, resId, colorStateList);
        } else {
          colorStateList = context.getResources().getColorStateList(resId);
        }
      }
    }
    return colorStateList;
  }
  
  public static Drawable getDrawable(Context context, int resId)
  {
    return context.getDrawable(resId);
  }
  
  private static TypedValue getTypedValue()
  {
    TypedValue typedValue = typedValues.get();
    if (typedValue == null)
    {
      typedValue = new TypedValue();
      typedValues.set(typedValue);
    }
    return typedValue;
  }
  
  /**
   * Returns null both for plain color values and when parsing throws. The exception is only
   * logged, which makes the caller fall back to Resources.getColorStateList.
   */
  private static ColorStateList inflateColorStateList(Context context, int resId)
  {
    ColorStateList colorStateList = null;
    if (!isColorInt(context, resId))
    {
      Resources resources = context.getResources();
      XmlResourceParser parser = resources.getXml(resId);
      try
      {
        colorStateList = ColorStateList.createFromXml(resources, parser, context.getTheme());
      }
      catch (Exception exception)
      {
        Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", exception);
      }
    }
    return colorStateList;
  }
  
  // True when the resource resolves to a plain color value
  private static boolean isColorInt(Context context, int resId)
  {
    Resources resources = context.getResources();
    TypedValue typedValue = getTypedValue();
    // resolveRefs is true, so a color resource that refers to another color resolves to the final
    // value's type before the range check.
    resources.getValue(resId, typedValue, true);
    return (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT) && (typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT);
  }
}
