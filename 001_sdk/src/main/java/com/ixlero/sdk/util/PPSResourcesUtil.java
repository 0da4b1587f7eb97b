package com.ixlero.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

/**
 * 按资源名称获取资源id的工具类
 * to get the resource id via the method of the class
 * 
 */
public final class PPSResourcesUtil {
	/**
	 * These strings are the defType names accepted by getIdentifier, matching the inner class
	 * names of R.
	 */
	public static final String LAYOUT = "layout";
	public static final String ID = "id";
	public static final String DRAWABLE = "drawable";
	public static final String COLOR = "color";
	public static final String DIMEN = "dimen";
	public static final String STYLE = "style";
	public static final String STRING = "string";
	public static final String ANIM = "anim";

	/**
	 * get resource ID by resource name, resource type and the package name of
	 * the Application
	 * 
	 * @param context
	 *            The context of the view
	 * @param type
	 *            the type of the resource
	 * @param name
	 *            The name of the resource file
	 * @return the id of the resource, 0 if not found
	 */
	private static int getResourcesIdByName(Context context, String type,
			String name) {
		Resources resources = context.getResources();
		// The lookup goes by the host app's package name, so the SDK's resources must be merged
		// into that package. getIdentifier searches by name at run time instead of using compiled
		// R constants.
		int id = resources.getIdentifier(name, type, context.getPackageName());
		// 0 means not found. It is only logged and still returned, so callers must check for 0
		// before using the id.
		if (id == 0) {
			Log.e("com.ixlero.sdk", name + "资源文件读取不到！");
		}
		return id;
	}

	/**
	 * get the resource ID of the view with the id which must be at the type of
	 * "anim" in the R class
	 * 
	 * @param context
	 *            The current context of the Application
	 * @param name
	 *            The name of the resource
	 * @return the R ID of the anim xml file
	 */
	public static int getAnimId(Context context, String name) {
		return getResourcesIdByName(context, ANIM, name);
	}

	/**
	 * get the resource ID of the view with the id which must be at the type of
	 * "drawable" in the R class
	 * 
	 * @param context
	 *            The current context of the Application
	 * @param name
	 *            The name of the resource
	 * @return the R ID of the drawable
	 */
	public static int getDrawableId(Context context, String name) {
		return getResourcesIdByName(context, DRAWABLE, name);
	}

	/**
	 * get the resource ID of the view with the id which must be at the type of
	 * "layout" in the R class
	 * 
	 * @param context
	 *            The current context of the Application
	 * @param name
	 *            The name of the resource
	 * @return the R ID of the layout xml file
	 */
	public static int getLayoutId(Context context, String name) {
		return getResourcesIdByName(context, LAYOUT, name);
	}

	/**
	 * get the resource ID of the view with the id which must be at the type of
	 * "id" in the R class
	 * 
	 * @param context
	 *            The current context of the Application
	 * @param name
	 *            The name of the resource
	 * @return the R ID of the view
	 */
	public static int getViewID(Context context, String name) {
		return getResourcesIdByName(context, ID, name);
	}

	/**
	 * get the resource ID of the view with the id which must be at the type of
	 * "color" in the R class
	 * 
	 * @param context
	 *            The current context of the Application
	 * @param name
	 *            The name of the resource
	 * @return the R ID of the color
	 */
	public static int getColorId(Context context, String name) {
		return getResourcesIdByName(context, COLOR, name);
	}

	/**
	 * get the resource ID of the view with the id which must be at the type of
	 * "dimen" in the R class
	 * 
	 * @param context
	 *            The current context of the Application
	 * @param name
	 *            The name of the resource
	 * @return the R ID of the dimen
	 */
	public static int getDimenId(Context context, String name) {
		return getResourcesIdByName(context, DIMEN, name);
	}

	/**
	 * get the resource ID of the view with the id which must be at the type of
	 * "string" in the R class
	 * 
	 * @param context
	 *            The current context of the Application
	 * @param name
	 *            The name of the resource
	 * @return the R ID of the string
	 */
	public static int getStringId(Context context, String name) {
		return getResourcesIdByName(context, STRING, name);
	}

	/**
	 * get the string with the specific resouse id
	 * 
	 * @param context
	 *            It's a context of the Application.
	 * @param name
	 *            The String of the resouse.
	 * @return The string match with the string res id's must be matched.
	 */
	public static String getStringFormResouse(Context context, String name) {
		// If the name is not found, id 0 reaches getString, which throws
		// Resources.NotFoundException.
		return context.getResources().getString(
				getResourcesIdByName(context, STRING, name));
	}

	/**
	 * get the resource ID of the view with the id which must be at the type of
	 * "style" in the R class
	 * 
	 * @param context
	 *            The current context of the Application
	 * @param name
	 *            The name of the resource
	 * @return the R ID of the style
	 */
	public static int getStyleId(Context context, String name) {
		return getResourcesIdByName(context, STYLE, name);
	}
}
