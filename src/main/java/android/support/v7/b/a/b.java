package android.support.v7.b.a;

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

/**
 * Shared cache of color state lists; reads and writes go through one lock and are keyed first by
 * Context, then by resource id.
 */
public final class b
{
  private static final Object c = new Object();
  /**
   * Weak keys let a discarded Context and its cached lists be collected.
   */
  private static final WeakHashMap<Context, SparseArray<c>> b = new WeakHashMap(0);
  /**
   * One TypedValue per thread, reused by every call to e, so lookups allocate nothing after the
   * first.
   */
  private static final ThreadLocal<TypedValue> a = new ThreadLocal();
  
  private static void a(Context context, int resId, ColorStateList colorStateList)
  {
    synchronized (c)
    {
      SparseArray<c> cache = b.get(context);
      if (cache == null)
      {
        cache = new SparseArray();
        b.put(context, cache);
      }
      // The current configuration is stored with the list so that d can drop it once the
      // configuration changes.
      cache.append(resId, new c(colorStateList, context.getResources().getConfiguration()));
      return;
    }
  }
  
  private static ColorStateList d(Context context, int resId)
  {
    synchronized (c)
    {
      SparseArray<c> cache = b.get(context);
      if ((cache != null) && (cache.size() > 0))
      {
        c entry = cache.get(resId);
        if (entry != null)
        {
          // A cached entry is only valid for the configuration it was created with
          if (entry.b.equals(context.getResources().getConfiguration())) {
            return entry.a;
          }
          // A stale entry is removed so the next call inflates the list again.
          cache.remove(resId);
        }
      }
      return null;
    }
  }
  
  public static ColorStateList a(Context context, int resId)
  {
    ColorStateList colorStateList;
    // From API 23 the framework resolves the list itself, so the local cache is bypassed.
    if (Build.VERSION.SDK_INT >= 23) {
      colorStateList = context.getColorStateList(resId);
    }
    else
    {
      colorStateList = d(context, resId);
      if (colorStateList == null)
      {
        colorStateList = c(context, resId);
        if (colorStateList != null) {
          a(context, resId, colorStateList);
        } else {
          // Reached when local inflation gave null, either for a plain color value or after a
          // logged parse failure.
          colorStateList = context.getResources().getColorStateList(resId);
        }
      }
    }
    return colorStateList;
  }
  
  public static Drawable b(Context context, int resId)
  {
    return context.getDrawable(resId);
  }
  
  private static TypedValue a()
  {
    TypedValue typedValue = a.get();
    if (typedValue == null)
    {
      typedValue = new TypedValue();
      a.set(typedValue);
    }
    return typedValue;
  }
  
  private static ColorStateList c(Context context, int resId)
  {
    ColorStateList colorStateList = null;
    // Plain color values are not parsed as XML and fall through to the framework lookup.
    if (!e(context, resId))
    {
      Resources resources = context.getResources();
      XmlResourceParser parser = resources.getXml(resId);
      try
      {
        colorStateList = a_2.a(resources, parser, context.getTheme());
      }
      catch (Exception exception)
      {
        // The failure is swallowed and null is returned, which sends the caller to the framework
        // lookup.
        Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", exception);
      }
    }
    return colorStateList;
  }
  
  // True when the resource resolves to a plain color value (types 28..31)
  private static boolean e(Context context, int resId)
  {
    Resources resources = context.getResources();
    TypedValue typedValue = a();
    // Passing true follows references, so the type checked is that of the final value.
    resources.getValue(resId, typedValue, true);
    return (typedValue.type >= 28) && (typedValue.type <= 31);
  }
}
