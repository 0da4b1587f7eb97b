/*
 * Resolves resource IDs by name at runtime through Resources.getIdentifier against the host app's
 * package, so code can reach layouts, strings and other resources without compiled R constants.
 * Each typed getter passes its type constant to one private lookup, which logs an error and
 * returns 0 when the name is unknown. Styleable arrays and indexes are read by reflection from the
 * package's R$styleable class, and getStringByName turns a name directly into text.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.lang.reflect.Field;

public final class PPSResourcesUtil {
	
	public static final String DRAWABLE = "drawable" ;
	public static final String  LAYOUT= "layout" ;
	public static final String  ID = "id" ;
	public static final String  COLOR= "color"  ;
	public static final String  DIMEN= "dimen"  ;
	public static final String  STRING = "string" ;
	public static final String  STYLE = "style" ;
	public static final String  ANIM = "anim" ; 
	public static final String  ATTR = "attr" ; 
	public static final String  ARRAY = "array"; 
	
	/**
	 * packageName carries the resource type, such as "string", while the package searched always
	 * comes from the context.
	 */
	private static int getResourcesIdByName(Context context , String packageName , String resourcesName){
		Resources resources = context.getResources();
		int id = resources.getIdentifier(resourcesName , packageName ,  context.getPackageName());
		if(id == 0 ){
			Log.e("com.ixlero.sdk" , resourcesName + "资源文件读取不到！" );
		}
		return id ;
	}
	
	public  static int getAnimId(Context context , String animName){
		return  getResourcesIdByName(context , ANIM , animName);
	}
	
	public static int getArrayId(Context context , String animName){
		return  getResourcesIdByName(context , ARRAY , animName);
	}
	
	
	public  static int getDrawableId(Context context , String drawableName){
		return getResourcesIdByName(context , DRAWABLE , drawableName);
	}
	
	public  static int getAttrId(Context context , String drawableName){
		return getResourcesIdByName(context , ATTR , drawableName);
	}
	
	public  static int  getLayoutId(Context context ,String layoutName){
		return getResourcesIdByName(context, LAYOUT , layoutName);
	}
	
	public static int getViewID(Context context , String viewId){
		return getResourcesIdByName(context , ID , viewId);
	}
	
	public static int getColorId(Context context , String colorName){
		return getResourcesIdByName(context , COLOR , colorName);
	}
	
	public static int getDimenId(Context context , String dimenName){
		return getResourcesIdByName(context , DIMEN , dimenName);
	}
	
	public static int getStringId(Context context , String stringName){
		return getResourcesIdByName(context , STRING , stringName);
	}
	
	public static int getStyleId(Context context , String styleName){
		return getResourcesIdByName(context , STYLE , styleName);
	}
	
	
	
	public static final int[] getResourceDeclareStyleableIntArray(Context context, String name) {
		try {
			// An exception from a missing R$styleable class or a failed field read is swallowed
			// and gives null; null is also returned when no field has the name.
			Field[] fields = Class.forName(context.getPackageName() + ".R$styleable").getFields();

			int[] ret = null;
			for (Field f : fields) {
				if (f.getName().equals(name)) {
					ret = (int[]) f.get(null);
					break;
				}
			}
			return ret;
		} catch (Throwable e) {
		}
		return null;
	}

	
	public static final int getResourceDeclareStyleableInt(Context context, String name) {
		try {
			Field[] fields =
					Class.forName(context.getPackageName() + ".R$styleable").getFields();
			// Returns 0 both when no field has the name and when the field's value is 0, so
			// callers cannot tell these apart.
			int ret = 0;
			for (Field f : fields) {
				if (f.getName().equals(name)) {
					ret = (Integer) f.get(null);
					break;
				}
			}
			return ret;
		} catch (Throwable e) {
		}
		return 0;
	}
	
	/**
	 * An unknown name gives ID 0, getString then throws Resources.NotFoundException, and the catch
	 * turns that into an empty string.
	 */
	public static  final String getStringByName(Context context , String name){
		try {
			return context.getResources().getString(getStringId(context, name));
		} catch (Exception e) {
			return "";
		}
	}

	
}
