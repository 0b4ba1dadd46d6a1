/*
 * Escapes text for HTML, then turns each newline into <br>. Escaping runs first so the inserted
 * tags are not themselves escaped.
 */
package com.sysaria.android;

import android.text.TextUtils;

class HtmlHelper
{
	static String toHtml(String text)
	{
		return TextUtils.htmlEncode(text).replace("\n", "<br>");
	}
}
