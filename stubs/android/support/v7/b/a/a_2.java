package android.support.v7.b.a;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for the support library's colour state list inflater, handing on to the framework.
 */
final class a_2 {
	static ColorStateList a(Resources resources, XmlPullParser parser, Resources.Theme theme)
			throws IOException, XmlPullParserException {
		return ColorStateList.createFromXml(resources, parser, theme);
	}
}
